/*
 * Mutable pair of width and height with public fields.
 */
package com.welmerex.gaea.client.ui;

public class Size {
	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
