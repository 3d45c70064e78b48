/*
 * HtmlPage.dispatchTouch builds one on each ACTION_DOWN for the view it picks.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A finger put down at x, y (canvas coordinates).
 */
public class TouchDownEvent extends Event {
	public int x;
	public int y;

	public TouchDownEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
