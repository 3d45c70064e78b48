/*
 * Runs a looper on its own thread and hands messages to it through postMessage, which waits until
 * the loop's handler exists.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A connector's worker: a looper thread whose ConnHandler runs the requests posted to it.
 */
class ConnectThread extends Thread {
	final ConnectManager connector;
	private Handler handler;

	ConnectThread(ConnectManager connector) {
		this.connector = connector;
	}

	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new ConnHandler(this);
			// Wakes any postMessage caller that is waiting for the handler.
			notifyAll();
		}
		Looper.loop();
	}

	/**
	 * Queues the message, waiting for the loop to start if it has not yet.
	 */
	public void postMessage(Message message) {
		synchronized (this) {
			// Waits in 100 ms steps; if the thread was never started or has died, isAlive is
			// false, the wait ends and the message is dropped.
			while (handler == null && isAlive()) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Ends the loop once the messages before it are handled.
	 */
	public void quit() {
		Message message = new Message();
		message.what = 1;
		postMessage(message);
	}
}
