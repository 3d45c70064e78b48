/*
 * Receives every event sent to the connection module and routes it by type. Responses go on to
 * their sender and then make every queue send; cancels reach every known connector and the direct
 * manager; alerts and send events are posted to the main-thread handler; requests are queued and
 * sent. Connectors are singletons added to a list the first time a request mode uses them, so only
 * those take part in later broadcasts and queue passes.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.AlertEvent;
import com.welmerex.gaea.client.core.event.BaseRequest;
import com.welmerex.gaea.client.core.event.CancelEvent;
import com.welmerex.gaea.client.core.event.DownloadRequest;
import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.JsonRequest;
import com.welmerex.gaea.client.core.event.NetworkEvent;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.SendEvent;
import com.welmerex.gaea.client.core.event.TaskRequest;
import com.welmerex.gaea.client.core.event.UploadRequest;
import com.welmerex.gaea.client.net.RequestInfo;
import com.welmerex.gaea.client.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The connection module (3). Requests sent to it are queued in a connector by their mode (2 the
 * list connector, 3 the pending one, else the page request connector); direct ajax, download and
 * form requests (104-106) go to DirectConnectManager. Responses come back here and go on to their
 * sender. It hands out request ids and shows the connection's alerts and questions.
 */
public class ConnectionManager extends EventModule {
	/**
	 * The question the ask dialog shows, and the answer sent to module 2 when OK is tapped.
	 */
	public String askMessage = "";
	public String askAnswer = "";
	final CountDownLatch looperReady = new CountDownLatch(1);
	private ProcessLooperThread looperThread;
	private int lastRequestId = 0;
	private ArrayList connectors = new ArrayList();

	/**
	 * Waits at most five seconds for looperReady; whether the latch reaches zero, the wait times
	 * out or is interrupted, construction carries on.
	 */
	public ConnectionManager() {
		looperThread = new ProcessLooperThread(this);
		looperThread.start();
		try {
			looperReady.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Synchronized so concurrent callers get distinct ids; the first id is 1.
	 */
	public synchronized int nextRequestId() {
		return ++lastRequestId;
	}

	/**
	 * Runs the request on this module's thread.
	 */
	public void sendTask(RequestInfo task, Context context) {
		Message message = new Message();
		message.what = 1;
		message.obj = new SendTaskRunnable(this, task, context);
		looperThread.postMessage(message);
	}

	private ConnectManager connector(int mode) {
		ConnectManager c;
		if (mode == 2) {
			c = ListConnector.getInstance();
		} else if (mode == 3) {
			c = PendingConnector.getInstance();
		} else {
			c = RequestConnector.getInstance();
		}
		// The contains check keeps each singleton in the list only once.
		if (!connectors.contains(c)) {
			connectors.add(c);
		}
		return c;
	}

	private void processQueues(Context context) {
		for (int i = 0; i < connectors.size(); i++) {
			((ConnectManager) connectors.get(i)).processQueue(context);
		}
	}

	public void handleEvent(Event event, Context context) {
		DirectConnectManager direct = DirectConnectManager.getInstance(AppConfig.getInstance().netMode);
		if (event instanceof HttpResponseEvent) {
			HttpResponseEvent ev = (HttpResponseEvent) event;
			if (ev.requestType == 104) {
				direct.onAjaxResponse(ev, context);
			} else if (ev.requestType == 105) {
				direct.onDownloadResponse(ev, context);
			} else if (ev.requestType == 106) {
				direct.onFormResponse(ev, context);
			} else if (ev.destination != 3) {
				// Module 3 is this manager itself, so a response addressed to it is not dispatched
				// back here.
				EventDispatcher.getInstance().sendEvent(ev.destination, ev, context);
			}
			// Every response makes the direct manager and all known connectors send what they have
			// queued.
			direct.sendPending(context);
			processQueues(context);
		} else if (event instanceof CancelEvent) {
			for (int i = 0; i < connectors.size(); i++) {
				((ConnectManager) connectors.get(i)).completeRequests((CancelEvent) event, context);
			}
			direct.cancelRequests((CancelEvent) event, context);
		} else if (event instanceof AlertEvent) {
			AlertEvent ev = (AlertEvent) event;
			if (ev.alertType == AlertType.ALERT_ASK) {
				// Stored before posting so the dialog runnable can read them on the main thread; a
				// second question that arrives before the runnable runs overwrites both.
				askMessage = ev.message;
				askAnswer = ev.answer;
				AppUtils.handler.post(new AskDialogRunnable(this, context));
			} else {
				AppUtils.handler.post(new AlertInfoRunnable(this, ev.message, context));
			}
		} else if (event instanceof NetworkEvent) {
			AppUtils.handler.post(new NetworkSendRunnable(this, (NetworkEvent) event, context));
		} else if (event instanceof SendEvent) {
			AppUtils.handler.post(new SendRunnable(this, (SendEvent) event, context));
		} else if (event instanceof OutgoingRequest && ((OutgoingRequest) event).requestType >= 104
				&& ((OutgoingRequest) event).requestType <= 106) {
			// This branch comes before the BaseRequest one, so types 104 to 106 never reach the
			// queued connectors; 106 is queued as a form request, and 104 and 105 as plain ones.
			if (((OutgoingRequest) event).requestType == 106) {
				direct.enqueueFormRequest((OutgoingRequest) event);
			} else {
				direct.addRequest((OutgoingRequest) event);
			}
			direct.sendPending(context);
		} else if (event instanceof BaseRequest) {
			BaseRequest req = (BaseRequest) event;
			ConnectManager c = connector(req.mode);
			// The more specific request classes are tested first; a request that matches none is
			// not queued, though the queue is still processed.
			if (req instanceof UploadRequest) {
				c.addUploadRequest(req);
			} else if (req instanceof DownloadRequest) {
				c.addDownloadRequest(req);
			} else if (req instanceof JsonRequest) {
				c.addJsonRequest(req);
			} else if (req instanceof TaskRequest) {
				c.addRequestFromTask(req);
			} else if (req instanceof OutgoingRequest) {
				c.addPostRequest(req);
			}
			c.processQueue(context);
		} else {
			// Any other event goes to every known connector, and then all the queues are
			// processed.
			for (int i = 0; i < connectors.size(); i++) {
				((ConnectManager) connectors.get(i)).handleEvent(event, context);
			}
			processQueues(context);
		}
	}
}
