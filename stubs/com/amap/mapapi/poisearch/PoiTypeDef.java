// Stand-in for the AMap map SDK's PoiTypeDef (the SDK can't be had here).
package com.amap.mapapi.poisearch;

/**
 * Place categories of a PoiSearch.Query.
 */
public class PoiTypeDef {
	/** Every category. */
	public static String All = "";
}
