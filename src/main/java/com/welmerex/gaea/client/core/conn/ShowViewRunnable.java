/*
 * When run, puts the page controller's web view into the RevcData state and then sends its
 * RequestInfo with the manager's context. The state is set before the send, so progress shows
 * before any data arrives.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LoadingState;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.net.RequestInfo;

/**
 * Shows a direct download's progress in the page's web view, then sends it.
 */
final class ShowViewRunnable implements Runnable {
	final DirectConnectManager owner;
	final RequestInfo info;

	ShowViewRunnable(DirectConnectManager owner, RequestInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public void run() {
		// This needs module 0 to be registered as a PageController; any other module, or none,
		// makes this line or the next one throw.
		PageController pageController = (PageController) EventDispatcher.getInstance().getModule(0);
		pageController.webView.setState(0, 0, LoadingState.RevcData, this.owner.context);
		this.info.send(this.owner.context);
	}
}
