package com.welmerex.gaea.client.html.activity;

import android.location.LocationManager;
import android.os.Bundle;

import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

/**
 * The page-engine window of a page with an AMap map (the page's initActivityClass): a GaeaAndroid
 * window that gives each GaodeMapView of the page its native MapView, made with key, and sends it
 * the device's location updates.
 */
public class GaodeMapActivity extends GaeaAndroid {

	/** The AMap API key; a map element's key attribute replaces it for every map opened later. */
	public static String key = "";

	private ArrayList<GaodeMapView> mapViews_ = new ArrayList<GaodeMapView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window.mapActivity = this;
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (HtmlPage page : GMapActivity.mapPages()) {
			for (View v : page.getGaodemapList()) {
				GaodeMapView map = (GaodeMapView) v;
				MapView mapView = new MapView(this, key);
				map.setMapView(mapView);
				map.init(this);
				// GaodeMapView moves the map it finds on the screen; it is put there at size 0
				// until the page paints it into place.
				GaeaMain.getInstance().showGmapView(new MapView.LayoutParams(0, 0, 0, 0, 0), mapView);
				try {
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, map);
				} catch (SecurityException e) {
					// no location permission: no updates
				} catch (IllegalArgumentException e) {
					// no network location on this device
				}
				mapViews_.add(map);
			}
		}
	}

	@Override
	protected void onDestroy() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (GaodeMapView map : mapViews_) {
			lm.removeUpdates(map);
			map.destroy();
		}
		if (Window.mapActivity == this) {
			Window.mapActivity = null;
		}
		super.onDestroy();
	}
}
