/*
 * The base of every page element's view. The constructor reads the element's attributes. attachTo
 * links the view to its parent and inherits that parent's styles, and the page then measures, lays
 * out and draws it. Touches come through onTouchDown, onTouchUp and onTouchCancel, which by
 * default become onPointerDown, onClick and handleCancel for subclasses to override. Elements that
 * start activities register under a request code in the page's elements map, so results can be
 * routed back. Layout and repaint requests are posted to AppUtils.handler and run later, not
 * inside the call.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.ClickEvent;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.core.event.TouchCancelEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.core.event.ViewFactory;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CssStyle;
import com.welmerex.gaea.client.html.dom.AttributeSet;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.ui.Rectangle;
import com.welmerex.gaea.client.ui.Size;
import com.welmerex.gaea.client.util.AppUtils;

import java.net.URI;
import java.util.ArrayList;

/**
 * The view of one page element. The page attaches it, tells it the page size, measures it,
 * places it (bounds, canvas coordinates), draws it and sends it touches: a touch down reaches
 * onTouchDown, then onPointerDown; a touch up reaches onTouchUp, then onClick.
 */
public class ElementView {
	public HtmlNode elementNode;
	public ElementView parent;
	protected HtmlPage page;
	public CssStyle style = new CssStyle();
	protected CssStyle styleScope = new CssStyle();
	protected CssStyle defaultStyle = new CssStyle();
	public String elementId = "";
	public String elementName = "";
	public String innerHtml = "";
	public Rectangle bounds = new Rectangle();
	public Rectangle drawRect = new Rectangle();
	public Rectangle touchRect = new Rectangle();
	public Size cachedSize;
	/**
	 * Bit 1: the element is a link that a tap follows.
	 */
	public int renderFlags;
	public int measuredWidth;
	public int measuredHeight;
	public int preferredWidth;
	public int preferredHeight;
	public boolean hidden;
	public boolean disabled;
	public boolean pressed;
	public boolean focused;
	public boolean changed;
	public boolean initialized;
	public boolean loadStarted;
	public boolean layoutDone;
	public int pressX;
	public int pressY;
	private boolean destroyed;
	/**
	 * Shared by all views of all pages. Codes start at 2000 and rise by one per registered
	 * element, which keeps them above the fixed 1912 to 1921 codes the script objects use.
	 */
	private static int nextRequestCode = 2000;
	/** The request code of the activities the element starts; 0 when it starts none. */
	protected int requestCode;

	/**
	 * node.page must already be set: page is copied from it here, and registerForResult needs it.
	 */
	public ElementView(HtmlNode node) {
		elementNode = node;
		page = node.page;
		// Runs inside the base constructor, so a subclass override of parseAttributes runs before
		// that subclass's own field initializers.
		parseAttributes();
	}

	public AttributeSet getAttributes() {
		return elementNode.attributes;
	}

	public HtmlPage getPage() {
		return page;
	}

	public String getId() {
		return elementId;
	}

	public String getName() {
		return elementName;
	}

	/**
	 * The style the element inherits from the views around it.
	 */
	public CssStyle getStyleScope() {
		return styleScope;
	}

	/**
	 * The built-in style of this kind of element, under every other style.
	 */
	public CssStyle getDefaultStyle() {
		return defaultStyle;
	}

	/**
	 * Reads id, name, hidden, disabled, and the style attribute ("name:value;...") into style.
	 */
	public void parseAttributes() {
		AttributeSet attrs = getAttributes();
		elementId = attrs.getString(228, "");
		elementName = attrs.getString(200, "");
		hidden = attrs.getBoolean(222, false);
		disabled = attrs.getBoolean(215, false);
		// "color:red;width:10" gives two entries. Entries without a colon or with an empty name
		// (":x") are skipped, and everything after the first colon is the value, so "a:b:c" sets a
		// to "b:c".
		ArrayList v = AppUtils.split(attrs.getString(238, ""), ';');
		for (int i = 0; i < v.size(); i++) {
			String s = (String) v.get(i);
			int pos = s.indexOf(':');
			if (pos > 0) {
				style.set(s.substring(0, pos), s.substring(pos + 1));
			}
		}
	}

	/**
	 * "display: none" hides the element.
	 */
	public void applyStyle() {
		// Only ever sets hidden; a later display value other than none does not clear it.
		if ("none".equalsIgnoreCase(style.getProperty("display"))) {
			hidden = true;
		}
	}

	public void refreshState() {
		setChanged(true);
		invalidate();
	}

	/**
	 * Places the view under parent (null at the page's top): its scope takes the parent's style.
	 */
	public void attachTo(ElementView parent, Context context) {
		init(parent, context);
	}

	/**
	 * A null parent leaves the scope untouched.
	 */
	public void init(ElementView parent, Context context) {
		this.parent = parent;
		if (parent != null) {
			// Both the parent's own style and what the parent inherited are merged, so styles flow
			// down through every level of the tree.
			styleScope.merge(parent.style);
			styleScope.merge(parent.styleScope);
		}
	}

