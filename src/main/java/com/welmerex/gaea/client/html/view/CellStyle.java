package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

/**
 * An image a style names: where it is and, once loaded, its drawable.
 */
public class CellStyle {
	public String path;
	public Drawable drawable;
}
