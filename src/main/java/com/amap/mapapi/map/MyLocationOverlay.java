/*
 * Location overlay API whose methods do nothing. getMyLocation returns null, the enable and
 * disable calls have no effect, and runOnFirstFix neither stores nor runs its Runnable.
 */
package com.amap.mapapi.map;

import android.content.Context;

import com.amap.mapapi.core.GeoPoint;

/**
 * <P>
 * 实现将当前的位置在地图中显示。
 * 
 *
 *
 */
public class MyLocationOverlay {

	/**
	 * <P>
	 * 构造函数
	 * 
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		
	}
	
	/**
	 * <P>
	 * 停止获取当前的位置信息
	 * 
	 */
	public void disableMyLocation() {
		
	}
	
	/**
	 * <P>
	 * 开始获取当前位置信息
	 * 
	 */
	public void enableMyLocation() {
		
	}
	
	/**
	 * <P>
	 * 获得当前位置信息
	 * 
	 */
	public GeoPoint getMyLocation() {
		return null;
		
	}

	public void runOnFirstFix(Runnable runnable) {
		
	}
	
}
