/*
 * Stops the shared event dispatcher with the stored context when run, so the stop can be posted to
 * another thread.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventDispatcher;

final class StopRunnable implements Runnable {
	final ConnectionManager owner;
	final Context context;

	StopRunnable(ConnectionManager owner,Context context) {
		this.owner = owner;
		this.context = context;
	}

	public void run() {
		EventDispatcher.getInstance().stop(this.context);
	}
}
