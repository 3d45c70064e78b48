/*
 * Handles messages on a ConnectThread's looper. Message 1 quits the loop, message 2 carries a
 * RequestInfo to execute with the connector's context, and any other code goes to Handler's
 * default handling.
 */
package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.net.RequestInfo;

final class ConnHandler extends Handler {
	final ConnectThread owner;

	ConnHandler(ConnectThread owner) {
		this.owner = owner;
	}

	public void handleMessage(Message message) {
		RequestInfo request;
		if (1 == message.what)
			Looper.myLooper().quit();
		else if (2 == message.what) {
			try {
				if (message.obj == null) {
		  		  return;
				}
				request = (RequestInfo) message.obj;
				// A message with no request, or with a cancelled request, is dropped without doing
				// anything.
				if (request == null || request.cancelled) {
				  return;
				}
				request.execute(this.owner.connector.context);
			} catch (Throwable throwable) { 
			    throwable.printStackTrace(); 		    
			}
		} else
				super.handleMessage(message);
	}
}
