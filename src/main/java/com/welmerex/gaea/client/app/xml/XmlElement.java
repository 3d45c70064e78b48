/*
 * Wraps a DOM Element to read its child elements, attributes and text.
 */
package com.welmerex.gaea.client.app.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a parsed XML text.
 */
public class XmlElement {
	private final Element element;

	public XmlElement(Element element) {
		this.element = element;
	}

	/**
	 * The direct child elements named tag.
	 */
	public ArrayList getChildren(String tag) {
		ArrayList list = new ArrayList();
		// Walks only the direct children and skips text and comment nodes. Grandchildren with the
		// same tag are not returned.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				list.add(new XmlElement((Element) n));
			}
		}
		return list;
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public String getAttribute(String name) {
		// DOM gives an empty string for a missing attribute, so hasAttribute is checked to tell
		// that case from an empty value.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getText() {
		// Returns the text of the element and all its descendants, joined together.
		return element.getTextContent();
	}
}
