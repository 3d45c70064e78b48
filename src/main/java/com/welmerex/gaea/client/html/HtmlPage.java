package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.util.AppUtils;

import java.util.Hashtable;

/**
 * A page: its markup, its size and scroll offset, and the elements waiting for an activity's
 * result, by request code.
 */
public class HtmlPage {
	/** The application context that alerts and string resources use. */
	public static Context appContext;

	public String url = "";
	public String baseUrl = "";
	/** The page's source text. */
	public String source = "";
	public Hashtable elements = new Hashtable();
	/** The popup open on the page, if any. */
	public ElementView activePopup;
	/** The pattern screen's listener while it is open for this page. */
	public Object patternListener;
	/** The handle of the page's script context. */
	public int handle;
	public int width;
	public int height;
	/** The size of everything the page holds, which may exceed the page's own size. */
	public int contentWidth;
	public int contentHeight;
	public int scrollX;
	public int scrollY;
	public boolean layoutPending;

	public int getHandle() {
		return handle;
	}

	/**
	 * Line n (from 1) of the page's source, or "" when there is no such line.
	 */
	public String getLineText(int n) {
		String[] lines = source.split("\r\n|\r|\n", -1);
		return n >= 1 && n <= lines.length ? lines[n - 1] : "";
	}

	public void load(String markup, Context context) {
		source = markup;
		layoutPending = true;
	}

	/**
	 * Takes the new size and keeps the scroll offset within the content.
	 */
	public void layout(int width, int height, Context context) {
		this.width = width;
		this.height = height;
		scrollX = clamp(scrollX, contentWidth - width);
		scrollY = clamp(scrollY, contentHeight - height);
		layoutPending = false;
	}

	/**
	 * Paints the page's elements in page coordinates.
	 */
	public void paint(GraphicsContext g, Context context, RenderOptions options) {
	}

	public void invalidate() {
		AppContext.getViewManager().repaint();
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	/**
	 * Scrolls by a page's width or height: direction 0 left, 1 right, 2 up, 3 down, never past
	 * the content. Animated, the move takes five frames 20 ms apart.
	 */
	public void scrollDirectionally(int direction, boolean animate) {
		final int fromX = scrollX;
		final int fromY = scrollY;
		int toX = scrollX;
		int toY = scrollY;
		switch (direction) {
		case 0:
			toX = clamp(scrollX - width, contentWidth - width);
			break;
		case 1:
			toX = clamp(scrollX + width, contentWidth - width);
			break;
		case 2:
			toY = clamp(scrollY - height, contentHeight - height);
			break;
		case 3:
			toY = clamp(scrollY + height, contentHeight - height);
			break;
		}
		if (!animate) {
			scrollX = toX;
			scrollY = toY;
			invalidate();
			return;
		}
		for (int i = 1; i <= 5; i++) {
			final int x = fromX + (toX - fromX) * i / 5;
			final int y = fromY + (toY - fromY) * i / 5;
			AppUtils.handler.postDelayed(new Runnable() {
				public void run() {
					scrollX = x;
					scrollY = y;
					invalidate();
				}
			}, 20 * i);
		}
	}

	public void scrollDown(boolean animate) {
		scrollDirectionally(3, animate);
	}
}
