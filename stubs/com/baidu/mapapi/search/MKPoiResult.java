// Stand-in for the Baidu map SDK's MKPoiResult (the SDK can't be had here).
package com.baidu.mapapi.search;

import java.util.ArrayList;

/**
 * The places of one result page of a place search.
 */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}
