package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * A page's script global (window).
 */
public class JSWindowValue extends ScriptableObject {
	public HtmlPage page;

	public HtmlPage getPageWindow() {
		return page;
	}
}
