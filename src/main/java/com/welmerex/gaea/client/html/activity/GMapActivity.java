package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

/**
 * The page-engine window of a page with a Baidu map (the page's initActivityClass): a GaeaAndroid
 * window that gives each BaiduMapView of the page its native MapView. The page paints the map
 * over the canvas where it lays the map view out.
 */
public class GMapActivity extends GaeaAndroid {

	/** Which BaiduMapView method runs a queued name search. */
	public static enum SearchType {
		Search_Mark, Search_GetAddrResult, Search_AddMarksByName, Search_GetGeoResult, Search_AddGeoMarkByName
	}

	/**
	 * One mark of a map, or one queued search. Coordinates are degrees; -1 means none.
	 */
	public static class GmapInfo {
		public String id = "";
		public double longitude = -1;
		public double latitude = -1;
		public String city = "";
		public String storeName = "";
		public String description = "";
		public String imgPath;
		public String tipIcon = "";
		public String href;
		public boolean isshow = true;
		/** The line the mark belongs to, or null. */
		public String lineId;
		public SearchType searchType = SearchType.Search_Mark;

		/** Shown and with both coordinates: only such marks become items of a map view. */
		public boolean isDrawn() {
			return isshow && latitude >= 0 && longitude >= 0;
		}
	}

	private ArrayList<BaiduMapView> mapViews_ = new ArrayList<BaiduMapView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window.mapActivity = this;
		for (HtmlPage page : mapPages()) {
			for (View v : page.getBaidumapList()) {
				BaiduMapView map = (BaiduMapView) v;
				map.setMapView(new MapView(this));
				map.init(this);
				mapViews_.add(map);
			}
		}
	}

	/**
	 * The active page of the active window with its group's side and main pages, where a map
	 * view can sit.
	 */
	static ArrayList<HtmlPage> mapPages() {
		ArrayList<HtmlPage> pages = new ArrayList<HtmlPage>();
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window window = wmm == null ? null : wmm.getActiveWindow();
		HtmlPage page = window == null ? null : window.getActivePage();
		if (page != null) {
			for (HtmlPage p : new HtmlPage[] { page, page.leftPage_, page.mainPage_, page.rightPage_ }) {
				if (p != null && !pages.contains(p)) {
					pages.add(p);
				}
			}
		}
		return pages;
	}

	@Override
	protected void onDestroy() {
		for (BaiduMapView map : mapViews_) {
			map.destroy();
		}
		if (Window.mapActivity == this) {
			Window.mapActivity = null;
		}
		super.onDestroy();
	}
}
