/*
 * Roots a page's element tree at a synthetic "#document" node tied to that page;
 * HtmlParser.parse(markup, doc) hangs the parsed top element under it.
 */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * The top of a parsed page's tree, belonging to its page.
 */
public class DomDocument extends DomElement {
	public HtmlPage page;

	public DomDocument(HtmlPage page) {
		super(new HtmlNode("#document", page));
		this.page = page;
	}
}
