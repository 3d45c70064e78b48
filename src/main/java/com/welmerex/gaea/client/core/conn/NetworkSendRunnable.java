/*
 * Sends a NetworkEvent on dispatcher channel 0 when the device has a network connection. Otherwise
 * it hands the event to AppUtils.handleNoNetwork.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.NetworkEvent;
import com.welmerex.gaea.client.util.AppUtils;

final class NetworkSendRunnable implements Runnable {
	final ConnectionManager owner;
	final NetworkEvent request;
	final Context context;

	NetworkSendRunnable(ConnectionManager owner, NetworkEvent request,Context context) {
		this.owner = owner;
		this.request = request;
		this.context = context;
	}

	public void run() {
		// Connectivity is checked when the runnable runs, against AppContext.currentContext. The
		// stored context is only passed on to whichever path is taken.
		if (AppUtils.isNetworkAvailable(AppContext.currentContext)) {
			EventDispatcher.getInstance().sendEvent((short) 0, this.request, this.context);
		} else {
			AppUtils.handleNoNetwork(this.request, this.context);
		}
	}
}
