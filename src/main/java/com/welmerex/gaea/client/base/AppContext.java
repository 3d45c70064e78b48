package com.welmerex.gaea.client.base;

import android.app.Application;
import android.content.Context;

import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.util.AppUtils;

/**
 * The client's application: the context requests and dialogs use.
 */
public class AppContext extends Application {
	private static AppContext instance;
	/**
	 * The activity on screen, which dialogs are built on.
	 */
	public static Context currentContext;
	public static Context context;

	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context != null ? context : instance;
	}

	/**
	 * Sends the event to the page module (0) on the main thread.
	 */
	public void postEvent(final Event event) {
		AppUtils.handler.post(new Runnable() {
			public void run() {
				EventDispatcher.getInstance().sendEvent(0, event, AppContext.this);
			}
		});
	}
}
