package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * A script's global window object; it is its own window.
 */
public class JSWindowValue extends ScriptableObject {
	public PageWindow window;
	/** The page whose script context this is. */
	public HtmlPage page;

	public JSWindowValue(PageWindow window) {
		this.window = window;
		glob_ = this;
	}

	/**
	 * The page whose script context this is; while none is set, the page the window shows.
	 */
	public HtmlPage getPageWindow() {
		return page != null ? page : window.getPage();
	}
}
