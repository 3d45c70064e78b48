package com.welmerex.gaea.client.html.view;

/**
 * How a menu bar's popup lists sub-cells: in one column (V) or in rows (H).
 */
enum MenuBarLayout {
	/**
	 * Two layouts, one column or rows.
	 */
	MENUBARLAYOUT_V, MENUBARLAYOUT_H
}
