/*
 * Embeds a native map from the Baidu map SDK in a page element, reading marks from the element's
 * child elements and keeping a MapView, its overlays and a popup in step with them. During paint
 * it either places the live MapView over the page canvas or hides it and draws a cached snapshot
 * bitmap in its place. Name and address lookups asked for by script are queued in
 * searchGmapInfoList and run one at a time; each SDK callback starts the next lookup through
 * keepOnSearch before handling its own result. Results are added to gmapInfoList, refresh()
 * rebuilds mGeoList and the item overlay from that list, and script Function callbacks receive the
 * results. The calls must come in order: setParent builds the lists and default marker, setMapView
 * and init supply the native views, and the one-time onMaploaded setup creates the controller,
 * overlays and location client that later calls rely on.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.GmapApiMan;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.js.JSAddrInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Holds the mark data in gmapInfoList and the drawn items in mGeoList and overItem. Because
 * entries that are hidden or have negative coordinates are skipped, a position in mGeoList can
 * differ from the same mark's position in gmapInfoList.
 */
public class BaiduMapView extends View
{
	/**
	 * Takes a single position fix. The first non-null fix fills locData, moves the map there and
	 * records currentLocation for route links, and then the listener unregisters itself and shuts
	 * the client down.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client stays registered, so a later fix can still
			// complete the one-shot update.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			// 更新定位数据
			mLocationOverlay.setData(locData);
			// Both the popup's navigation button and startRoute test currentLocation; while it is
			// null they only show a "please wait" toast.
			currentLocation = new Location("");
			currentLocation.setLatitude(locData.latitude);
			currentLocation.setLongitude(locData.longitude);
			// GeoPoint takes integer micro-degrees, so degrees are multiplied by 1e6 and
			// truncated. For example, latitude 31.2304 becomes 31230400.
			mapController.animateTo(new GeoPoint(
					(int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)));
			mapView.refresh();

			// 只定位一次
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			// Setting the client to null lets destroy() skip stopping it a second time.
			mLocClient = null;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Item overlay whose item taps fill the shared popView with the tapped mark's data and anchor
	 * it at the mark. Taps on empty map hide the popup.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem>
	{
		public OverItemT(Drawable marker, Context context, MapView mapView)
		{
			super(marker, mapView);
		}

		@Override
		protected boolean onTap(int i)
		{
			// Position i in mGeoList is mapped back to its entry in gmapInfoList, because
			// refresh() skips entries that are hidden or have a negative coordinate.
			if (mGeoList.size() > 0)
			{
				// The index is converted before any list access, and that converted index is also
				// what selectedIndex stores.
				final int infoIndex = infoIndexOf(i);
				final GMapActivity.GmapInfo info = gmapInfoList.get(infoIndex);
				GeoPoint pt = mGeoList.get(i).getPoint();
				popView.setVisibility(android.view.View.VISIBLE);
				BaiduMapView.this.title.setText(info.storeName);

				// selectedIndex refers to gmapInfoList, not to mGeoList. getSelectedMarkInfo
				// relies on this.
				selectedIndex = infoIndex;
				description.setText(info.description);
				// A non-empty tipIcon replaces the button background. If loading it fails, the
				// error is swallowed and the previous background stays. With no tipIcon, the
				// packaged arrow drawable is used.
				if (info.tipIcon != null
						&& info.tipIcon.length() > 0)
				{
					try
					{
						Drawable markDrable = FileUtils
								.getDrawable(
										FileUtils.getFilePath(info.tipIcon), GaeaMain.context_);

						if (markDrable != null)
							btn.setBackgroundDrawable(markDrable);
					} catch (Exception e)
					{
					}
				} else
				{
					btn.setBackgroundResource(Utils
							.getResourcesIdentifier(GaeaMain.context_,
									"R.drawable.exmobi_map_arrow"));
				}
				Log.e("baidumap=============tipicon==",info.tipIcon);

				// A new listener is set on every tap so that it captures this tap's info.
				btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(android.view.View v)
					{
						try
						{
							// Checks run in a fixed order. With no position yet, only a toast is
							// shown. If the mark has an href, it runs as a page action. Otherwise
							// an intent asks the external map app for driving directions from the
							// current position to the mark.
							if (currentLocation == null)
							{
								Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...",
										Toast.LENGTH_SHORT).show();
							} else
							if (info.href != null && info.href.length() > 0)
							{
								execAction(info.href);
							} else
							{
								// The store name is URI-encoded on this path. The coordinates are
								// appended as plain doubles, giving for example
								// "latlng:31.23,121.47".
								String url = "intent://map/direction?origin=name:当前位置|latlng:" +
										+currentLocation.getLatitude() + "," +
										currentLocation.getLongitude() +

										"&destination=name:" + Uri.encode(info.storeName) + "|latlng:" +
										+ info.latitude + "," + info.longitude +

										"&mode=driving#Intent;" +

										"scheme=bdapp;package=com.baidu.BaiduMap;end";
								// A malformed intent URI throws URISyntaxException, which the
								// outer catch drops silently. If no activity can handle the
								// intent, the inner catch shows the install toast.
								Intent it = Intent.getIntent(url);
								try
								{
									GaeaMain.context_.startActivity(it);
								} catch (Exception e)
								{
									Toast.makeText(v.getContext(), "请安装百度地图", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (URISyntaxException e)
						{
						}
					}
				});
				// Moves the existing popView to the mark's point. This depends on popView having
				// already been added to mapView in onMaploaded.
				mapView.updateViewLayout(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 0));
			}

			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1)
		{
			// Every tap hides the popup first. The superclass then decides whether an item was
			// hit, and a hit reaches onTap(int), which shows the popup again.
			popView.setVisibility(android.view.View.GONE);
			return super.onTap(arg0, arg1);
		}

	}
	/**
	 * Each constructor overwrites this, so getInstance returns the most recently built view.
	 */
	private static BaiduMapView instance;

	/**
	 * Created in onMaploaded only when no center was configured, and set to null once the first
	 * fix arrives.
	 */
	LocationClient mLocClient;

	MKSearch mSearch; // 搜索模块，也可去掉地图模块独立使用

	public MapController  mapController;

	public MapView mapView;

	public HtmlPage pPage;

	private ImageButton btn;
	private TextView description;
	Drawable marker;

	OverItemT overItem;
	private TextView title;
	private Function onAddGeoMarkResult;

	private Function onAddMarkResult;

	// javascript函数
	private Function onGetAddrResult;
	private Function onGetGeoResult;

	private String onload;

	/**
	 * Inflated in init and attached to mapView once in onMaploaded. It is shown by item taps and
	 * hidden by refresh, hideWindow and taps on empty map.
	 */
	private android.view.View popView;

	/**
	 * True only when a center attribute parsed to two numbers, neither exactly -1. It chooses the
	 * center in moveToCenter and suppresses location tracking in onMaploaded.
	 */
	private boolean setCenter = false;

	/**
	 * Overwritten by the zoom attribute. A value of -1 makes onMaploaded fall back to zoom 14.
	 */
	public int zoom = 13;
    public boolean isSatellite = false;
    /**
     * -1 marks an unset center for both coordinates.
     */
    public double centerLongitude = -1;
    public double centerLatitude = -1;
    public Location currentLocation;

