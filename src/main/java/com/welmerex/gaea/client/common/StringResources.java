package com.welmerex.gaea.client.common;

import android.content.Context;

/**
 * Looks up the client's strings by name.
 */
public class StringResources {

	/**
	 * The string resource named key (ignoring case), or key itself when there is none.
	 */
	public static String getString(String key, Context context) {
		int id = context.getResources().getIdentifier(key.toLowerCase(), "string",
				context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}
}
