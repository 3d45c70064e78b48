/*
 * Builds one screen of the host activity as an absolute layout. A canvas fills it, and on one of
 * the map overloads a map is placed under that canvas. The factory methods set the fields, and the
 * choice of overload decides whether the map is a child of the screen.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

/**
 * One screen of the host activity: a canvas filling it, over a map when the screen has one.
 */
public class ScreenView extends AbsoluteLayout {
	public GaeaCanvas canvas;
	/** The map the screen shows, if any. */
	public View mapView;
	/** Whether mapView is one of the screen's children. */
	public boolean mapAttached;

	public ScreenView(Context context) {
		super(context);
	}

	public static ScreenView create(Context context, GaeaCanvas canvas) {
		ScreenView screen = new ScreenView(context);
		screen.canvas = canvas;
		screen.addView(canvas, fill());
		return screen;
	}

	/**
	 * A screen showing the map, filling it, under the canvas.
	 */
	public static ScreenView create(Context context, GaeaCanvas canvas,
			com.amap.mapapi.map.MapView map) {
		ScreenView screen = new ScreenView(context);
		screen.canvas = canvas;
		screen.mapView = map;
		screen.mapAttached = true;
		// The map is added first so it sits under the canvas, which is drawn over it.
		screen.addView(map, fill());
		screen.addView(canvas, fill());
		return screen;
	}

	/**
	 * A screen for the map, which the caller places itself.
	 */
	public static ScreenView create(Context context, GaeaCanvas canvas,
			com.baidu.mapapi.map.MapView map) {
		// This map is neither added nor stored, so mapView stays null and mapAttached false.
		return create(context, canvas);
	}

	/**
	 * Fills the parent from its top left corner.
	 */
	private static AbsoluteLayout.LayoutParams fill() {
		return new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
	}
}
