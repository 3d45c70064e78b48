package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A text input; its text can also come back from an input screen.
 */
public class EditElement extends ElementView {
	public String text = "";

	public EditElement(HtmlNode node) {
		super(node);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
