/*
 * Plain holder of the transition settings a canvas is given.
 */
package com.welmerex.gaea.client.view.canvas;

/**
 * How a canvas passes from one page to the next: the kind of transition (0 none) and its speed.
 */
public class CanvasSwitchSettings {
	public int transitionType;
	public int transitionSpeed;
}
