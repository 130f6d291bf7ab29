// Stand-in for the Baidu map SDK's MKSearch (the SDK can't be had here).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/**
 * There is no place data here: every search answers its listener, on the main thread as the SDK
 * does, with no result and the SDK's "result not found" error.
 */
public class MKSearch {
	/** The SDK's error number for a search that found nothing. */
	static final int ERROR_RESULT_NOT_FOUND = 100;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int poiSearchInCity(String city, String key) {
		answer(true);
		return 0;
	}

	public int geocode(String address, String city) {
		answer(false);
		return 0;
	}

	private void answer(final boolean poi) {
		final MKSearchListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (poi) {
					l.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
				} else {
					l.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
	}
}
