/*
 * HtmlPage.dispatchTouch passes the canvas point as the raw point too, so there rawX equals x and
 * rawY equals y.
 */
package com.welmerex.gaea.client.core.event;

/**
 * A finger lifted at x, y (canvas coordinates); rawX, rawY are the same point on the screen.
 */
public class TouchUpEvent extends Event {
	public int x;
	public int y;
	public int rawX;
	public int rawY;

	public TouchUpEvent(int x, int y, int rawX, int rawY) {
		this.x = x;
		this.y = y;
		this.rawX = rawX;
		this.rawY = rawY;
	}
}
