/*
 * Maps element kind, app id and theme name to a ViewStyle in one shared map, with every access
 * synchronized.
 */
package com.welmerex.gaea.client.view;

import java.util.HashMap;

/**
 * The theme styles of each app, by element kind (16 the menu bar) and theme name.
 */
public class ViewStyleManager {
	private static ViewStyleManager instance;
	private final HashMap styles = new HashMap();

	public static synchronized ViewStyleManager getInstance() {
		if (instance == null) {
			instance = new ViewStyleManager();
		}
		return instance;
	}

	private static String key(int kind, String appId, String name) {
		// Example: kind 16, app "demo" and theme "dark" give "16/demo/dark"; a null part appears
		// as "null" in the key.
		return kind + "/" + appId + "/" + name;
	}

	public synchronized void setStyle(int kind, String appId, String name, ViewStyle style) {
		// A second style stored under the same key replaces the first.
		styles.put(key(kind, appId, name), style);
	}

	/**
	 * null when the app has no such theme.
	 */
	public synchronized ViewStyle getStyle(int kind, String appId, String name) {
		return (ViewStyle) styles.get(key(kind, appId, name));
	}
}
