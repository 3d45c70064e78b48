package com.welmerex.gaea.client.base;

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
	private static AppContext instance;
	/**
	 * The activity on screen, which dialogs are built on.
	 */
	public static Context currentContext;
	public static Context context;
	public static ImageCache imageCache = ImageCache.getInstance();
	public static ImageLoader imageLoader = new ImageLoader();

	/**
	 * Page actions (links) run on this handler, on the main thread.
	 */
	public static Handler actionHandler = new Handler(Looper.getMainLooper());
	private static GraphicsContext graphics;

	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static Context getContext() {
		return context != null ? context : instance;
	}

	public static void setContext(Context c) {
		context = c;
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
				EventDispatcher.getInstance().sendEvent(0, event, getContext());
			}
		});
	}
}
