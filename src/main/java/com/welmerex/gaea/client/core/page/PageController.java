package com.welmerex.gaea.client.core.page;

/**
 * Module 0: the page windows.
 */
public class PageController {
	public PageWindow window;

	/**
	 * The window shown now.
	 */
	public PageWindow getWindow() {
		return window;
	}
}
