/*
 * Maps a node's tag name to one of eight ElementView classes, each built around the node itself;
 * the name must match exactly, case included. HtmlPage.build calls it for every node that is not a
 * script. A returned view joins the page's list, and the walk goes on into the node's children
 * only when the view is a page cell or when no view was made. One shared, lazily made instance
 * serves every caller, and it keeps no state of its own.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.AudioElement;
import com.welmerex.gaea.client.html.view.CameraElement;
import com.welmerex.gaea.client.html.view.EditElement;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.GifImageView;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.MenuCellView;
import com.welmerex.gaea.client.html.view.StyledTextElement;
import com.welmerex.gaea.client.html.view.TitleView;

/**
 * Makes the element view for a markup element, by its tag.
 */
public class ViewFactory {
	private static ViewFactory instance;

	public static synchronized ViewFactory getInstance() {
		if (instance == null) {
			instance = new ViewFactory();
		}
		return instance;
	}

	/**
	 * null for elements that have no view of their own (html, body, div ...).
	 */
	public ElementView createView(HtmlNode node) {
		// A null name matches no tag, because equals is called on the literals, so it falls
		// through to null.
		String tag = node.name;
		if ("menubar".equals(tag)) {
			return new MenuBar(node);
		} else if ("img".equals(tag)) {
			return new GifImageView(node);
		} else if ("title".equals(tag)) {
			return new TitleView(node);
		} else if ("page".equals(tag)) {
			// A page tag becomes a MenuCellView, the one view whose children HtmlPage.build goes
			// on to build with that view as their parent.
			return new MenuCellView(node);
		} else if ("camera".equals(tag)) {
			return new CameraElement(node);
		} else if ("audio".equals(tag)) {
			return new AudioElement(node);
		} else if ("edit".equals(tag)) {
			return new EditElement(node);
		} else if ("styledtext".equals(tag)) {
			return new StyledTextElement(node);
		}
		return null;
	}
}
