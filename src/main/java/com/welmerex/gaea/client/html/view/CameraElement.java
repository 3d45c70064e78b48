package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.AppUtils;

/**
 * A photo or video field: it opens the camera or the media picker under its own request code and
 * keeps the path of the file that came back.
 */
public class CameraElement extends ElementView {
	private static int nextRequestCode = 2000;

	/** 0 takes a photo into AppConfig.photoFile; other types pick media, 2 being video. */
	public int mediaType;
	/** Width in pixels the photo is narrowed to; -1 keeps it as taken. */
	public int scaleWidth = -1;
	public String namePrefix = "";
	/** A folder, or with a dot in it a full file name, for picked media. */
	public String savePath = "";
	public boolean saveToAlbum;
	/** The file the element holds. */
	public String savedPath;
	private int requestCode;

	public CameraElement(HtmlNode node) {
		super(node);
		requestCode = nextRequestCode++;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public boolean shouldSaveToAlbum() {
		return saveToAlbum;
	}

	public void setSavedPath(String path) {
		savedPath = path;
		invalidate();
	}

	/**
	 * prefix, the local time as yyyyMMddHHmmss, and .mp4 for video or .jpg otherwise.
	 */
	public static String generateFileName(String prefix, int mediaType) {
		return (prefix == null ? "" : prefix) + AppUtils.formatDateTime("%d%02d%02d%02d%02d%02d")
				+ (mediaType == 2 ? ".mp4" : ".jpg");
	}
}
