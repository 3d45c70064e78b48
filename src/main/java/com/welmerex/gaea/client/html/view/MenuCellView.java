/*
 * A page section that a menu bar cell shows. show makes this section the only visible one among
 * the sections tied to the same menu bar, then asks for a new layout and repaint.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A part of the page that a menu bar cell shows (markup "page", named by the cell's bindpage).
 * Its child elements are shown only while it is.
 */
public class MenuCellView extends ElementView {
	public MenuBar menuBar;
	public MenuCell cell;

	public MenuCellView(HtmlNode node) {
		super(node);
	}

	/**
	 * Shows this part and hides the other parts bound to the same menu bar.
	 */
	public void show() {
		HtmlPage page = getPage();
		for (int i = 0; i < page.views.size(); i++) {
			Object v = page.views.get(i);
			// Sections are matched by the same menu bar object; sections of other bars keep their
			// state.
			if (v instanceof MenuCellView && ((MenuCellView) v).menuBar == menuBar) {
				((MenuCellView) v).hidden = v != this;
			}
		}
		// The hidden flags alone do not change what is drawn, so a layout and a repaint are
		// posted.
		requestLayout(this, true, true);
	}
}
