package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.util.SparseArray;

/**
 * The registry of modules by number: 0 the page controller.
 */
public class EventDispatcher {
	private static EventDispatcher instance;
	private SparseArray modules = new SparseArray();

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public synchronized void register(int n, EventModule module) {
		modules.put(n, module);
	}

	/**
	 * The module registered under n, or null.
	 */
	public synchronized EventModule getModule(int n) {
		return (EventModule) modules.get(n);
	}

	/**
	 * Hands the event to module n on the calling thread. Returns false when no module has that
	 * number.
	 */
	public boolean sendEvent(int n, Event event, Context context) {
		EventModule module = getModule(n);
		if (module == null) {
			return false;
		}
		module.handleEvent(event, context);
		return true;
	}
}
