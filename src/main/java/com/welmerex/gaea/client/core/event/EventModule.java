package com.welmerex.gaea.client.core.event;

import android.content.Context;

/**
 * A module registered in EventDispatcher under a number. Events sent to that number reach
 * handleEvent.
 */
public abstract class EventModule {

	public abstract void handleEvent(Event event, Context context);
}
