/*
 * Builds a page tree in which each node keeps its parent, its page, its attributes and an ordered
 * list of children.
 */
package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/**
 * An element of a page's markup, or a text node (name "#text", its text under attribute 201).
 */
public class HtmlNode {
	public String name;
	public AttributeSet attributes = new AttributeSet();
	public HtmlNode parent;
	public HtmlPage page;
	/**
	 * Holds HtmlNode only, in document order.
	 */
	private final ArrayList children = new ArrayList();

	public HtmlNode(String name, HtmlPage page) {
		this.name = name;
		this.page = page;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * null when there is no child at index.
	 */
	public HtmlNode getChild(int index) {
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (HtmlNode) children.get(index);
	}

	public void addChild(HtmlNode child) {
		// The child is not taken out of any earlier parent's list; only its parent field moves to
		// this node.
		child.parent = this;
		children.add(child);
	}
}
