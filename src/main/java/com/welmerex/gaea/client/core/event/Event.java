package com.welmerex.gaea.client.core.event;

/**
 * Something that happened, handed to a module. source is what sent it, target what it is for.
 */
public class Event {
	public Object source;
	public Object target;
}
