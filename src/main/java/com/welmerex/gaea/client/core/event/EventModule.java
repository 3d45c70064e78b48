package com.welmerex.gaea.client.core.event;

import android.content.Context;

/**
 * A module registered in EventDispatcher under a number. Events sent to that number reach
 * handleEvent.
 */
public abstract class EventModule {

	/**
	 * Handles an event sent to this module; modules override it for the events they take.
	 */
	public void handleEvent(Event event, Context context) {
	}
}
