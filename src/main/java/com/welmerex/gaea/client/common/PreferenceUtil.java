/*
 * Reads and writes the client's settings in one private preferences file named after the package.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's settings, kept in the shared preferences named after the package.
 */
public class PreferenceUtil {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * Booleans, integers and longs are kept as such, anything else as its string; null removes.
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// The stored type follows the value's class; a Float, for example, is stored as its
		// string, such as "1.5".
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Integer) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			editor.putLong(key, ((Long) value).longValue());
		} else {
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so the value is saved when this returns.
		editor.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// Only string values can be read here; a key stored as a boolean, int or long makes
		// SharedPreferences throw ClassCastException.
		return getPreferences(context).getString(key, defValue);
	}
}
