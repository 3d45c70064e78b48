/*
 * load builds a page from markup through HtmlParser and ViewFactory and keeps its element views in
 * one flat list. The shown views are laid out top to bottom at full width, painted in list order,
 * and a touch goes to the topmost view that holds the point. Scroll offsets stay within the
 * content size. Directional scrolls may animate on the shared AppUtils.handler, with this page as
 * the token. A static field remembers the page loaded last, and script texts are collected here
 * for PageWindow to run.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.util.AppUtils;
import java.util.Hashtable;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.core.event.TouchCancelEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewFactory;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.MenuBar;
import com.welmerex.gaea.client.html.view.MenuCellView;
import com.welmerex.gaea.client.ui.GraphicsContext;

import java.util.ArrayList;

/**
 * A page: its markup's element views laid out one under the other, its title, and the popup
 * that is open on it.
 */
public class HtmlPage {
	/**
	 * Only load sets this, so it names the page built last, not the one back returned to.
	 */
	private static HtmlPage current;
	/** The host activity, which alerts and string resources use. */
	public static Context appContext;

	public String appId = "";
	public String url = "";
	public String baseUrl = "";
	public String appPath = "";
	public String pushIdentifier = "";
	public String channelId = "";
	public String charset = "";
	public boolean secure;
	public String frameName;
	public String title = "";
	public boolean titleWrap = true;
	public String summary = "";
	public boolean canGoBack;
	public boolean backHandled;
	public boolean layoutPending;
	public boolean repaintPending;
	public ElementView activePopup;
	/**
	 * Flat and in document order; a view's parent link, not its place in this list, records
	 * nesting.
	 */
	public ArrayList views = new ArrayList();
	/** The text of the page's script elements, in document order; the window runs them. */
	public ArrayList scripts = new ArrayList();
	public int width;
	public int height;
	/**
	 * The view that took the last down, held until an up, a cancel or the next down replaces it.
	 */
	private ElementView touched;
	public JScript script;
	/** The page's source text. */
	public String source = "";
	/** Elements waiting for an activity's result, by request code. */
	public Hashtable elements = new Hashtable();
	/** The pattern screen's listener while it is open for this page. */
	public Object patternListener;
	/** The handle of the page's script context. */
	public int handle;
	/** The size of everything the page holds, which may exceed the page's own size. */
	public int contentWidth;
	public int contentHeight;
	/**
	 * Layout and scrolling keep both offsets between 0 and the content size minus the page size.
	 */
	public int scrollX;
	public int scrollY;
	/** The last frame of an animated scroll still queued, or null. */
	private Runnable lastScrollFrame;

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

	/**
	 * The page shown last.
	 */
	public static HtmlPage getCurrent() {
		return current;
	}

	/**
	 * 1 when the screen is in landscape, else 0.
	 */
	public static int getScreenMode() {
		// With no context the mode is 0.
		Context c = AppContext.getContext();
		if (c != null && c.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			return 1;
		}
		return 0;
	}

	/**
	 * Builds the element views of markup (see ViewFactory) in document order and makes this the
	 * current page. The children of a menu bar or title are its data, not views of their own.
	 */
	public void load(String markup, Context context) {
		// The page becomes current before parsing, so the parser and the views can already reach
		// it through getCurrent.
		current = this;
		source = markup;
		// Both lists are cleared, so loading again replaces the page's content instead of adding
		// to it.
		views.clear();
		scripts.clear();
		HtmlParser parser = new HtmlParser(this);
		parser.parse(markup);
		if (parser.getRoot() != null) {
			build(parser.getRoot(), null);
		}
		// attachTo runs only after the whole tree is built, each view getting the parent set
		// during the build, which is null at top level.
		for (int i = 0; i < views.size(); i++) {
			ElementView v = (ElementView) views.get(i);
			v.attachTo(v.parent, context);
		}
		// layout clears this flag once the new views have been placed.
		layoutPending = true;
	}

