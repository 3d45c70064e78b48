package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * A page: its app, the context it runs in, its script and source.
 */
public class HtmlPage {
	public String appId;
	public Context appContext;
	public JScript script;
	public String source = "";

	/**
	 * Line n (from 1) of the page's source, or "".
	 */
	public String getLineText(int n) {
		String[] lines = source.split("\n", -1);
		return n >= 1 && n <= lines.length ? lines[n - 1] : "";
	}
}
