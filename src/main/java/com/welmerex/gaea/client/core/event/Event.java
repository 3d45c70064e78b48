package com.welmerex.gaea.client.core.event;

/**
 * An event routed between modules by EventDispatcher.
 */
public class Event {
}
