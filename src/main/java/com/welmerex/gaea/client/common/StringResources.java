package com.welmerex.gaea.client.common;

import android.content.Context;

public class StringResources {

	/**
	 * A string resource looked up by name, ignoring case; the key itself when there is none.
	 */
	public static String getString(String key, Context context) {
		int id = context.getResources().getIdentifier(key.toLowerCase(),
				"string", context.getPackageName());
		if (id == 0) {
			return key;
		}
		return context.getString(id);
	}
}
