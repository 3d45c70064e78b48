package com.amap.mapapi.geocoder;

import android.content.Context;

import java.util.List;

/**
 * <P>
 * 地理位置编码
 * 
 * <P>
 * 提供根据地址获得对应的地理坐标的方法
 */
public class Geocoder {

	/**
	 * <P>
	 * 构造函数
	 * 
	 * @param context Context 指定context。
	 */
	public Geocoder(Context context) {

	}

	/**
	 * <P>
	 * 根据位置返回经纬度对象
	 * 
	 * @param addressString String 地址名字符串
	 * @param maxResult int 返回最大地址个数
	 */
	public List getFromLocationName(String addressString, int maxResult) {
		// Always returns null, not an empty list, whatever address or maxResult is passed.
		return null;
		
	}

}
