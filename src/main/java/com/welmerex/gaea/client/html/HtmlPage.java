package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * A page: its app, the context it runs in, its script and source.
 */
public class HtmlPage {
	/** The application context that alerts and string resources use. */
	public static Context appContext;
	public String appId;
	public JScript script;
	/** The page's source text. */
	public String source = "";

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Line n (from 1) of the page's source, or "" when there is no such line.
	 */
	public String getLineText(int n) {
		String[] lines = source.split("\r\n|\r|\n", -1);
		return n >= 1 && n <= lines.length ? lines[n - 1] : "";
	}
}
