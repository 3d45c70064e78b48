package com.welmerex.gaea.client.html.dom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An element of a parsed page: its tag (null for text), its attributes by number and its
 * children. A text node keeps its text as the "value" attribute.
 */
public class DomElement {
	protected String tagName;
	protected ArrayList children = new ArrayList();
	protected Attributes attributes = new Attributes();

	public DomElement(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	public int getChildCount() {
		return children.size();
	}

	public DomElement getChild(int index) {
		return (DomElement) children.get(index);
	}

	public void addChild(DomElement child) {
		children.add(child);
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Attribute values by number; idOf gives the number of an attribute name.
	 */
	public static class Attributes {
		private static final String[] NAMES = { "name", "value", "type", "href", "method",
				"charset", "target" };
		private static final int[] IDS = { 200, 201, 204, 216, 224, 226, 234 };
		private HashMap values = new HashMap();

		/**
		 * The number of an attribute name, or -1 for a name the client does not read.
		 */
		public static int idOf(String name) {
			for (int i = 0; i < NAMES.length; i++) {
				if (NAMES[i].equalsIgnoreCase(name)) {
					return IDS[i];
				}
			}
			return -1;
		}

		public void put(int id, String value) {
			values.put(Integer.valueOf(id), value);
		}

		public String getString(int id, String defValue) {
			String v = (String) values.get(Integer.valueOf(id));
			return v != null ? v : defValue;
		}
	}
}
