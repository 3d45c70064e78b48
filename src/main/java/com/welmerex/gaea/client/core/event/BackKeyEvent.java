/*
 * PageController only repaints on this event and never reads data.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A back key press for the page module, for page.
 */
public class BackKeyEvent extends BaseRequest {
	public Object data;
}
