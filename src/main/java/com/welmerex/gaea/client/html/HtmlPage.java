package com.welmerex.gaea.client.html;

import android.content.Context;

public class HtmlPage {
	/** The application context that alerts and string resources use. */
	public static Context appContext;
	/** The page's source text. */
	public String source;

	/**
	 * Line lineNo (counted from 1) of the page's source text, or "" when there is no such line.
	 */
	public String getLineText(int lineNo) {
		if (source == null) {
			return "";
		}
		String[] lines = source.split("\r\n|\r|\n", -1);
		if (lineNo < 1 || lineNo > lines.length) {
			return "";
		}
		return lines[lineNo - 1];
	}
}
