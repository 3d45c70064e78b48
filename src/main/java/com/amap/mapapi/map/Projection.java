package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * <P>
 * 进行地图坐标转化
 * 
 * <P>
 * 开放地图屏幕坐标与经纬度坐标转换方法。
 */
public class Projection {
	/**
	 * <P>
	 * 将经纬度坐标转换为屏幕坐标
	 * 
	 * @param gp GeoPoint 经纬度坐标
	 * @return Point 屏幕坐标
	 */
	public Point toPixels(GeoPoint gp, Object object) {
		 // Always returns null, and the second argument is ignored.
		 return null;
	}
}
