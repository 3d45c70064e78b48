package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * An element of a page's markup.
 */
public class HtmlNode {
	public String name;
	public HtmlPage page;

	public HtmlNode(String name, HtmlPage page) {
		this.name = name;
		this.page = page;
	}
}
