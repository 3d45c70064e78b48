package com.amap.mapapi.core;

/**
 * <P>
 * 兴趣点（POI）信息。
 * 
 */
public class PoiItem {
	
	/**
	 * <P>
	 * 获取此POI的地理坐标点。
	 * 
	 * @return GeoPoint 地理坐标点。
	 */
	public GeoPoint getPoint() {
		// Both getters always return null; check before using the point or type.
		return null;
		
	}

	/**
	 * <P>
	 * 获取POI类型描述。
	 * 
	 * @return String POI类型描述。
	 */
	public String getTypeDes() {
		return null;
		
	}

}
