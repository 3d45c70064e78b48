/*
 * Hands out one shared StyleNode per element type, window and class name, and creates it on the
 * first request. Every caller using the same key therefore sees the changes made to its css.
 */
package com.welmerex.gaea.client.view;

import java.util.HashMap;

/**
 * The styles pages give each kind of element, kept by element type, window and class name.
 */
public class StyleManager {
	private static StyleManager instance;
	private HashMap styles = new HashMap();

	public static synchronized StyleManager getInstance() {
		if (instance == null)
			instance = new StyleManager();
		return instance;
	}

	/**
	 * The style kept for the element type in the window under the class name; a new, empty one
	 * is kept and returned when there is none yet.
	 */
	public StyleNode getStyle(int type, int windowId, String className) {
		// Example: type 2, window 7 and class "title" give "2/7/title"; a null class name becomes
		// "null" in the key.
		String key = type + "/" + windowId + "/" + className;
		StyleNode node = (StyleNode) styles.get(key);
		if (node == null) {
			node = new StyleNode();
			styles.put(key, node);
		}
		return node;
	}
}
