// Stand-in for the AMap map SDK's Geocoder (the SDK can't be had here).
package com.amap.mapapi.geocoder;

import android.content.Context;
import android.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no place data here: every look-up finds nothing.
 */
public class Geocoder {
	public Geocoder(Context context) {
	}

	public List<Address> getFromLocationName(String name, int maxResults) {
		return new ArrayList<Address>();
	}
}
