/*
 * Sends debug and error messages to the Android log under the tag "xloc".
 */
package com.welmerex.xloc.log;

import android.util.Log;

/**
 * The client's log: debug and error lines go to the Android log under one tag.
 */
public class MobileClientLogUtil {
	public static final String TAG = "xloc";

	public static void debug(String message) {
		// String.valueOf turns a null message into the text "null", so Log always gets a string.
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
