/*
 * Map view API built on the Android View class. The constructor only passes the context up to
 * View, and every other method either does nothing or returns null or 0.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * <P>
 * 地图的显示
 *
 *
 */
public class MapView extends View{

	/**
	 * <P>
	 * 构造函数
	 * 
	 * @param context Context 上下文引用。
	 */
	public MapView(Context context) {
		super(context);
	}

	public void addView(View view, LayoutParams layoutParams) {
		
	}
	public MapController getController() {
		return null;
		
	}

	public ArrayList getOverlays() {
		return null;
		
	}

	public Projection getProjection() {
		return null;
		
	}

	public int getZoomLevel() {
		return 0;
		
	}

	public void removeAllViews() {
		
		
	}

	public void setBuiltInZoomControls(boolean enabled) {
		
		
	}

	public void setSatellite(boolean satellite) {
		
		
	}

	public void updateViewLayout(View view, LayoutParams layoutParams) {

	}

	/**
	 * <P>
	 * 地图覆盖数据布局。
	 *
	 *
	 */
	public static class LayoutParams {
		/**
		 * BOTTOM_CENTER and CENTER_HORIZONTAL share the value 0, so code comparing alignments
		 * cannot tell them apart.
		 */
		public static final int BOTTOM_CENTER = 0;
		public static final int CENTER_HORIZONTAL = 0;
		public static final int TOP_LEFT = 999999;
		public int height;
		public int width;
		public int x;
		public int y;
		
		/**
		 * Neither constructor stores its arguments, so width, height, x and y stay 0.
		 */
		public LayoutParams(int width, int height, int x, int y, int alignment) {
			
		}
		
		public LayoutParams(int width, int height, Object point, int alignment) {
			
		}
		
	}

	
}
