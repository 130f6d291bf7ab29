// Stand-in for the Baidu map SDK's MapPoi (the SDK can't be had here): a place tapped on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}
