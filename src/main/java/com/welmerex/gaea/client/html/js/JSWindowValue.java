/*
 * Acts as the global object of a page's script and holds the page window it belongs to. Script
 * functions reach the page through getPageWindow, which prefers an explicitly set page over the
 * one the window currently shows.
 */
package com.welmerex.gaea.client.html.js;

import com.selrelio.locus.DrawPatternActivity;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.Function;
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
		// glob_ comes from the superclass; pointing it at this makes the window its own global.
		glob_ = this;
	}

	/**
	 * The page whose script context this is; while none is set, the page the window shows.
	 */
	public HtmlPage getPageWindow() {
		// While page is null, the answer follows whatever page the window shows at the time of the
		// call.
		return page != null ? page : window.getPage();
	}

	/**
	 * Opens the pattern screen for this window's page; the drawn pattern goes to the function
	 * given.
	 */
	public void jsFunction_openPattern(Object[] args) {
		// The page and the callback go into static fields of DrawPatternActivity before it opens,
		// so a second openPattern replaces the first one's. args[0] must be a Function, or the
		// cast throws.
		DrawPatternActivity.page = getPageWindow();
		DrawPatternActivity.jsCallback = (Function) args[0];
		DrawPatternActivity.openPattern(AppContext.getAttachedActivity());
	}
}
