package com.welmerex.gaea.client.core.event;

import android.content.Context;

/**
 * A module that takes events from the dispatcher.
 */
public interface EventHandler {
	void handleEvent(Event event, Context context);
}
