/*
 * Base of every routed event. All fields are public and default to zero or null.
 */
package com.welmerex.gaea.client.core.event;

/**
 * An event routed between modules by EventDispatcher. source is what sent it, target what it is
 * for.
 */
public class Event {
	public int type;
	public int requestId;
	public int destination;
	public Object source;
	public Object target;
}
