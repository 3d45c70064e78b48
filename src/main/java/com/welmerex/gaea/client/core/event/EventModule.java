/*
 * Base of the numbered modules. The default handleEvent ignores every event, so a module reacts
 * only to the events it overrides. aSend posts the send to AppUtils.handler, so the target runs
 * after the current call returns, and the send's boolean result is dropped.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.util.AppUtils;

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

	/**
	 * Sends the event to module n later, on the main thread.
	 */
	public void aSend(final int n, final Event event, final Context context) {
		AppUtils.handler.post(new Runnable() {
			public void run() {
				EventDispatcher.getInstance().sendEvent(n, event, context);
			}
		});
	}
}
