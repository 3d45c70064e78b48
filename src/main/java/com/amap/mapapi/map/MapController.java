package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

/**
 * <P>
 * 地图位置的显示控制
 *
 *
 */
public class MapController {

	/**
	 * <P>
	 * 设置地图的显示级别。
	 * 
	 * @param zoomLevel int 设置的显示级别。
	 *
	 */
	public void setZoom(int zoomLevel) {
		
	}

	/**
	 * <P>
	 * 设置地图的显示坐标点。
	 * 
	 * @param geoPoint GeoPoint 设置的地图位置。
	 * 				
	 */
	public void animateTo(GeoPoint geoPoint) {
		
	}
	
}
