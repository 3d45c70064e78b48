package com.welmerex.gaea.client.core.event;

/**
 * Asks the screens to draw the page again.
 */
public class BackKeyEvent extends Event {
}
