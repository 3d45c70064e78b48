/*
 * Background thread that runs its own Looper with a LooperHandler. postMessage forwards messages
 * only while the loop is running, and kill asks that looper to quit.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProcessLooperThread extends Thread {


	private Handler handler;
	private volatile boolean ready;

	public ProcessLooperThread(ConnectionManager owner) {
		this.owner = owner;
	}

	final ConnectionManager owner;

	/**
	 * Does nothing if run() has not yet created the handler.
	 */
	public void kill() {
		if (this.handler != null)
			this.handler.getLooper().quit();
	}

	public void postMessage(Message message) {
		// Unlike a blocking post, messages sent before run() sets up the handler, or after the
		// loop has ended, are dropped rather than queued.
		if ((!this.ready) || (this.handler == null))
			return;
		this.handler.sendMessage(message);
	}

	public void run() {
		try {
			Looper.prepare();
			this.handler = new LooperHandler(this);
			this.ready = true;
			Looper.loop();
			this.ready = false;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
