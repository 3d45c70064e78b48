/*
 * Keeps names and values in two parallel lists, so index i in one always matches index i in the
 * other; lookups scan from the start, so the first match wins.
 */
package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/**
 * An ordered list of name/value pairs (headers, parameters, form fields). Names are compared
 * ignoring case; a name may occur more than once.
 */
public class HeaderMap {
	private ArrayList names = new ArrayList();
	private ArrayList values = new ArrayList();

	public int size() {
		return names.size();
	}

	public String getKey(int i) {
		return (String) names.get(i);
	}

	public String getValue(int i) {
		return (String) values.get(i);
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.get(i)).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first value under name, or "" when there is none.
	 */
	public String get(String name) {
		int i = indexOf(name);
		// Returns "" rather than null, so callers cannot tell a missing name from an empty value.
		return i < 0 ? "" : (String) values.get(i);
	}

	/**
	 * Appends a pair, keeping any earlier value under the same name.
	 */
	public void add(String name, String value) {
		names.add(name);
		values.add(value);
	}

	/**
	 * Replaces the first value under name, or appends the pair.
	 */
	public void put(String name, String value) {
		// When a name occurs more than once, only the first pair is replaced and the later ones
		// stay.
		int i = indexOf(name);
		if (i < 0) {
			add(name, value);
		} else {
			values.set(i, value);
		}
	}
}
