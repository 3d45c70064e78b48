/*
 * Checked exception type for map API errors, adding nothing beyond Exception.
 */
package com.amap.mapapi.core;

/**
 * <P>
 * 抛出高德地图错误异常
 */
public class AMapException extends Exception {

	private static final long serialVersionUID = 6990985716694954213L;

}
