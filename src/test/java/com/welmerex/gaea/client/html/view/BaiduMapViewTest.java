/*
 * Opens a page whose map element runs in GMapActivity and drives the BaiduMapView behind it: marks
 * added from Java and removed from script, recentring, satellite mode, routes from a location fix,
 * name searches with no result, and drawn lines. Marks are checked by tapping where a pin lies and
 * reading the popup title, and drawing is checked by sampling rendered pixels. Both use the same
 * pixel offset from the map's centre, derived from a longitude difference at zoom 12. Native
 * graphics mode makes those pixels real renderings.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * A page with a Baidu map, opened by the engine in the app's GMapActivity over the map SDK's
 * stand-in; its page script reaches the map as document.getElementById('map').
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduMapViewTest {

	/**
	 * A page whose map (zoom 12) holds mark m0 "Office" and a mark to be found by name (which the
	 * SDK's search does not find); center: its center attribute or "".
	 */
	static String page(String maptype, String center) {
		// got(name) builds a callback that appends name:count:status to results, writing null for
		// a null result list, so several answers can be checked in one string.
		return "<html><head><script>var loaded = false, results = '';"
				+ "function onMapLoad(){ loaded = true; }"
				+ "function got(name){ return function(r, st){ results += name + ':' + (r == null ? 'null' : r.length) + ':' + st + ';'; }; }"
				+ "</script></head><body><map id=\"map\" maptype=\"" + maptype + "\" style=\"height:300px\" zoom=\"12\""
				+ " onload=\"onMapLoad()\" center=\"" + center + "\">"
				+ "<mark id=\"m0\" name=\"Office\" longitude=\"116.40\" latitude=\"39.90\"/>"
				+ "<mark name=\"Nowhere\" city=\"Beijing\"/></map></body></html>";
	}

	/** Opens the page in a new page app, waits for the map's onload script and its centering. */
	static HtmlPage open(String appId, String xhtml, Class<? extends android.app.Activity> cls) throws Exception {
		AppHost.initApp();
		AppHost.current = null;
		HtmlPage page = AppHost.openPage(appId, xhtml, cls);
		assertNotNull("map screen", page);
		// Polls the loaded variable that onMapLoad sets, then waits 1.2 s before returning.
		assertTrue("onload script ran", AppHost.until(() -> Boolean.TRUE.equals(page.js_.callJSFunction("loaded")), 5000));
		AppHost.later(1200);
		return page;
	}

	static GMapActivity.GmapInfo mark(String id, String name, double longitude) {
		GMapActivity.GmapInfo m = new GMapActivity.GmapInfo();
		m.id = id;
		m.storeName = name;
		m.longitude = longitude;
		// Every mark sits at the centre latitude 39.90, so only its longitude moves it across the
		// screen.
		m.latitude = 39.90;
		return m;
	}

	/**
	 * Taps the map dLon degrees east of its centre, just above the point (where a mark's pin
	 * is); gives the title of the popup that opens, or null.
	 */
	static String tap(android.view.ViewGroup mapView, double dLon) throws Exception {
		// At zoom 12 the world is 256 × 2^12 = 1,048,576 pixels wide, so a dLon of 0.03 is
		// 0.03/360 of that, about 87 pixels right of centre.
		float x = (float) (mapView.getWidth() / 2 + dLon / 360 * 256 * Math.pow(2, 12));
		long t = SystemClock.uptimeMillis();
		// The tap is 8 pixels above the point, where the pin is drawn.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, mapView.getHeight() / 2 - 8, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, mapView.getHeight() / 2 - 8, 0));
		// Waits 100 ms through until with a condition that never holds.
		AppHost.until(() -> false, 100);
		TextView title = mapView.findViewById(mapView.getResources().getIdentifier("exmobi_map_pop_title", "id",
				mapView.getContext().getPackageName()));
		// A title view that is missing or hidden means no popup opened, reported as null.
		return title != null && title.isShown() ? title.getText().toString() : null;
	}

	@Test
	public void marksAddRemoveCenterSatelliteAndPopup() throws Exception {
		HtmlPage page = open("baidumarks", page("normal", "116.40,39.90"), GMapActivity.class);
		BaiduMapView map = (BaiduMapView) page.js_.getElementById("map");
		map.add(mark("xm1", "Park", 116.35));
		map.add(mark("m1", "Bank", 116.43));
		map.add(mark("m2", "Shop", 116.37));
		// m1 is removed through the page script; xm1, whose id merely ends in m1, must stay.
		page.js_.callJSFunction("document.getElementById('map').remove('m1')");
		AppHost.later(200);
		// Office sits at the centre 116.40, Bank at +0.03, Shop at -0.03, and Park at -0.05.
		assertEquals("Office", tap(map.mapView, 0));
		assertNull("removed mark", tap(map.mapView, 0.03));
		assertEquals("Shop", tap(map.mapView, -0.03));
		assertEquals("a mark whose id ends with m1 stays", "Park", tap(map.mapView, -0.05));

		// Centring on Shop's longitude puts Shop under the centre tap.
		map.setMapCenter(116.37, 39.90);
		AppHost.later(1200);
		assertEquals("Shop", tap(map.mapView, 0));

		// Samples a background pixel 20 below centre before and after switching to satellite mode.
		int plain = pixel(map.mapView, 0, 20);
		page.js_.callJSFunction("document.getElementById('map').setIsSatellite(true)");
		assertNotEquals("satellite", plain, pixel(map.mapView, 0, 20));
		// removeAll clears Office as well, so neither tap finds a mark.
		page.js_.callJSFunction("document.getElementById('map').removeAll()");
		AppHost.later(200);
		assertNull(tap(map.mapView, 0));
		assertNull(tap(map.mapView, 0.03));
	}

	@Test
	public void myLocationRouteToMarkAndPopupNavigation() throws Exception {
		HtmlPage page = open("baiduroute", page("normal", ""), GMapActivity.class);
		BaiduMapView map = (BaiduMapView) page.js_.getElementById("map");
		// Without a location fix, a route shows only the waiting toast.
		map.startRoute("m0");
		assertEquals("no fix yet", "正在获取当前位置，请稍候...", AppHost.toast(1000));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.45);
		shadowOf((LocationManager) map.mapView.getContext().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// After 5 s the map is centred on the fix at 116.45, which puts Office at 116.40 0.05
		// degrees west.
		AppHost.later(5000);
		assertEquals("map centred on the fix", "Office", tap(map.mapView, -0.05));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		navigate(map.mapView);
		Intent nav = app.getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		// The intent targets the Baidu Map app: the origin is the fix, the destination is the
		// mark's name and coordinates, and the mode is driving.
		assertTrue(nav.getDataString(), nav.getDataString().contains("latlng:39.9,116.45&destination=name:Office|latlng:39.9,116.4&mode=driving"));

		map.startRoute("m0");
		// With a fix known, a second route to m0 starts the same intent at once.
		assertEquals(nav.getDataString(), app.getNextStartedActivity().getDataString());
		// An unknown mark id gives the not-found toast and starts no intent.
		map.startRoute("m9");
		assertEquals("未找到该标注点", AppHost.toast(1000));
		assertNull(app.getNextStartedActivity());

		GMapActivity.GmapInfo shop = mark("m2", "Shop", 116.47);
		// A mark with an href runs that script on navigate instead of starting navigation; here it
		// sets loaded to 'shop'.
		shop.href = "javascript:loaded = 'shop'";
		map.add(shop);
		AppHost.later(200);
		// 116.47 is 0.02 degrees east of the centre at 116.45.
		assertEquals("Shop", tap(map.mapView, 0.02));
		navigate(map.mapView);
		assertEquals("a mark's href runs instead", "shop", page.js_.callJSFunction("loaded"));
		assertNull(app.getNextStartedActivity());
	}

	/** Presses the navigate button of the map's popup. */
	static void navigate(android.view.View mapView) {
		mapView.findViewById(mapView.getResources().getIdentifier("exmobi_navigation_btn", "id",
				mapView.getContext().getPackageName())).performClick();
	}

	@Test
	public void searchesWithoutResultReachTheirScriptCallbacksWithError() throws Exception {
		HtmlPage page = open("baidusearch", page("normal", "116.40,39.90"), GMapActivity.class);
		page.js_.callJSFunction("var m = document.getElementById('map'); m.onGetAddrResult = got('addr');"
				+ "m.onAddMarkResult = got('marks'); m.onGetGeoResult = got('geo'); m.onAddGeoMarkResult = got('geomark');"
				+ "m.getAddrResultJS('Bank', 'Beijing'); m.addMarksByNameJS('Bank', 'Beijing');"
				+ "m.getGeoResultJS('Bank', 'Beijing'); m.addGeoMarkByNameJS('Bank', 'Beijing');");
		// No search finds Bank, so each callback gets a null result and status -1, in call order.
		String all = "addr:null:-1;marks:null:-1;geo:null:-1;geomark:null:-1;";
		assertTrue(AppHost.until(() -> all.equals(page.js_.callJSFunction("results")), 3000));
		BaiduMapView map = (BaiduMapView) page.js_.getElementById("map");
		// The searches add no mark, leaving only Office.
		assertEquals(1, map.gmapInfoList.size());
	}

	@Test
	public void linesDrawAndClear() throws Exception {
		HtmlPage page = open("baidulines", page("normal", "116.40,39.90"), GMapActivity.class);
		BaiduMapView map = (BaiduMapView) page.js_.getElementById("map");
		for (String m : new String[] { "L1:0.01", "L1:0.05", "L2:-0.01", "L2:-0.05" }) {
			// Each id carries its line and offset: substring(3) is the offset from 116.40, and
			// substring(0, 2) the line id; L1 spans +0.01 to +0.05 and L2 spans -0.01 to -0.05.
			GMapActivity.GmapInfo info = mark(m, m, 116.40 + Double.parseDouble(m.substring(3)));
			info.lineId = m.substring(0, 2);
			map.add(info);
		}
		map.refreshCustomLine("L1");
		map.refreshCustomLine("L2");
		AppHost.later(200);
		// The pixels at ±0.03 lie on each line between its two marks and are compared with the
		// background pixel below centre.
		int line = pixel(map.mapView, 0.03);
		assertNotEquals("line drawn", pixel(map.mapView, 0, 20), line);
		assertEquals(line, pixel(map.mapView, -0.03));

		// Returns true when it removes the line and false when that line is already gone; the same
		// holds for claerAllLine below.
		assertTrue(map.claerMarkLinebyID("L1"));
		assertFalse(map.claerMarkLinebyID("L1"));
		AppHost.later(200);
		// Clearing L1 removes its marks too, so nothing is found at +0.05, while L2 still draws.
		assertNull("marks of the line gone", tap(map.mapView, 0.05));
		assertNotEquals("line gone", line, pixel(map.mapView, 0.03));
		assertEquals(line, pixel(map.mapView, -0.03));
		assertTrue(map.claerAllLine());
		assertFalse(map.claerAllLine());
		AppHost.later(200);
		assertNotEquals(line, pixel(map.mapView, -0.03));
		assertNull(tap(map.mapView, -0.05));
		// Office has no line id, so it survives both clears.
		assertEquals("mark without a line stays", "Office", tap(map.mapView, 0));
	}

	/** The colour of the drawn map dLon degrees east of its centre, dy pixels below it. */
	static int pixel(android.view.View mapView, double dLon, int dy) {
		Bitmap bmp = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bmp));
		// x uses the same zoom-12 offset as tap, and y is dy pixels below centre.
		return bmp.getPixel((int) (mapView.getWidth() / 2 + dLon / 360 * 256 * Math.pow(2, 12)), mapView.getHeight() / 2 + dy);
	}

	static int pixel(android.view.View mapView, double dLon) {
		return pixel(mapView, dLon, 0);
	}
}
