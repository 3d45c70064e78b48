/*
 * Draws the active page onto one of the three stacked layers of the host activity. Drawing is off
 * while paused. The canvas is paused from construction until an onCreate event or a new surface
 * resumes it, and again after the surface is destroyed. repaint draws straight onto a locked
 * surface when one exists and otherwise asks for onDraw, so each frame takes exactly one of the
 * two paths. Only the bottom layer lays out and paints the page.
 */
package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.RenderOptions;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.ui.GraphicsContext;

/**
 * One layer of the host activity: 1 top, 2 media or map, 3 bottom. The bottom layer draws the
 * active page's elements, scrolled by the page's offset, over a white ground, and takes the
 * touches meant for them; the others stay
 * clear for what the media and popups put there. Drawing goes to the surface when there is one,
 * and into the view's own drawing while there is none.
 */
public class GaeaCanvas extends SurfaceView implements SurfaceHolder.Callback {
	public static final int LAYER_TOP = 1;
	public static final int LAYER_MEDIA = 2;
	public static final int LAYER_BOTTOM = 3;

	public final int layer;
	/**
	 * Starts true so nothing is drawn before the activity is created or a surface exists.
	 */
	private boolean paused = true;
	private boolean hasSurface;
	private CanvasSwitchSettings switchSettings = new CanvasSwitchSettings();
	private RenderOptions options = new RenderOptions();

	public GaeaCanvas(Context context, int layer) {
		super(context);
		this.layer = layer;
	}

	public void initialize() {
		// Without this callback hasSurface never turns true and all drawing goes through onDraw.
		// SurfaceView normally skips onDraw, hence setWillNotDraw(false).
		getHolder().addCallback(this);
		setWillNotDraw(false);
	}

	public void setSwitchManner(CanvasSwitchSettings settings) {
		switchSettings = settings;
	}

	public void onLifecycle(LifecycleEvent event) {
		if (event == LifecycleEvent.onCreate)
			resume();
	}

	/**
	 * Stops drawing until the surface comes back or the canvas is resumed.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		repaint();
	}

	public void repaint() {
		if (paused)
			return;
		if (hasSurface) {
			SurfaceHolder holder = getHolder();
			// lockCanvas can return null while the surface is not ready, and the frame is then
			// skipped.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				// Clears to transparent so the upper layers let the lower ones show through; the
				// bottom layer then fills itself white in drawPage.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawPage(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipped while a surface exists, so a frame is never drawn twice.
		if (!hasSurface)
			drawPage(canvas);
	}

	/**
	 * Lays the page out first when its size is not the canvas's or the screen has changed.
	 */
	void drawPage(Canvas canvas) {
		if (layer != LAYER_BOTTOM) {
			return;
		}
		canvas.drawColor(Color.WHITE);
		HtmlPage page = AppContext.getViewManager().getActivePage();
		if (page == null)
			return;
		AppConfig config = AppConfig.getInstance();
		// needsRelayout is shared configuration and is cleared after one layout, so one flagged
		// change causes a single relayout.
		if (page.width != getWidth() || page.height != getHeight() || page.layoutPending
				|| config.needsRelayout) {
			page.layout(getWidth(), getHeight(), getContext());
			config.needsRelayout = false;
		}
		canvas.save();
		// Moves the page's scroll point to the canvas origin: with scrollY 120, an element at page
		// y 150 is drawn at y 30. save and restore keep the shift from lasting past this frame.
		canvas.translate(-page.scrollX, -page.scrollY);
		page.paint(new GraphicsContext(canvas), getContext(), options);
		canvas.restore();
	}

	/**
	 * The bottom layer sends its touches to the shown page, in page coordinates.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		HtmlPage page = AppContext.getViewManager().getActivePage();
		if (layer != LAYER_BOTTOM || page == null)
			return super.onTouchEvent(event);
		// Adds the scroll back, so a touch at y 30 with scrollY 120 reaches page y 150. Returning
		// true keeps the rest of the gesture on this view.
		page.dispatchTouch(event.getActionMasked(), (int) event.getX() + page.scrollX,
				(int) event.getY() + page.scrollY);
		return true;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		resume();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		repaint();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// Drawing stays off until surfaceCreated or resume runs again.
		paused = true;
	}
}
