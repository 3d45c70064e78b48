/*
 * Wraps an HtmlNode without copying it and passes every read straight through to it.
 */
package com.welmerex.gaea.client.html.dom;

/**
 * An element of a parsed page, as the push and alert handling reads it: its tag ("#text" for
 * text), its children and its attributes by number.
 */
public class DomElement {
	protected HtmlNode node;

	public DomElement(HtmlNode node) {
		this.node = node;
	}

	public String getTagName() {
		return node.name;
	}

	public int getChildCount() {
		return node.getChildCount();
	}

	public DomElement getChild(int index) {
		HtmlNode child = node.getChild(index);
		// Each call makes a new wrapper, so two calls for one child give distinct objects over the
		// same node; an out-of-range index gives null.
		return child == null ? null : new DomElement(child);
	}

	public AttributeSet getAttributes() {
		return node.getAttributes();
	}
}
