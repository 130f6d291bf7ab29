// Stand-in for the Baidu map SDK's BMapManager (the SDK can't be had here).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The SDK's engine that searches and map views are tied to. Nothing here checks keys.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
