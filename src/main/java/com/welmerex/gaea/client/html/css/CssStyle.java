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
	 * The color, or with background the background color; def when unset.
	 */
	public int getColor(int def, boolean background) {
		return ColorUtil.parseColor(getProperty(background ? "background-color" : "color"), def, false);
	}
}
