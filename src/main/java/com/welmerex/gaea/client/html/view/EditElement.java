/*
 * A text input page element. A tap starts the input app under the element's request code, and the
 * text that comes back is stored with setText, which repaints.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;

import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A text input; a tap opens the input screen, whose text comes back.
 */
public class EditElement extends ElementView {
	/** Asks the input app for a text; it returns the text as the "styled" extra. */
	public static final String ACTION_EDIT = "com.welmerex.gaea.client.action.EDIT";

	public String text = "";

	public EditElement(HtmlNode node) {
		super(node);
		// Registered in the constructor so the request code exists before a tap.
		registerForResult();
	}

	public boolean onClick(ClickEvent event) {
		return startForResult(new Intent(ACTION_EDIT));
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
