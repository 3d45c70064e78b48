package com.welmerex.gaea.client.base;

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

/**
 * The client's shared state: its Android context, image cache and event posting.
 */
public class AppContext {
	private static AppContext instance;
	public static Context context;
	public static ImageCache imageCache = ImageCache.getInstance();
	public static ImageLoader imageLoader = new ImageLoader();

	/**
	 * Page actions (links) run on this handler, on the main thread.
	 */
	public static Handler actionHandler = new Handler(Looper.getMainLooper());
	private static GraphicsContext graphics;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public static Context getContext() {
		return context;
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
	 * Hands an event to the page controller, module 0.
	 */
	public void postEvent(Event event) {
		EventDispatcher.getInstance().sendEvent(0, event, context);
	}
}
