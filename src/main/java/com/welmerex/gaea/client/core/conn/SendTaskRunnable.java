/*
 * Runs one RequestInfo by calling execute with the stored context, on whichever thread runs this
 * Runnable.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.net.RequestInfo;

final class SendTaskRunnable implements Runnable {
	final ConnectionManager owner;
	final RequestInfo task;
	final Context context;

	SendTaskRunnable(ConnectionManager owner, RequestInfo task,Context context) {
		this.owner = owner;
		this.task = task;
		this.context = context;
	}

	public void run() {
		this.task.execute(this.context);
	}
}
