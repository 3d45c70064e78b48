/*
 * Drives DrawPatternActivity from a page script. open() shows a page whose script calls
 * openPattern twice, checks that exactly one launch intent results, and builds the activity from
 * that intent. stroke() sends touch sequences across the LocusPassWordView grid, and drawn() reads
 * back the patterns the script's callback pushed. The static isShown and page fields are reset
 * before each test because static state persists between tests in one run.
 */
package com.selrelio.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaActivity;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.html.HtmlPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawPatternActivityTest {
	HtmlPage page;

	@Before
	public void reset() {
		DrawPatternActivity.isShown = false;
		DrawPatternActivity.page = null;
	}

	/** A page script asks for the pattern screen twice; builds the one screen that opens. */
	ActivityController<DrawPatternActivity> open() {
		GaeaActivity launcher = Robolectric.buildActivity(GaeaActivity.class).setup().get();
		// Window of module 0 shows the page, and its script runs ask() twice while loading.
		page = ((PageController) EventDispatcher.getInstance().getModule(0)).getWindow().show(
				"<html><script>var drawn = [];\n"
				+ "function ask() { openPattern(function(p) { drawn.push(p); }); }\nask(); ask();</script></html>",
				"file:///data/lock.html", launcher);
		// Idling the main looper runs any posted work, so the launch has happened before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DrawPatternActivity.class.getName(), started.getComponent().getClassName());
		// The second openPattern call must not start a second screen while the first is open.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		return Robolectric.buildActivity(DrawPatternActivity.class, started).setup();
	}

	/** The patterns the page script's callback was told. */
	String drawn() {
		// join() turns the pushed patterns into one comma-separated string, so no calls give ""
		// and one call gives, say, "0125".
		return (String) page.script.jsContext.evaluateString(null, "drawn.join()", page.url, 0);
	}

	/** Drags a finger through the grid points, numbered 0 to 8 row by row. */
	static void stroke(LocusPassWordView view, int... points) {
		// The grid is taken as a square of side min(width, height) centred in the view. For a
		// 300x500 view, cell is 100, left is 0 and top is 100, so point 5 (column 2, row 1) is
		// touched at (250, 250).
		float side = Math.min(view.getWidth(), view.getHeight());
		float cell = side / 3;
		float left = (view.getWidth() - side) / 2;
		float top = (view.getHeight() - side) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = left + cell * (points[i] % 3) + cell / 2;
			float y = top + cell * (points[i] / 3) + cell / 2;
			// Every event shares downTime t, and its event time grows by i. The first point is
			// DOWN and the rest are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			// The UP comes at the last point's coordinates and ends the stroke.
			if (i == points.length - 1)
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void opensOnceAndADrawnPatternReachesTheScript() {
		DrawPatternActivity activity = open().get();
		stroke(activity.passwordView, 0, 1, 2, 5);
		// A four-point stroke reaches the callback at once, as the digit string of the points in
		// order.
		assertEquals("0125", drawn());
		// Finishing is checked only after the looper idles, so the close is posted rather than
		// done during the touch.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(DrawPatternActivity.isShown);
	}

	@Test
	public void aStrokeOfFewerThanFourPointsIsAnError() {
		DrawPatternActivity activity = open().get();
		stroke(activity.passwordView, 0, 4);
		// A two-point stroke never reaches the callback. Instead the tip shows the short-pattern
		// text in errorColor.
		assertEquals("", drawn());
		assertEquals(activity.getString(R.string.exmobi_pattern_short), activity.tipView.getText().toString());
		assertEquals(activity.errorColor, activity.tipView.getCurrentTextColor());
		// A valid stroke right after the error is also ignored. Only after one second of idle time
		// does the same stroke go through.
		stroke(activity.passwordView, 0, 4, 8, 7);
		assertEquals("", drawn());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		stroke(activity.passwordView, 0, 4, 8, 7);
		assertEquals("0487", drawn());
	}

	@Test
	public void backDoesNotCloseItAndForgetReleasesThePage() {
		ActivityController<DrawPatternActivity> controller = open();
		DrawPatternActivity activity = controller.get();
		// Back is consumed: after idling, the activity is not finishing and isShown stays true.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertTrue(DrawPatternActivity.isShown);

		// The forget tip closes the screen without telling the script anything, so drawn() stays
		// empty.
		activity.findViewById(R.id.exmobi_tip_forget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(DrawPatternActivity.isShown);
		assertEquals("", drawn());
		// After destroy, the page's script context can no longer be found by its handle, and the
		// static jsCallback is cleared.
		controller.pause().stop().destroy();
		assertNull(Context.getContextByHandle(page.handle));
		assertNull(DrawPatternActivity.jsCallback);
	}
}
