package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.net.RequestInfo;

/**
 * Sends a direct ajax or form request that shows its progress.
 */
final class SendRequestRunnable implements Runnable {
	final ConnectManager2 owner;
	final RequestInfo info;

	SendRequestRunnable(ConnectManager2 owner, RequestInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public void run() {
		this.info.send(this.owner.context);
	}
}
