/*
 * Holds the client's app-wide state in static fields. This covers the contexts that pages and
 * dialogs use, the image cache and loader, a graphics context for measuring text, and the view
 * manager's screens. onCreate or setContext fill in the contexts. attachActivity and clearActivity
 * move the screens into and out of an activity. postEvent hands events to dispatcher module 0 on
 * the main thread.
 */
package com.welmerex.gaea.client.base;

import java.util.ArrayList;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.html.HtmlPage;
import android.view.ViewGroup;
import android.view.View;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.event.Event;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.view.ImageCache;
import com.welmerex.gaea.client.html.view.ImageLoader;
import com.welmerex.gaea.client.ui.GraphicsContext;
import com.welmerex.gaea.client.util.AppUtils;

/**
 * The client's application and shared state: the context requests and dialogs use, its image
 * cache and event posting.
 */
public class AppContext extends Application {
	/**
	 * Set by onCreate; getInstance creates one if it is still null.
	 */
	private static AppContext instance;
	/**
	 * The activity on screen, which dialogs are built on.
	 */
	public static Context currentContext;
	/**
	 * getContext prefers this over instance. setContext changes it together with currentContext
	 * and HtmlPage.appContext.
	 */
	public static Context context;
	public static ImageCache imageCache = ImageCache.getInstance();
	public static ImageLoader imageLoader = new ImageLoader();

	/**
	 * Page actions (links) run on this handler, on the main thread.
	 */
	public static Handler actionHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on first use by getGraphics.
	 */
	private static GraphicsContext graphics;
	/** When the page controller last took a back key. */
	public static long lastBackKeyTime;
	/** Set while a back key is pending; the next control key is then not forwarded. */
	public static boolean backKeyPending;
	private static ViewManager viewManager = new ViewManager();
	private static Activity attachedActivity;
	/**
	 * Filled and emptied by the callers of addActivity and removeActivity.
	 */
	private static ArrayList activities = new ArrayList();
	private static GaeaCanvas bottomCanvas;
	private static GaeaCanvas mediaCanvas;
	private static GaeaCanvas topCanvas;

	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			// An instance created here has not gone through onCreate, so it does not set context.
			instance = new AppContext();
		}
		return instance;
	}

	public static Context getContext() {
		// Falls back to the application instance when no context was set. Both may be null before
		// onCreate runs.
		return context != null ? context : instance;
	}

	public static void setContext(Context c) {
		context = c;
		currentContext = c;
		// All three fields change together so that pages and dialogs use the same context.
		HtmlPage.appContext = c;
	}

	/**
	 * A graphics context for measuring text, over a one-pixel bitmap.
	 */
	public static synchronized GraphicsContext getGraphics() {
		if (graphics == null) {
			graphics = new GraphicsContext(new Canvas(Bitmap.createBitmap(1, 1,
					Bitmap.Config.ARGB_8888)));
		}
		return graphics;
	}

	/**
	 * Sends the event to the page module (0) on the main thread.
	 */
	public void postEvent(final Event event) {
		AppUtils.handler.post(new Runnable() {
			public void run() {
				// getContext is read when the task runs, not when it is posted.
				EventDispatcher.getInstance().sendEvent(0, event, getContext());
			}
		});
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
			// A view can have only one parent, so screens already in some layout are skipped
			// rather than added a second time.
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
			// Only screens whose parent is a ViewGroup are removed; the rest stay where they are.
			if (screens[i] != null && screens[i].getParent() instanceof ViewGroup)
				((ViewGroup) screens[i].getParent()).removeView(screens[i]);
		}
		// Cleared even when no screen was removed, so getAttachedActivity returns null afterwards.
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
