package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A page element: the view built for one node of the page's markup.
 */
public class ElementView {
	public HtmlNode node;

	public ElementView(HtmlNode node) {
		this.node = node;
	}

	/**
	 * Draws the element again on the next frame.
	 */
	public void invalidate() {
		AppContext.getViewManager().repaint();
	}
}
