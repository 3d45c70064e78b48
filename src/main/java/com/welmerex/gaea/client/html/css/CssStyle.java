package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.util.ColorUtil;

import java.util.HashMap;

/**
 * A style's CSS properties by name.
 */
public class CssStyle {
	public HashMap properties = new HashMap();

	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	public String getBackgroundImage(String def) {
		String value = getProperty("background-image");
		return value == null ? def : value;
	}

	/**
	 * The text colour; def when unset or unreadable.
	 */
	public int getColor(int def, boolean allowTransparent) {
		return ColorUtil.parseColor(getProperty("color"), def, allowTransparent);
	}
}
