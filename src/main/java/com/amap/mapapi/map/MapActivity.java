/*
 * Activity subclass whose only addition is an isRouteDisplayed hook returning false.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
	/**
	 * 是否显示路线信息。
	 */
	protected boolean isRouteDisplayed() {		
		return false;
		
	}
	
}
