/*
 * Paged POI result whose getPage returns null for every page number.
 */
package com.amap.mapapi.poisearch;

import java.util.List;

public class PoiPagedResult {
    public List getPage(int page){
    	return null;
    }
}
