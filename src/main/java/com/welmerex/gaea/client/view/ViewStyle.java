/*
 * Wraps the CSS style kept for one named theme.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.css.CssStyle;

/**
 * A named theme style for one kind of element.
 */
public class ViewStyle {
	public CssStyle style = new CssStyle();
}
