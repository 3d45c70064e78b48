/*
 * Mutable rectangle kept as a corner plus a size; the right and bottom edges are derived from
 * these and never stored.
 */
package com.welmerex.gaea.client.ui;

/**
 * A rectangle given by its top-left corner and its size.
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(Rectangle r) {
		set(r);
	}

	public void set(Rectangle r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains(int px, int py) {
		// With x=10 and width=5, px 10 to 14 pass and 15 fails, so a zero or negative size
		// contains no point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
