package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.base.AppContext;

import java.io.File;

/**
 * The client's settings: the photo file a capture writes to, the temporary and root folders, and
 * the screen state that layout reads.
 */
public class AppConfig {
	/** The file the camera is told to write to; read and cleared when the capture returns. */
	public static File photoFile;
	/** Folder for recorded audio; must end with a separator. */
	public static String tempDir;
	/** Tablets show the pad layouts in landscape. */
	public static boolean isPad;
	private static AppConfig instance;

	public boolean isLandscape;
	/** Set when the screen changed, so pages lay out again before their next paint. */
	public boolean needsRelayout;
	/** Captured photos also go to the album. */
	public boolean autoSaveToAlbum;

	public static synchronized AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/**
	 * The client's working folder, ending with '/'.
	 */
	public static String getRootPath() {
		return AppContext.getContext().getFilesDir().getAbsolutePath() + "/";
	}
}
