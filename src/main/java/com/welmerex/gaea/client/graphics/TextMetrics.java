/*
 * Measures its paint's font once, when constructed; later changes to the paint are not reflected.
 */
package com.welmerex.gaea.client.graphics;

import android.graphics.Paint;

/**
 * A font: the paint that draws and measures it, its height (ascent to descent) and the distance
 * between two lines.
 */
public class TextMetrics {
	public final Paint paint;
	public int height;
	public int lineHeight;

	public TextMetrics(Paint paint) {
		this.paint = paint;
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Ascent is negative, so ascent -14 and descent 4 give height 18.
		height = fm.descent - fm.ascent;
		lineHeight = fm.bottom - fm.top + fm.leading;
	}
}
