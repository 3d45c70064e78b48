/*
 * Holds the CSS style of one element kind within one window.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.css.CssStyle;

/**
 * The style of one kind of element in one window.
 */
public class StyleNode {
	public CssStyle css = new CssStyle();
}
