/*
 * Turns a map element of an HTML page into a native map with marks, connected line points, a popup
 * for the tapped mark, a location overlay and name searches whose results go back to page scripts.
 * The constructor reads the map's attributes, and setParent reads the child mark elements into
 * gmapInfoList, or into searchGmapInfoList when a child has no coordinates. init, setMapView and
 * the first paint must follow in that order: paint posts onMaploaded, which attaches the popup,
 * starts location updates, geocodes the pending names and calls refresh. refresh rebuilds the
 * overlays from the shared lists only while isActive is true. Searches run on worker threads and
 * post their results through Utils.openPageHander.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.AMapException;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.core.PoiItem;
import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.amap.mapapi.map.Projection;
import com.amap.mapapi.poisearch.PoiPagedResult;
import com.amap.mapapi.poisearch.PoiSearch;
import com.amap.mapapi.poisearch.PoiTypeDef;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity.GmapInfo;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * The map itself lives in a system window shown over the page; paint either shows that window or
 * draws the last snapshot of it. Location fixes arrive through the LocationListener methods.
 */
public class GaodeMapView extends View implements LocationListener {

	/**
	 * Mark overlay; refresh creates it on its first run and reuses it after that.
	 */
	private OverItemT overItemT; // create OverItem object
	/**
	 * Line overlay; refresh creates it on its first run and reuses it after that.
	 */
	private OverItemLines overItemLines;
	/**
	 * One popup, inflated in init, shared by the mark overlay and the line overlay; either overlay
	 * can show it or hide it.
	 */
	private android.view.View popView; // create pop view
	private ImageButton btn;
	private TextView title;

	private TextView description;
	
	/**
	 * True when the center attribute held two numbers; while it is true, neither the first
	 * location fix nor later location updates move the map.
	 */
	private boolean setCenter = false;
	/**
	 * Default zoom, replaced by the element's zoom attribute; onMaploaded skips setZoom when the
	 * value is -1.
	 */
	public int zoom = 13;
	public boolean isSatellite = false;
	/**
	 * -1 means no center was given; moveToCenter uses the stored center only when both values are
	 * zero or more.
	 */
	public double centerLongitude = -1;
	public double centerLatitude = -1;
	/**
	 * Items of OverItemT, built in order from the shown entries of gmapInfoList that have
	 * non-negative coordinates.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public MapView mapView;
	public MapController mapController;
	public HtmlPage pPage;

	/**
	 * Points of all lines; OverItemLines.draw groups them by lineId.
	 */
	public ArrayList<GmapInfo> markPointList = new ArrayList<GmapInfo>();//标注点的标注
	/**
	 * Line ids in drawing order; draw walks this list to split markLineGeoList into one path per
	 * line.
	 */
	public ArrayList<String> lineIdList = new ArrayList<String>();
	/**
	 * Items of OverItemLines, built from the shown entries of markPointList in the same order.
	 */
	private List<OverlayItem> markLineGeoList = new ArrayList<OverlayItem>();
	/**
	 * Holds the most recently constructed map view, overwritten by each new instance.
	 */
	private static GaodeMapView instance;
	private int fontColor = UIbase.COLOR_Black;

	/**
	 * Size starts at -1 by -1 and is filled in by getPreferredSpan.
	 */
	public GaodeMapView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		instance = this;
		catchBitmap = null;
		canvas = null;
		
