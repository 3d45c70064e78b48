/*
 * Passes its SendEvent and context to the owning ConnectionManager's aSend with code 0, so the
 * send runs on whichever thread executes this Runnable.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.SendEvent;

final class SendRunnable implements Runnable {
	final ConnectionManager owner;
	final SendEvent request;
	final Context context;

	SendRunnable(ConnectionManager owner, SendEvent request,Context context) {
		this.owner = owner;
		this.request = request;
		this.context = context;
	}

	public void run() {
		this.owner.aSend((short) 0, this.request,this.context);
	}
}
