/*
 * A page element that takes a photo with the camera or picks media from the gallery. The choice
 * depends on mediaType, and each request carries the element's own request code so the result
 * finds it again. The path that comes back is stored through setSavedPath, and generateFileName
 * names the new files.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.AppUtils;

/**
 * A photo or video field: it opens the camera or the media picker under its own request code and
 * keeps the path of the file that came back.
 */
public class CameraElement extends ElementView {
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

	/**
	 * Registered at construction, so the request code exists before the first tap.
	 */
	public CameraElement(HtmlNode node) {
		super(node);
		registerForResult();
	}

	/**
	 * Exposes the code the element was registered under, so a result with that code can be matched
	 * to it.
	 */
	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * A tap asks the camera for a photo, or the gallery for media of the element's type.
	 */
	public boolean onClick(ClickEvent event) {
		// Type 0 goes to the camera; every other type opens the gallery, with type 2 asking for
		// videos and all other values for images.
		if (mediaType == 0)
			return startForResult(AppUtils.photoIntent(AppContext.getContext()));
		return startForResult(new Intent(Intent.ACTION_PICK,
				mediaType == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
	}

	public boolean shouldSaveToAlbum() {
		return saveToAlbum;
	}

	/**
	 * Stores the path and asks for a repaint.
	 */
	public void setSavedPath(String path) {
		savedPath = path;
		invalidate();
	}

	/**
	 * prefix, the local time as yyyyMMddHHmmss, and .mp4 for video or .jpg otherwise.
	 */
	public static String generateFileName(String prefix, int mediaType) {
		// A null prefix counts as empty: prefix "a" with type 2 gives "a", then 14 digits of time,
		// then ".mp4". Two files named within the same second get the same name.
		return (prefix == null ? "" : prefix) + AppUtils.formatDateTime("%d%02d%02d%02d%02d%02d")
				+ (mediaType == 2 ? ".mp4" : ".jpg");
	}
}
