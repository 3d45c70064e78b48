package com.welmerex.gaea.client.base;

import android.app.Application;
import android.content.Context;

/**
 * The client's application: the context requests and dialogs use.
 */
public class AppContext extends Application {
	private static AppContext instance;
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
}
