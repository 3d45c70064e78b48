/*
 * Registered as module 0, it owns the one PageWindow and turns incoming events into window
 * actions. Key codes become back, popup closing and scrolling, HtmlActions become page loads, and
 * responses become images or new pages. Http links, server commands and alerts go synchronously to
 * module 3 with destination 0. A link request and a server command each carry a tag, which the
 * HttpResponseEvent branch reads to decide where a response body goes.
 */
package com.welmerex.gaea.client.core.page;

import com.welmerex.gaea.client.html.view.WebView;
import com.welmerex.gaea.client.core.event.ViewType;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.MailListActivity;
import com.welmerex.gaea.client.core.event.AlertEvent;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.EventModule;
import com.welmerex.gaea.client.core.event.HttpResponseEvent;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.OutgoingRequest;
import com.welmerex.gaea.client.core.event.ServerRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.view.ElementView;

import org.mozilla.javascript.Function;

import java.net.URI;
import java.util.Hashtable;

/**
 * Module 0: the page window and the keys and results meant for its pages.
 */
public class PageController extends EventModule {
	public WebView webView;
	public ViewType viewType;
	public PageWindow window = new PageWindow();
	/** Script functions waiting for an activity's result, by request code; each is told once. */
	public Hashtable resultCallbacks = new Hashtable();

	/**
	 * The window shown now.
	 */
	public PageWindow getWindow() {
		return window;
	}

	/**
	 * Gives the result to the script function waiting for requestCode, as the returned data's
	 * address ("" when none). False when no function waits for it.
	 */
	public boolean dispatchResult(int requestCode, Intent data) {
		// remove both finds and forgets the function, so a second result with the same code
		// returns false.
		Function callback = (Function) resultCallbacks.remove(Integer.valueOf(requestCode));
		if (callback == null)
			return false;
		String uri = data == null || data.getData() == null ? "" : data.getDataString();
		callback.call(new Object[] { uri });
		return true;
	}

	public void handleEvent(Event event, Context context) {
		if (event instanceof KeyEventMessage) {
			handleKey(((KeyEventMessage) event).keyCode);
		} else if (event instanceof BackKeyEvent) {
			AppContext.getViewManager().repaint();
		} else if (event instanceof HtmlAction) {
			follow((HtmlAction) event, context);
		} else if (event instanceof ServerRequest) {
			// a view's resource comes from the page server through the connection module; the
			// command's parameters go as headers
			ServerRequest request = (ServerRequest) event;
			request.destination = 0;
			// tag holds the view that asked, so the HttpResponseEvent branch gives the returned
			// body to that view as its image.
			request.tag = request.view;
			// The command's params map becomes the headers map itself, so a later change to either
			// one shows in both.
			request.headers = request.params;
			EventDispatcher.getInstance().sendEvent(3, request, context);
		} else if (event instanceof HttpResponseEvent) {
			HttpResponseEvent response = (HttpResponseEvent) event;
			// length is 0 when there is no body, so a view gets an empty range.
			int length = response.data == null ? 0 : response.data.length;
			// A view's response is handed on whatever its status. Any other tag needs status 200
			// and is taken as the page's address; a response with a different status is dropped.
			if (response.tag instanceof ElementView)
				((ElementView) response.tag).setImageBody(response.data, 0, length, null);
			else if (response.status == 200)
				window.show(new String(response.data, 0, length), (String) response.tag, context);
		} else if (event instanceof AlertEvent) {
			// Alerts go to module 3 unchanged and synchronously.
			EventDispatcher.getInstance().sendEvent(3, event, context);
		}
	}

	/**
	 * Opens a link, taken against the current page's address, in the window: a server page
	 * (http) through the connection module, any other address from the assets or a file. A
	 * javascript: link runs its text in the page's script context.
	 */
	void follow(HtmlAction action, Context context) {
		// the package list's address opens the package list
		if (MailListActivity.URL.equals(action.url)) {
			// The package list opens before the link is resolved or checked for javascript:.
			Activity activity = AppContext.getAttachedActivity();
			activity.startActivity(new Intent(activity, MailListActivity.class));
			return;
		}
		HtmlPage page = window.getPage();
		// Checked before resolving, so a javascript: link is never resolved against the base.
		// substring(11) drops the 11-character prefix: javascript:go() runs go(). With no page or
		// no script context the link does nothing.
		if (action.url.startsWith("javascript:")) {
			if (page != null && page.script != null)
				page.script.jsContext.evaluateString(null, action.url.substring(11), page.url, 0);
			return;
		}
		// With no page or an empty base, the link is used as it is; otherwise URI.resolve applies,
		// so a base ending in /a/index.html and the link b.html give /a/b.html. A base or link
		// that is not a valid URI makes URI.create throw IllegalArgumentException.
		String url = page == null || page.baseUrl.length() == 0 ? action.url
				: URI.create(page.baseUrl).resolve(action.url).toString();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// appId comes from the current page, or "" when there is none.
			OutgoingRequest request = new OutgoingRequest(page == null ? "" : page.appId, 9);
			request.destination = 0;
			// The same address goes in tag, where the HttpResponseEvent branch reads it as the
			// page's address, and in params as the url parameter.
			request.tag = url;
			request.params.put("url", url);
			EventDispatcher.getInstance().sendEvent(3, request, context);
		} else {
			// Every other address, file and asset ones included, is read and shown at once on this
			// thread. When open returns null, the current page stays.
			window.open(url, context);
		}
	}

	/**
	 * Back closes the page's popup, else returns to the previous page, else finishes the host
	 * activity; it also stamps AppContext.lastBackKeyTime. Menu closes the popup. The left and
	 * right arrows scroll the page a screen at a time.
	 */
	void handleKey(int keyCode) {
		HtmlPage page = window.getPage();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The time is stamped on every back press, even one that only closes a popup or
			// finishes the activity.
			AppContext.lastBackKeyTime = System.currentTimeMillis();
			// The popup is checked first, so one back press closes a popup and only the next one
			// leaves the page.
			if (closePopup(page))
				break;
			// back() returns false only when the history is empty; then the attached activity, if
			// there is one, is finished.
			if (!window.back()) {
				Activity activity = AppContext.getAttachedActivity();
				if (activity != null)
					activity.finish();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu's result is ignored; with no popup open it does nothing.
			closePopup(page);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Direction 0 scrolls left and 1 right, both without animation; any key not listed is
			// ignored.
			scroll(page, 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scroll(page, 1);
			break;
		}
	}

	private static boolean closePopup(HtmlPage page) {
		// Returning true only when a popup was open is what lets back stop at closing it.
		if (page == null || page.activePopup == null)
			return false;
		page.activePopup = null;
		// invalidate marks the page and asks the view manager to repaint, so the popup disappears
		// on the next paint.
		page.invalidate();
		return true;
	}

	/**
	 * A null page, meaning nothing is shown, is ignored.
	 */
	private static void scroll(HtmlPage page, int direction) {
		if (page != null)
			page.scrollDirectionally(direction, false);
	}
}
