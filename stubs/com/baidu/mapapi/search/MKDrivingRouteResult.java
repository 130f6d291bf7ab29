// Stand-in for the Baidu map SDK's MKDrivingRouteResult (the SDK can't be had here): a search result type.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
