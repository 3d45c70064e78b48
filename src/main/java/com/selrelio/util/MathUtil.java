/*
 * Static helpers for the angle of a vector in degrees and for Euclidean distance.
 */
package com.selrelio.util;

/**
 * 数学类：计算距离、角度等
 *
 */
public class MathUtil {
	/**
	 * 根据横轴和纵轴返回角度
	 */
	public static double angle(double dy,double dx){  
		// The argument order is dy then dx, as in atan2; for example, dy=1, dx=0 gives 90, and the
		// range is -180 to 180.
		return Math.toDegrees(Math.atan2(dy, dx));
	}
	/**
	 * 两点之间的距离
	 */
	public static double distance(double x1, double y1, double x2, double y2){
		return Math.sqrt( 
		                   Math.abs(x1 - x2) * Math.abs(x1 - x2)  
		                   + Math.abs(y1 - y2) * Math.abs(y1 - y2)  
		                   );  
	}
}
