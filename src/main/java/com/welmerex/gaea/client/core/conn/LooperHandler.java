/*
 * Runs each Runnable carried in a message's obj on the looper thread that created this handler,
 * and prints rather than rethrows any Throwable, so one failing task leaves the loop running for
 * later messages.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Message;

/**
 * The connection module's thread handler: runs the Runnable a message carries. Its first message
 * tells the module that the loop runs.
 */
final class LooperHandler extends Handler {
	final ProcessLooperThread owner;

	LooperHandler(ProcessLooperThread owner) {
		this.owner = owner;
		sendEmptyMessage(0);
	}

	public void handleMessage(Message message) {
		if (message.what == 0) {
			this.owner.owner.looperReady.countDown();
		} else if (message.obj instanceof Runnable) {
			try {
				((Runnable) message.obj).run();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}
}
