package com.welmerex.gaea.client.core.event;

/**
 * Which timed actions a kill stops.
 */
public enum KillLevel {
	/** Every pending timed action of the window. */
	KILLTIMELEVEL_KILLALLNORMALTIME
}