	/**
	 * The mark data every other list is derived from. setParent resets it and destroy may set it
	 * to null.
	 */
	public ArrayList<GMapActivity.GmapInfo> gmapInfoList;

	/**
	 * FIFO queue of pending lookups. It is filled by addSearch and drained by getNewSearchInfo,
	 * and both are synchronized on this view.
	 */
	public ArrayList<GMapActivity.GmapInfo> searchGmapInfoList;
	/**
	 * Scratch list that refreshCustomLine rebuilds with the marks of a single line.
	 */
	public ArrayList<GMapActivity.GmapInfo> markPointList = new ArrayList<GMapActivity.GmapInfo>();
	private int line_color = UIbase.COLOR_Blue;
	private int line_width = 2;
	/**
	 * Overlay items in drawing order. It is cleared and rebuilt together with overItem in
	 * refresh(), and infoIndexOf maps its positions back to gmapInfoList.
	 */
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private int fontColor = UIbase.COLOR_Black;

	/**
	 * -1 means no selection. refresh() sets it to 0 after a rebuild that produced items.
	 */
	public int selectedIndex = -1;

	/**
	 * 自己定位图层
	 */
	MyLocationOverlay mLocationOverlay = null;

	/**
	 * True while a lookup chain is running. keepOnSearch clears it when it finds the queue empty.
	 */
	private boolean isSearching = false;

	public byte[] lock = new byte[0];

	/**
	 * 划线用的图层
	 */

	GraphicsOverlay graphicsOverlay = null;
	/**
	 * Maps each line id to the Graphic currently drawn for it, so that redrawing or clearing a
	 * line removes the right graphic from graphicsOverlay.
	 */
	private HashMap<String, Graphic> lineMarInfo = new HashMap<String, Graphic>();


	/**
	 * Only onGetCurrentMap does any work here. It stores the SDK's snapshot in catchBitmap, which
	 * paint draws whenever the live map must be hidden.
	 */
	MKMapViewListener mapL = new MKMapViewListener()
	{

		@Override
		public void onClickMapPoi(MapPoi arg0)
		{
		}

		@Override
		public void onGetCurrentMap(Bitmap bitmap)
		{
			catchBitmap = bitmap;
		}

		@Override
		public void onMapAnimationFinish()
		{
		}

		@Override
		public void onMapMoveFinish()
		{
		}

		@Override
		public void onMapLoadFinish()
		{
		}
	};

	public MyLocationListenner myListener = new MyLocationListenner();


	/**
	 * Created in onMaploaded together with the location overlay that displays it.
	 */
	LocationData locData = null;


	/**
	 * A size of -1 by -1 stays until getPreferredSpan fills in real values. Attributes are read
	 * right away, so zoom, map type and center are known before setParent.
	 */
	public BaiduMapView(Element pElem)
	{
		super(pElem);
		this.size = new Size(-1, -1);
		instance = this;
		this.catchBitmap = null;
		this.getCurrentMapCount = 0;
		viewRc = new Rect_();
		setPropertiesFromAttributes();

	}

	public static BaiduMapView getInstance()
	{
		return instance;
	}

	/**
	 * Reads element attributes by numeric key into fields. A center value is "longitude,latitude":
	 * for example, "121.47,31.23" gives centerLongitude 121.47, centerLatitude 31.23 and setCenter
	 * true. A value that does not split into exactly two numbers leaves the center unset.
	 */
	private void setPropertiesFromAttributes()
	{
		AttributeSet set = this.getAttributes();
		this.onload = set.getAttribute_Str(317, "");
		String maptype = set.getAttribute_Str(733, "normal");
		this.id_ = set.getAttribute_Str(228, "");
		// Writes a static field shared across the app. When the attribute is absent, the previous
		// value is kept.
		GmapApiMan.mStrKey = set.getAttribute_Str(739, GmapApiMan.mStrKey);
		this.name_ = set.getAttribute_Str(200, "");
		this.zoom = set.getAttribute_Int(734, this.zoom);
		if (maptype.equalsIgnoreCase("satellite"))
        {
            this.isSatellite = true;
        }
		String center = set.getAttribute_Str(738, "");
		if (center.length() > 0)
		{
			String[] str = center.split(",");
			if (str.length == 2)
			{
				try
				{
					this.centerLongitude = Double.parseDouble(str[0]);
					this.centerLatitude = Double.parseDouble(str[1]);
					// A part equal to exactly -1 counts as unset, so the center flag stays false.
					if (this.centerLongitude != -1 && this.centerLatitude != -1)
					{
						this.setSetCenter(true);
					}
				} catch (NumberFormatException e)
				{}
			}
		}
	}