	/**
	 * The page's size changed from oldWidth x oldHeight to width x height.
	 */
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight,
			Context context) {
	}

	/**
	 * The size the view would take: which 0 is the width, 1 the height.
	 */
	public int getMeasure(int which, Context context) {
		return 0;
	}

	/**
	 * Sets measuredWidth and measuredHeight: the desired sizes (from the style, -1 when none)
	 * where given, else getMeasure.
	 */
	public void measure(int width, int height, int desiredWidth, int desiredHeight,
			Context context) {
		// Only positive sizes count: a desired width of -1 or 0 falls back to getMeasure(0, ...),
		// which returns 0 unless a subclass overrides it.
		measuredWidth = desiredWidth > 0 ? desiredWidth : getMeasure(0, context);
		measuredHeight = desiredHeight > 0 ? desiredHeight : getMeasure(1, context);
	}

	/**
	 * Lays the page out again at its size.
	 */
	public void relayout() {
		// Lays out synchronously on the calling thread; layoutDone is set even when there is no
		// page.
		if (page != null) {
			page.layout(page.width, page.height, AppContext.getContext());
		}
		layoutDone = true;
	}

	/**
	 * Asks for a new layout (and a repaint) of the page on the main thread.
	 */
	public void requestLayout(ElementView child, boolean layout, boolean repaint) {
		// Marking the page before posting lets the page see that a layout is due before the posted
		// tasks run.
		layoutDone = false;
		if (page != null) {
			page.layoutPending = true;
		}
		// With both flags true, two separate tasks are posted, the layout task first.
		if (layout) {
			AppUtils.handler.post(new LayoutTask(this));
		}
		if (repaint) {
			AppUtils.handler.post(new ReflowTask(this, page));
		}
	}

	/**
	 * Asks for the page to be painted again.
	 */
	public void invalidate() {
		if (page != null) {
			page.invalidate();
		}
	}

	/**
	 * Draws the view in rect.
	 */
	public void draw(GraphicsContext g, Rectangle rect, Context context, RenderOptions options) {
		paint(g, rect, context, ViewFactory.getInstance());
	}

	public void paint(GraphicsContext g, Rectangle area, Context context, ViewFactory fac) {
	}

	public boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Whether x, y lies more than 10dip from where the press began.
	 */
	public boolean isMoved(int x, int y) {
		// If dip(10) is 20 pixels, a press at (100,100) that ends at (115,125) counts as moved,
		// since 25 > 20.
		int slop = AppUtils.dip(10);
		return Math.abs(x - pressX) > slop || Math.abs(y - pressY) > slop;
	}

	public void onPressStart() {
		invalidate();
	}

	public void onPressEnd() {
		invalidate();
	}

	public boolean handleCancel() {
		pressed = false;
		onPressEnd();
		return true;
	}

	/**
	 * Subclasses that override onPointerDown rather than onTouchDown get the press without
	 * handling the event type.
	 */
	public boolean onTouchDown(TouchDownEvent e) {
		return onPointerDown(new PointerEvent(e.x, e.y));
	}

	public boolean onTouchUp(TouchUpEvent e) {
		return onClick(new ClickEvent(e.x, e.y));
	}

	public boolean onTouchCancel(TouchCancelEvent e) {
		return handleCancel();
	}

	/**
	 * Registers the element in its page's elements under a request code of its own, under which
	 * the results of the activities it starts come back.
	 */
	protected void registerForResult() {
		// page must be set. The map holds the view until the page removes it, and a second call
		// registers the view again under a new code.
		requestCode = nextRequestCode++;
		page.elements.put(Integer.valueOf(requestCode), this);
	}

	/**
	 * Starts intent from the host activity under the element's request code.
	 */
	protected boolean startForResult(Intent intent) {
		// Always returns true, so an onClick that returns this reports the tap as handled.
		AppContext.getAttachedActivity().startActivityForResult(intent, requestCode);
		return true;
	}

	public boolean onPointerDown(PointerEvent event) {
		return false;
	}

	public boolean onClick(ClickEvent event) {
		return false;
	}

	public boolean onGesture(GestureEvent event) {
		return false;
	}

	public boolean performAction(int which, Context context) {
		return false;
	}

	/**
	 * The body of an answer to a request this view sent.
	 */
	public void setImageBody(byte[] body, int offset, int count, String certPath) {
	}

	/**
	 * An attribute value as the element uses it: null is empty, spaces around it are dropped.
	 */
	public String evaluate(String value) {
		// Turns null into "" and trims, so "  a b " becomes "a b".
		return value == null ? "" : value.trim();
	}

	/**
	 * An address of this element as an address of its page: against the page's base URL when it
	 * has one, else inside the app's folder; a file address becomes its path.
	 */
	public String resolveUrl(String url) {
		if (page == null || url == null) {
			return url;
		}
		if (page.baseUrl != null && page.baseUrl.length() > 0 && url.indexOf(':') < 0) {
			try {
				url = new URI(page.baseUrl).resolve(url).toString();
			} catch (Exception ex) {
				// A base that fails to parse returns the address as it is, skipping the app folder
				// resolution below too.
				return url;
			}
		}
		// Also reached when the base is empty or the address has a scheme.
		return AppUtils.resolveUrl(page.appId, url, page.appPath, page.pushIdentifier,
				page.secure);
	}

	/**
	 * A "javascript:" address is run as a script action of the page; true when url was one.
	 */
	public boolean handleScriptUrl(String url) {
		if (url == null || !url.startsWith("javascript:") || page == null) {
			return false;
		}
		// The whole address, prefix included, becomes the action's url, with method "script", no
		// data and target 0.
		page.runAction(createAction(url, "script", "", (short) 0), this, false,
				AppContext.actionHandler);
		return true;
	}

	/**
	 * null for an empty address.
	 */
	public HtmlAction createAction(String url, String method, String data, short target) {
		// Callers must allow for null, which comes back for a null or empty url.
		if (url == null || url.length() == 0) {
			return null;
		}
		return new HtmlAction(url, method, data, target);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void stop() {
	}

	/**
	 * Frees what the view holds; it is not drawn or sent events afterwards.
	 */
	public void release() {
		// Set before dispose, so isDestroyed is already true while a subclass's dispose runs.
		destroyed = true;
		dispose();
	}

	public void dispose() {
	}
}
