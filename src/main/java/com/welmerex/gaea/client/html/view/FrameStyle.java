/*
 * Holds the drawing settings of one bubble. It has colours, border, a background and an overlay
 * image, padding, a font, the owning view, and a fixed width that is -1 when the bubble has none.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.graphics.TextMetrics;

/**
 * How a bubble is drawn: colours, border, images, padding, font, and a fixed width (-1 for
 * none).
 */
public class FrameStyle {
	public int backgroundColor;
	public int borderColor;
	public int borderWidth;
	public int borderRadius;
	public int textColor;
	public CellStyle background;
	public CellStyle overlay;
	public ElementView owner;
	public int width = -1;
	public int paddingTop;
	public int paddingBottom;
	public int paddingLeft;
	public int paddingRight;
	public TextMetrics font;
}
