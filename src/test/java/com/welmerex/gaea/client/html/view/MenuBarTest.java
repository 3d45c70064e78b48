/*
 * Drives a MenuBar built from markup through layout, painting, taps and fragment edits, and checks
 * its cells, selection, popup and the actions it sends. Each test first calls open(), which writes
 * the two icon files into a temporary folder, loads the page with that folder as its app path and
 * paints it once. The fixture's tap() and last() then feed touches in and read back the recorded
 * actions, while setMenuHtml, insertMenuHtml, selectCell and clickIndex are called directly.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MenuBarTest extends PageFixture {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The 200-high image pushes the bar down to y=200. Of the four menus, one has a tip, one has
	 * sub-menus and two are bound to the pages p1 and p2, with p2 hidden at first.
	 */
	private static final String PAGE = "<html><body><img style=\"height:200\"/>"
			+ "<menubar id=\"bar\" style=\"background-color:#336699;menu-color:#ffffff;"
			+ "menu-current-color:#ffcc00;menu-background-current-color:#224466\">"
			+ "<menu id=\"home\" text=\"Home\" icon=\"home.png\" href=\"home.html\""
			+ " isshowtip=\"true\" tiptext=\"3\"/>"
			+ "<menu id=\"more\" text=\"More\" icon=\"more.png\">"
			+ "<submenu text=\"Settings\" href=\"settings.html\"/>"
			+ "<submenu text=\"About\" href=\"about.html\"/></menu>"
			+ "<menu text=\"Tab1\" bindpage=\"p1\"/><menu text=\"Tab2\" bindpage=\"p2\"/>"
			+ "</menubar><page id=\"p1\"></page><page id=\"p2\" hidden=\"true\"></page>"
			+ "</body></html>";

	private HtmlPage page;
	private MenuBar bar;

	/**
	 * The icons are written before load so the bar finds them in the app folder; they are blank 24
	 * by 24 images.
	 */
	private void open() throws Exception {
		String[] icons = { "home.png", "more.png" };
		for (int i = 0; i < icons.length; i++) {
			ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB), "png",
					new File(dir.getRoot(), icons[i]));
		}
		page = load(PAGE, dir.getRoot().getPath());
		bar = (MenuBar) page.getElementById("bar");
		paint(page);
	}

	/**
	 * Cells are read by index in the bar's current order, which insert and set calls change.
	 */
	private MenuCell cell(int i) {
		return (MenuCell) bar.cells.get(i);
	}

	@Test
	public void laysOutDrawsAndAnswersTaps() throws Exception {
		open();
		// Four cells share the 320-pixel width, so each is 80 wide and cell 1 spans x 80 to 160.
		// Taps at y=225 fall inside the bar, which runs from 200 to 250.
		assertEquals(320, bar.bounds.width);
		assertEquals(50, bar.bounds.height);
		assertEquals(200, bar.bounds.y);
		assertEquals(4, bar.cells.size());
		assertEquals(80, cell(1).rect.x);
		assertEquals(80, cell(1).rect.width);
		// Besides the four labels, Home's tip text "3" is drawn.
		assertTrue(texts().containsAll(java.util.Arrays.asList("Home", "More", "Tab1", "Tab2", "3")));
		assertTrue(history().getDescription(), history().getDescription().contains("home.png"));

		// "More" opens its popup above the bar, drawn with an arrow
		tap(page, 120, 225);
		assertTrue(cell(1).selected);
		assertTrue(bar.expanded);
		assertSame(bar, page.activePopup);
		assertFalse(bar.showBelow);
		// The popup sits above the bar: its top is the bar's 200, less its 80-pixel height, less
		// 6, so 114.
		assertEquals(200 - 80 - 6, bar.menuRect.y);
		assertEquals(80, bar.menuRect.height);
		paint(page);
		assertTrue(texts().containsAll(java.util.Arrays.asList("Settings", "About")));
		assertTrue(history().getPathPaintHistoryCount() > 0);

		// a sub-cell closes the popup and follows its link
		tap(page, bar.menuRect.x + 4, bar.menuRect.y + 20);
		// The tap at x+4, y+20 fell in the popup's top part, on Settings, the first sub-cell.
		assertFalse(bar.expanded);
		assertNull(page.activePopup);
		HtmlAction action = last(HtmlAction.class);
		// The relative href resolves against the app folder given to load().
		assertEquals(new File(dir.getRoot(), "settings.html").getPath(), action.url);
		assertSame(bar, action.source);

		// a second tap on an open cell closes its popup
		tap(page, 120, 225);
		assertTrue(bar.expanded);
		tap(page, 120, 225);
		assertFalse(bar.expanded);
		assertNull(page.activePopup);

		// x=40 is in cell 0, Home, which becomes current and has its link followed.
		tap(page, 40, 225);
		assertEquals(0, bar.currentIndex);
		assertTrue(last(HtmlAction.class).url.endsWith("home.html"));

		// a cell bound to a part of the page shows it and hides the other one
		MenuCellView p1 = (MenuCellView) page.getElementById("p1");
		MenuCellView p2 = (MenuCellView) page.getElementById("p2");
		// x=280 falls in cell 3 (240 to 320), Tab2, which is bound to p2.
		tap(page, 280, 225);
		assertFalse(p2.hidden);
		assertTrue(p1.hidden);
		assertSame(cell(3), p2.cell);
	}

	@Test
	public void menuHtmlEdits() throws Exception {
		open();
		bar.setMenuHtml("<menu text=\"A\" href=\"a.html\"/><menu text=\"B\" selected=\"true\">"
				+ "<submenu text=\"B1\"/><submenu text=\"B2\" selected=\"true\"/></menu>");
		// setMenuHtml replaces every cell, and the menu marked selected becomes current, at index
		// 1.
		assertEquals(2, bar.cells.size());
		assertEquals(1, bar.currentIndex);
		// toXml writes href before text, adds target="_self" to each item, ends lines with \r\n
		// and indents sub-menus with a tab.
		assertEquals("<menu href=\"a.html\" text=\"A\" target=\"_self\" />\r\n"
				+ "<menu text=\"B\" selected=\"true\" target=\"_self\" >\r\n"
				+ "\t<submenu text=\"B1\" target=\"_self\" />\r\n"
				+ "\t<submenu text=\"B2\" selected=\"true\" target=\"_self\" />\r\n"
				+ "</menu>\r\n", bar.toXml());

		// Index 0 puts C and E in front and -1 appends D, giving C, E, A, B, D, so the current
		// cell B moves from 1 to 3.
		assertTrue(bar.insertMenuHtml("<menu text=\"C\"/><menu text=\"E\"/>", 0));
		assertTrue(bar.insertMenuHtml("<menu text=\"D\"/>", -1));
		assertEquals("C", cell(0).text);
		assertEquals("E", cell(1).text);
		assertEquals("D", cell(4).text);
		assertEquals(3, bar.currentIndex);

		MenuCell b1 = (MenuCell) cell(3).subCells.get(0);
		// Selecting a sub-cell also selects its parent, without adding a cell.
		bar.selectCell(b1);
		assertEquals(5, bar.cells.size());
		assertTrue(cell(3).selected);
		assertTrue(b1.selected);

		bar.clickIndex(4);
		assertTrue(cell(4).selected);
		assertFalse(cell(3).selected);

		// What toXml writes reads back through setMenuHtml to the same markup.
		String xml = bar.toXml();
		bar.setMenuHtml(xml);
		assertEquals(xml, bar.toXml());

		page = load("<menubar id=\"bar\" layout=\"horizontal\"/>", dir.getRoot().getPath());
		assertEquals(MenuBarLayout.MENUBARLAYOUT_H, ((MenuBar) page.getElementById("bar")).layout);
	}

	@Test
	public void emptyFragmentsAndBadIndexesChangeNothing() throws Exception {
		open();
		// A blank fragment leaves the old cells in place rather than clearing them.
		bar.setMenuHtml("  ");
		assertEquals(4, bar.cells.size());
		assertFalse(bar.insertMenuHtml("<!-- no menus -->", 0));
		assertEquals(4, bar.cells.size());
		// Index 9 is past the four cells, so no cell ends up selected.
		bar.clickIndex(9);
		for (int i = 0; i < 4; i++) {
			assertFalse(cell(i).selected);
		}
		// a tap below the bar, outside it and any popup, is not the bar's
		events.clear();
		tap(page, 40, 300);
		// Because events were cleared just before the tap, last() reports only what the tap sent.
		// y=300 is past the bar's bottom at 250.
		assertNull(last(HtmlAction.class));
	}
}
