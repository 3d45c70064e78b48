package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Clears the page's pending-layout flag before repainting the owner. A null page only repaints.
 */
final class ReflowTask implements Runnable {

	final ElementView owner;
	final HtmlPage element;

	ReflowTask(ElementView owner, HtmlPage element) {
		this.owner = owner;
		this.element = element;
	}

	@Override
	public void run() {
		if (element != null) {
			element.layoutPending = false;
		}

		owner.invalidate();
	}
}
