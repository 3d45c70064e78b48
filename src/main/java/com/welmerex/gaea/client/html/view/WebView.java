/*
 * Holds the view's visibility, URL, cache flag and request id as plain fields, plus a loading
 * state that setState fills and reset clears.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.LoadingState;

/**
 * The page area's web view: what it shows and its loading state.
 */
public class WebView {
	public boolean visible;
	public String currentUrl;
	public boolean cached;
	public int requestId;
	public LoadingState state;
	public int progress;
	public int total;

	public void setState(int progress, int total, LoadingState state, Context context) {
		this.progress = progress;
		this.total = total;
		this.state = state;
	}

	/**
	 * Clears the loading state.
	 */
	public void reset() {
		// Only the loading fields are cleared; visible, currentUrl, cached and requestId keep
		// their values.
		state = null;
		progress = 0;
		total = 0;
	}
}
