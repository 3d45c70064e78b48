/*
 * Runnable that clears the page's layoutPending flag, when a page is given, and then always
 * invalidates the owner view.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;

final class ReflowTask implements Runnable {

	final ElementView owner;
	final HtmlPage page;

	ReflowTask(ElementView owner, HtmlPage page) {
		this.owner = owner;
		this.page = page;
	}

	@Override
	public void run() {
		if (page != null) {
			page.layoutPending = false;
		}

		owner.invalidate();
	}
}
