// Stand-in for the AMap map SDK's AMapException (the SDK can't be had here).
package com.amap.mapapi.core;

/**
 * A failed SDK request.
 */
public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;
}
