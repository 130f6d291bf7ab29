// Stand-in for the AMap map SDK's PoiSearch (the SDK can't be had here).
package com.amap.mapapi.poisearch;

import android.content.Context;

import com.amap.mapapi.core.AMapException;

/**
 * A place search in a city. There is no place data here: it answers with a result that holds no
 * places.
 */
public class PoiSearch {
	public PoiSearch(Context context, Query query) {
	}

	public void setPageSize(int pageSize) {
	}

	public PoiPagedResult searchPOI() throws AMapException {
		return new PoiPagedResult();
	}

	/** What to look for: words, a category (PoiTypeDef) and a city code. */
	public static class Query {
		public Query(String query, String category, String city) {
		}
	}
}
