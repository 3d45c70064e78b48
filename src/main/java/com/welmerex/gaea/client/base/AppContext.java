package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ImageLoader;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.ArrayList;

/**
 * The client's shared state: its context, the screens and canvases of the host activity, and the
 * client's other open activities.
 */
public class AppContext {
	public static Context context;
	/** The activity on screen. */
	public static Context currentContext;
	/** When the page controller last took a back key. */
	public static long lastBackKeyTime;
	/** Set while a back key is pending; the next control key is then not forwarded. */
	public static boolean backKeyPending;
	public static ImageLoader imageLoader = new ImageLoader();
	private static ViewManager viewManager = new ViewManager();
	private static Activity attachedActivity;
	private static ArrayList activities = new ArrayList();
	private static GaeaCanvas bottomCanvas;
	private static GaeaCanvas mediaCanvas;
	private static GaeaCanvas topCanvas;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context c) {
		context = c;
		currentContext = c;
		HtmlPage.appContext = c.getApplicationContext();
	}

	public static void setCurrentContext(Context c) {
		currentContext = c;
	}

	public static ViewManager getViewManager() {
		return viewManager;
	}

	public static void setBottomCanvas(GaeaCanvas canvas) {
		bottomCanvas = canvas;
	}

	public static void setMediaCanvas(GaeaCanvas canvas) {
		mediaCanvas = canvas;
	}

	public static void setTopCanvas(GaeaCanvas canvas) {
		topCanvas = canvas;
	}

	/**
	 * Shows the view manager's screens in the activity, bottom to top, over whatever content it
	 * already has; a screen that is already in a layout stays where it is.
	 */
	public static void attachActivity(Activity activity) {
		attachedActivity = activity;
		currentContext = activity;
		View[] screens = viewManager.getScreens();
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null && screens[i].getParent() == null) {
				activity.addContentView(screens[i], new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Takes the screens out of the activity they were shown in.
	 */
	public static void clearActivity() {
		View[] screens = viewManager.getScreens();
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null && screens[i].getParent() instanceof ViewGroup)
				((ViewGroup) screens[i].getParent()).removeView(screens[i]);
		}
		attachedActivity = null;
	}

	public static Activity getAttachedActivity() {
		return attachedActivity;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}
