package com.welmerex.gaea.client.base;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * The application: starts the Baidu map manager with mStrKey (a page may set another key
 * before its map opens).
 */
public class GmapApiMan extends Application {

	/** The Baidu map key. */
	public static String mStrKey = "";

	public BMapManager mBMapMan;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, null);
	}
}
