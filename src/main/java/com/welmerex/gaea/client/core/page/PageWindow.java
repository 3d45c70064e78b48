package com.welmerex.gaea.client.core.page;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * A window showing one page at a time; it also keeps track of its pages and of the versions
 * whose app download was cancelled.
 */
public class PageWindow {
	public HtmlPage currentPage;
	public ArrayList cancelledDownloads = new ArrayList();

	public HtmlPage getPage() {
		return currentPage;
	}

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

	public void cancelDownload(Context context, String version) {
		cancelledDownloads.add(version);
	}
}
