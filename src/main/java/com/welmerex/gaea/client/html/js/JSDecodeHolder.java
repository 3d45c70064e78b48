/*
 * Follows the same pattern for scanning: the script sets callback and calls scan, which registers
 * this holder with the activity's processor and starts the scanner. afterReturn later hands
 * (success, text, time) to callback.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaActivity;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A script's pending code scan: the function told the outcome as (success, text, time).
 */
public class JSDecodeHolder extends ScriptableObject {
	/** Asks the scanner app for a code; it returns the code's text as the "styled" extra. */
	public static final String ACTION_SCAN = "com.welmerex.gaea.client.action.SCAN";

	public Function callback;

	/**
	 * The arguments are not read.
	 */
	public JSDecodeHolder(JSWindowValue window, Object[] args) {
	}

	public void jsSet_callback(Function callback) {
		this.callback = callback;
	}

	/**
	 * Asks the scanner for a code (request 1909).
	 */
	public void jsFunction_scan() {
		GaeaActivity activity = (GaeaActivity) AppContext.getAttachedActivity();
		activity.processor.setDecodeHolder(this);
		activity.startActivityForResult(new Intent(ACTION_SCAN), 1909);
	}

	public void afterReturn(boolean success, String text, String time) {
		// When no callback was set, the result is dropped.
		if (callback != null)
			callback.call(new Object[] { Boolean.valueOf(success), text, time });
	}
}
