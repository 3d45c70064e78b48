/*
 * Hit-tests a point by comparing its distance from the centre with the radius.
 */
package com.selrelio.util;

/**
 * 判断点(x,y)是否在圆形区域内
 */
public class CircleHitUtil {

	public static boolean isInCircle(float x, float y, float r, float cx, float cy) {
		// Strict comparison: with r=5 around the origin, the point (3,4) lies on the edge and
		// counts as outside.
		if(Math.sqrt((x-cx)*(x-cx)+(y-cy)*(y-cy))<r) {
			return true;
		} else {
			return false;
		}
	}
}
