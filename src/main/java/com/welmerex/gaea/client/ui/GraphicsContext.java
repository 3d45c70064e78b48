package com.welmerex.gaea.client.ui;

import android.graphics.Canvas;

/**
 * Draws the page elements on an Android canvas.
 */
public class GraphicsContext {
	private final Canvas canvas;

	public GraphicsContext(Canvas canvas) {
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
