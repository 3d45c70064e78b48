package com.welmerex.gaea.client.core.event;

/**
 * A fling or other gesture over a view.
 */
public class GestureEvent extends Event {
}
