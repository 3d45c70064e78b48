/*
 * Writes debug messages to the Android log under the tag "Gaea".
 */
package com.welmerex.gaea.client.util;

import android.util.Log;

/**
 * The client's debug log.
 */
public class Logger {
	public static void log(String message) {
		Log.d("Gaea", message);
	}
}
