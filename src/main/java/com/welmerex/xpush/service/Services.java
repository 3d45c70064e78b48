/*
 * Holds the push module's state in static fields shared by all callers. start must run before
 * messageStore or pushManager is used, because both are null until then. Calling start again
 * replaces both.
 */
package com.welmerex.xpush.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The push module's shared state: its context, manager and message store, the pushes waiting
 * for their content, and what the push server last told the client.
 */
public class Services {
	public static Context appContext;
	public static PushManager pushManager;
	public static MessageStore messageStore;
	public static List pendingPushes = new ArrayList();
	public static String pushServerVersion;
	public static String pushPNSUrl;
	public static String pushSslPNSUrl;
	public static String pnsTcpUrl;
	public static boolean subscribed;
	public static boolean tcpPushEnabled;

	/**
	 * Starts the push module in the application's context: the manager and the message store.
	 */
	public static void start(Context context) {
		// The application context is held rather than the one passed in, so these static fields
		// never keep an activity alive.
		appContext = context.getApplicationContext();
		messageStore = new MessageStore(appContext);
		pushManager = new PushManager(appContext);
	}
}
