/*
 * Handles messages on the looper of the thread that constructs it. Message 101 carrying a
 * RequestInfo goes to dispatchRequest on its LooperThread's owner, and every other message falls
 * through to Handler's default.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.net.RequestInfo;

/**
 * DirectConnectManager's worker handler: message 101 hands its request to dispatchRequest.
 */
final class MessageHandler extends Handler {
	final LooperThread owner;

	MessageHandler(LooperThread owner) {
		this.owner = owner;
	}

	public void handleMessage(Message message) {
		// A 101 with a null obj is not dispatched; it takes the default path.
		if (message.what == 101 && message.obj != null) {
			this.owner.owner.dispatchRequest((RequestInfo) message.obj);
		} else {
			super.handleMessage(message);
		}
	}
}
