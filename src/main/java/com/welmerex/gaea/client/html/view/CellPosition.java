/*
 * Names the eight edges and corners a popup cell can sit on.
 */
package com.welmerex.gaea.client.html.view;

/**
 * Where a cell sits at the edge of a popup, which decides the corners drawn rounded.
 */
public enum CellPosition {
	TOP, BOTTOM, LEFT, RIGHT, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
