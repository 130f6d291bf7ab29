/*
 * Checks the gaode map view through helpers shared with the Baidu map test. Marks are added from
 * Java and removed from the page's script, a simulated network fix re-centres the map and feeds
 * the navigation intent, and a failed geocode must reach the script's callback. Each change is
 * followed by a wait before the map is tapped, because the assertions read the map only after that
 * wait.
 */
package com.welmerex.gaea.client.html.view;

import static com.welmerex.gaea.client.html.view.BaiduMapViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page with an AMap map (maptype gaode), opened by the engine in the app's GaodeMapActivity
 * over the map SDK's stand-in; its script reaches the map as document.getElementById('map').
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaodeMapViewTest {

	@Test
	public void marksAddRemoveMyLocationAndNavigation() throws Exception {
		HtmlPage page = open("gaodemarks", page("gaode", ""), GaodeMapActivity.class);
		GaodeMapView map = (GaodeMapView) page.js_.getElementById("map");
		map.add(mark("xm1", "Park", 116.35));
		map.add(mark("m1", "Bank", 116.43));
		map.add(mark("m2", "Shop", 116.37));
		// Removal matches the whole id: 'xm1', whose id only ends in m1, is checked below to stay.
		page.js_.callJSFunction("document.getElementById('map').remove('m1')");
		AppHost.later(200);
		// Tap offsets line up with the marks' longitudes around Office at 116.40, whose position
		// shows in the navigation check: +0.03 is the removed Bank at 116.43, -0.03 is Shop at
		// 116.37 and -0.05 is Park at 116.35.
		assertEquals("centred on the first mark", "Office", tap(map.mapView, 0));
		assertNull("removed mark", tap(map.mapView, 0.03));
		assertEquals("Shop", tap(map.mapView, -0.03));
		assertEquals("a mark whose id ends with m1 stays", "Park", tap(map.mapView, -0.05));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.45);
		shadowOf((LocationManager) map.mapView.getContext().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		AppHost.later(200);
		// Office now answers at -0.05 because the map moved to the fix's longitude 116.45, which
		// is 0.05 east of Office.
		assertEquals("centred on the fix", "Office", tap(map.mapView, -0.05));
		navigate(map.mapView);
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(nav.getDataString(), nav.getDataString().contains("latlng:39.9,116.45&destination=name:Office|latlng:39.9,116.4&mode=driving"));

		page.js_.callJSFunction("document.getElementById('map').removeAll()");
		AppHost.later(200);
		// After removeAll, neither Office (now at -0.05) nor Shop (116.37, now at -0.08) answers a
		// tap.
		assertNull(tap(map.mapView, -0.05));
		assertNull(tap(map.mapView, -0.08));
	}

	@Test
	public void geocodeErrorReachesTheScriptUnknownCityIsNotSearched() throws Exception {
		HtmlPage page = open("gaodesearch", page("gaode", "116.40,39.90"), GaodeMapActivity.class);
		page.js_.callJSFunction("var m = document.getElementById('map'); m.onAddGeoMarkResult = got('geomark');"
				+ "m.onAddMarkResult = got('marks'); m.addMarksByName('Bank', 'Atlantis'); m.addGeoMarkByName('Bank', 'Beijing');");
		// The results must equal exactly one geomark entry, with null and -1, so the marks call
		// for the unknown city leaves no entry of its own.
		assertTrue(AppHost.until(() -> "geomark:null:-1;".equals(page.js_.callJSFunction("results")), 3000));
		assertEquals(1, ((GaodeMapView) page.js_.getElementById("map")).gmapInfoList.size());
	}
}
