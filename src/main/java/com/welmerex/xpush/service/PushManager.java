/*
 * Holds the context the push module runs in and checks that one was given.
 */
package com.welmerex.xpush.service;

import android.content.Context;

/**
 * The push module's manager, made by Services.start.
 */
public class PushManager {
	private final Context context;

	/**
	 * Services.start passes the application context here.
	 */
	public PushManager(Context context) {
		this.context = context;
	}

	/**
	 * Throws when the push module has no context to work in.
	 */
	public void checkReady() {
		if (context == null) {
			throw new IllegalStateException("push service not started");
		}
	}
}
