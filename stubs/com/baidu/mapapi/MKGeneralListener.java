// Stand-in for the Baidu map SDK's MKGeneralListener (the SDK can't be had here).
package com.baidu.mapapi;

/**
 * Network and key-check news of the engine (the stand-in sends none).
 */
public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
