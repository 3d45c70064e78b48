/*
 * Translates attribute names to fixed numbers through a table built once from NAMES, and stores an
 * element's values under those numbers. The parser writes by number and readers fetch with a
 * default. Two names given the same number share one stored value.
 */
package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;

/**
 * An element's attributes, kept by number. NAMES gives the number of each attribute name the
 * markup may use; the text of a text node is kept under 201.
 */
public class AttributeSet {
	/**
	 * Entries alternate name and number, and the static block reads them in pairs, so an odd count
	 * would fail class initialisation.
	 */
	private static final Object[] NAMES = {
		"name", 200, "#text", 201, "class", 203, "summary", 204, "disabled", 215,
		"href", 216, "hidden", 222, "id", 228, "selected", 232, "target", 234,
		"style", 238, "text", 251, "src", 253, "icon", 258, "clickicon", 279,
		"wrap", 311, "alt", 407, "cacheable", 640, "celltype", 663,
		"currenticon", 665, "layout", 666, "isshowtip", 680, "tiptext", 681,
		"bindpage", 714, "submenutype", 734,
		"value", 201, "type", 204, "method", 224, "charset", 226,
	};
	private static final HashMap IDS = new HashMap();
	static {
		for (int i = 0; i < NAMES.length; i += 2) {
			IDS.put(NAMES[i], NAMES[i + 1]);
		}
	}

	private final HashMap values = new HashMap();

	/**
	 * The number of an attribute name (any case), -1 for names the client does not read.
	 */
	public static int idOf(String name) {
		// name must not be null; "HREF" and "href" both give 216.
		Integer id = (Integer) IDS.get(name.toLowerCase());
		return id == null ? -1 : id.intValue();
	}

	public void put(int id, String value) {
		// A later put for the same number replaces the earlier value.
		values.put(Integer.valueOf(id), value);
	}

	public String getString(int id, String def) {
		String v = (String) values.get(Integer.valueOf(id));
		return v == null ? def : v;
	}

	/**
	 * "false", "no" and "0" are false; any other value, even an empty one, is true.
	 */
	public boolean getBoolean(int id, boolean def) {
		String v = (String) values.get(Integer.valueOf(id));
		if (v == null) {
			return def;
		}
		v = v.trim();
		// disabled="" gives true, " No " gives false after trimming, and "off" gives true.
		return !(v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0"));
	}
}
