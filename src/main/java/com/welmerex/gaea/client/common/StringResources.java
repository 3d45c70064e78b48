/*
 * Looks up string resources by name and turns base font sizes into pixel sizes and paints, through
 * the shared instance whose fontScale applies to every size.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.graphics.TextMetrics;

/**
 * The client's strings by name, its fonts and font sizes.
 */
public class StringResources {
	public static StringResources instance = new StringResources();

	/**
	 * The user's text size setting, 1 for normal.
	 */
	public float fontScale = 1f;

	/**
	 * The string resource named key (ignoring case), or key itself when there is none.
	 */
	public static String getString(String key, Context context) {
		// The name is lowercased before the lookup, so "Title" finds the resource "title".
		int id = context.getResources().getIdentifier(key.toLowerCase(), "string",
				context.getPackageName());
		return id == 0 ? key : context.getString(id);
	}

	/**
	 * A size in points scaled to pixels on this display.
	 */
	public int scaleFontSize(int size) {
		if (AppContext.getContext() == null) {
			// Before the application context exists, the size passes through unscaled.
			return size;
		}
		float d = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
		return Math.round(size * d);
	}

	/**
	 * A base size as the client shows it: scaled to the display and to the user's setting.
	 */
	public int getFontSize(int size) {
		// Example: size 12 on a display with scaledDensity 2 gives 24, and a fontScale of 1.5
		// makes it 36.
		return Math.round(scaleFontSize(size) * fontScale);
	}

	/**
	 * style 16 is bold, anything else plain; size is in pixels.
	 */
	public TextMetrics getFont(int style, int size) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(size);
		// Only bit 16 is tested, so style 17 is bold as well.
		p.setTypeface((style & 16) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return new TextMetrics(p);
	}
}
