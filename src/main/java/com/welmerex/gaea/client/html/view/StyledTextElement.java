/*
 * A rich text page element. A tap starts the same input action as EditElement under this element's
 * own request code, and the returned text is stored with setStyledText, which repaints.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;

import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A rich text field edited in its own screen, which a tap opens; it keeps the text that screen
 * returns.
 */
public class StyledTextElement extends ElementView {
	public String styledText = "";

	public StyledTextElement(HtmlNode node) {
		super(node);
		// Registered in the constructor so the request code exists before a tap.
		registerForResult();
	}

	public boolean onClick(ClickEvent event) {
		return startForResult(new Intent(EditElement.ACTION_EDIT));
	}

	public void setStyledText(String text) {
		styledText = text;
		invalidate();
	}
}
