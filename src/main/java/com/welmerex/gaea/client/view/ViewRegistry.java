/*
 * Keeps a shared list of element views, each at most once, guarded by the instance's lock.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.ElementView;

import java.util.ArrayList;

/**
 * Views waiting for an answer from a server.
 */
public class ViewRegistry {
	private static ViewRegistry instance;
	private final ArrayList views = new ArrayList();

	public static synchronized ViewRegistry getInstance() {
		if (instance == null) {
			instance = new ViewRegistry();
		}
		return instance;
	}

	public synchronized void register(ElementView view) {
		// contains compares with equals, so registering the same view twice leaves one entry.
		if (!views.contains(view)) {
			views.add(view);
		}
	}
}
