/*
 * keyCode holds an Android KeyEvent code, which is what PageController.handleKey switches on.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A key press for the page module.
 */
public class KeyEventMessage extends Event {
	public int keyCode;
}
