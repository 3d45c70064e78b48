/*
 * Turns colour text from pages into Android ARGB ints, falling back to the caller's default
 * instead of throwing.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;

/**
 * Colour values as pages write them.
 */
public class ColorUtil {
	public static int parseColor(String value, int def) {
		// In this form, transparent counts as unreadable and gives def.
		return parseColor(value, def, false);
	}

	/**
	 * Reads "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)", "rgba(r,g,b,a)" and colour names. The
	 * word "transparent" gives 0 when allowTransparent is set, else def; anything unreadable
	 * gives def.
	 */
	public static int parseColor(String value, int def, boolean allowTransparent) {
		if (value == null) {
			return def;
		}
		String s = value.trim().toLowerCase();
		if (s.length() == 0) {
			return def;
		}
		if (s.equals("transparent")) {
			return allowTransparent ? 0 : def;
		}
		try {
			if (s.startsWith("rgb")) {
				int open = s.indexOf('('), close = s.indexOf(')');
				// Takes the text between the parentheses; e.g. rgba(255,0,0,0.5) gives r 255 and
				// alpha round(127.5) = 128, while too few parts or bad numbers throw and give def.
				String[] parts = s.substring(open + 1, close).split(",");
				int r = Integer.parseInt(parts[0].trim());
				int g = Integer.parseInt(parts[1].trim());
				int b = Integer.parseInt(parts[2].trim());
				int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
				return Color.argb(a, r, g, b);
			}
			// Short hex is doubled digit by digit, "#f0a" becoming "#ff00aa", before the platform
			// parser, which reads 6- and 8-digit hex and colour names.
			if (s.length() == 4 && s.charAt(0) == '#') {
				s = "#" + s.charAt(1) + s.charAt(1) + s.charAt(2) + s.charAt(2)
						+ s.charAt(3) + s.charAt(3);
			}
			return Color.parseColor(s);
		} catch (RuntimeException ex) {
			return def;
		}
	}
}