		setPropertiesFromAttributes();
	}
	
	public static GaodeMapView getInstance(){
		return instance;
	}

	/**
	 * Reads map properties through numeric attribute keys. The center is parsed as
	 * "longitude,latitude": "116.39,39.9" gives centerLongitude 116.39 and centerLatitude 39.9 and
	 * sets setCenter. A value with three parts or a non-number leaves both at -1, and setCenter
	 * stays false.
	 */
	private void setPropertiesFromAttributes() {
		// 读取地图属性
		AttributeSet attSet = this.getAttributes();
		this.onload = attSet.getAttribute_Str(317, "");
		String maptype = attSet.getAttribute_Str(733, "normal");
		this.id_ = attSet.getAttribute_Str(228, "");
		// The key is shared through a static field and is replaced only when the element has the
		// attribute, since the current value is the default.
		GaodeMapActivity.key = attSet.getAttribute_Str(739,
				GaodeMapActivity.key);
		name_ = attSet.getAttribute_Str(200, "");
		zoom = attSet.getAttribute_Int(734, zoom);

		// Only the value "satellite", in any letter case, selects satellite view; every other
		// value gives the normal map.
		if (maptype.equalsIgnoreCase("satellite")) {
			isSatellite = true;
		} else {
			isSatellite = false;
		}
		String center = attSet.getAttribute_Str(738, "");
		if (center.length() > 0) {
			String[] str = center.split(",");
			if (str.length == 2) {
				try {
					this.centerLongitude = Double.parseDouble(str[0]);
					this.centerLatitude = Double.parseDouble(str[1]);
					// A center of "-1,30" parses but does not count as a set center, because -1 is
					// the unset marker.
					if (this.centerLongitude != -1 && this.centerLatitude != -1) {
						setSetCenter(true);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/**
	 * Runs once the view gets its page. It routes the page to GaodeMapActivity, registers this
	 * view with the window module so the window layer can show and hide it, and turns the child
	 * elements into mark data. It also loads the default marker that setMapView needs.
	 */
	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// "特殊处理" 高德地图走的单独的Activity
		this.getPage().initActivityClass = GaodeMapActivity.class;
		// 表示某页面上存在高德地图
		HtmlPage.mapType = HtmlPage.MapType.GaoDeMap;
		
		// 需要通过窗口层，来动态的显示／隐藏系统View。
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		wmm.putGmapView(this);

		pPage = this.getPage();
		pPage.getGaodemapList().add(this);
		pPage.hasWebview = true;
		if (getParent() instanceof PageView) {
			PageView pageView = (PageView) getParent();
			pageView.hasSystemView = true;
		}
		
		// The default marker drawable, used for every mark that has no image of its own or whose
		// image fails to load.
		marker = context
				.getResources()
				.getDrawable(
						Utils.getResourcesIdentifier(context,
								"R.drawable.exmobi_map_marker"));
		// The lists are cleared rather than replaced when setParent runs again, so any reference
		// already handed out stays valid.
		if (gmapInfoList == null) {
			gmapInfoList = new ArrayList<GmapInfo>();
		} else {
			gmapInfoList.clear();
		}
		if (searchGmapInfoList == null) {
			searchGmapInfoList = new ArrayList<GmapInfo>();
		} else {
			searchGmapInfoList.clear();
		}
		// Each child becomes one GmapInfo. A child whose longitude and latitude are both not -1
		// goes to gmapInfoList. A child without coordinates goes to searchGmapInfoList if it has a
		// name and a city, so onMaploaded can geocode it. Any other child is dropped.
		int n = pElement_.getElementCount();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				GmapInfo info = new GmapInfo();
				Element opElement = (Element) pElement_.getElement(i);
				info.id = opElement.attributes_.getAttribute_Str(228, "");
				info.city = opElement.attributes_.getAttribute_Str(763, "");
				// If the longitude does not parse, the latitude is not parsed either, and both
				// keep the values GmapInfo starts with.
				try {
					info.longitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(735, "-1"));
					info.latitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(736, "-1"));
				} catch (NumberFormatException e) {
				}
				info.storeName = opElement.attributes_.getAttribute_Str(200, "");
				info.description = opElement.attributes_.getAttribute_Str(737, "");
				if (info.latitude != -1 && info.longitude != -1) {
					gmapInfoList.add(info);
				} else {
					if (info.storeName.length() > 0 && info.city.length() > 0) {
						searchGmapInfoList.add(info);
					}
				}
				// These fields are set after the object went into a list; it is the same object,
				// so the loop below still sees them.
				info.imgPath = opElement.attributes_.getAttribute_Str(258, "");
				info.tipIcon = opElement.attributes_.getAttribute_Str(773, "");
				info.href = opElement.attributes_.getAttribute_Str(774, "");
			}
			// Builds an early mGeoList. Only coordinates of zero or more become items, so a mark
			// with a negative latitude or longitude stays in gmapInfoList but is never drawn.
			for (GmapInfo info : gmapInfoList) {
				if (info.isshow) {
					if (info.latitude >= 0 && info.longitude >= 0) {
						// GeoPoint takes microdegrees: latitude 39.9 becomes 39900000, and the int
						// cast drops any further fraction.
						GeoPoint p = new GeoPoint((int) (info.latitude * 1E6),
								(int) (info.longitude * 1E6));
						OverlayItem overlayItem = new OverlayItem(p,
								info.storeName, info.description);
						if (info.imgPath != null && info.imgPath.length() > 0) {
							try {
								Drawable markDrable = FileUtils.getDrawable(FileUtils.getFilePath(info.imgPath), context);
								if (markDrable != null) {
									overlayItem.setMarker(markDrable);
								}
							} catch (Exception e) {
							}
						}
						mGeoList.add(overlayItem);
					}
				}
			}
			// Line style comes from CSS only when the element has children; otherwise the field
			// defaults of blue and width 2 remain.
			line_color = cssTable_.getlineColor(UIbase.COLOR_Blue);
			line_width = cssTable_.getlineWidth(2);
		}
	}

	/**
	 * Axis 0 is the width and axis 1 the height. Each uses the CSS size when it is positive.
	 * Otherwise the width is the full screen width and the height is the visible body height,
	 * minus the body padding; when the parent is a PageView, the body is looked up one level
	 * higher. Example: screen 480 with left and right padding of 10 each gives 460. Other axes
	 * return 0.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		int r = 0;
		switch (axis) {
		case 0:// width
			{
				
				int tmpWidth = cssTable_.getStyleWidth(Global.getGlobal().screenAllWidth_, -1);
				if (tmpWidth > 0) {
					size.width_ = tmpWidth;
				} else {
					size.width_ = Global.getGlobal().screenAllWidth_;
					View pView = getParent();
					if (pView instanceof PageView) {
						pView = pView.getParent();
					}
					if (null != pView && pView instanceof BodyView) {
						BodyView pBodyView = (BodyView) pView;
							size.width_ -= pBodyView.viewPadding.leftPadding + pBodyView.viewPadding.rightPadding;
					}
				}
			}
			r = size.width_;
			break;
		case 1:// height
			{
				
				int tmpHeight = cssTable_.getStyleHeight(0, -1);
				if (tmpHeight > 0) {
					size.height_ = tmpHeight;
				} else {
					size.height_ = getBodyVisibleSize(false);

					View pView = getParent();
					if (pView instanceof PageView) {
						pView = pView.getParent();
					}
					if (null != pView && pView instanceof BodyView) {
						BodyView pBodyView = (BodyView) pView;
							size.height_ -= pBodyView.viewPadding.topPadding
									+ pBodyView.viewPadding.bottomPadding;
					}
				}
			}
			r = size.height_;
			break;
		default:
			break;
		}
		
		return r;
	}

	@Override
	public void setSize(int width, int height, int xscale, int yscale, Context context) {
		super.setSize(width, height, xscale, yscale, context);
	}

	/**
	 * Sizes the default marker to its own size. setParent must have run first, because that is
	 * where marker is loaded.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
	}

	/**
	 * Created in onMaploaded; refresh puts it back as the first overlay each time it rebuilds the
	 * overlay list.
	 */
	MyLocationOverlay mLocationOverlay = null;
	/**
	 * Message id that the handler checks before moving the map to the first fix.
	 */
	private final int FIRST_LOCATION = 1002; //首次定位的消息id
	
	public ArrayList<GmapInfo> gmapInfoList;
	public ArrayList<GmapInfo> searchGmapInfoList;//通过地址名称查询
	Drawable marker;
	/**
	 * Tells which overlay opened the popup, so clearing one overlay hides the popup only if it
	 * belongs to that overlay.
	 */
	private boolean isPointTapClick = false;//地图标注的点击（交换路径）
	private boolean isLinePointTapClick = false;//标注线上的点点击（弹出自定义样式）
	private boolean isDisplayCerterLoc = true;//是否显示该地图中心位置
	private String onload;
	public int selectedIndex = -1;
	/**
	 * Index of the last tapped item in mGeoList; remove compares it with the index it removed.
	 */
	private int tapClickIndex = -1;//地图上的点击（标注Overlay）
	
    /**
     * Inflates the popup and finds its title, description and button. It needs an Activity context
     * and must run before onMaploaded or refresh, which use these views.
     */
    public void init(Context myContext) {
		popView = ((Activity) myContext).getLayoutInflater().inflate(
				Utils.getResourcesIdentifier(myContext,"R.layout.exmobi_gmap_popview"), null);
		 // 添加PopView 数据
		title = (TextView) popView.findViewById(Utils.getResourcesIdentifier(
				myContext,"R.id.exmobi_map_pop_title"));
		btn = (ImageButton) popView.findViewById(Utils.getResourcesIdentifier(
				myContext,"R.id.exmobi_navigation_btn"));
		description = (TextView) popView.findViewById(Utils
				.getResourcesIdentifier(myContext,
						"R.id.exmobi_map_pop_description"));
	}

	
	
	
	private int line_color = UIbase.COLOR_Blue;//线的颜色
	private int line_width = 2;//线的宽度
    /**
     * Wraps catchBitmap; paint draws the map into it on each call, so the last frame is ready as a
     * snapshot when the live window is hidden.
     */
    private Canvas canvas = null;
    private Bitmap catchBitmap = null;
    /**
     * Runs on the thread that created this view. On any message it copies the overlay's fix into
     * currentLocation, converting microdegrees back to degrees (39900000 becomes 39.9). Only the
     * first-fix message pans to it, and only when no center was set.
     */
    private Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		if(mLocationOverlay != null){
    			GeoPoint point = mLocationOverlay.getMyLocation();
    			currentLocation = new Location("");
    			currentLocation.setLatitude(point.getLatitudeE6()*1.0/1E6);
    			currentLocation.setLongitude(point.getLongitudeE6()*1.0/1E6);
    			if(msg.what == FIRST_LOCATION
    					&& mapController != null){
    				if(!isSetCenter()){
    					mapController.animateTo(point);
    				}			
    			}
    		}
    	}
    };

    /**
     * Asks for the snapshot only once one exists: when the group named "main" has a nonzero
     * status, or when the group is running its show animation.
     */
    private boolean isHideHtmlGroupMapView(HtmlGroup page){
    	boolean result = false;
    	if(catchBitmap != null ){
    		int state = page.getStatus();
    		if(state != 0 && page.groupName.length() > 0 && page.groupName.equals("main")){
    			result = true;
    		}else if(page.showAnimation){
    			result = true;
    		}
    	}
		return result;
    }
	/**
	 * On the first call it posts onMaploaded and creates the snapshot bitmap at the size of the
	 * area given then. Each call then draws the map into that bitmap and decides whether to show
	 * the live map window or hide it and draw the snapshot in its place.
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		this.viewRc.copy(alloc);
		if(this.mapView != null){
			if(!isInitial_){
				onMaploaded();
				this.mapView.setDrawingCacheEnabled(true);
				catchBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_,
						Bitmap.Config.ARGB_8888);
				canvas = new Canvas(catchBitmap);
				isInitial_ = true;
			}
			this.mapView.draw(canvas);
			HtmlPage page = this.getPage();
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
			if (wmm.getActiveWindow().getActivePage() instanceof HtmlGroup) {
				HtmlGroup activePage = (HtmlGroup) wmm.getActiveWindow().getActivePage();
				if (isHideHtmlGroupMapView(activePage)) {
					hideWindow();
					g.drawImage(catchBitmap, alloc);
					return;
				}
			}
			// The live window is used only while the page is active and no soft keyboard, dialog,
			// context menu or page switch covers it; before any snapshot exists the live path is
			// always taken.
			if ((page.isPageactive && !GaeaMain.softInputShow && !isHasDialogShow()
					&& page.currentShowContextMenu == null && !drawEvent
					.isPageSwitch) || catchBitmap == null) {
				// refresh returns at once unless isActive is true. Setting the flag right after
				// posting means the posted refresh runs with it set, and it runs once per show,
				// because hideWindow clears the flag.
				if (!isActive) {
					Utils.openPageHander.post(new Runnable() {

						@Override
						public void run() {
							refresh();
						}
					});
					isActive = true;
				}
				if (!isNeedHide()) {
					this.fontColor = this.cssTable_.getColor(this.fontColor, false);
					showWindow();
				}
			} else {
				hideWindow();
				g.drawImage(catchBitmap, alloc);
			}
			
		}
	}


	
	/**
	 * Places the system map window over the bounds saved from the last paint.
	 */
	private void showWindow(){
		MapView.LayoutParams aLayOut = new MapView.LayoutParams(viewRc.width_, viewRc.height_,viewRc.x_,viewRc.y_, 0);
		ScreenView.setGmapViewHide(false);
		GaeaMain.getInstance().showGmapView(aLayOut);
	}

	public void setVisible(boolean isVisible_) {
		this.isVisible_ = isVisible_;
		if (isVisible_ == false) {
			hideWindow();
		}
	}
	/**
	 * Clears isActive so the next visible paint posts a new refresh, and hides the popup together
	 * with the window.
	 */
	@Override
	public void hideWindow() {
		isActive = false;
		if (popView != null) {
			popView.setVisibility(android.view.View.GONE);
		}
		GaeaMain.getInstance().hideGmapView(false);
	}

	// 当前活动页面不是地图所在页面时需要隐藏
	private boolean isNeedHide(){
		// For a group page, the map is hidden only when the left, right and main pages are all set
		// and none of them is this map's page. For any other page, it is hidden whenever that page
		// is not the map's page.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmm != null) {
			Window window = wmm.getActiveWindow();
			if (window != null) {
				HtmlPage activePage = window.getActivePage();
				if (activePage instanceof HtmlGroup) {
					if (activePage.leftPage_ != null && activePage.leftPage_ != pPage
							&& activePage.rightPage_ != null && activePage.rightPage_ != pPage
							&& activePage.mainPage_ != null && activePage.mainPage_ != pPage) {
						return true;
					}
				} else if (activePage != null && activePage != pPage) {
					return true;
				}
			}
		}
		return false;
	}
	 // Overlay图层
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		/**
		 * Mark overlay whose items are read straight from mGeoList through createItem and size, so
		 * populate must be called after each change to that list.
		 */
		private Drawable marker;

		public OverItemT(Drawable marker, Context context) { // 构造函数
			// The marker is anchored at its bottom center, so the tip sits on the coordinate.
			super(boundCenterBottom(marker));
			this.marker = marker;
			populate();
		}

		/**
		 * Draws only when there is at least one item.
		 */
		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			mapView.getProjection();
			int size = size();
			if (size > 0) {
				super.draw(canvas, mapView, shadow);
				boundCenterBottom(marker);
			}
		}

		@Override
		protected OverlayItem createItem(int i) {

			return mGeoList.get(i);
		}

		@Override
		public int size() {
			// 返回添加的OverlayItem的数量
			return mGeoList.size();
		}

		/**
		 * Rebuilds mGeoList from the shown entries of gmapInfoList with non-negative coordinates,
		 * using each entry's image or else the default marker. populate then makes the overlay
		 * read the new items, and postInvalidate redraws the map from any thread.
		 */
		public void loadMarks() { // 重新加载Marks

			mGeoList.clear();
			for (GmapInfo info : gmapInfoList) {
				if (!info.isshow)
					continue;
				if (info.latitude >= 0 && info.longitude >= 0) {
					GeoPoint p = new GeoPoint((int) (info.latitude * 1E6),
							(int) (info.longitude * 1E6));
					final OverlayItem overlayItem = new OverlayItem(p,
							info.storeName, info.description);
					Drawable markDrable = null;
					try {
						if(info.imgPath != null && info.imgPath.length() > 0){
							markDrable = FileUtils.getDrawable(FileUtils.getFilePath(info.imgPath), GaeaMain.context_);
						}
					} catch (Exception e) {
					}
					if(markDrable == null){
						markDrable = marker;
					} 
					overlayItem.setMarker(boundCenterBottom(markDrable));
					mGeoList.add(overlayItem);
				}
			}
			populate();
			mapView.postInvalidate();

		}

		public void removeMark() { // 删除Mark
			loadMarks();
		}

		private void populateItems() {
			populate();
		}

		/**
		 * Empties both the mark data and the items; the popup is hidden only if a mark tap opened
		 * it.
		 */
		public void removeALLMark() { // 删除所有的Marks
			gmapInfoList.clear();
			mGeoList.clear();
			populate();
			if (popView != null && isPointTapClick) {
				popView.setVisibility(android.view.View.GONE);
			}
			mapView.postInvalidate();

		}

		@Override
		protected boolean onTap(int i) {
			boolean ischeck = true;
			// The tapped index is used for mGeoList and for the shown entries of gmapInfoList,
			// which produce the items in the same order.
			if (mGeoList.size() > 0 && gmapInfoList.size() > 0) {
				// Saved so remove can hide the popup when the mark it belongs to is deleted.
				tapClickIndex = i;
				isPointTapClick = true;
				isLinePointTapClick = false;
				setFocus(mGeoList.get(i));
				ischeck =  tapCustomPop(i,this,getShownInfoList(gmapInfoList), mGeoList);
			}
			return ischeck;
		}


		/**
		 * A tap anywhere on the map hides the popup before the default tap handling runs.
		 */
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {

			popView.setVisibility(android.view.View.GONE);
			return super.onTap(arg0, arg1);
		}
	}

	// Overlay图层
	class OverItemLines extends ItemizedOverlay<OverlayItem> {
		/**
		 * Draws one polyline per line id through its points and puts markers on those points.
		 * Items come from markLineGeoList.
		 */
		Paint paint = new Paint();

		public OverItemLines(Drawable marker, Context context) { // 构造函数
			super(boundCenterBottom(marker));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(line_color);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setDither(true);
			paint.setAntiAlias(true);
			
			// The paint reads line_color and line_width only here, and refresh reuses this
			// overlay, so later style changes do not reach it.
			paint.setStrokeWidth(Utils.changePxToDip(line_width));
			populate();
		}

		/**
		 * Lines are matched to items by position. For each id in lineIdList, the number of points
		 * with that id fixes how many consecutive items to take, starting after the previous
		 * line's items. Example: ids [a, b] with points a1, a2, b1 use items 0 and 1 for line a
		 * and item 2 for line b. The paths are drawn before super.draw, so the markers appear on
		 * top of the lines.
		 */
		@Override
		public void draw(android.graphics.Canvas canvas, MapView arg1,
				boolean arg2) {
			Projection projection = mapView.getProjection(); // 获得当前的投影
			int index = 0;
			ArrayList<GmapInfo> temmarkPointList = new ArrayList<GmapInfo>();
			for(String lineid : lineIdList){
				temmarkPointList.clear();
				for(GmapInfo info : markPointList){
					if(info != null && info.lineId.equals(lineid)){
						temmarkPointList.add(info);
					}
				}
				if(temmarkPointList.size() > 0){
					ArrayList<Point> points = new ArrayList<Point>();
					int i = 0;
					for (; i < temmarkPointList.size(); i++) {
						// Stops this line early when markLineGeoList has run out of items.
						if(markLineGeoList.size() > i + index ){
							Point po = new Point();
							OverlayItem overlayItem = markLineGeoList.get(i + index);
							projection.toPixels(overlayItem.getPoint(), po);
							points.add(po);
						}else break;
					}
					Path path = new Path(); // 路径对象
					if(points.size() > 0){
						path.moveTo(points.get(0).x, points.get(0).y);
						for (i = 1; i < points.size(); i++) {
							path.lineTo(points.get(i).x, points.get(i).y);
						}
						canvas.drawPath(path, paint); // 画线
					}
					index += temmarkPointList.size();
					points.clear();
					path.reset();
				}
			}
			
			
			super.draw(canvas, arg1, arg2);
		}

		@Override
		protected OverlayItem createItem(int arg0) {
			return markLineGeoList.get(arg0); // 画图点上的标注就是Overlay上的标注
		}

		@Override
		public int size() {
			// 返回添加的OverlayItem的数量
			return markLineGeoList.size();
		}

		/**
		 * Rebuilds markLineGeoList from the shown points with non-negative coordinates, using each
		 * point's image or else the default marker, then populates and redraws.
		 */
		public void loadMarkLines() { // 重新加载Marks

			markLineGeoList.clear();
			for (GmapInfo markInfo : markPointList) {
				if (markInfo.isshow) {
					if (markInfo.latitude >= 0 && markInfo.longitude >= 0) {
						GeoPoint p = new GeoPoint(
								(int) (markInfo.latitude * 1E6),
								(int) (markInfo.longitude * 1E6));
						OverlayItem overlayItem = new OverlayItem(p,
								markInfo.storeName, markInfo.description);
						Drawable markDrable = null;
						try {
							if(markInfo.imgPath != null && markInfo.imgPath.length() > 0){
								
								markDrable = FileUtils.getDrawable(FileUtils.getFilePath(markInfo.imgPath), GaeaMain.context_);
							} 
						} catch (Exception e) {
						}
						if(markDrable == null){
							markDrable = marker;
						} 
						overlayItem.setMarker(boundCenterBottom(markDrable));
						markLineGeoList.add(overlayItem);
					}
				}
			}
			populate();
			mapView.postInvalidate();
		}

		/**
		 * lineIdList is left as it is; draw then finds no points for those ids and draws no lines.
		 */
		public void clearAllMarkLines() { // 删除所有的MarksLine
			markPointList.clear();
			markLineGeoList.clear();
			populate();
			if (popView != null && isLinePointTapClick) {
				popView.setVisibility(android.view.View.GONE);
			}
			mapView.postInvalidate();
		}

		/**
		 * Removes every point of one line and that line's items. The first pass records, for each
		 * drawn point of the line, how many drawn points come before it, which is its item
		 * position. Example: points a(drawn), b(drawn), a(not drawn), a(drawn) give positions 0
		 * and 2 for line a. When none of the line's points was drawn, the points are still removed
		 * but the method returns false without populating.
		 */
		public boolean claerMarkLinebyID(String lineID) {
			boolean ischeck = false;
			ArrayList<GmapInfo> temmarkPointList = new ArrayList<GmapInfo>();
			ArrayList<String>index = new ArrayList<String>();
			int shown = 0;
			for(int i = 0; i < markPointList.size(); i++){
				GmapInfo info = markPointList.get(i);
				boolean drawn = info.isDrawn();
				if(info.lineId != null && info.lineId.equals(lineID)){
					temmarkPointList.add(info);
					if(drawn){
						index.add(shown + "");
					}
				}
				if(drawn){
					shown++;
				}
			}
			if(temmarkPointList.size() > 0){
				for(int i = 0 ; i< temmarkPointList.size(); i++){
					GmapInfo info = temmarkPointList.get(i);
					if(info.lineId != null && info.lineId.equals(lineID)){
						markPointList.remove(info);
					}
				}
				// Items are gathered first and then removed by identity, so removing one does not
				// shift the rest. Each index counts only the points that produced an item, as
				// loadMarkLines does.
				List<OverlayItem> temmarkLineGeoList = new ArrayList<OverlayItem>();
				for(int i = 0; i < index.size(); i++){
					String info = index.get(i);
					if(info != null && info.length() > 0){
						int location = Utils.parseToInt(info, 0);
						temmarkLineGeoList.add(markLineGeoList.get(location));
					}
				}
				if(temmarkLineGeoList.size() > 0){
					for(int i = 0; i < temmarkLineGeoList.size(); i ++){
						OverlayItem info = temmarkLineGeoList.get(i);
						if(info != null){
							markLineGeoList.remove(info);
						}
					}
				}else return ischeck;
				populate();
				if (popView != null && isLinePointTapClick) {
					popView.setVisibility(android.view.View.GONE);
				}
				mapView.postInvalidate();
				ischeck = true;
			}
			
			return ischeck;
		}

		/**
		 * Opens the popup from the line point at the tapped index; the flags mark the popup as
		 * owned by this overlay.
		 */
		@Override
		protected boolean onTap(int i) {
			boolean ischeck = true;
			if (markLineGeoList.size() > 0 && markPointList.size() > 0) {
				isLinePointTapClick = true;
				isPointTapClick = false;
				setFocus(markLineGeoList.get(i));
				ischeck =  tapCustomPop(i,this,markPointList, markLineGeoList);
			}
			return ischeck;
		}

		/**
		 * A tap on the map away from the line points hides the popup and drops the line overlay's
		 * claim on it.
		 */
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {

			isLinePointTapClick = false;
			popView.setVisibility(android.view.View.GONE);

			return super.onTap(arg0, arg1);
		}
	}

	/**
	 * Keeps the entries whose isDrawn is true, in their original order.
	 */
	private ArrayList<GmapInfo> getShownInfoList(List<GmapInfo> list) {
		ArrayList<GmapInfo> result = new ArrayList<GmapInfo>();
		for (GmapInfo info : list) {
			if (info.isDrawn()) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Fills the popup from the data entry at index i and anchors it at the item at the same index
	 * of the other list. The button runs the mark's href if it has one. Otherwise it builds a
	 * driving-directions intent URI from currentLocation to the mark, for example
	 * "origin=name:…|latlng:31.2,121.5&destination=name:…|latlng:31.3,121.4". It shows a toast
	 * while no location is known or when no app accepts the intent. Returning true consumes the
	 * tap.
	 */
	private boolean tapCustomPop(int i, Object obj, ArrayList<GmapInfo> temObj, List<OverlayItem> tempobj1){	
		final GmapInfo info = temObj.get(i);
		GeoPoint pt = tempobj1.get(i).getPoint();
		
		popView.setVisibility(android.view.View.VISIBLE);
		title.setText(info.storeName);
		selectedIndex = i;
		description.setText(info.description);
		btn.setVisibility(android.view.View.VISIBLE);
		if(info.tipIcon != null && info.tipIcon.length() > 0){
			try {
				Drawable markDrable = FileUtils.getDrawable(FileUtils.getFilePath(info.tipIcon), GaeaMain.context_);
				if(markDrable != null){
					btn.setBackgroundDrawable(markDrable);
				}
			} catch (Exception e) {
			}
		}else
			btn.setBackgroundResource(Utils.getResourcesIdentifier(GaeaMain.context_,"R.drawable.exmobi_map_arrow"));
		btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				try {
					if(currentLocation == null){
						Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
					}else{
						if(info.href != null && info.href.length() > 0){
							execAction(info.href);
						}else{
							StringBuffer sb = new StringBuffer();
							sb.append("intent://map/direction?");
							sb.append("origin=name:");
							sb.append("当前位置");
							sb.append("|latlng:");
							sb.append(currentLocation.getLatitude());
							sb.append(",");
							sb.append(currentLocation.getLongitude());
							sb.append("&");
							sb.append("destination=name:");
							// The store name is URI-encoded here, so spaces or symbols in it
							// cannot break the query string.
							sb.append(Uri.encode(info.storeName));
							sb.append("|latlng:");
							sb.append(info.latitude);
							sb.append(",");
							sb.append(info.longitude);
							sb.append("&");
							sb.append("mode=driving");
							sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							// Intent.getIntent parses the "intent:" form, including the scheme and
							// package given after "#Intent".
							Intent it = Intent.getIntent(sb.toString());
							try { 
								GaeaMain.context_.startActivity(it);
							} catch (Exception e) {
								Toast.makeText(v.getContext(), "请安装百度地图",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (URISyntaxException e) {
				}		
			}
		});
		// Moves the already attached popup so it is anchored at the tapped coordinate.
		mapView.updateViewLayout(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 0));
		return true;
	}
	/**
	 * Picks a center in this order: the stored center when both values are zero or more, then the
	 * last location fix, then the first mark. Example: center -1,-1 with a fix at 31.2,121.5 pans
	 * to GeoPoint(31200000, 121500000). If none is available the map does not move.
	 */
	private void moveToCenter() {
		GeoPoint center = null;
		if(centerLongitude >= 0 && centerLatitude >= 0){
			center = new GeoPoint((int) (centerLatitude * 1E6), (int) (centerLongitude * 1E6));
		}else if(currentLocation != null){
			center = new GeoPoint((int) (currentLocation.getLatitude() * 1E6), (int) (currentLocation.getLongitude() * 1E6));
		}else if(mGeoList.size() > 0 && mGeoList.get(0) != null){
			center = mGeoList.get(0).getPoint();
		}
		if(center != null && mapView != null){
			try {
				if(mapView.getController() != null){
					mapView.getController().animateTo(center);
				}
			} catch (Exception e) {
			}
			mapView.invalidate();
		}
	}

	public boolean isSetCenter() {
		return setCenter;
	}

	public void setSetCenter(boolean setCenter) {
		this.setCenter = setCenter;
	}

	/**
	 * Does not change setCenter, but moveToCenter gives the stored center priority over the
	 * location anyway.
	 */
	public void setMapCenter(double longitude, double latitude) { // 设置地图中心位置
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;
		moveToCenter();
	}

	/**
	 * The new mark appears only if the map is active, because refresh returns early otherwise.
	 */
	public void add(GmapInfo gmapInfo) {
		gmapInfoList.add(gmapInfo);
		refresh();
	}

	/**
	 * Deletes the first mark with this id and rebuilds the items. The popup is hidden only when a
	 * mark tap opened it and the tapped index equals the removed index.
	 */
	public void remove(String id) {
		int size = gmapInfoList.size();
		int removeIndex = -1;
		for (int i = 0; i < size; i++) {
			GmapInfo info = gmapInfoList.get(i);
			// Only the first mark with this id is removed.
			if (info.id.equals(id)) {
				gmapInfoList.remove(info);
				removeIndex = i;
				break;
			}
		}
		if (overItemT != null) {
			overItemT.removeMark();
			if(tapClickIndex == removeIndex && popView != null){
				if(isPointTapClick){
					popView.setVisibility(android.view.View.GONE);
				}
			}
		}
	}

	/**
	 * Clears the mark data; the mark overlay is emptied only when refresh runs, which it does only
	 * while the map is active.
	 */
	public void removeAll() {
		if (gmapInfoList != null) {
			gmapInfoList.clear();
		}
		refresh();
	}

	/**
	 * Full rebuild, done only while the map is active. When the window is attached, it hides the
	 * soft keyboard and resets the canvas heights to the full screen. It then rebuilds the
	 * overlays in the order location, marks, lines, so later ones draw on top. refreshMark and
	 * refreshMarkLines set each item's bounded marker again. Finally it posts a task that opens
	 * the popup on the first item using the first entry of gmapInfoList.
	 */
	public void refresh() {
		if(!isActive) return;
		if (mGeoList == null) {
			return;
		}
		final Activity gMap = (Activity)GaeaMain.context_;
		final android.view.View v = gMap.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
			// The canvas sizes go back to the full screen height because the keyboard is being
			// hidden here.
			Global.getGlobal().setScreenHeight(ScreenView.screenFullHeight);	
			GaeaMain.getInstance().getCanvas(null).setCanvasSize(ScreenView.screenFullHeight);
			if(GaeaMain.getTopCanvas() != null){
				GaeaMain.getTopCanvas().setCanvasSize(ScreenView.screenFullHeight);
			}
			InputMethodManager imm = (InputMethodManager) gMap.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			GaeaMain.softInputShow = false;
		}
		if (popView != null) {
			popView.setVisibility(android.view.View.GONE);
		}
		mapView.setSatellite(isSatellite);
		mGeoList.clear();
		mapView.getOverlays().clear();
		mapView.getOverlays().add(mLocationOverlay);
		
		if(gmapInfoList.size() <= 0) selectedIndex = -1;
		for (GmapInfo info : gmapInfoList) {
			if (!info.isshow)
				continue;
			if (info.latitude >= 0 && info.longitude >= 0) {
				GeoPoint p = new GeoPoint((int) (info.latitude * 1E6),
						(int) (info.longitude * 1E6));
				final OverlayItem overlayItem = new OverlayItem(p,
						info.storeName, info.description);
				if (info.imgPath != null && info.imgPath.length() > 0) {
					try {
		                Drawable markDrable = FileUtils.getDrawable(FileUtils.getFilePath(info.imgPath), GaeaMain.context_);
		                if (markDrable != null) {
		                	overlayItem.setMarker(markDrable);
		                } else {
		                	overlayItem.setMarker(marker);
		                }
					} catch (Exception e) {
					}
				} else {
					overlayItem.setMarker(marker);
				}
				mGeoList.add(overlayItem);
			}
		}
		if(overItemT == null){
			overItemT = new OverItemT(marker, GaeaMain.context_);
		}
		mapView.getOverlays().add(overItemT);
		if(overItemLines == null){
			overItemLines = new OverItemLines(marker, GaeaMain.context_);
		}
		mapView.getOverlays().add(overItemLines);
		refreshMark();
		refreshMarkLines();
		if(mapView != null && (mGeoList.size() > 0)){
			Utils.openPageHander.post(new Runnable(){
				@Override
				public void run() {
					// The first entry becomes the selection that getSelectedMarkInfo reports.
					selectedIndex = 0;
					GeoPoint pt = mGeoList.get(0).getPoint();
					final GmapInfo info = gmapInfoList.get(0);
					popView.setVisibility(android.view.View.VISIBLE);
					title.setText(info.storeName);
					description.setText(info.description);
					if(info.tipIcon != null && info.tipIcon.length() > 0){
						try {
							Drawable markDrable = FileUtils.getDrawable(FileUtils.getFilePath(info.tipIcon), GaeaMain.context_);
							if(markDrable != null){
								btn.setBackgroundDrawable(markDrable);
							}
						} catch (Exception e) {
						}
					}else
						btn.setBackgroundResource(Utils.getResourcesIdentifier(GaeaMain.context_,"R.drawable.exmobi_map_arrow"));
					btn.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							try {
								if(currentLocation == null){
									Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
								}else{
									if(info.href != null && info.href.length() > 0){
										execAction(info.href);
									}else{
										StringBuffer sb = new StringBuffer();
										sb.append("intent://map/direction?");
										sb.append("origin=name:");
										sb.append("当前位置");
										sb.append("|latlng:");
										sb.append(currentLocation.getLatitude());
										sb.append(",");
										sb.append(currentLocation.getLongitude());
										sb.append("&");
										sb.append("destination=name:");
										sb.append(info.storeName);
										sb.append("|latlng:");
										sb.append(info.latitude);
										sb.append(",");
										sb.append(info.longitude);
										sb.append("&");
										sb.append("mode=driving");
										sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
										Intent it = Intent.getIntent(sb.toString());
										try { 
											GaeaMain.context_.startActivity(it);
										} catch (Exception e) {
											Toast.makeText(v.getContext(), "请安装高德地图",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							} catch (URISyntaxException e) {
							}		
						}
					});
					mapView.updateViewLayout(popView, new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 0));
				}
				
			});
		}
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Requires mapView to be set already.
	 */
	public void setIsSatellite(boolean isSatellite) {
		this.isSatellite = isSatellite;
		mapView.setSatellite(isSatellite);
	}

	/**
	 * Uses the first mark with this id that has non-negative coordinates: it launches the
	 * directions intent from currentLocation, then adds one more item for that mark to mGeoList
	 * and populates. It shows a toast when there is no location fix yet or no mark matches.
	 */
	public void startRoute(String markid) {
		if(currentLocation != null){
			boolean find = false;
			for(GmapInfo info : gmapInfoList){
				if(info.id.equals(markid)){
					if(info.latitude >= 0 && info.longitude >= 0){
						try {
							StringBuffer sb = new StringBuffer();
							sb.append("intent://map/direction?");
							sb.append("origin=name:");
							sb.append("当前位置");
							sb.append("|latlng:");
							sb.append(currentLocation.getLatitude());
							sb.append(",");
							sb.append(currentLocation.getLongitude());
							sb.append("&");
							sb.append("destination=name:");
							sb.append(info.storeName);
							sb.append("|latlng:");
							sb.append(info.latitude);
							sb.append(",");
							sb.append(info.longitude);
							sb.append("&");
							sb.append("mode=driving");
							sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							Intent it = Intent.getIntent(sb.toString());
							try { 
								GaeaMain.context_.startActivity(it);
							} catch (Exception e) {
								Toast.makeText(GaeaMain.context_, "请安装高德地图",
										Toast.LENGTH_SHORT).show();
							}
						} catch (URISyntaxException e) {
						}	
						GeoPoint p = new GeoPoint((int) (info.latitude * 1E6),
								(int) (info.longitude * 1E6));
						mGeoList.add(new OverlayItem(p, info.storeName, info.description));
						if (overItemT != null) {
							overItemT.populateItems();
						}
						find = true;
						break;
					}
				}
			}
			if(!find) Toast.makeText(GaeaMain.context_, "未找到该标注点", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(GaeaMain.context_, "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when nothing is selected or when the index no longer fits the list, for example
	 * after marks were removed.
	 */
	public GmapInfo getSelectedMarkInfo() {
		return gmapInfoList.size() > 0
				&& selectedIndex >= 0
				&& selectedIndex < gmapInfoList.size() ? gmapInfoList
				.get(selectedIndex) : null;
	}

	/**
	 * Returns true in every case.
	 */
	public boolean enableMyLocation() {
		boolean result = true;
		Criteria cri = new Criteria();
		cri.setAccuracy(Criteria.ACCURACY_COARSE); // 设置为粗略精度
		cri.setAltitudeRequired(false); // 不要求海拔信息
		cri.setBearingRequired(false); // 不要求方位信息
		cri.setCostAllowed(false); // 是否允许付费
		return result;
	}

	/**
	 * Unregisters from the window module and stops location updates. Lists that are already empty
	 * are kept rather than set to null.
	 */
	public void destroy() {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		wmm.removeGmapView(this);
		if (gmapInfoList != null && !gmapInfoList.isEmpty()) {
			gmapInfoList.clear();
			gmapInfoList = null;
		}
		if (searchGmapInfoList != null && !searchGmapInfoList.isEmpty()) {
			searchGmapInfoList.clear();
			searchGmapInfoList = null;
		}
		if (mGeoList != null && !mGeoList.isEmpty()) {
			mGeoList.clear();
			mGeoList = null;
		}
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
		}
		mapController = null;
	}

	@Override
	public void clearStatus() {
		super.clearStatus();
	}
	

	/**
	 * Drops the script callbacks so posted search results call nothing afterward. The system map
	 * window is hidden if the parent page is showing, or if the parent is not a PageView. The
	 * snapshot bitmap is recycled and the map's child views are removed.
	 */
	@Override
	public void dispose() {
		onGetAddrResult = null;
		onAddMarkResult = null;
		onGetGeoResult = null;
		onAddGeoMarkResult = null;
		View parent = this.getParent();
		if (parent instanceof PageView) {
			PageView page = (PageView) parent;
			if(page.isPageShow()){
				GaeaMain.getInstance().hideGmapView(true);
			}
		} else {
			GaeaMain.getInstance().hideGmapView(true);
		}
		if(catchBitmap != null && !catchBitmap.isRecycled()){
			catchBitmap.recycle();
			catchBitmap = null;
		}
		canvas = null;
		mapController = null;
		if (mGeoList != null) {
			mGeoList.clear();
			mGeoList = null;
		}
		if (mapView != null) {
			mapView.removeAllViews();
			mapView = null;
		}
		mapView = null;
		marker = null;
		currentLocation = null;
		if(mLocationOverlay != null){
			mLocationOverlay = null;
		}
	}
	

	public Location currentLocation;

	/**
	 * Every non-null fix is stored for the directions intents; the map follows it only while no
	 * center attribute was set.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			if (location != null) {
				currentLocation = location;				
				if (!isSetCenter())
				moveToCenter();
			}
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}



	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}
	/**
	 * Finds the area number for a city name. Every "市" character is removed and the result
	 * trimmed, and the database is copied out of the assets on first use. The second column of the
	 * first matching row gets a leading "0" when it lacks one, so "21" becomes "021". Returns null
	 * for an empty name or a failed copy. It also returns null when no row matches, because
	 * reading an empty cursor throws and the exception is caught.
	 */
	public String getNumberByCityName(String name){
		String number = null;
		if(name == null || name.length() == 0){
			return null;
		}
		String city = name.replaceAll("市", "").trim();
		final String dbPath = Global.fileRootPath_ + "data/db/city.db3"; // 数据库路径
		File file = new File(dbPath);
		if (!file.exists()) {
			// 数据库文件不存在时从assets中复制
			InputStream is = null;
			OutputStream os = null;
			try {
				is = GaeaMain.context_.getAssets().open("data/city.s3db");
				os = new FileOutputStream(file);
				byte[] data = new byte[4096];
				int num = -1;
				while ((num = is.read(data, 0, data.length)) > 0) {
					os.write(data, 0, num);
				}

			} catch (IOException ex) {
				// A partly copied file is deleted, so the next call tries the copy again.
				file.delete();
				return number;
			} finally {

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
		Cursor c = null;
		SQLiteDatabase mpDB = null;
		String sql = "select * from city_number where city=?";
		try {
			mpDB = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			c = mpDB.rawQuery(sql, new String[] { city });
			if(c != null && c.getCount() >= 0){
				c.moveToFirst();
				number = c.getString(1);
				if(!number.startsWith("0")){
					number = "0" + number;
				}
			}
		} catch (Exception e) {
		
		} finally {
			try {
				c.close();
				mpDB.close();
			} catch (Exception e) {
			}
		}
		return number;
	}
	
	/**
	 * 地图数据已经加载开始加载图标
	 */
	private void onMaploaded() {
		// Posted, so it runs after the current paint. It calls the page's onload script, moves the
		// popup onto this map after clearing the views of any map that held it before, and starts
		// location updates with a first-fix message. It then geocodes the marks that still have no
		// coordinates, applies the zoom and runs refresh, and finally sets the map type and
		// centers the map.
		Utils.openPageHander.post(new Runnable() {

			@Override
			public void run() {
			   // mGeoList is null after dispose, so a disposed view skips the whole setup.
			   if (mGeoList != null) {
					JScript js_ = getPage().js_;
					if (js_ != null && onload != null && onload.length() > 0)
						try {
							js_.callJSFunction(onload);
						} catch (Exception e) {
							Log.e("地图回调", "onMaploaded(): " + e.getMessage());
						}
					ViewParent view = popView.getParent();
					if(view != null && view instanceof MapView){
						MapView mapView = (MapView) view;
						mapView.removeAllViews();
					}
					mapView.addView(popView, new MapView.LayoutParams(
							MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 999999));
					popView.setVisibility(android.view.View.GONE);
					mLocationOverlay = new MyLocationOverlay(GaeaMain.context_, mapView);
					mLocationOverlay.runOnFirstFix(new Runnable() {					
						@Override
						public void run() {
							// The first-fix callback goes through handler, so currentLocation is
							// updated and the map panned on the handler's thread.
							handler.sendMessage(Message.obtain(handler, FIRST_LOCATION));
						}
					});
					mLocationOverlay.enableMyLocation();
					
					mapView.getOverlays().add(mLocationOverlay);
					
					for(int i = 0; i < searchGmapInfoList.size(); i++){
						GmapInfo info = searchGmapInfoList.get(i);
						// Only marks whose coordinates are still -1 are geocoded; each search adds
						// a new entry to gmapInfoList when it finishes.
						if(info.latitude == -1 || info.longitude == -1){
							searchNewMark(info.storeName, info.city);
						}
					}
					mapController = mapView.getController();
					if (mapController != null) {
						if (zoom != -1) {
							mapController.setZoom(zoom);
						}
						
						refresh();
					}
					mapView.setSatellite(isSatellite);
					moveToCenter();
				}
				
			}
		});
	}



	/**
	 * These delegates do nothing until refresh has created the overlays.
	 */
	public void removeAllGmapMarkList() {
		if(overItemLines != null){
			overItemLines.clearAllMarkLines();
		}	
	}
	public void removeLinesMarkById(String lineid){
		if(overItemLines != null){
			overItemLines.claerMarkLinebyID(lineid);
		}
	}
	public void refreshMarkLines(){
		if(overItemLines != null){
			overItemLines.loadMarkLines();
		}	
	}
	public void refreshMark(){
		if (overItemT != null) {
			overItemT.loadMarks();
		}
	}
	/**
	 * Script callbacks set by the page; the search methods call them on Utils.openPageHander.
	 */
	private Function onGetAddrResult;
	
	public Function getOnGetAddrResult() {
		return onGetAddrResult;
	}

	public void setOnGetAddrResult(Function onGetAddrResult) {
		this.onGetAddrResult = onGetAddrResult;
	}
	
	private Function onAddMarkResult;
	
	public Function getOnAddMarkResult() {
		return onAddMarkResult;
	}

	public void setOnAddMarkResult(Function onAddMarkResult) {
		this.onAddMarkResult = onAddMarkResult;
	}

	private Function onGetGeoResult;
	public Function getOnGetGeoResult() {
		return onGetGeoResult;
	}

	public void setOnGetGeoResult(Function onGetGeoResult) {
		this.onGetGeoResult = onGetGeoResult;
	}

	private Function onAddGeoMarkResult;
	public Function getOnAddGeoMarkResult() {
		return onAddGeoMarkResult;
	}

	public void setOnAddGeoMarkResult(Function onAddGeoMarkResult) {
		this.onAddGeoMarkResult = onAddGeoMarkResult;
	}


	/**
	 * Looks up the city's area number and returns silently if there is none. A worker thread then
	 * runs a POI search for the name and turns the first result page into JSAddrInfo objects,
	 * converting microdegrees to text, so 39900000 becomes "39.9". The callback gets the array and
	 * 0. When the search returns null or throws AMapException, the callback is called with no
	 * arguments.
	 */
	public void getAddrResult(final String addrName, final String cityName) {
		String number = getNumberByCityName(cityName);
		if(number == null || number.length() <= 0){
			return;
		}
		final String number1 = number;
		Thread th = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					PoiSearch poiSearch = new PoiSearch(GaeaMain.context_,
							new PoiSearch.Query(addrName, PoiTypeDef.All, number1));
					PoiPagedResult r = poiSearch.searchPOI();
					if(r != null){	
						final ArrayList<Object> list = new ArrayList<Object>();
						List<PoiItem> poiItems = r.getPage(1);
						if (poiItems != null && poiItems.size() > 0) {
							for (int i = 0; i < poiItems.size(); i++) {
								PoiItem item = poiItems.get(i);
								JSAddrInfo info = new JSAddrInfo();
								info.latitude = item.getPoint().getLatitudeE6() / 1E6 + "";
								info.longitude = item.getPoint().getLongitudeE6() / 1E6 + "";
								info.name = addrName;
								info.address = item.getTypeDes();
								info.city = cityName;
								list.add(info);
								
							}
						} 
						if(onGetAddrResult != null){
							Utils.openPageHander.post(new Runnable(){
								@Override
								public void run() {
									NativeArray arg = new NativeArray(list);
									getPage().js_.callJSFunction(onGetAddrResult, new Object[] { arg, 0 });
								}
							});
						}
					}else{
						Utils.openPageHander.post(new Runnable(){
							@Override
							public void run() {
								getPage().js_.callJSFunction(onGetAddrResult, new Object[0]);
							}
						});
					}
				} catch (AMapException e) {
					Utils.openPageHander.post(new Runnable(){
						@Override
						public void run() {
							getPage().js_.callJSFunction(onGetAddrResult, new Object[0]);
						}
					});
				}

			}
			
		});
		th.start();
		
	}
	// 通过名称搜索返回标注点信息，并添加点
	public void addMarksByName(final String addrName, final String cityName) {
		// Returns without calling the callback when the city has no area number.
		String number = getNumberByCityName(cityName);
		if(number == null || number.length() <= 0){
			return;
		}
		final String number1 = number;
		// The results are added to gmapInfoList and the marks rebuilt in the posted runnable.
		// The callback gets an array of JSMapMark and 0, or null and -1
		// when the search returns nothing or fails.
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					
					PoiSearch poiSearch = new PoiSearch(GaeaMain.context_,
							new PoiSearch.Query(addrName, PoiTypeDef.All, number1));
					PoiPagedResult r = poiSearch.searchPOI();
					if(r != null){	
						final ArrayList<Object> list = new ArrayList<Object>();
						List<PoiItem> poiItems = r.getPage(1);
						if (poiItems != null && poiItems.size() > 0) {
							final ArrayList<GmapInfo> found = new ArrayList<GmapInfo>();
							for (int i = 0; i < poiItems.size(); i++) {
								PoiItem item = poiItems.get(i);
								GmapInfo gmapInfo = new GmapInfo();
								gmapInfo.longitude = Double.valueOf(item
										.getPoint().getLongitudeE6()) / 1E6;
								gmapInfo.latitude = Double.valueOf(item.getPoint()
										.getLatitudeE6()) / 1E6;
								gmapInfo.city = cityName;
								gmapInfo.storeName = addrName;
								gmapInfo.description = item.getTypeDes();
								// Only results whose coordinates are not -1 become marks, but
								// every result goes into the array passed to the script.
								if (gmapInfo.latitude != -1
										&& gmapInfo.longitude != -1) {
									found.add(gmapInfo);
								}
								JSMapMark obj = new JSMapMark();
								obj.setMarkInfo(gmapInfo);
								list.add(obj);
							}
							Utils.openPageHander.post(new Runnable(){
								@Override
								public void run() {
									if (gmapInfoList == null) {
										return;
									}
									gmapInfoList.addAll(found);
									refreshMark();
								}
							});
						} 
						
						if (onAddMarkResult != null) {
							Utils.openPageHander.post(new Runnable(){
								@Override
								public void run() {
									NativeArray arg = new NativeArray(list);
									getPage().js_.callJSFunction(onAddMarkResult, new Object[] { arg, 0 });
								}
								
							});
						}
					}else{ 
						Utils.openPageHander.post(new Runnable(){

							@Override
							public void run() {
								getPage().js_.callJSFunction(onAddMarkResult, new Object[] {
										null, -1 });
							}
							
						});
					}
				} catch (AMapException e) {
					Utils.openPageHander.post(new Runnable(){

						@Override
						public void run() {
							if (onAddMarkResult != null) {
								getPage().js_.callJSFunction(onAddMarkResult, new Object[] {
										null, -1 });
							}
						}
						
					});
				}
			}
		});
		th.start();
		
	}
	// 通过名称搜索返回标注点信息
	public void getGeoResult(final String addrName, final String cityName) {
		// Like getAddrResult, but it asks for a page size of 1 and passes only the first result as
		// one JSAddrInfo with 0. A null result or a failure gives null and -1. When the page is
		// empty, the callback is not called at all.
		String number = getNumberByCityName(cityName);
		if(number == null || number.length() <= 0){
			return;
		}
		final String number1 = number;
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					PoiSearch poiSearch = new PoiSearch(GaeaMain.context_,
							new PoiSearch.Query(addrName, PoiTypeDef.All, number1));
					poiSearch.setPageSize(1);
					PoiPagedResult r = poiSearch.searchPOI();
					if(r != null){
						List<PoiItem> poiItems = r.getPage(1);
						if (poiItems != null && poiItems.size() > 0) {
							PoiItem item = poiItems.get(0);
							final JSAddrInfo info = new JSAddrInfo();
							info.latitude = item.getPoint().getLatitudeE6() / 1E6 + "";
							info.longitude = item.getPoint().getLongitudeE6() / 1E6 + "";
							info.name = addrName;
							info.address = item.getTypeDes();
							info.city = cityName;

							Utils.openPageHander.post(new Runnable(){
								@Override
								public void run() {
									if (onGetGeoResult != null) {
										getPage().js_.callJSFunction(onGetGeoResult, new Object[] { info, 0 });
									}
								}
								
							});
						}
					}else{ 
						Utils.openPageHander.post(new Runnable(){

							@Override
							public void run() {
								if (onGetGeoResult != null) {
									getPage().js_.callJSFunction(onGetGeoResult, new Object[] {
											null, -1 });
								}
							}
							
						});
					}
				} catch (AMapException e) {
					Utils.openPageHander.post(new Runnable(){

						@Override
						public void run() {
							if (onGetGeoResult != null) {
								getPage().js_.callJSFunction(onGetGeoResult, new Object[] {
										null, -1 });
							}
						}
						
					});
				}

			}
			
		});
		th.start();
		
	}
	// 通过名称搜索添加标注点
	public void addGeoMarkByName(final String addrName, final String cityName) {
		// Geocodes city and name joined without a separator, for example "Springfield" plus "Main
		// St" becomes "SpringfieldMain St", asks for up to three matches and uses the first. The
		// mark is added to gmapInfoList on the worker thread; the mark rebuild and the callback
		// with the mark and 0 are posted. When gmapInfoList is null after destroy, nothing is
		// posted; no match or an exception gives null and -1.
		Geocoder coder = new Geocoder(GaeaMain.context_);
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					List<Address> address = coder.getFromLocationName(cityName + addrName, 3);
					if(address != null && address.size() > 0){
						Address addres = address.get(0);
						GmapInfo gmapInfo = new GmapInfo();
						gmapInfo.longitude = addres.getLongitude();
						gmapInfo.latitude = addres.getLatitude();
						gmapInfo.city = cityName;
						gmapInfo.storeName = addrName;
						gmapInfo.description = addres.getFeatureName();
						if (gmapInfoList != null) {
							if (gmapInfo.latitude != -1
									&& gmapInfo.longitude != -1) {
								gmapInfoList.add(gmapInfo);
							}
							final JSMapMark obj = new JSMapMark();
							obj.setMarkInfo(gmapInfo);
							Utils.openPageHander.post(new Runnable(){

								@Override
								public void run() {
									refreshMark();
									if (onAddGeoMarkResult != null) {
										getPage().js_.callJSFunction(onAddGeoMarkResult
												, new Object[] { obj, 0 });
									}
								}
							});
						}
					}else{
						Utils.openPageHander.post(new Runnable(){

							@Override
							public void run() {
								if (onAddGeoMarkResult != null) {
									getPage().js_.callJSFunction(onAddGeoMarkResult
											, new Object[] { null, -1 });
								}
							}
						});
					}
				} catch (final Exception e) {
					Utils.openPageHander.post(new Runnable(){

						@Override
						public void run() {
							if (onAddGeoMarkResult != null) {
								getPage().js_.callJSFunction(onAddGeoMarkResult
										, new Object[] { null, -1 });
							}
						}
					});
				}
			}
			
		});
		t.start();
		
	}

	/**
	 * Same geocoding as addGeoMarkByName but with no callback; failures are ignored and a match
	 * only adds a mark and posts a rebuild.
	 */
	public void searchNewMark( final String addrName, final String cityName) {
		Geocoder coder = new Geocoder(GaeaMain.context_);
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					List<Address> address = coder.getFromLocationName(cityName + addrName, 3);
					if(address != null && address.size() > 0){
						Address addres = address.get(0);
						GmapInfo gmapInfo = new GmapInfo();
						gmapInfo.longitude = addres.getLongitude();
						gmapInfo.latitude = addres.getLatitude();
						gmapInfo.city = cityName;
						gmapInfo.storeName = addrName;
						gmapInfo.description = addres.getFeatureName();
						if (gmapInfoList != null) {
							if (gmapInfo.latitude != -1
									&& gmapInfo.longitude != -1) {
								gmapInfoList.add(gmapInfo);
							}
							Utils.openPageHander.post(new Runnable(){

								@Override
								public void run() {
									refreshMark();
								}
							});
						}
					}
				} catch (Exception e) {
					
				}
			}
			
		});
		t.start();
		
	}
	
	/**
	 * Turns the mark's href into a path. When popContextmenu returns false for it, the path is
	 * opened as a link using this element's target attribute and the page's app id.
	 */
	private void execAction(String href){
		if(href != null && href.length() > 0){
			String onclick = getUrlPath(href);
			if (!popContextmenu(onclick)) {
				HtmlPage page = getPage();
				String target = getAttributes().getAttribute_Str(
						234, "");
				AttributeLink attrLink = new AttributeLink(onclick,
						target, page.appid_);
				page.handleLinkOpen(attrLink, this, false, GaeaMain.context_);
			}
		}
	}
}
