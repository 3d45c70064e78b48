/*
 * Holds one image setting as parsed. It has the written source, the resolved path, flags for an
 * image, "none" or a colour, an optional focus source and a loaded drawable.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

/**
 * An image setting as AppUtils.parseImage reads it: source as written, path resolved, an
 * optional focus image, or "none", or a colour instead of an image.
 */
public class CellStyle {
	/**
	 * source starts empty, but path starts null, so check path for null before using it.
	 */
	public String source = "";
	public String path;
	public boolean hasImage;
	public boolean none;
	public boolean colorSet;
	public int color;
	public boolean hasFocusSource;
	public String focusSource;
	public Drawable drawable;

	public String getPath() {
		return path;
	}
}
