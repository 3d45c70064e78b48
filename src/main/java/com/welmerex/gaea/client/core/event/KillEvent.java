/*
 * The constructor sets both fields once; KillLevel has only one value.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Stops the timed actions of a window at a level.
 */
public class KillEvent extends Event {
	public int windowId;
	public KillLevel level;

	public KillEvent(int windowId, KillLevel level) {
		this.windowId = windowId;
		this.level = level;
	}
}
