package com.welmerex.gaea.client.core.page;

import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.ViewType;
import com.welmerex.gaea.client.html.view.WebView;

/**
 * The page module (0): its window and the page area's web view.
 */
public class PageController extends EventModule {
	public WebView webView;
	public ViewType viewType;
	public PageWindow window;

	/**
	 * The window shown now.
	 */
	public PageWindow getWindow() {
		return window;
	}
}
