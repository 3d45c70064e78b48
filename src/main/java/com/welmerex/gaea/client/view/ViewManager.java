/*
 * Holds the three screens the host activity shows and the id of the window they draw. Lifecycle
 * events, relayouts and repaints go to each screen that has been set, always in bottom, media, top
 * order. The screens find their page through getActivePage. It asks the event dispatcher's module
 * 0 for its window and returns that window's page only when the window's id matches the active
 * one.
 */
package com.welmerex.gaea.client.view;

import android.view.View;

import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ScreenView;

/**
 * The host activity's three screens, bottom, media (or map) and top, and which page window they
 * show.
 */
public class ViewManager {
	private ScreenView bottomScreen;
	private ScreenView mediaScreen;
	private ScreenView topScreen;
	/** The window whose page the screens draw; -1 until one is activated. */
	private int activeWindow = -1;

	public void setBottomScreen(ScreenView screen) {
		bottomScreen = screen;
	}

	public void setMediaScreen(ScreenView screen) {
		mediaScreen = screen;
	}

	public void setTopScreen(ScreenView screen) {
		topScreen = screen;
	}

	/**
	 * The screens from bottom to top.
	 */
	public View[] getScreens() {
		// A new array on every call, with null entries for screens not yet set; every loop below
		// skips those.
		return new View[] { bottomScreen, mediaScreen, topScreen };
	}

	/**
	 * Tells each screen's canvas the activity's new stage.
	 */
	public void dispatchEvent(LifecycleEvent event) {
		View[] screens = getScreens();
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null)
				((ScreenView) screens[i]).canvas.onLifecycle(event);
		}
	}

	/**
	 * Makes the screens show the page of the given window.
	 */
	public void activateScreen(int windowId) {
		activeWindow = windowId;
		repaint();
	}

	/**
	 * The page the screens show: the current page of the active window, if the page controller
	 * has it.
	 */
	public HtmlPage getActivePage() {
		// Module 0 is cast to PageController, so whatever is registered there must be one.
		PageController controller = (PageController) EventDispatcher.getInstance().getModule(0);
		if (controller == null)
			return null;
		PageWindow window = controller.getWindow();
		// Before activateScreen runs, activeWindow is -1, so no page shows unless the controller's
		// window has that id. A controller holding a different window also gives null.
		if (window == null || window.id != activeWindow)
			return null;
		return window.getPage();
	}

	/**
	 * Lays the screens out again and draws them anew.
	 */
	public void refreshScreens() {
		View[] screens = getScreens();
		for (int i = 0; i < screens.length; i++) {
			// Every set screen gets a new layout before the repaint below.
			if (screens[i] != null)
				screens[i].requestLayout();
		}
		repaint();
	}

	public void dispatchBackKey(BackKeyEvent event) {
		repaint();
	}

	public void repaint() {
		View[] screens = getScreens();
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null)
				((ScreenView) screens[i]).canvas.repaint();
		}
	}
}
