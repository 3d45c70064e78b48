package com.welmerex.gaea.client.core.page;

import com.welmerex.gaea.client.html.HtmlPage;

public class PageWindow {
	/** The page the window shows. */
	public HtmlPage page;

	public HtmlPage getPage() {
		return page;
	}
}
