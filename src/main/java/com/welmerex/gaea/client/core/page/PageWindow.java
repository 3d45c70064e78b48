package com.welmerex.gaea.client.core.page;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * A window showing one page at a time; it also keeps track of its pages.
 */
public class PageWindow {
	public HtmlPage currentPage;

	public PageWindow getPageManager() {
		return this;
	}

	/**
	 * The page of this window that holds page: a page shown in one of its frames belongs to the
	 * window's current page.
	 */
	public HtmlPage findPage(HtmlPage page) {
		return currentPage != null ? currentPage : page;
	}
}
