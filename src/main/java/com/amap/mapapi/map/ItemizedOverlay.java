package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

/**
 * <P>
 * 通过此类为地图添加一个图标图层。
 * 
 * <P>
 * 添加各种覆盖物内容。
 * 
 */
public class ItemizedOverlay {

	/**
	 * <P>
	 * 构造函数
	 * 
	 * @param defaultMarker int 默认的图标
	 */
	public ItemizedOverlay(int defaultMarker) {
		
	}

	/**
	 * <P>
	 * 调整传入的图标资源文件到合适位置。
	 * 
	 * @param markerDrawable Drawable 默认图标 Drawable 对象。
	 * @return int
	 */
	public static int boundCenterBottom(Drawable markerDrawable) {
		// Always returns 0 and leaves the drawable unchanged.
		return 0;
		
	}

	/**
	 *创建此marker item。在使用中会被重写。
	 * @param i	int 标记集Id
	 * @return 要显示的覆盖物
	 */
	protected OverlayItem createItem(int i) {
		// Subclasses override this to supply item i; the base version returns null.
		return null;
		
	}

	/**
	 * 在地图中描绘图标等绘制信息的函数。
	 * 
	 * @param canvas Canvas 绘图参数。
	 *@param mapView	MapView 当前要显示的MapView object。
	 *@param shadow	boolean 阴影标志。
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

	}

	/**
	 * <P>
	 * 获取集合中指定位置图标对象。
	 * 
	 * @param i int 指定id
	 * @return OverlayItem 覆盖物。
	 */
	public OverlayItem getItem(int i) {
		return null;
		
	}

	/**
	 * <P>
	 * 集合中指定位置图标处理事件，在使用中被重写。
	 * 
	 */
	protected boolean onTap(int i) {
		// Returns false unless a subclass overrides it.
		return false;
		
	}

	/**
	 * <P>
	 * 捕获对地图的点击事件，并做相应处理
	 * 
	 * @param geoPoint	GeoPoint 点击的地图位置。
	 *@param mapView	MapView 当前被点击的MapView object。
	 */
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
		
	}

	public void populate() {

	}

	/**
	 * 在图层中设置指定地址的焦点。
	 * 
	 * @param overlayItem OverlayItem 覆盖物。
	 */
	public void setFocus(OverlayItem overlayItem) {

	}

	/**
	 * <P>
	 * 在图层中返回图标集合的尺寸。
	 * 
	 * @return int 集合尺寸
	 */
	public int size() {
		// Always 0, so code looping up to size() visits no items unless this is overridden.
		return 0;
		
	}
	
}
