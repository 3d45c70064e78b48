package com.welmerex.gaea.client.core.page;

import android.content.Context;

import java.util.ArrayList;

/**
 * A window of pages. Keeps the versions whose app download was cancelled.
 */
public class PageWindow {
	public ArrayList cancelledDownloads = new ArrayList();

	public void cancelDownload(Context context, String version) {
		cancelledDownloads.add(version);
	}
}
