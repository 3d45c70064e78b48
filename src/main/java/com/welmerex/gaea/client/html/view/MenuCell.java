/*
 * Describes one menu bar cell or popup sub-cell. It holds the cell's text and target, icon and
 * background settings for its normal, pressed and current states, a tip bubble, sub-cells, and the
 * rectangles set by layout. selectSub and pressSub keep exactly one sub-cell marked, or none.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.css.CssStyle;
import com.welmerex.gaea.client.ui.Rectangle;

import java.util.ArrayList;

/**
 * A cell of a menu bar, or a sub-cell of its popup: what it shows, where, its state and what a
 * tap on it does (href, or bindView).
 */
public class MenuCell {
	public String id = "";
	public String text = "";
	public String name = "";
	public String href = "";
	public String bindPage = "";
	public short target;
	public String iconKey = "";
	public String clickIconKey = "";
	public String currentIconKey = "";
	public CellStyle icon = new CellStyle();
	public CellStyle clickIcon = new CellStyle();
	public CellStyle currentIcon = new CellStyle();
	public CellStyle background = new CellStyle();
	public CellStyle clickBackground = new CellStyle();
	public CellStyle currentBackground = new CellStyle();
	public String styleText = "";
	public CssStyle style = new CssStyle();
	public boolean selected;
	public boolean pressed;
	public boolean expanded;
	public boolean showTip;
	public BubbleView tip = new BubbleView();
	public ArrayList subCells = new ArrayList();
	/**
	 * Width of text in the bar's font, -1 until measured.
	 */
	public int textWidth = -1;
	public CellPosition position;
	public Rectangle rect = new Rectangle();
	public Rectangle iconRect = new Rectangle();
	public Rectangle textRect = new Rectangle();
	public MenuCellView bindView;

	/**
	 * Selects sub-cell index and deselects the others.
	 */
	public void selectSub(int index) {
		// An index of -1 or one past the end deselects every sub-cell.
		for (int i = 0; i < subCells.size(); i++) {
			((MenuCell) subCells.get(i)).selected = i == index;
		}
	}

	/**
	 * Presses sub-cell index and releases the others.
	 */
	public void pressSub(int index) {
		// Same rule as selectSub: an index outside the list releases all of them.
		for (int i = 0; i < subCells.size(); i++) {
			((MenuCell) subCells.get(i)).pressed = i == index;
		}
	}
}
