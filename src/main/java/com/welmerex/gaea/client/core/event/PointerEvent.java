/*
 * Same shape as ClickEvent and TouchDownEvent; only the class tells them apart.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A press at x, y (canvas coordinates).
 */
public class PointerEvent extends Event {
	public int x;
	public int y;

	public PointerEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
