package com.welmerex.gaea.client.util;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * A CSS color ("#rgb", "#rrggbb", "#aarrggbb" or a color name); def when value is empty or
	 * not a color. Without keepAlpha the result is made opaque.
	 */
	public static int parseColor(String value, int def, boolean keepAlpha) {
		if (value == null)
			return def;
		value = value.trim();
		if (value.length() == 0)
			return def;
		if (value.length() == 4 && value.charAt(0) == '#') {
			StringBuilder sb = new StringBuilder("#");
			for (int i = 1; i < 4; i++)
				sb.append(value.charAt(i)).append(value.charAt(i));
			value = sb.toString();
		}
		try {
			int color = Color.parseColor(value);
			return keepAlpha ? color : color | 0xff000000;
		} catch (IllegalArgumentException e) {
			return def;
		}
	}
}
