/*
 * Carries just the release point; x and y stay public and writable.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A press released at x, y (canvas coordinates).
 */
public class ClickEvent extends Event {
	public int x;
	public int y;

	public ClickEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
