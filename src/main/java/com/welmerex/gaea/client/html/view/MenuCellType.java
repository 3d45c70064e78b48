package com.welmerex.gaea.client.html.view;

/**
 * What a menu bar cell shows: icon and text, icon only, or text only.
 */
enum MenuCellType {
	/**
	 * Three ways of showing a cell.
	 */
	MENUCELLTYPE_MIX, MENUCELLTYPE_IMAGE, MENUCELLTYPE_TEXT
}
