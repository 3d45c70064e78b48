package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A rich text field edited in its own screen; it keeps the text that screen returns.
 */
public class StyledTextElement extends ElementView {
	public String styledText = "";

	public StyledTextElement(HtmlNode node) {
		super(node);
	}

	public void setStyledText(String text) {
		styledText = text;
		invalidate();
	}
}
