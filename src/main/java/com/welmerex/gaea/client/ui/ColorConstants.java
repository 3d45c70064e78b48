/*
 * Opaque white background and opaque black foreground, as ARGB ints.
 */
package com.welmerex.gaea.client.ui;

/**
 * Colours used where a style gives none.
 */
public class ColorConstants {
	public static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;
	public static final int DEFAULT_FOREGROUND = 0xFF000000;
}
