package com.welmerex.gaea.client.core.event;

import android.content.Context;

import java.util.HashMap;

/**
 * The client's modules by number (0 the page controller) and the routing of events to them.
 */
public class EventDispatcher {
	private static EventDispatcher instance;
	private final HashMap modules = new HashMap();

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public synchronized void register(int id, Object module) {
		modules.put(Integer.valueOf(id), module);
	}

	public synchronized Object getModule(int id) {
		return modules.get(Integer.valueOf(id));
	}

	/**
	 * Hands event to module id; nothing happens when no module that takes events is there.
	 */
	public void sendEvent(int id, Event event, Context context) {
		Object module = getModule(id);
		if (module instanceof EventHandler) {
			((EventHandler) module).handleEvent(event, context);
		}
	}
}
