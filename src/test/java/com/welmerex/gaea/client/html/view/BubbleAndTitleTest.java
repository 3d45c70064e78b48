/*
 * Tests BubbleView styling, measuring, drawing and back navigation, and the title element's effect
 * on the page, using PageFixture's load, history, last and tap helpers. The bubble tests run in
 * order on one bubble: style, measure, draw, then three navigation cases.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.ui.Rectangle;
import com.welmerex.gaea.client.ui.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleAndTitleTest extends PageFixture {
	@Test
	public void bubbleMeasuresDrawsAndPostsBack() {
		HtmlPage page = load("<menubar id=\"bar\" style=\"padding-left:6;padding-right:6;"
				+ "background-color:#ff0000;border-color:#ffffff;font-weight:bold\"/>", "");
		ElementView owner = page.getElementById("bar");
		FrameStyle style = new FrameStyle();
		// Reads the owner's inline style into the FrameStyle: width stays -1 when none is given,
		// the colour becomes opaque ARGB, and an overlay drawable is set.
		BubbleView.parseStyle(owner.style, style, owner);
		assertEquals(-1, style.width);
		assertEquals(0xFFFF0000, style.backgroundColor);
		assertNotNull(style.overlay.drawable);

		BubbleView bubble = new BubbleView();
		bubble.setText("12");
		Size size = bubble.measure(style);
		// The width is the text width plus padding-left 6 and padding-right 6, so 12; the height
		// is the font height plus 4.
		assertEquals(AppContext.getGraphics().getTextWidth(style.font, "12") + 12, size.width);
		assertEquals(style.font.height + 4, size.height);
		// Empty text is ignored, so the text stays "12" and measure returns the same cached Size
		// object.
		bubble.setText("");
		assertEquals("12", bubble.text);
		assertSame(size, bubble.measure(style));

		// Replaces the fixture's canvas so history() reads what this bubble draws.
		canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		bubble.draw(new GraphicsContext(canvas), new Rectangle(10, 10, size.width, size.height),
				bubble, style);
		// fill, overlay, then the border on top
		assertEquals(3, history().getRoundRectPaintHistoryCount());
		// The first round rect is the red fill, the third the white border drawn last.
		assertEquals(0xFFFF0000, history().getDrawnRoundRect(0).paint.getColor());
		assertEquals(0xFFFFFFFF, history().getDrawnRoundRect(2).paint.getColor());
		assertEquals("12", history().getDrawnTextEvent(0).text);

		page.canGoBack = true;
		// With canGoBack set, changing the text also posts a BackKeyEvent for that page.
		bubble.setTextAndNavigate("5", page);
		assertEquals("5", bubble.text);
		assertSame(page, last(BackKeyEvent.class).page);

		// a page that handled back itself gets no event; a frame's page is its window's page
		events.clear();
		page.backHandled = true;
		bubble.setTextAndNavigate("6", page);
		assertNull(last(BackKeyEvent.class));
		HtmlPage frame = new HtmlPage();
		frame.frameName = "main";
		PageController controller = (PageController) EventDispatcher.getInstance().getModule(0);
		controller.window = new PageWindow();
		controller.window.currentPage = new HtmlPage();
		controller.window.currentPage.canGoBack = true;
		// The frame itself cannot go back; its BackKeyEvent names the window's current page
		// instead.
		bubble.setTextAndNavigate("7", frame);
		assertSame(controller.window.currentPage, last(BackKeyEvent.class).page);
	}

	@Test
	public void titleSetsThePageTitleWrapAndSummary() {
		HtmlPage page = load("<html><head><title wrap=\"false\" summary=\"Today&apos;s news\">"
				+ "News &amp; weather</title></head><body></body></html>", "");
		// Entities in the title text and the summary attribute are decoded; wrap="false" clears
		// titleWrap.
		assertEquals("News & weather", page.title);
		assertFalse(page.titleWrap);
		assertEquals("Today's news", page.summary);
		TitleView title = (TitleView) page.views.get(0);
		// The title takes no height in layout, and a tap on it must not throw.
		assertEquals(0, title.measuredHeight);
		tap(page, 0, 0);

		page = load("<title></title>", "");
		// An empty title becomes a single space, with wrap on and an empty summary by default.
		assertEquals(" ", page.title);
		assertTrue(page.titleWrap);
		assertEquals("", page.summary);
	}
}
