/*
 * Holds the POI type constant All, a non-final static int starting at 0.
 */
package com.amap.mapapi.poisearch;

public class PoiTypeDef {
	public static int All = 0;
}
