/*
 * Runs one subscription request on its own thread, blocking in processHttpRequest, then reports
 * the result on the main thread. State lives on the shared manager: pendingFlag guards overlap,
 * subscribeCallback and hasError are set before the request, and hasError decides success
 * afterwards.
 */
package com.welmerex.gaea.client.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.view.ResultView;
import com.welmerex.xloc.log.MobileClientLogUtil;
import com.welmerex.xpush.js.JsPushObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Subscribes to channels (command 21) off the main thread. The reply's fault code 0 clears
 * the manager's hasError; the view and the script callback get the outcome on the main
 * thread, and the push object keeps the channel list it fetched. While one subscription runs
 * (pendingFlag), another is sent only when forced.
 */
public class SubscribeThread extends Thread {
	private final BackgroundConnectManager manager;
	private final List channels;
	private final Function callback;
	private final boolean isForce;
	private final String sessionId;
	private final Context context;
	private final ResultView view;

	public SubscribeThread(BackgroundConnectManager manager, List channels, Function callback,
			boolean isForce, String sessionId, Context context, ResultView view,
			JsPushObject pushObject) {
		this.manager = manager;
		this.channels = channels;
		this.callback = callback;
		this.isForce = isForce;
		this.sessionId = sessionId;
		this.context = context;
		this.view = view;
	}

	public void run() {
		if (manager.pendingFlag && !isForce) {
			MobileClientLogUtil.debug("xpush----subscribe already pending");
			return;
		}
		manager.pendingFlag = true;
		manager.subscribeCallback = callback;
		// Preset to failure, so success is reported only when the request path clears it.
		manager.hasError = true;
		RequestInfo info = new RequestInfo();
		info.requestType = 21; // SUBSCRIBE
		info.appId = sessionId;
		info.ignoreResponse = false;
		try {
			// The body is the manager's XML for channels, encoded as UTF-8; an empty body is used
			// if that charset is missing.
			info.body = manager.buildSubscribeXml(channels).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			info.body = new byte[0];
		}
		manager.processHttpRequest(info, context, null, null, null, -1L, null, null);
		// Read before pendingFlag is cleared and captured as final, so the posted runnable sees
		// this run's result.
		final boolean success = !manager.hasError;
		manager.pendingFlag = false;
		// Posting to the main looper keeps the view and script callback calls on the UI thread,
		// after this thread has finished its request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (view != null) {
					view.showResult(success);
				}
				if (callback != null) {
					callback.call(new Object[] { Boolean.valueOf(success) });
				}
			}
		});
	}
}
