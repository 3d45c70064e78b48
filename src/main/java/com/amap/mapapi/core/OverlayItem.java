package com.amap.mapapi.core;

import android.graphics.drawable.Drawable;

/**
 * <P>
 * 在地图上定位标注时使用。
 * 
 */
public class OverlayItem {

	/**
	 * <P>
	 * 构造函数
	 * 
	 * @param latlngPoint GeoPoint 指定添加标记的地理坐标点。
	 * @param title String 	标记的标题。
	 * @param snippet String 标记的附属文字描述。
	 */
	public OverlayItem(GeoPoint latlngPoint, String title, String snippet) {

	}
	
	/**
	 * <P>
	 * 设置此marker图标正常状态图片。
	 * 
	 * @param drawableID int 资源文件图片ID
	 */
	public void setMarker(int drawableID) {
		
	}
	
	/**
	 * 设置此marker图标正常状态图片。
	 * 
	 * @param marker	Drawable 地图标记图标 Drawable 对象。
	 */
	public void setMarker(Drawable marker) {
		
	}
	
	/**
	 * <P>
	 * 获取此marker的地理坐标点。
	 * 
	 * @return GeoPoint 地理坐标点。
	 */
	public GeoPoint getPoint() {
		// Always returns null, so callers must handle a null point.
		return null;
		
	}

	/**
	 * <P>
	 * 获取此marker的标题。
	 * 
	 * @return String marker的标题。
	 */
	public String getTitle() {
		// Always returns null; the title and snippet given to the constructor are not read back.
		return null;
		
	}

}
