// Stand-in for the AMap map SDK's PoiPagedResult (the SDK can't be had here).
package com.amap.mapapi.poisearch;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a place search (pages count from 1). The stand-in's results have no places.
 */
public class PoiPagedResult {
	PoiPagedResult() {
	}

	public List<PoiItem> getPage(int page) throws AMapException {
		return new ArrayList<PoiItem>();
	}
}
