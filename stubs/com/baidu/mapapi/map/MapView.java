/*
 * Stand-in for the second map SDK's map view (com.baidu.mapapi.map.MapView): a plain view with
 * nothing drawn; the client only places it in a screen.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {

	public MapView(Context context) {
		super(context);
	}
}
