/*
 * POI search API in which the constructor, setPageSize and Query ignore their arguments, and
 * searchPOI returns null.
 */
package com.amap.mapapi.poisearch;

import android.content.Context;

public class PoiSearch {
	public PoiSearch(Context context, Query query) {
	}

	public PoiPagedResult searchPOI() {
		return null;
	}
	
	public void setPageSize(int pageSize){
		
	}
	
	public static class Query {
		public Query(String keyword, int type, String city) {
			
		}
	}
}
