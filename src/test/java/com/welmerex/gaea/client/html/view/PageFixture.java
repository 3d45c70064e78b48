/*
 * Gives Robolectric tests a page harness. Before each test it sets the app context and registers a
 * controller as event module 0 that records every event. load() parses and lays out markup at 320
 * by 480, and paint() draws onto a fresh bitmap canvas whose shadow keeps the drawing history.
 * tap() and last() send touches and read back recorded events. Call paint() before history() or
 * texts(), since both read the latest canvas.
 */
package com.welmerex.gaea.client.html.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.ui.GraphicsContext;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;

/**
 * Builds pages from markup, paints them on a bitmap and taps them; module 0 (the page controller)
 * keeps the events it is sent.
 */
public abstract class PageFixture {
	protected Context context;
	protected final ArrayList<Event> events = new ArrayList<Event>();
	protected Canvas canvas;

	@Before
	public void setUpPage() {
		context = RuntimeEnvironment.getApplication();
		AppContext.setContext(context);
		// Registering again before each test points module 0 at this test's events list.
		EventDispatcher.getInstance().register(0, new Controller());
	}

	protected class Controller extends PageController {
		@Override
		public void handleEvent(Event event, Context c) {
			events.add(event);
		}
	}

	/**
	 * The page's app folder is appPath: its relative addresses point there.
	 */
	protected HtmlPage load(String markup, String appPath) {
		HtmlPage page = new HtmlPage();
		page.appPath = appPath;
		page.load(markup, context);
		// Layout runs right after load, at the same 320 by 480 size that paint() draws on.
		page.layout(320, 480, context);
		return page;
	}

	/**
	 * Paints page on a new canvas; its drawing history is in history().
	 */
	protected void paint(HtmlPage page) {
		// A new canvas per call means the history covers only the latest paint.
		canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		page.paint(new GraphicsContext(canvas), context, new RenderOptions());
	}

	protected ShadowLegacyCanvas history() {
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	protected ArrayList<String> texts() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < history().getTextHistoryCount(); i++) {
			list.add(history().getDrawnTextEvent(i).text);
		}
		return list;
	}

	protected void tap(HtmlPage page, int x, int y) {
		page.dispatchTouch(MotionEvent.ACTION_DOWN, x, y);
		page.dispatchTouch(MotionEvent.ACTION_UP, x, y);
		// Idling the main looper runs any work the touch posted, so its events are recorded before
		// tap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T> T last(Class<T> type) {
		// Idles first so posted events arrive, then searches from the end so the newest match
		// wins. It returns null when nothing matches.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = events.size() - 1; i >= 0; i--) {
			if (type.isInstance(events.get(i))) {
				return type.cast(events.get(i));
			}
		}
		return null;
	}
}
