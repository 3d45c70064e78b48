/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.selrelio.util;

public class StringUtil {
	public static boolean isNotBlank(String value){
		if(value!=null && !"".equals(value.trim()))
			return true;
		return false;
	}
}
