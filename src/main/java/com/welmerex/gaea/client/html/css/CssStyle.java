/*
 * Keeps an element's CSS declarations in a map keyed by lowercased name and answers typed
 * questions from it. Colors go to ColorUtil, lengths go through length() into pixels, and font
 * sizes have their own parse. A missing or unreadable value gives the caller's default, and merge
 * fills in another style's properties without overriding this one's.
 */
package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.ColorUtil;

import java.util.HashMap;

/**
 * An element's style properties ("name: value" as written in CSS). Lengths are read as
 * density-independent pixels ("12", "12px") or as a percentage of a base.
 */
public class CssStyle {
	/**
	 * Keys are lowercased, trimmed names and values are trimmed strings; only set and merge put
	 * entries here.
	 */
	private final HashMap properties = new HashMap();

	public void set(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		// A repeated name replaces the earlier value. getProperty does not lowercase, so callers
		// must ask with lowercase names.
		properties.put(name.trim().toLowerCase(), value.trim());
	}

	/**
	 * null when the property is not set.
	 */
	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	/**
	 * Takes the properties of other that this style does not set yet.
	 */
	public void merge(CssStyle other) {
		if (other == null) {
			return;
		}
		java.util.Iterator it = other.properties.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			// Own values win: if this style has color: red and other has color: blue and width:
			// 10, this keeps red and gains width 10.
			if (!properties.containsKey(key)) {
				properties.put(key, other.properties.get(key));
			}
		}
	}

	private String get(String name, String def) {
		String v = getProperty(name);
		return v == null ? def : v;
	}

	/**
	 * A length in pixels; a percentage is taken of base. Integer.MIN_VALUE when unreadable.
	 */
	private static int length(String v, float base) {
		v = v.trim().toLowerCase();
		try {
			if (v.endsWith("%")) {
				// Percentages skip dip: "50%" of base 200 gives round(200 * 50 / 100) = 100.
				return Math.round(base * Float.parseFloat(v.substring(0, v.length() - 1)) / 100f);
			}
			if (v.endsWith("px") || v.endsWith("dp")) {
				v = v.substring(0, v.length() - 2).trim();
			}
			// Plain numbers are rounded before dip, so "12.6px" becomes dip(13).
			return AppUtils.dip(Math.round(Float.parseFloat(v)));
		} catch (NumberFormatException ex) {
			return Integer.MIN_VALUE;
		}
	}

	private int getLength(String name, float base, int def) {
		String v = getProperty(name);
		if (v == null) {
			return def;
		}
		int n = length(v, base);
		// The sentinel is how length reports a parse failure, so an unreadable value such as
		// "auto" yields def.
		return n == Integer.MIN_VALUE ? def : n;
	}

	public int getColor(int def, boolean allowTransparent, String name) {
		return ColorUtil.parseColor(getProperty(name), def, allowTransparent);
	}

	public int getColor(int def, boolean allowTransparent) {
		return getColor(def, allowTransparent, "color");
	}

	public int getBackgroundColor(int def, boolean allowTransparent) {
		return getColor(def, allowTransparent, "background-color");
	}

	public int getBorderColor(int def, boolean allowTransparent) {
		return getColor(def, allowTransparent, "border-color");
	}

	public int getBorderWidth(int def) {
		// With base 0, any percentage border width comes out as 0.
		return getLength("border-width", 0, def);
	}

	public int getBorderRadius(int def) {
		return getLength("border-radius", 0, def);
	}

	public String getBackgroundImage(String def) {
		return get("background-image", def);
	}

	public String getBackgroundImage() {
		return getBackgroundImage(null);
	}

	public String getOverlayImage() {
		return getProperty("overlay-image");
	}

	public String getSelectedBackgroundImage() {
		return getProperty("selected-background-image");
	}

	public String getMenuBackgroundImage() {
		return getProperty("menu-background-image");
	}

	public String getMenuClickBackgroundImage() {
		return getProperty("menu-click-background-image");
	}

	public String getMenuCurrentBackgroundImage() {
		return getProperty("menu-current-background-image");
	}

	public String getClickBackgroundImage() {
		return getProperty("click-background-image");
	}

	public String getCurrentBackgroundImage() {
		return getProperty("current-background-image");
	}

	public String getMenuCellType() {
		return getProperty("menu-cell-type");
	}

	public String getMenuLayout() {
		return getProperty("menu-layout");
	}

	/**
	 * The width the style fixes, a percentage taken of base; -1 when it fixes none.
	 */
	public float getFixedWidth(float base) {
		// The int from getLength widens to float; a width that is set but unreadable also gives
		// -1.
		return getLength("width", base, -1);
	}

	public int getWidth(int parentWidth, int def) {
		return getLength("width", parentWidth, def);
	}

	public int getHeight(int parentHeight, int def) {
		return getLength("height", parentHeight, def);
	}

	private int getPadding(String side, int def) {
		// The side's own property wins over the shorthand, which wins over def: padding: 4 with
		// padding-top: 8 gives a top of dip(8) and a left of dip(4). The shorthand is read as a
		// single length.
		return getLength("padding-" + side, 0, getLength("padding", 0, def));
	}

	public int getPaddingTop(int def) {
		return getPadding("top", def);
	}

	public int getPaddingBottom(int def) {
		return getPadding("bottom", def);
	}

	public int getPaddingLeft(int def) {
		return getPadding("left", def);
	}

	public int getPaddingRight(int def) {
		return getPadding("right", def);
	}

	public String getFontWeight() {
		return getProperty("font-weight");
	}

	/**
	 * font-size in points, scaled to the display when scale is set; def when not set.
	 */
	public int getFontSize(int def, boolean scale) {
		String v = getProperty("font-size");
		if (v == null) {
			return def;
		}
		v = v.trim().toLowerCase();
		// Font sizes do not go through dip; "px" and "pt" are only stripped, so "14.5pt" becomes
		// 15 before any scaling.
		if (v.endsWith("px") || v.endsWith("pt")) {
			v = v.substring(0, v.length() - 2).trim();
		}
		try {
			int n = Math.round(Float.parseFloat(v));
			return scale ? StringResources.instance.scaleFontSize(n) : n;
		} catch (NumberFormatException ex) {
			// An unreadable size returns def unscaled, just as an unset one does.
			return def;
		}
	}

	/**
	 * This style's font size, else the one scope inherits, else def; scaled to the display.
	 */
	public int getFontSize(int def, CssStyle scope) {
		// There is only one level of fallback: scope's own font-size, else def.
		if (getProperty("font-size") == null && scope != null) {
			return scope.getFontSize(def, true);
		}
		return getFontSize(def, true);
	}
}
