package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A script's pending code scan: the function told the outcome as (success, text, time).
 */
public class JSDecodeHolder {
	public Function callback;

	public void afterReturn(boolean success, String text, String time) {
		if (callback != null)
			callback.call(new Object[] { Boolean.valueOf(success), text, time });
	}
}