	@Override
	public void setParent(View parent, Context context)
	{
		// Registers this view with the window manager module and with its page, marks the page as
		// holding a system view, and loads the default marker used by setMapView and refresh.
		super.setParent(parent, context);

		this.getPage().initActivityClass = GMapActivity.class;
		HtmlPage.mapType = HtmlPage.MapType.BaiduMap;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().
				getModule(0);
		wmm.putGmapView(this);
		pPage = this.getPage();
		pPage.getBaidumapList().add(this);
		pPage.hasWebview = true;

		View parentView = this.getParent();
		if (parentView instanceof PageView)
		{
			((PageView)parentView).hasSystemView = true;
		}

		marker = context.getResources().getDrawable(Utils.getResourcesIdentifier(
				context, "R.drawable.exmobi_map_marker"));

		// The lists are reused when setParent runs again, so marks from an earlier parse do not
		// pile up.
		if (gmapInfoList == null) {
			gmapInfoList = new ArrayList<GMapActivity.GmapInfo>();
		}
		else {
			gmapInfoList.clear();
		}

		if (searchGmapInfoList == null) {
			searchGmapInfoList = new ArrayList<GMapActivity.GmapInfo>();
		}
		else {
			searchGmapInfoList.clear();
		}

		int n = pElement_.getElementCount();
		if (n > 0)
		{
			for (int i = 0; i < n; i++)
			{
				GMapActivity.GmapInfo info = new GMapActivity.GmapInfo();
				Element opElement = pElement_.getElement(i);
				info.id = opElement.attributes_.getAttribute_Str(228, "");
				try
				{
					// If the longitude fails to parse, the latitude is not parsed either, and both
					// keep whatever a new GmapInfo starts with.
					info.longitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(735, "-1"));
					info.latitude = Double.parseDouble(opElement.attributes_.getAttribute_Str(736, "-1"));
				} catch (NumberFormatException e)
				{
				}
				info.city = opElement.attributes_.getAttribute_Str(763, "");
				info.storeName = opElement.attributes_.getAttribute_Str(200, "");
				info.description = opElement.attributes_.getAttribute_Str(737, "");
				info.imgPath = opElement.attributes_.getAttribute_Str(258, "");
				info.tipIcon = opElement.attributes_.getAttribute_Str(773, "");
				info.href = opElement.attributes_.getAttribute_Str(774, "");
				// Children with coordinates become marks right away. Children with a name and a
				// city but no coordinates are queued for geocoding, which starts in onMaploaded.
				// All other children are dropped.
				if (info.latitude != -1 && info.longitude != -1) {
					gmapInfoList.add(info);
				}
				else if (info.storeName.length() > 0 && info.city.length() > 0)
				{
					// 没有经纬度时按名称和城市检索
					addSearch(info);
				}
			}
			for (GMapActivity.GmapInfo info : gmapInfoList)
			{
				if (!info.isshow)
					continue;
				// Only shown entries with non-negative coordinates become overlay items, the same
				// filter refresh() uses.
				if (info.latitude >=0 && info.longitude >=0)
				{
					GeoPoint p = new GeoPoint((int)(info.latitude * 1e6),(int)(info.longitude*1e6));
					OverlayItem overlayItem = new OverlayItem(p, info.storeName,info.description);
					if (info.imgPath != null && info.imgPath.length() > 0)
					{
						try
						{
							Drawable markDrable = FileUtils
									.getDrawable(
											FileUtils.getFilePath(info.imgPath),
											context);
							if (markDrable != null)
							{
								overlayItem.setMarker(markDrable);
							}
						} catch (Exception e)
						{
						}

					}
					// These items go into mGeoList only. refresh() later clears the list and
					// rebuilds it together with overItem.
					mGeoList.add(overlayItem);
				}
			}

			// The line color and width are taken from CSS only when the element has children;
			// otherwise the field defaults stay.
			line_color = cssTable_.getlineColor(UIbase.COLOR_Blue);
			line_width = cssTable_.getlineWidth(2);

		}

	}

	@Override
	public int getPreferredSpan(int axis, Context c)
	{

		// Axis 0 is width and axis 1 is height; any other axis returns 0. A positive CSS size
		// wins. Otherwise the screen width or the visible body height is used, minus the BodyView
		// padding. For example, a 720-pixel screen with 16-pixel padding on each side gives a
		// width of 688.
		int ret = 0;
		switch (axis)
		{
			case 0:
				ret = cssTable_.getStyleWidth(Global.getGlobal().screenAllWidth_, -1);
				if (ret > 0)
				{
					size.width_ = ret;
				}
				else
				{
					size.width_ = Global.getGlobal().screenAllWidth_;
					View view = this.getParent();
					if (view instanceof PageView)
					{
						view = view.getParent();
					}
					if (view != null)
					{
						if (view instanceof BodyView)
						{
							BodyView bodyView = (BodyView) view;
							size.width_ -= (bodyView.viewPadding.leftPadding + bodyView.viewPadding.rightPadding);
						}
					}
				}
				ret = size.width_;
				break;

			case 1:
				ret = cssTable_.getStyleHeight(0, -1);
				if (ret > 0)
					size.height_ = ret;
				else
				{
					size.height_ = getBodyVisibleSize(false);

					View view = this.getParent();
					if (view instanceof PageView)
					{
						view = view.getParent();
					}
					if (view != null)
					{
						if (view instanceof BodyView)
						{
							BodyView bodyView = (BodyView) view;
							size.height_ -= (bodyView.viewPadding.topPadding + bodyView.viewPadding.bottomPadding);
						}
					}
				}
				ret = size.height_;
				break;
		}
		return ret;
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight,
						final Context c)
	{
		super.setSize(width, height, cssWidth, cssHeight, c);

	}


	/**
	 * Must run after setParent, which loads marker. The bounds are set to the drawable's intrinsic
	 * size so overlay items can draw it.
	 */
	public void setMapView(MapView mapView)
	{
		this.mapView = mapView;
		this.marker.setBounds(0, 0, this.marker.getIntrinsicWidth(), this.marker.getIntrinsicHeight());
	}


	/**
	 * Needs an Activity context to inflate the popup. If the CSS display value is 1, the map is
	 * hidden and setup is left to a later paint. If the parent is a page that is not showing,
	 * setup also waits for paint.
	 */
	public void init(Context myContext)
	{


		popView =((Activity) myContext).getLayoutInflater().inflate(Utils.getResourcesIdentifier(myContext, "R.layout.exmobi_gmap_popview"), null);
		title = (TextView) popView.findViewById(Utils.getResourcesIdentifier(myContext, "R.id.exmobi_map_pop_title"));
		btn = (ImageButton) popView.findViewById(Utils.getResourcesIdentifier(myContext, "R.id.exmobi_navigation_btn"));
		description = (TextView) popView.findViewById(Utils.getResourcesIdentifier(
				myContext, "R.id.exmobi_map_pop_description"));

		View parent = this.getParent();
		if (this.cssTable_.getDisplay(0) == 1)
		{
			mapView.setVisibility(android.view.View.GONE);
		}
		else
		if (parent instanceof PageView)
		{
			PageView p = (PageView)parent;
			if (p.isPageShow())
			{
				onMaploaded();
			}
		}
		else
		{
			onMaploaded();
		}

	}

	/**
	 * Returns true only when a snapshot exists and either the group's status is non-zero with the
	 * name "main", or the group has showAnimation set.
	 */
	private boolean isHideHtmlGroupMapView(HtmlGroup page)
	{
		boolean result = false;
		if (catchBitmap != null)
		{
			int transitionType = page.getStatus();

			if (transitionType != 0
					&& page.groupName.length()>0
					&& (page.groupName.equals("main")) || page.showAnimation)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Limits snapshot requests to one until paint resets this count on its first initialization.
	 */
	private int getCurrentMapCount;
	@Override
	public void getCurrentMap()
	{
		// The snapshot is requested on a new thread. The bitmap arrives later through
		// mapL.onGetCurrentMap.
		if (mapView != null && getCurrentMapCount == 0)
		{
			(new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					mapView.getCurrentMap();
				}
			})).start();
			getCurrentMapCount++;
		}
	}

	private Bitmap catchBitmap;

	@Override
	public void paint(com.welmerex.gaea.client.os.Graphic g, Rect_ alloc, Context c,
					  final EventObj.DrawViewEvent drawEvent)
	{
		// viewRc records the last allocation, and showWindow positions the native map from it.
		viewRc.copy(alloc);
		if (mapView != null)
		{
			// Calling this on every paint is harmless because hasload lets setup run only once.
			onMaploaded();

			if (!isInitial_)
			{
				if (catchBitmap == null)
				{
					// A blank bitmap of the allocated size makes sure something can be drawn
					// before the first real snapshot arrives.
					catchBitmap = Bitmap.createBitmap(
							alloc.width_, alloc.height_,
							Bitmap.Config.ARGB_8888);
				}
				mapView.setDrawingCacheEnabled(true);
				isInitial_ = true;
				getCurrentMapCount = 0;
			}

			HtmlPage page = getPage();

			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().
					getModule(0);

			// While an HtmlGroup is switching, the live view is hidden and the snapshot is drawn
			// instead.
			if (wmm.getActiveWindow().getActivePage() instanceof HtmlGroup)
			{
				HtmlGroup activePage = (HtmlGroup) wmm.getActiveWindow().getActivePage();
				if (isHideHtmlGroupMapView(activePage))
				{
					this.hideWindow(drawEvent.isPageSwitch);
					g.drawImage(catchBitmap, alloc);
					return;
				}
			}

			// The live map is used when the page is active with no soft keyboard, no dialog and no
			// page switch in progress, or when there is no snapshot to draw.
			if ((page.isPageactive && !GaeaMain.softInputShow && !isHasDialogShow() && !drawEvent.isPageSwitch)
					|| catchBitmap == null)
			{
				// isActive changes only on the move to active, so refresh is posted once per
				// activation. hideWindow resets the flag.
				if (!isActive)
				{
					Utils.openPageHander.post(new Runnable()
					{
						@Override
						public void run()
						{
							refresh();
						}
					});
					isActive = true;
				}

				// Even on an active page, the native view is placed only when the active page is
				// this page or a group holding it.
				if (!isNeedHide())
				{
					fontColor = this.cssTable_.getColor(fontColor, false);
					showWindow();
				}
			}
			else
			{
				// Otherwise the native view is removed and the last snapshot is painted in its
				// place.
				hideWindow();
				g.drawImage(catchBitmap, alloc);
			}
		}
	}

	@Override
	public void hideWindow()
	{
		// Clearing isActive makes refresh() a no-op and lets the next active paint post a new
		// refresh.
		isActive = false;
		if (popView != null)
			popView.setVisibility(android.view.View.GONE);
		GaeaMain.getInstance().hideGmapView(false);
	}

	private void showWindow()
	{
		// Uses viewRc, so it depends on paint having copied the allocation first.
		MapView.LayoutParams mapLayOut = new MapView.LayoutParams(BaiduMapView.this.viewRc.width_,
				BaiduMapView.this.viewRc.height_, BaiduMapView.this.viewRc.x_,
				BaiduMapView.this.viewRc.y_, 0);

		ScreenView.setGmapViewHide(false);

		GaeaMain.getInstance().showGmapView(mapLayOut, BaiduMapView.this.mapView);
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		// Hiding takes effect at once, but showing again is left to the next paint.
		this.isVisible_ = isVisible;

		if (!isVisible)
		{
			this.hideWindow();
		}
	}

	private boolean isNeedHide()
	{
		// For a plain page, the map is hidden when a different non-null page is active. For a
		// group, it is hidden only when all three sub-pages are non-null and none of them is this
		// page; a null slot keeps it shown.
		boolean hide = false;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().
				getModule(0);

		if (wmm != null)
		{
			Window window = wmm.getActiveWindow();
			if (window != null)
			{
				HtmlPage activePage = window.getActivePage();
				if (!(activePage instanceof HtmlGroup))
				{
					if (activePage != null && activePage != pPage)
					{
						hide = true;
					}
				}
				else
				{
					if (activePage.leftPage_ != null && activePage.leftPage_ != pPage
							&& activePage.rightPage_ != null && activePage.rightPage_ != pPage
							&& activePage.mainPage_ != null && activePage.mainPage_ != pPage)
					{
						hide = true;
					}
				}
			}
		}

		return hide;
	}

	public void refresh()
	{
		// Does nothing unless isActive is set, so marks added while inactive appear on the next
		// activation.
		if (isActive)
		{
			if (mGeoList != null)
			{
				Activity gMap = (Activity) GaeaMain.context_;
				android.view.View v = gMap.getWindow().peekDecorView();
				// The keyboard is hidden and the canvas height restored only when the activity
				// window is attached.
				if (v != null && v.getWindowToken() != null)
				{
					Global.getGlobal().setScreenHeight(ScreenView.screenFullHeight);
					GaeaMain.getInstance().getCanvas(null).setCanvasSize(ScreenView.screenFullHeight);

					if (GaeaMain.getTopCanvas() != null)
						GaeaMain.getTopCanvas().setCanvasSize(ScreenView.screenFullHeight);
					InputMethodManager imm = (InputMethodManager) gMap.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					GaeaMain.softInputShow = false;
				}

				if (popView != null)
					popView.setVisibility(android.view.View.GONE);

				// overItem must already exist, and it is created in onMaploaded.
				if (mapView != null && mGeoList.size() > 0)
				{
					mGeoList.clear();
					overItem.removeAll();
				}

				// An empty mark list also removes every drawn line and clears the selection.
				if (gmapInfoList.size() <= 0)
				{
					this.selectedIndex = -1;

					graphicsOverlay.removeAll();
					mapView.refresh();
				}
				else
				{
					for (GMapActivity.GmapInfo info : gmapInfoList)
					{
						if (!info.isshow)
							continue;
						if (info.latitude >= 0 && info.longitude >= 0)
						{
							GeoPoint p = new GeoPoint((int) (info.latitude * 1e6), (int) (info.longitude * 1e6));
							OverlayItem item = new OverlayItem(p, info.storeName, info.description);
							// A custom image that fails to load falls back to the default marker.
							// An exception leaves the item's marker as constructed.
							if (info.imgPath != null && info.imgPath.length() > 0)
							{
								try
								{
									Drawable markDrable = FileUtils
											.getDrawable(
													FileUtils.getFilePath(info.imgPath),
													GaeaMain.context_);

									if (markDrable != null)
									{
										item.setMarker(markDrable);
									} else
									{
										item.setMarker(marker);
									}
								} catch (Exception e)
								{
								}
							} else
							{
								item.setMarker(marker);
							}
							mGeoList.add(item);
							overItem.addItem(item);
						}
					}
					if (mapView != null && mGeoList.size() > 0)
					{
						// Posted so the popup is prepared after this pass. Entry 0 becomes
						// selected and the popup is filled but kept hidden until a tap.
						Utils.openPageHander.post(new Runnable()
						{

							@Override
							public void run()
							{
								selectedIndex = 0;
								GeoPoint pt = mGeoList.get(selectedIndex).getPoint();
								final GMapActivity.GmapInfo info = gmapInfoList.get(selectedIndex);

								popView.setVisibility(android.view.View.GONE);
								title.setText(info.storeName);
								description.setText(info.description);
								if (info.tipIcon != null
										&& info.tipIcon.length() > 0)
								{
									try
									{
										Drawable markDrable = FileUtils
												.getDrawable(
														FileUtils.getFilePath(info.tipIcon), GaeaMain.context_);

										if (markDrable != null)
											btn.setBackgroundDrawable(markDrable);
									} catch (Exception e)
									{
									}
								} else
								{
									btn.setBackgroundResource(Utils
											.getResourcesIdentifier(GaeaMain.context_,
													"R.drawable.exmobi_map_arrow"));
								}
								Log.e("baidumap=============tipicon==", info.tipIcon);

								btn.setOnClickListener(new android.view.View.OnClickListener()
								{

									@Override
									public void onClick(android.view.View v)
									{
										try
										{
											if (currentLocation == null)
											{
												Toast.makeText(v.getContext(), "正在获取当前位置，请稍候...",
														Toast.LENGTH_SHORT).show();
											} else
											if (info.href != null && info.href.length() > 0)
											{
												execAction(info.href);
											} else
											{
												String url = "intent://map/direction?origin=name:当前位置|latlng:" +
														+currentLocation.getLatitude() + "," +
														currentLocation.getLongitude() +

														"&destination=name:" + info.storeName + "|latlng:" +
														+ info.latitude + "," + info.longitude +

														"&mode=driving#Intent;" +

														"scheme=bdapp;package=com.baidu.BaiduMap;end";
												Intent it = Intent.getIntent(url);
												try
												{
													GaeaMain.context_.startActivity(it);
												} catch (Exception e)
												{
													Toast.makeText(v.getContext(), "请安装百度地图...",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										} catch (URISyntaxException e)
										{
										}
									}
								});
								// Anchors the hidden popup at the first item so a later tap only
								// needs to make it visible.
								mapView.updateViewLayout(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, 0));
								mapView.refresh();
							}
						});
					}
				}
			}

		}
	}

	private void moveToCenter()
	{
		// Uses the configured center if there is one, otherwise the first overlay item, otherwise
		// (0,0). For example, centerLatitude 31.23 becomes 31230000 micro-degrees.
		GeoPoint center = new GeoPoint(0, 0);
		if (isSetCenter())
		{
			center.setLatitudeE6((int) (centerLatitude * 1E6));
			center.setLongitudeE6((int) (centerLongitude * 1E6));
		} else if (mGeoList.size() > 0 && mGeoList.get(0) != null)
		{
			GeoPoint temp = mGeoList.get(0).getPoint();
			center.setLatitudeE6(temp.getLatitudeE6());
			center.setLongitudeE6(temp.getLongitudeE6());
		}

		// The animation runs one second later on the page handler and is skipped if mapController
		// is still null by then.
		if (center != null && mapView != null)
			Utils.openPageHander.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						if (mapController != null)
						{
							mapController.animateTo(center);
							mapView.refresh();

						}
					} catch (Exception e)
					{
					}
				}
			}, 1000);
	}

	public boolean isSetCenter()
	{
		return setCenter;
	}

	public void setSetCenter(boolean setCenter)
	{
		this.setCenter = setCenter;
	}

	public void setMapCenter(double longitude, double latitude)
	{
		// moveToCenter uses these values only when isSetCenter() is true; otherwise it still
		// centers on the first mark.
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;
		moveToCenter();
	}

	public void add(GMapActivity.GmapInfo gmapInfo)
	{
		// refresh() does nothing while the view is inactive, so the new mark is drawn on the next
		// activation.
		gmapInfoList.add(gmapInfo);
		refresh();
	}

	/**
	 * Removes every mark with this id. Iterating backwards keeps removals from shifting entries
	 * not yet visited.
	 */
	public void remove(String id)
	{
		int size = gmapInfoList.size();
		for (int i = size - 1; i >= 0; i--)
		{
			GMapActivity.GmapInfo info = gmapInfoList.get(i);
			if (info.id.equals(id))
				gmapInfoList.remove(info);
		}
		refresh();

	}

	public void removeAll()
	{
		// refresh() then also clears all lines, because the mark list is empty.
		if (gmapInfoList != null)
			gmapInfoList.clear();
		refresh();

	}

	public MapView getMapView()
	{
		return mapView;
	}

	public void setIsSatellite(boolean isSatellite)
	{
		this.isSatellite = isSatellite;
		// Requires setMapView to have been called.
		mapView.setSatellite(isSatellite);
	}


	public void startRoute(String markid)
	{
		// Uses the first mark whose id matches and whose coordinates are non-negative. Without a
		// position fix, only a toast is shown.
		if (currentLocation != null)
		{
			boolean find = false;
			for (GMapActivity.GmapInfo info : gmapInfoList)
			{
				if (info.id.equals(markid) && info.latitude >= 0 && info.longitude >= 0)
				{
					find = true;
					try
					{
						String url = "intent://map/direction?origin=name:当前位置|latlng:" +
								+currentLocation.getLatitude() + "," +
								currentLocation.getLongitude() +

								"&destination=name:" + info.storeName + "|latlng:" +
								+ info.latitude + "," + info.longitude +

								"&mode=driving#Intent;" +

								"scheme=bdapp;package=com.baidu.BaiduMap;end";
						Intent it = Intent.getIntent(url);
						GaeaMain.context_.startActivity(it);
					} catch (URISyntaxException e)
					{
					}
					GeoPoint p = new GeoPoint((int) (info.latitude * 1e6), (int) (info.longitude * 1e6));
					// The point is appended to mGeoList only, not to overItem, and the next
					// refresh() rebuild discards it.
					mGeoList.add(new OverlayItem(p, info.storeName, info.description));
					break;
				}
			}
			if (!find)
			{
				Toast.makeText(GaeaMain.context_, "未找到该标注点", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(GaeaMain.context_, "正在获取当前位置，请稍候...", Toast.LENGTH_SHORT).show();

		}

	}

	public void getAddrResultJS(String addrName, String cityName)
	{
		// Queues the lookup and starts the chain. The result reaches script through
		// onGetAddrResult.
		GMapActivity.GmapInfo info = new GMapActivity.GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = GMapActivity.SearchType.Search_GetAddrResult;

		addSearch(info);
		startSearch();


	}

	public void getAddrResult(final String addrName, final String cityName)
	{
		// POI search within a city. The listener calls keepOnSearch first, which launches the next
		// queued lookup before this result is handled.
		MKSearch mSearch = new MKSearch();
		mSearch.init(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener()
		{

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type, int error)
			{
				keepOnSearch();

				if (error == 0 && resList != null)
				{
					ArrayList<Object> list = new ArrayList<Object>();
					if (resList.getCurrentNumPois() > 0)
					{
						for (int i = 0; i < resList.getCurrentNumPois(); i++)
						{
							JSAddrInfo info = new JSAddrInfo();
							MKPoiInfo res = resList.getPoi(i);
							// Coordinates are converted back to degrees as strings. For example,
							// 31230000 / 1e6 gives "31.23".
							info.latitude = res.pt.getLatitudeE6() / 1e6 + "";
							info.longitude = res.pt.getLongitudeE6() / 1e6 + "";
							info.name = res.name;
							info.address = res.address;
							info.city = cityName;
							list.add(info);
						}
					}
					// On success, the script callback receives a NativeArray and status 0. On
					// failure it receives null and -1.
					if ((onGetAddrResult != null) && (getPage() != null) && (getPage().js_ != null))
					{
						NativeArray arg = new NativeArray(list);
						getPage().js_.callJSFunction(onGetAddrResult, new Object[]{arg, Integer.valueOf(0)});
					}
				} else
				{
					if (onGetAddrResult != null)
					{
						getPage().js_.callJSFunction(onGetAddrResult, new Object[]{null, Integer.valueOf(-1)});
					}
				}

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
			{
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
			{
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1)
			{
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
											int arg2)
			{
			}
		});
		mSearch.poiSearchInCity(cityName, addrName);
	}

	public void addMarksByNameJS(String addrName, String cityName)
	{
		// Queues a POI search whose hits become marks. The result reaches script through
		// onAddMarkResult.
		GMapActivity.GmapInfo info = new GMapActivity.GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = GMapActivity.SearchType.Search_AddMarksByName;

		addSearch(info);
		startSearch();
	}

	public void addMarksByName(String addrName, final String cityName)
	{
		MKSearch mSearch = new MKSearch();
		mSearch.init(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener()
		{

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type, int error)
			{
				keepOnSearch();

				if (error == 0 && resList != null)
				{
					ArrayList<Object> list = new ArrayList<Object>();
					if (resList.getCurrentNumPois() > 0)
					{
						for (int i = 0; i < resList.getCurrentNumPois(); i++)
						{
							MKPoiInfo res = resList.getPoi(i);
							GMapActivity.GmapInfo gmapInfo = new GMapActivity.GmapInfo();
							gmapInfo.longitude = res.pt.getLongitudeE6() / 1e6;
							gmapInfo.latitude = res.pt.getLatitudeE6() / 1e6;
							gmapInfo.city = cityName;
							gmapInfo.storeName = res.name;
							gmapInfo.description = res.address;

							// Every hit is reported to script, but only hits whose coordinates are
							// not exactly -1 become marks.
							if (gmapInfo.latitude != -1 && gmapInfo.longitude != -1) {
								gmapInfoList.add(gmapInfo);
							}

							JSMapMark obj = new JSMapMark();
							obj.setMarkInfo(gmapInfo);

							list.add(obj);
						}
						// refresh() runs once after all hits have been added, not once per hit.
						refresh();
					}
					if (onAddMarkResult != null)
					{
						NativeArray arg = new NativeArray(list);
						getPage().js_.callJSFunction(onAddMarkResult, new Object[]{arg, Integer.valueOf(0)});
					}
				} else
				{
					if (onAddMarkResult != null)
					{
						getPage().js_.callJSFunction(onAddMarkResult, new Object[]{null, Integer.valueOf(-1)});
					}
				}

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
			{
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
			{
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1)
			{
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
											int arg2)
			{
			}
		});
		mSearch.poiSearchInCity(cityName, addrName);
	}

	public void getGeoResultJS(String addrName, String cityName)
	{
		// Queues a geocode lookup whose single answer reaches script through onGetGeoResult.
		GMapActivity.GmapInfo info = new GMapActivity.GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = GMapActivity.SearchType.Search_GetGeoResult;

		addSearch(info);
		startSearch();
	}

	public void getGeoResult(final String addrName, final String cityName)
	{
		// The answer to geocode arrives in onGetAddrResult, so that is the only handler doing work
		// in this listener.
		MKSearch mSearch = new MKSearch();
		mSearch.init(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener()
		{

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type, int error)
			{
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// 错误号可参考MKEvent中的定义
				keepOnSearch();

				if (error == 0 && res != null)
				{
					JSAddrInfo info = new JSAddrInfo();
					info.latitude = res.geoPt.getLatitudeE6() / 1e6 + "";
					info.longitude = res.geoPt.getLongitudeE6() / 1e6 + "";
					info.name = addrName;
					info.address = res.strAddr;
					info.city = cityName;
					if (onGetGeoResult != null)
					{
						// Unlike the POI path, the callback receives a single JSAddrInfo rather
						// than an array.
						getPage().js_.callJSFunction(onGetGeoResult, new Object[]{info, Integer.valueOf(0)});
					}
				} else
				{
					if (onGetGeoResult != null)
					{
						getPage().js_.callJSFunction(onGetGeoResult, new Object[]{null, Integer.valueOf(-1)});
					}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
			{
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
			{
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1)
			{
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
											int arg2)
			{
			}
		});
		mSearch.geocode(addrName, cityName);
	}

	public void addGeoMarkByNameJS(String addrName, String cityName)
	{
		// Queues a geocode lookup that adds one mark and reports it through onAddGeoMarkResult.
		GMapActivity.GmapInfo info = new GMapActivity.GmapInfo();
		info.storeName = addrName;
		info.city = cityName;
		info.searchType = GMapActivity.SearchType.Search_AddGeoMarkByName;

		addSearch(info);
		startSearch();
	}

	public void addGeoMarkByName(final String addrName,final String cityName)
	{
		MKSearch mSearch = new MKSearch();
		mSearch.init(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener()
		{

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type, int error)
			{
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// 错误号可参考MKEvent中的定义

				keepOnSearch();

				if (error == 0 && res != null)
				{
					// The name and city given by the caller are kept. The resolved address becomes
					// the description.
					GMapActivity.GmapInfo gmapInfo = new GMapActivity.GmapInfo();
					gmapInfo.latitude = res.geoPt.getLatitudeE6() / 1e6;
					gmapInfo.longitude = res.geoPt.getLongitudeE6() / 1e6;
					gmapInfo.storeName = addrName;
					gmapInfo.city = cityName;
					gmapInfo.description = res.strAddr;

					gmapInfoList.add(gmapInfo);
					refresh();

					JSMapMark obj = new JSMapMark();
					obj.setMarkInfo(gmapInfo);

					if (onAddGeoMarkResult != null)
					{
						getPage().js_.callJSFunction(onAddGeoMarkResult, new Object[]{obj, Integer.valueOf(0)});
					}
				} else
				{
					if (onAddGeoMarkResult != null)
					{
						getPage().js_.callJSFunction(onAddGeoMarkResult, new Object[]{null, Integer.valueOf(-1)});
					}
				}

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
											int arg2) {
			}
		});
		mSearch.geocode(addrName, cityName );
	}

	// 按地址检索并添加为标注点，不回调脚本
	public void searchNewMark(final String addrName, final String cityName)
	{
		// Runs the geocode lookups queued by setParent for children without coordinates. A failed
		// lookup adds nothing but still continues the queue.
		MKSearch mSearch = new MKSearch();
		mSearch.init(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, new MKSearchListener()
		{

			@Override
			public void onGetPoiResult(MKPoiResult resList, int type, int error)
			{
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error)
			{
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error)
			{
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error)
			{
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error)
			{
				// 错误号可参考MKEvent中的定义

				keepOnSearch();

				if (error == 0 && res != null)
				{
					GMapActivity.GmapInfo gmapInfo = new GMapActivity.GmapInfo();
					gmapInfo.latitude = res.geoPt.getLatitudeE6() / 1e6;
					gmapInfo.longitude = res.geoPt.getLongitudeE6() / 1e6;
					gmapInfo.storeName = addrName;
					gmapInfo.city = cityName;
					gmapInfo.description = res.strAddr;
					// The list can be null once destroy has run.
					if (gmapInfoList != null) {
						gmapInfoList.add(gmapInfo);
						refresh();
					}
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
											int arg2) {
			}
		});
		mSearch.geocode(addrName, cityName );
	}

	private int infoIndexOf(int geoIndex)
	{
		// Counts entries that are drawn and returns the list index of the geoIndex-th one. For
		// example, with isDrawn giving false, true, true, a geoIndex of 1 returns 2. If fewer
		// entries are drawn, geoIndex is returned unchanged.
		int n = -1;
		for (int k = 0; k < gmapInfoList.size(); k++)
		{
			GMapActivity.GmapInfo info = gmapInfoList.get(k);
			if (info.isDrawn() && ++n == geoIndex)
				return k;
		}
		return geoIndex;
	}

	// 当前选中的标注点信息
	public GMapActivity.GmapInfo getSelectedMarkInfo()
	{
		// Returns null for an empty list or an out-of-range selection.
		return gmapInfoList.size() > 0 && selectedIndex >= 0 && selectedIndex < gmapInfoList.size() ? gmapInfoList.get(selectedIndex) : null;
	}

	public void destroy()
	{
		// Stops the location client if its first fix has not arrived yet.
		if (mLocClient != null)
		{
			mLocClient.stop();
			mLocClient = null;
		}

		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().
				getModule(0);
		wmm.removeGmapView(this);

		if (mapView != null)
		{
			GaeaMain.getInstance().hideGmapView(false);
		}

		// The lists are set to null only when they were non-empty; empty lists stay allocated.
		if (gmapInfoList != null && !gmapInfoList.isEmpty())
		{
			gmapInfoList.clear();
			gmapInfoList = null;
		}

		if (searchGmapInfoList != null && !searchGmapInfoList.isEmpty())
		{
			searchGmapInfoList.clear();
			searchGmapInfoList = null;
		}
		if (mGeoList != null && !mGeoList.isEmpty())
		{
			mGeoList.clear();
			mGeoList = null;
		}
		mapController = null;
	}

	public Function getOnGetAddrResult() {
		return onGetAddrResult;
	}

	public void setOnGetAddrResult(Function onGetAddrResult) {
		this.onGetAddrResult = onGetAddrResult;
	}

	public Function getOnAddMarkResult() {
		return onAddMarkResult;
	}

	public void setOnAddMarkResult(Function onAddMarkResult) {
		this.onAddMarkResult = onAddMarkResult;
	}

	public Function getOnGetGeoResult() {
		return onGetGeoResult;
	}

	public void setOnGetGeoResult(Function onGetGeoResult) {
		this.onGetGeoResult = onGetGeoResult;
	}

	public Function getOnAddGeoMarkResult() {
		return onAddGeoMarkResult;
	}

	public void setOnAddGeoMarkResult(Function onAddGeoMarkResult) {
		this.onAddGeoMarkResult = onAddGeoMarkResult;
	}

	/**
	 * Makes sure onMaploaded posts its setup only once per instance.
	 */
	boolean hasload = false;

	private void onMaploaded()
	{
		if (!hasload)
		{
			hasload = true;
			Utils.openPageHander.post(new Runnable()
			{

				@Override
				public void run()
				{
					// A null mGeoList means dispose or destroy has already run, so the posted
					// setup does nothing.
					if (mGeoList != null)
					{
						final JScript js_ = getPage().js_;
						if (js_ != null && onload != null
								&& onload.length() > 0)
						{
							try
							{
								// The page's onload script runs before the overlays exist. Its
								// errors are logged and do not stop the setup.
								js_.callJSFunction(onload);
							} catch (Exception e)
							{
								Log.e("地图回调", "onMaploaded(): " + e.getMessage());
							}
						}
						// A view can have only one parent, so popView is detached from any earlier
						// MapView before being added here.
						ViewParent view = popView.getParent();
						if (view != null && view instanceof MapView)
						{
							((MapView) view).removeAllViews();
						}
						// Added with no anchor point; updateViewLayout positions it later.
						mapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0));
						popView.setVisibility(android.view.View.GONE);
						mapController = mapView.getController();
						mapController.enableClick(true);
						if (zoom != -1)
						{
							mapController.setZoom(zoom);
						} else
						{
							mapController.setZoom(14);
						}
						mapView.setSatellite(isSatellite);

						// Position tracking starts only when no center was configured. The 5000 ms
						// scan period matters little, because the listener stops after the first
						// fix.
						if (!isSetCenter())
						{
							mLocationOverlay = new MyLocationOverlay(mapView);
							locData = new LocationData();
							mLocationOverlay.setData(locData);
							mapView.getOverlays().add(mLocationOverlay);
							mLocationOverlay.enableCompass();
							mLocClient = new LocationClient(GaeaMain.context_);
							mLocClient.registerLocationListener(myListener);
							LocationClientOption option = new LocationClientOption();
							option.setOpenGps(true);// 打开gps
							option.setCoorType("bd09ll"); // 设置坐标类型
							option.setScanSpan(5000);
							mLocClient.setLocOption(option);
							mLocClient.start();
						}

						// 画线
						if (graphicsOverlay == null) {
							// The line overlay is reused, so lines drawn before a reload survive.
							graphicsOverlay = new GraphicsOverlay(mapView);
						}
						mapView.getOverlays().add(graphicsOverlay);

						if (overItem == null)
						{
							overItem = new OverItemT(marker, GaeaMain.context_, mapView);
						}

						mapView.getOverlays().add(overItem);
						// Searches queued by setParent start only now, because every search method
						// reads mapView's context.
						if (searchGmapInfoList.size() > 0)
						{
							startSearch();
						}
						// refresh() rebuilds the items only if the view is already active.
						// Otherwise moveToCenter uses the items that setParent built.
						refresh();


						moveToCenter();
						mapView.regMapViewListener(((GmapApiMan) ((Activity) mapView.getContext()).getApplication()).mBMapMan, mapL);
					}
				}
			});
		}

	}

	private void keepOnSearch()
	{
		// Called at the top of every lookup callback, whether it succeeded or failed, so one
		// finished lookup starts the next. An empty queue ends the chain.
		GMapActivity.GmapInfo gmapInfo = getNewSearchInfo();
		if (gmapInfo != null )
		{
			switch (gmapInfo.searchType)
			{
				case Search_Mark:
					searchNewMark(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_GetAddrResult:
					getAddrResult(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_AddMarksByName:
					addMarksByName(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_GetGeoResult:
					getGeoResult(gmapInfo.storeName, gmapInfo.city);
					break;
				case Search_AddGeoMarkByName:
					addGeoMarkByName(gmapInfo.storeName, gmapInfo.city);
					break;
				default:
					break;
			}

		} else {
			isSearching = false;
		}
	}

	private void startSearch()
	{
		// A second call while a chain is running does nothing, and its queued item is picked up by
		// keepOnSearch.
		if (mSearch == null) {
			mSearch = new MKSearch();
		}
		if (!isSearching){
			isSearching = true;
			GMapActivity.GmapInfo gmapInfo = getNewSearchInfo();
			if (gmapInfo != null )
			{
				switch (gmapInfo.searchType)
				{
					case Search_Mark:
						searchNewMark(gmapInfo.storeName, gmapInfo.city);
						break;
					case Search_GetAddrResult:
						getAddrResult(gmapInfo.storeName, gmapInfo.city);
						break;
					case Search_AddMarksByName:
						addMarksByName(gmapInfo.storeName, gmapInfo.city);
						break;
					case Search_GetGeoResult:
						getGeoResult(gmapInfo.storeName, gmapInfo.city);
						break;
					case Search_AddGeoMarkByName:
						addGeoMarkByName(gmapInfo.storeName, gmapInfo.city);
						break;
					default:
						break;
				}

			}
		}
	}

	/**
	 * Synchronized with getNewSearchInfo, because callbacks and script calls can both touch the
	 * queue.
	 */
	private synchronized void addSearch(GMapActivity.GmapInfo info) {
		searchGmapInfoList.add(info);
	}
    private synchronized GMapActivity.GmapInfo getNewSearchInfo()
	{
		// Removes and returns the head of the queue, or null when the queue is empty.
		GMapActivity.GmapInfo info = null;
		if (searchGmapInfoList.size() > 0){
			info = searchGmapInfoList.get(0);
			searchGmapInfoList.remove(info);
		}

		return info;
	}

	@Override
	public void dispose()
	{
		// Hides the native view with the flag true. This happens when the parent page is showing,
		// or always when there is no page parent.
		View parent = this.getParent();
		if (parent instanceof PageView)
		{
			PageView p = (PageView)parent;
			if (p.isPageShow())
			{
				GaeaMain.getInstance().hideGmapView(true);
			}
		}
		else
		{
			GaeaMain.getInstance().hideGmapView(true);
		}

		// The snapshot bitmap is recycled so that its pixel memory is freed at once.
		if (catchBitmap != null && !catchBitmap.isRecycled())
		{
			catchBitmap.recycle();
			catchBitmap = null;
		}


		mapController = null;
		mapController = null;
		// Setting mGeoList to null makes any setup still posted by onMaploaded skip its work.
		if (mGeoList != null)
		{
			mGeoList.clear();
			mGeoList = null;
		}
		marker = null;
		currentLocation = null;
		mLocationOverlay = null;
		graphicsOverlay = null;

	}

	/**
	 * 按 lineId 取出标注点并画出对应的轨迹线
	 */
	public void refreshCustomLine(String lineId)
	{
		// Collects the line's marks in gmapInfoList order. If none match, every drawn line is
		// removed, not just this one.
		markPointList.clear();
		for (GMapActivity.GmapInfo info : gmapInfoList)
		{
			if (info.lineId != null && info.lineId.equals(lineId))
			{
				markPointList.add(info);
			}

		}
		if (markPointList.size() <= 0)
		{
			graphicsOverlay.removeAll();
		} else
		{
			Graphic g = drawLine(markPointList);
			if(g != null) {
				// put returns the graphic drawn earlier for this id, which is removed before the
				// new one is set.
				Graphic old = lineMarInfo.put(lineId, g);
				if (old != null)
					graphicsOverlay.removeGraphic(old.getID());
				graphicsOverlay.setData(g);
			}
			refresh();
		}
	}

	public boolean claerAllLine()
	{
		boolean success = false;

		// Removes every mark that has a non-empty lineId, together with all drawn lines. Returns
		// false when no such mark exists.
		final ArrayList<GMapActivity.GmapInfo> temmarkPointList = new ArrayList<GMapActivity.GmapInfo>();

		for (int i = 0; i < gmapInfoList.size(); i++)
		{
			GMapActivity.GmapInfo info = gmapInfoList.get(i);
			if (info.lineId != null && info.lineId.length() > 0)
			{
				temmarkPointList.add(info);
			}
		}

		if (temmarkPointList.size() <= 0)
		{
			success = false;

		} else
		{
			for (int i = 0; i < temmarkPointList.size(); i++)
			{
				GMapActivity.GmapInfo infoo = temmarkPointList.get(i);
				if (infoo.lineId != null && infoo.lineId.length() > 0)
					gmapInfoList.remove(infoo);
			}
			success = true;
			if (markPointList != null)
				markPointList.clear();
			if (lineMarInfo != null)
				lineMarInfo.clear();
			graphicsOverlay.removeAll();
			refresh();
		}

		return success;
	}

	public boolean claerMarkLinebyID(String lineID)
	{
		boolean success = false;

		// Removes the marks of one line and that line's graphic. Returns false when the id matches
		// no mark.
		final ArrayList<GMapActivity.GmapInfo> temmarkPointList = new ArrayList<GMapActivity.GmapInfo>();

		for (int i = 0; i < gmapInfoList.size(); i++)
		{
			GMapActivity.GmapInfo info = gmapInfoList.get(i);
			if (info.lineId != null && info.lineId.equals(lineID))
				temmarkPointList.add(info);
		}

		if (temmarkPointList.size() <= 0)
		{
			success = false;
		} else
		{
			for (int i = 0; i < temmarkPointList.size(); i++)
			{
				GMapActivity.GmapInfo infoo = temmarkPointList.get(i);
				if (infoo.lineId != null && infoo.lineId.equals(lineID))
					gmapInfoList.remove(infoo);
			}
			success = true;
			if (markPointList != null) {
				markPointList.clear();
			}
			Graphic line = lineMarInfo.remove(lineID);
			if (line != null)
				graphicsOverlay.removeGraphic(line.getID());
			refresh();
		}
		return success;
	}

	/**
	 * 地图划线，没有点时返回 null
	 */
	public Graphic drawLine(
			final ArrayList<GMapActivity.GmapInfo> markPointList)
	{
		Graphic graphic;

		// Points follow the list order, converted to micro-degrees. For example, for a line_color
		// of 0xFF0000FF the color components come out as red 0, green 0 and blue 255.
		GeoPoint[] points = new GeoPoint[markPointList.size()];
		for (int i = 0; i < markPointList.size(); i++)
		{
			GMapActivity.GmapInfo overlayItem = markPointList.get(i);

			GeoPoint pt = new GeoPoint((int) (overlayItem.latitude * 1e6), (int) (overlayItem.longitude * 1e6));
			points[i] = pt;
		}
		if (points.length < 1)
		{
			graphic = null;
		} else
		{
			Geometry lineGeometry = new Geometry();
			lineGeometry.setPolyLine(points);
			Symbol lineSymbol = new Symbol();

			Symbol.Color lineColor = lineSymbol.new Color();
			lineColor.red = Color.red(line_color);
			lineColor.green = Color.green(line_color);
			lineColor.blue = Color.blue(line_color);
			// Alpha is forced to fully opaque whatever alpha line_color carries.
			lineColor.alpha = 0xFF;
			lineSymbol.setLineSymbol(lineColor, line_width);

			graphic = new Graphic(lineGeometry, lineSymbol);
		}
		return graphic;
	}

	/**
	 * 执行元素绑定的动作
	 */
	private void execAction(String onclick_)
	{
		// The href is resolved by getUrlPath and first offered to popContextmenu. If that does not
		// consume it, it opens as a link using this element's target attribute.
		if ((onclick_ != null) && (onclick_.length() > 0))
		{
			String onclick = getUrlPath(onclick_);
			boolean isCalled = popContextmenu(onclick);

			if (!isCalled)
			{
				HtmlPage page = getPage();
				AttributeSet attrs = getAttributes();
				String target = attrs.getAttribute_Str(234, "");

				AttributeLink link = new AttributeLink(onclick, target, page.appid_);
				page.handleLinkOpen(link, this, false, GaeaMain.context_);
			}
		}
	}

}
