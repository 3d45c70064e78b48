package com.amap.mapapi.core;

/**
 * <P>
 * 位置点
 * 
 * <P>
 * 由纬度和经度组成的位置点对象，单位为1E-6度，即一度的一百万分之一。
 * 
 */
public class GeoPoint {

	/**
	 * <P>
	 * 构造函数
	 * 
	 * @param latitudeE6 int 纬度，单位1E-6度
	 * @param longitudeE6 int 经度，单位1E-6度。
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {

	}

	/**
	 * <P>
	 * 获取此GeoPoint的纬度
	 * 
	 * @return int 纬度
	 */
	public int getLatitudeE6() {
		// Returns 0 whatever latitude was passed, because the constructor keeps no state.
		return 0;
		
	}

	/**
	 * <P>
	 * 获取此GeoPoint的经度
	 * 
	 * @return int 经度
	 */
	public int getLongitudeE6() {
		return 0;
	}
	
	
}
