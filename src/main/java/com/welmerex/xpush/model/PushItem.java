/*
 * Tracks one push by its id, with its state and update time.
 */
package com.welmerex.xpush.model;

/**
 * A push notice waiting for its content. state 5: content fetched.
 */
public class PushItem {
	public String pushId;
	public int state;
	public long updateTime;
}