	private void build(HtmlNode node, ElementView parent) {
		// A script node's children give their text from attribute 201, or "" when it is absent; a
		// script makes no view, and its children are not walked further.
		if (node.name.equals("script")) {
			for (int i = 0; i < node.getChildCount(); i++) {
				scripts.add(node.getChild(i).getAttributes().getString(201, ""));
			}
			return;
		}
		ElementView view = ViewFactory.getInstance().createView(node);
		if (view != null) {
			view.parent = parent;
			views.add(view);
			// Only a MenuCellView's children are built, with it as their parent. A node with no
			// view passes its own parent down, so body > page > img makes the page cell the img
			// view's parent.
			if (!(view instanceof MenuCellView)) {
				return;
			}
			parent = view;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			build(node.getChild(i), parent);
		}
	}

	public ElementView getElementById(String id) {
		// A null or empty id gives null without a scan.
		if (id == null || id.length() == 0) {
			return null;
		}
		// When ids repeat, the first view in document order wins.
		for (int i = 0; i < views.size(); i++) {
			ElementView v = (ElementView) views.get(i);
			if (id.equals(v.getId())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * A view counts as shown only when neither it nor any ancestor is hidden, so hiding a page
	 * cell hides all its children.
	 */
	private static boolean isShown(ElementView v) {
		for (; v != null; v = v.parent) {
			if (v.hidden) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells the views of a new page size, then measures the shown views and places them one
	 * under the other.
	 */
	public void layout(int width, int height, Context context) {
		// Views hear of a size change only when the size changes, with both the new and old sizes,
		// before the fields update; the first layout reports an old size of 0, 0.
		if (width != this.width || height != this.height) {
			for (int i = 0; i < views.size(); i++) {
				((ElementView) views.get(i)).onSizeChanged(width, height, this.width,
						this.height, context);
			}
			this.width = width;
			this.height = height;
		}
		int y = 0;
		for (int i = 0; i < views.size(); i++) {
			ElementView v = (ElementView) views.get(i);
			// Hidden views are not measured and take no space.
			if (!isShown(v)) {
				continue;
			}
			// Each view is measured against the page size and its style's width and height, with
			// -1 passed as the style getters' fallback.
			v.measure(width, height, v.style.getWidth(width, -1), v.style.getHeight(height, -1),
					context);
			// Every view starts at x 0; the next view starts where this one ends, so shown views
			// of heights 40 and 60 get y 0 and 40 and make contentHeight 100.
			v.bounds.x = 0;
			v.bounds.y = y;
			v.bounds.width = v.measuredWidth;
			v.bounds.height = v.measuredHeight;
			v.layoutDone = true;
			y += v.measuredHeight;
		}
		// contentWidth is the page width, so after layout the horizontal range is 0 and scrollX
		// becomes 0.
		contentWidth = width;
		contentHeight = y;
		// When the content is shorter than the page the maximum is negative and the offset is 0:
		// content 100 on a page of 300 gives 0, while content 500 allows 0 to 200.
		scrollX = clamp(scrollX, contentWidth - width);
		scrollY = clamp(scrollY, contentHeight - height);
		layoutPending = false;
	}

	public void invalidate() {
		repaintPending = true;
		AppContext.getViewManager().repaint();
	}

	/**
	 * Paints the shown views at their places, then the open popup over them.
	 */
	public void paint(GraphicsContext g, Context context, RenderOptions options) {
		// The flag is cleared before drawing, so an invalidate during drawing sets it again.
		repaintPending = false;
		// List order means later views paint over earlier ones.
		for (int i = 0; i < views.size(); i++) {
			ElementView v = (ElementView) views.get(i);
			if (isShown(v)) {
				v.draw(g, v.bounds, context, options);
			}
		}
		// Only a MenuBar popup is drawn here; an activePopup of any other type is not painted.
		if (activePopup instanceof MenuBar) {
			((MenuBar) activePopup).drawPopup(g, options);
		}
	}

	/**
	 * Sends a touch (MotionEvent action, canvas coordinates) to the view under it: the open
	 * popup's owner when the point is in the popup, else the last shown view whose bounds hold
	 * it. Up and cancel go to the view that took the down.
	 */
	public boolean dispatchTouch(int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) {
			// Each down starts a new gesture and drops any view left over from one that never got
			// an up or a cancel.
			touched = null;
			// The popup is tested first, so a point inside it never reaches the views beneath.
			if (activePopup instanceof MenuBar
					&& ((MenuBar) activePopup).hitTest(new android.graphics.Point(x, y))) {
				touched = activePopup;
			}
			// Searching from the end finds the last view in list order, which is the one painted
			// on top.
			for (int i = views.size() - 1; touched == null && i >= 0; i--) {
				ElementView v = (ElementView) views.get(i);
				if (isShown(v) && v.contains(x, y)) {
					touched = v;
				}
			}
			if (touched == null) {
				return false;
			}
			// The press point is stored before onTouchDown, so the view can read it there.
			touched.pressX = x;
			touched.pressY = y;
			return touched.onTouchDown(new TouchDownEvent(x, y));
		}
		// With no view held, anything other than a down is refused. Moves and other actions return
		// false without reaching a view, and the view stays held.
		ElementView v = touched;
		if (v == null) {
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			// touched is cleared before the call, so the gesture is over whatever the view
			// returns.
			touched = null;
			return v.onTouchUp(new TouchUpEvent(x, y, x, y));
		}
		if (action == MotionEvent.ACTION_CANCEL) {
			touched = null;
			return v.onTouchCancel(new TouchCancelEvent());
		}
		return false;
	}

	/**
	 * Follows a link on handler: the action goes to the page controller (module 0), which
	 * loads it into its target window.
	 */
	public void runAction(final HtmlAction action, ElementView source, boolean replace,
			Handler handler) {
		// source and replace are set at once on the caller's thread; only postEvent is deferred to
		// handler.
		action.source = source;
		action.replace = replace;
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppContext.getInstance().postEvent(action);
			}
		});
	}

	/**
	 * Bounds value to 0..max, with 0 winning when max is negative: clamp(250, 200) is 200,
	 * clamp(-10, 200) is 0 and clamp(50, -100) is 0.
	 */
	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	/**
	 * Scrolls by a page's width or height: direction 0 left, 1 right, 2 up, 3 down, never past
	 * the content. Animated, the move takes five frames 20 ms apart. A scroll still animating
	 * ends at its target first, so each scroll moves one whole page.
	 */
	public void scrollDirectionally(int direction, boolean animate) {
		// Frames are posted with this page as the token, so removeCallbacksAndMessages(this) drops
		// only this page's pending frames. Running the saved last frame then jumps to the earlier
		// target and clears lastScrollFrame.
		if (lastScrollFrame != null) {
			AppUtils.handler.removeCallbacksAndMessages(this);
			lastScrollFrame.run();
		}
		final int fromX = scrollX;
		final int fromY = scrollY;
		int toX = scrollX;
		int toY = scrollY;
		// Any other direction keeps both targets, so the scroll goes nowhere but still repaints.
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
			// With height 300, content 1000 and scrollY 600, the target 900 is held to 700.
			toY = clamp(scrollY + height, contentHeight - height);
			break;
		}
		// An unanimated scroll sets both offsets at once and asks for one repaint.
		if (!animate) {
			scrollX = toX;
			scrollY = toY;
			invalidate();
			return;
		}
		for (int i = 1; i <= 5; i++) {
			// Steps are in whole numbers, and multiplying before dividing puts the fifth frame
			// exactly on target: from 0 to 700 the frames are 140, 280, 420, 560 and 700.
			final int x = fromX + (toX - fromX) * i / 5;
			final int y = fromY + (toY - fromY) * i / 5;
			final boolean last = i == 5;
			Runnable frame = new Runnable() {
				public void run() {
					scrollX = x;
					scrollY = y;
					if (last)
						lastScrollFrame = null;
					invalidate();
				}
			};
			// The frames run 20, 40, 60, 80 and 100 ms after this call.
			AppUtils.handler.postAtTime(frame, this, SystemClock.uptimeMillis() + 20 * i);
			// Only the fifth frame is saved, because running it alone brings the scroll to its
			// target.
			if (last)
				lastScrollFrame = frame;
		}
	}

	/**
	 * Direction 3 scrolls down a page's height, never past the content.
	 */
	public void scrollDown(boolean animate) {
		scrollDirectionally(3, animate);
	}
}
