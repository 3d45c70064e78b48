package com.welmerex.gaea.client.util;

import android.graphics.Color;

/**
 * Colour values as pages write them.
 */
public class ColorUtil {

	/**
	 * Reads "#rgb", "#rrggbb", "#aarrggbb" and colour names. The word "transparent" gives 0 when
	 * allowTransparent is set, else def; anything unreadable gives def.
	 */
	public static int parseColor(String value, int def, boolean allowTransparent) {
		if (value == null)
			return def;
		String s = value.trim().toLowerCase();
		if (s.length() == 0)
			return def;
		if (s.equals("transparent"))
			return allowTransparent ? 0 : def;
		if (s.length() == 4 && s.charAt(0) == '#')
			s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2) + s.charAt(3) + s.charAt(3);
		try {
			return Color.parseColor(s);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}
}
