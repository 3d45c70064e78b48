package com.welmerex.gaea.client.core.event;

/**
 * A touch taken away from the view before it was lifted.
 */
public class TouchCancelEvent extends Event {
}
