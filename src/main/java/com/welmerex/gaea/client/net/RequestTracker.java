/*
 * Keeps one process-wide, growing list of three-string entries, appended and logged under the
 * instance's lock.
 */
package com.welmerex.gaea.client.net;

import android.content.Context;

import com.welmerex.gaea.client.common.store.StoreOwner;
import com.welmerex.gaea.client.util.Logger;

import java.util.ArrayList;

/**
 * The pages requested, in order: app id, page URL and the URL the request went to.
 */
public class RequestTracker {
	private static RequestTracker instance;
	public ArrayList entries = new ArrayList();

	public static synchronized RequestTracker getInstance(StoreOwner owner) {
		if (instance == null) {
			instance = new RequestTracker();
		}
		return instance;
	}

	public synchronized void track(String appId, String pageUrl, String requestUrl, Context context) {
		// Each entry is a String array of appId, pageUrl and requestUrl in that order; track only
		// appends.
		entries.add(new String[] { appId, pageUrl, requestUrl });
		Logger.log("RequestTracker track(): " + appId + " " + pageUrl + " " + requestUrl);
	}
}
