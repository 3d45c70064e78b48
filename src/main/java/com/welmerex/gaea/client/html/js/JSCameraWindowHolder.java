package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A script's pending capture: how the photo is kept, and the function told the outcome as
 * (success, path).
 */
public class JSCameraWindowHolder {
	/** Also put the photo in the album. */
	public boolean savealbum;
	/** Narrow the photo to this width in pixels; 0 or less keeps it as taken. */
	public int dstWidth;
	public Function callback;

	public void afterReturn(boolean success, String path) {
		if (callback != null)
			callback.call(new Object[] { Boolean.valueOf(success), path });
	}
}
