package com.welmerex.gaea.client.core.page;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * A window of pages: the page it shows, and the versions whose app download was cancelled.
 */
public class PageWindow {
	/** The page the window shows. */
	public HtmlPage page;
	public ArrayList cancelledDownloads = new ArrayList();

	public HtmlPage getPage() {
		return page;
	}

	public void cancelDownload(Context context, String version) {
		cancelledDownloads.add(version);
	}
}
