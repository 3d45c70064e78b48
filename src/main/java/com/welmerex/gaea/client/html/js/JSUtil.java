package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * State of a script's request to pick a photo from the gallery.
 */
public class JSUtil {
	/** Narrow the picked photo to this width in pixels; 0 or less keeps it. */
	public static int pwidth;
	/** The path of the last picked photo. */
	public static String photoPath = "";
	/** Told the picked photo's path once, then dropped. */
	public static Function photoCallback;

	public static void setPhotoPath(String path) {
		photoPath = path;
		Function callback = photoCallback;
		photoCallback = null;
		if (callback != null)
			callback.call(new Object[] { path });
	}
}
