/*
 * When run, sends its RequestInfo with the manager's context, so the send happens on whatever
 * thread or handler runs this object.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.net.RequestInfo;

/**
 * Sends a direct ajax or form request that shows its progress.
 */
final class SendRequestRunnable implements Runnable {
	final DirectConnectManager owner;
	final RequestInfo info;

	SendRequestRunnable(DirectConnectManager owner, RequestInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public void run() {
		this.info.send(this.owner.context);
	}
}
