package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.CloseHtmlPageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.DisposeEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.EFontView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HlayoutView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScrollView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a Window's stack. loadXhtml builds one engine view per element of the document
 * (rootView_), reads the page stylesheet and runs the page scripts in js_; the page then routes
 * paint and input to its root view. As a Module it can be the callback of its own requests.
 */
public class HtmlPage extends Module {

	/** Which map SDK the last map view used. */
	public enum MapType {
		BaiduMap, GaoDeMap
	}

	public static MapType mapType;
	private static int pageUID_;

	public String appid_;
	public String pageid_;
	public String pageLocation_;
	public String uniqueIdentifier_;
	public String pageUniqueIdentifier_ = "";
	public String hrefFilename_ = "";
	public short target_;
	public int pageType_ = -1;
	public int pagetype;
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public String charset_ = "";
	public String title_ = "";
	public String groupName = "";
	public HashMap<String, String> pageParameters_;
	public Module clickModule_;
	public View inputFileView_;
	public View reportView_;
	public ByteArrayOutputStream previewImgdata_;
	public Window pWindow_;
	public Context context_;
	public HtmlDocument document_;
	public View rootView_;
	public MyStyle css_;
	public JScript js_;
	public HtmlPage mainPage_, leftPage_, rightPage_;

	public int status_;
	public boolean showAnimation;
	public boolean screenLock;
	public int clientWidth_ = -1, clientHeight_ = -1;

	public boolean hasWebview;
	public boolean isHasFix;
	public NativeComponentView nativecomponentView;
	public Class<?> initActivityClass;
	public Object currentShowContextMenu;
	public BlockView currentShowMenubar;

	public View pFocusView_;
	public boolean isPreferenceChanged_;
	public int penState;
	public boolean penDown_;
	public boolean isPageactive = true;

	public boolean isPopPage_;
	public boolean isSysPop_;
	public boolean isPopPageNeedBg_;
	public boolean isPopDialog_;
	public boolean isAlertPage_;
	public Rect_ pageRect_;
	public String poppageStyle_ = "";
	public boolean isNeedDrawRoundRect_;
	public int startColor_, endColor_, fillType_;
	public int selectMenuSize;
	/** Alpha (0..1) of the grey veil under a pop page. */
	public double opacity_ = 0.5;

	public int openAnimation = -1, closeAnimation = -1;
	public boolean isStartAnimation;
	public int pageSwitchCount;

	/** All views of the page, filled by getAllClildViews. */
	public ArrayList<View> allViews_ = new ArrayList<View>();
	private Size layoutSize_ = new Size();
	private boolean useAnimation_ = true;
	private List<View> baidumapList_ = new ArrayList<View>();
	private List<View> gaodemapList_ = new ArrayList<View>();

	public HtmlPage() {
		pageRect_ = new Rect_(0, 0, Utils.getScreenWidth(), Utils.getScreenHeight());
	}

	public HtmlPage(String appid, String pageid, String pageLocation) {
		this();
		appid_ = appid;
		pageid_ = pageid;
		pageLocation_ = pageLocation;
		uniqueIdentifier_ = appid + "_" + pageUID_;
		increasePageUID();
	}

	public static void increasePageUID() {
		pageUID_++;
	}

	public Context getContext() {
		return context_;
	}

	public JScript getJS() {
		return js_;
	}

	public HtmlDocument getDocument() {
		return document_;
	}

	public int getStatus() {
		return status_;
	}

	public Size getLayoutSize() {
		return layoutSize_;
	}

	public void setLayoutSize(Size size) {
		layoutSize_ = size;
	}

	public boolean getPageUseAnimation() {
		return useAnimation_;
	}

	public void setPageUseAnimation(boolean use) {
		useAnimation_ = use;
	}

	public void setPageActive(boolean active) {
		isPageactive = active;
	}

	public List<View> getBaidumapList() {
		return baidumapList_;
	}

	public List<View> getGaodemapList() {
		return gaodemapList_;
	}

	// ---- loading ----

	public boolean loadXhtml(String xhtml, boolean isUnLoadJs, Context context, int width, int height) {
		HtmlDocument doc = new HtmlDocument(this);
		if (xhtml == null || !doc.loadXHtml(xhtml)) {
			return false;
		}
		return loadXhtml(doc, isUnLoadJs, context, width, height);
	}

	/**
	 * Builds the view tree from doc and lays it out at width x height. With isUnLoadJs the page
	 * runs no scripts of its own and uses the script context of the page it opens over (a pop
	 * page calls its opener's functions). Returns false when the document has no root.
	 */
	public boolean loadXhtml(HtmlDocument doc, boolean isUnLoadJs, Context context, int width, int height) {
		Element root = doc.getRootElement();
		if (root == null) {
			return false;
		}
		if (context != null) {
			context_ = context;
		}
		document_ = doc;
		// The views reach their page through their elements' document.
		doc.page_ = this;
		layoutSize_ = new Size(width, height);
		StringBuffer scripts = new StringBuffer();
		readHead(root, scripts);
		rootView_ = buildView(root, null, context);
		if (rootView_ == null) {
			return false;
		}
		relayout();
		if (isUnLoadJs) {
			HtmlPage opener = pWindow_ == null ? null : pWindow_.getActivePage();
			js_ = opener == null ? null : opener.getJS();
		} else {
			if (js_ == null) {
				js_ = new JScript(this);
			}
			if (scripts.length() > 0) {
				js_.runScript(scripts.toString());
			}
		}
		return true;
	}

	/** Collects title, style sheets and scripts (inline text or src file) of the document. */
	private void readHead(Element e, StringBuffer scripts) {
		String name = e.getName() == null ? "" : e.getName().toLowerCase();
		if (name.equals("title")) {
			title_ = e.getAttributes().getAttribute_Str(201, "");
		} else if (name.equals("style")) {
			if (css_ == null) {
				css_ = new MyStyle();
			}
			css_.parse(e.getAttributes().getAttribute_Str(201, ""));
		} else if (name.equals("script")) {
			String src = e.getAttributes().getAttribute_Str(253, "");
			String text = src.length() > 0 ? FileUtils.readFile(
					Utils.getUrlPath(appid_, src, pageLocation_, pushidentifier_, pWindow_), context_)
					: e.getAttributes().getAttribute_Str(201, "");
			if (text != null) {
				scripts.append(text).append('\n');
			}
		}
		for (int i = 0; i < e.getElementCount(); i++) {
			readHead(e.getElement(i), scripts);
		}
	}

	/** Makes the view of e, attaches it to parent and builds the children of containers. */
	private View buildView(Element e, BlockView parent, Context context) {
		View v = createView(e);
		if (v == null) {
			return null;
		}
		if (parent != null) {
			parent.addChildView(v, context);
		} else {
			v.setParent(null, context);
		}
		if (v instanceof BlockView) {
			// A container's own text is shown by a text run before its children.
			String text = e.getAttributes().getAttribute_Str(201, "").trim();
			if (text.length() > 0) {
				Element run = new Element("#text", 45, document_);
				run.attributes_.put(201, text);
				buildView(run, (BlockView) v, context);
			}
			for (int i = 0; i < e.getElementCount(); i++) {
				buildView(e.getElement(i), (BlockView) v, context);
			}
		}
		return v;
	}

	/** The engine view class for an element, or null for elements that show nothing. */
	protected View createView(Element e) {
		String name = e.getName() == null ? "" : e.getName().toLowerCase();
		int tag = e.getTagId();
		if (name.equals("head") || name.equals("title") || name.equals("style") || name.equals("script")
				|| name.equals("meta") || name.equals("link")) {
			return null;
		}
		if (name.equals("hlayout")) {
			return new HlayoutView(e);
		} else if (name.equals("nativecomponent")) {
			return new NativeComponentView(e);
		} else if (name.equals("map")) {
			return e.getAttributes().getAttribute_Str(733, "").equalsIgnoreCase("gaode") ? new GaodeMapView(e)
					: new BaiduMapView(e);
		} else if (name.equals("webview")) {
			return new HtmlView(e);
		} else if (name.equals("marquee")) {
			return new MarqueeView(e);
		} else if (name.equals("img")) {
			return new GifImgView(e);
		} else if (name.equals("page")) {
			return new PageView(e);
		}
		switch (tag) {
		case 3:
			return new BodyView(e);
		case 18:
			return new ScrollView(e);
		case 21:
			return new FormView(e);
		case 143:
			return new EFontView(e);
		case 29:
			isHasFix = true;
			return new BlockView(e);
		}
		if (tag == 1 || HtmlConst.isBlockTag(tag)) {
			return new BlockView(e);
		}
		return new View(e);
	}

	/**
	 * Lays the tree out at the layout size. The body gets the height left by its siblings
	 * (header, footer) as its viewport and scrolls inside it.
	 */
	public void relayout() {
		if (rootView_ == null) {
			return;
		}
		int w = layoutSize_.width_;
		int h = layoutSize_.height_;
		if (isPopPage_ && pageRect_.width_ > 0) {
			w = pageRect_.width_;
			h = pageRect_.height_;
		}
		rootView_.setSize(w, h, w, h, context_);
		BodyView body = findBody(rootView_);
		if (body != null && body.getParent() instanceof BlockView) {
			BlockView parent = (BlockView) body.getParent();
			int rest = parent.viewPadding.topPadding + parent.viewPadding.bottomPadding + body.totalHeight_ - body.viewHeight_;
			for (int i = 0; i < parent.getChildSize(); i++) {
				View v = parent.getChildView(i);
				if (v != body && v.isCSSDisplay() && v.getTagType() != 30) {
					rest += v.totalHeight_;
				}
			}
			body.viewportHeight_ = Math.max(h - rest, 0);
			rootView_.setSize(w, h, w, h, context_);
		}
	}

	private BodyView findBody(View v) {
		if (v instanceof BodyView) {
			return (BodyView) v;
		}
		if (v instanceof BlockView) {
			BlockView b = (BlockView) v;
			for (int i = 0; i < b.getChildSize(); i++) {
				BodyView body = findBody(b.getChildView(i));
				if (body != null) {
					return body;
				}
			}
		}
		return null;
	}

	public void onResize(int w, int h) {
		layoutSize_ = new Size(w, h);
		relayout();
	}

	/** Computes pageRect_ of a pop page from poppageStyle_ (width, height, left, top, opacity). */
	public void getPopPageRect() {
		int sw = Utils.getScreenWidth();
		int sh = Utils.getScreenHeight();
		int w = sw * 4 / 5, h = sh / 2, x = -1, y = -1;
		String[] items = poppageStyle_ == null ? new String[0] : poppageStyle_.split(";");
		for (int i = 0; i < items.length; i++) {
			int pos = items[i].indexOf(':');
			if (pos <= 0) {
				continue;
			}
			String key = items[i].substring(0, pos).trim();
			String value = items[i].substring(pos + 1).trim();
			boolean dp = pWindow_ != null && pWindow_.isNewApp();
			if (key.equalsIgnoreCase("width")) {
				w = CSSTable.parseLength(value, sw, w, dp);
			} else if (key.equalsIgnoreCase("height")) {
				h = CSSTable.parseLength(value, sh, h, dp);
			} else if (key.equalsIgnoreCase("left")) {
				x = CSSTable.parseLength(value, sw, x, dp);
			} else if (key.equalsIgnoreCase("top")) {
				y = CSSTable.parseLength(value, sh, y, dp);
			} else if (key.equalsIgnoreCase("opacity")) {
				try {
					opacity_ = Double.parseDouble(value);
				} catch (NumberFormatException ex) {
				}
			}
		}
		pageRect_.SetRect(x < 0 ? (sw - w) / 2 : x, y < 0 ? (sh - h) / 2 : y, w, h);
	}

	/** Applies the window's skin, now that the page is in its window, and lays out again. */
	public void loadSkinStyle() {
		getAllClildViews();
		for (int i = 0; i < allViews_.size(); i++) {
			allViews_.get(i).parseBaseAttribute();
			allViews_.get(i).isInitial_ = false;
		}
		relayout();
	}

	/** Fills allViews_ with every view of the tree, depth first. */
	public void getAllClildViews() {
		allViews_.clear();
		addViews(rootView_);
	}

	private void addViews(View v) {
		if (v == null) {
			return;
		}
		allViews_.add(v);
		if (v instanceof BlockView) {
			BlockView b = (BlockView) v;
			for (int i = 0; i < b.getChildSize(); i++) {
				addViews(b.getChildView(i));
			}
		}
	}

	/** This engine has no toggle views to set up. */
	public void initToggleViews() {
	}

	public void beignPreferenceChange() {
		isPreferenceChanged_ = true;
	}

	public void endPreferenceChange() {
		isPreferenceChanged_ = false;
	}

	/** The submitted values of the fields named fl. */
	public String[] getArrayObj(String fl) {
		LinkeHashMap params = new LinkeHashMap();
		if (rootView_ != null) {
			rootView_.getParagraphPostParams(params);
		}
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < params.size(); i++) {
			if (fl.equals(params.keyAt(i))) {
				values.add(params.getValue(i));
			}
		}
		return values.toArray(new String[values.size()]);
	}

	// ---- lifecycle ----

	/** Runs the onload script (attr 317) of the root and the body. */
	public void onLoad() {
		if (js_ == null || rootView_ == null) {
			return;
		}
		String onload = rootView_.getAttributes().getAttribute_Str(317, "");
		BodyView body = findBody(rootView_);
		if (body != null && body != rootView_) {
			String bodyOnload = body.getAttributes().getAttribute_Str(317, "");
			onload += onload.length() > 0 && bodyOnload.length() > 0 ? ";" + bodyOnload : bodyOnload;
		}
		if (onload.length() > 0) {
			js_.callJSFunction(onload);
		}
	}

	/** A pop or alert page is drawn on the top canvas, shown here and hidden when it closes. */
	public void onStart(int reason) {
		isPageactive = true;
		startMarqueeTimer();
		if (!Utils.isExecOnStartOrStop(this)) {
			GaeaMain.getInstance().showTopView();
		}
	}

	public void onStop() {
		stopMarqueeTimer();
		if (rootView_ != null) {
			rootView_.hideWindow();
		}
	}

	/** Drops the page's background requests. */
	public void onDestroy() {
		CloseHtmlPageEvent ev = new CloseHtmlPageEvent();
		ev.appid_ = appid_ == null ? "" : appid_;
		ev.htmlPageUniqueIdentifier_ = uniqueIdentifier_ == null ? "" : uniqueIdentifier_;
		EventManager.getInstance().postEvent(3, ev, context_);
	}

	/** Hands the view tree to module 3, which disposes it off this thread, and drops the page as a callback. */
	public void dispose() {
		if (rootView_ != null) {
			DisposeEvent ev = new DisposeEvent();
			ev.rootView = rootView_;
			EventManager.getInstance().postEvent(3, ev, context_);
		}
		pFocusView_ = null;
		CallBackManager.getInstance().remove(this);
	}

	public void stopMarqueeTimer() {
		getAllClildViews();
		for (int i = 0; i < allViews_.size(); i++) {
			if (allViews_.get(i) instanceof MarqueeView) {
				((MarqueeView) allViews_.get(i)).stopTimer();
			}
		}
	}

	public void startMarqueeTimer() {
		getAllClildViews();
		for (int i = 0; i < allViews_.size(); i++) {
			if (allViews_.get(i) instanceof MarqueeView) {
				((MarqueeView) allViews_.get(i)).startTimer();
			}
		}
	}

	public void clearViewPenClickStatus() {
		if (rootView_ != null) {
			rootView_.clearStatus();
		}
		pFocusView_ = null;
	}

	/** Alert pages show a system dialog over native pages; a normal page has none. */
	public void showAlertDialog(Context context) {
	}

	// ---- paint ----

	/** Paints the page into alloc (a pop page into pageRect_). */
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		if (rootView_ == null) {
			return;
		}
		Rect_ rc = isPopPage_ ? new Rect_(pageRect_) : new Rect_(alloc);
		Rect_ oldClip = g.getClipBounds();
		Rect_ clip = Rect_.Intersect(oldClip, rc);
		if (clip.width_ <= 0 || clip.height_ <= 0) {
			return;
		}
		g.setClip(clip);
		if (!drawEvent.isTopCanvas) {
			g.drawRect(rc, 0xffffffff, 0, 255, android.graphics.Paint.Style.FILL);
		}
		rootView_.paint(g, rc, context, drawEvent);
		g.setClip(oldClip);
	}

	// ---- input ----

	private int offX() {
		return isPopPage_ ? pageRect_.x_ : 0;
	}

	private int offY() {
		return isPopPage_ ? pageRect_.y_ : 0;
	}

	public boolean handlePenDownEvent(PenDownEvent event) {
		if (rootView_ == null) {
			return false;
		}
		PenDownEvent ev = new PenDownEvent();
		ev.x_ = event.x_ - offX();
		ev.y_ = event.y_ - offY();
		return rootView_.handlePenDownEvent(ev);
	}

	public boolean handlePenUpEvent(PenUpEvent event) {
		if (rootView_ == null) {
			return false;
		}
		PenUpEvent ev = new PenUpEvent();
		ev.x_ = event.x_ - offX();
		ev.y_ = event.y_ - offY();
		ev.abs_x = event.x_;
		ev.abs_y = event.y_;
		return rootView_.handlePenUpEvent(ev);
	}

	public boolean handlePenMoveEvent(PenMoveEvent event) {
		if (rootView_ == null) {
			return false;
		}
		PenMoveEvent ev = new PenMoveEvent();
		ev.x_ = event.x_ - offX();
		ev.y_ = event.y_ - offY();
		return rootView_.handlePenMoveEvent(ev);
	}

	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		return rootView_ != null && rootView_.handleScroll_XEvent(event);
	}

	public boolean handleHoldDownEvent(EventObj event) {
		if (rootView_ == null || !(event instanceof EventObj.HoldDownEvent)) {
			return false;
		}
		EventObj.HoldDownEvent hold = (EventObj.HoldDownEvent) event;
		EventObj.HoldDownEvent ev = new EventObj.HoldDownEvent();
		ev.x_ = hold.x_ - offX();
		ev.y_ = hold.y_ - offY();
		return rootView_.handleHoldDownEvent(ev);
	}

	public boolean handleSipOpenEvent(SipOpenEvent event) {
		return rootView_ != null && rootView_.handleSipOpenEvent(event);
	}

	public boolean handleSipCloseEvent(SipCloseEvent event) {
		return rootView_ != null && rootView_.handleSipCloseEvent(event);
	}

	/** Key events carry no key here, so the page has nothing to do with them. */
	public boolean handleKeyDownEvent(KeyDownEvent event, Context context) {
		return false;
	}

	/** The back key closes this page; on the window's first page it leaves the app. */
	public boolean handleKeyUpEvent(KeyUpEvent event, Context context) {
		if (pWindow_ != null && pWindow_.htmlPages_.indexOf(this) > 0) {
			com.welmerex.gaea.client.core.event.ClosePageEvent ev = new com.welmerex.gaea.client.core.event.ClosePageEvent();
			ev.htmlPage_ = this;
			EventManager.getInstance().postEvent(0, ev, context);
		} else {
			ExecuteScriptEvent ev = new ExecuteScriptEvent();
			ev.script_ = "script:exitapp";
			EventManager.getInstance().postEvent(2, ev, context);
		}
		return true;
	}

	/** Lays the page out again and repaints it. */
	public boolean handleRefreshEvent(RefreshEvent event) {
		relayout();
		EventObj.InvalidatePageEvent ev = new EventObj.InvalidatePageEvent();
		ev.rc = null;
		ev.page = this;
		GaeaMain.getInstance().invalidate(ev);
		return true;
	}

	public boolean handleScreenScrollEvent(EventObj ev) {
		return false;
	}

	public boolean handleMultiTouchEvent(MultiTouchEvent ev) {
		return false;
	}

	public boolean handleClearViewStatusEvent(EventObj ev) {
		clearViewPenClickStatus();
		return true;
	}

	/** True while the page body is being dragged or scrolls on. */
	public boolean isBodyPenMove() {
		BodyView body = findBody(rootView_);
		if (body != null) {
			return body.isPenMove();
		}
		return rootView_ instanceof BlockView && ((BlockView) rootView_).isPenMove();
	}

	// ---- links ----

	/**
	 * Opens a link: "javascript:" runs in the page script, "script:" and "open:" go to module 2,
	 * a network url is requested through module 1 and a local file is opened as a page through
	 * module 0.
	 */
	public boolean handleLinkOpen(AttributeLink link, View src, boolean isNewWindow, Context context) {
		String href = link.href_;
		if (href == null || href.length() == 0) {
			return false;
		}
		if (href.startsWith("javascript:")) {
			JScript js = getJS();
			if (js != null) {
				js.callJSFunction(href.substring(11));
			}
			return true;
		}
		if (href.startsWith("script:") || href.startsWith("open:")) {
			ExecuteScriptEvent ev = new ExecuteScriptEvent();
			ev.script_ = href;
			ev.appId = appid_;
			EventManager.getInstance().postEvent(2, ev, context);
			return true;
		}
		if (href.startsWith("http") || href.startsWith("ftp://") || href.startsWith("sftp://")
				|| href.startsWith("cache@")) {
			ConnentURLEvent request = new ConnentURLEvent(appid_, 6);
			request.isNewWindow_ = isNewWindow;
			request.srcModule_ = 0;
			request.htmlPage_ = this;
			request.ctrlView_ = src;
			request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
			request.pageLocation_ = pageLocation_;
			request.target_ = link.target_;
			request.postParam_.put("url", href);
			request.postParam_.put("appid", appid_);
			if (pushidentifier_.length() > 0) {
				request.postParam_.put("pushidentifier", pushidentifier_);
			}
			if (channelid_.length() > 0) {
				request.postParam_.put("channelid", channelid_);
			}
			if (charset_.length() > 0) {
				request.postParam_.put("charset", charset_);
			}
			EventManager.getInstance().postEvent(1, request, context);
			return true;
		}
		String xhtml = FileUtils.readFile(href, context);
		if (xhtml == null) {
			return false;
		}
		OpenPageEvent ev = new OpenPageEvent();
		ev.appId_ = appid_;
		ev.hrefFilename_ = href;
		ev.target_ = link.target_;
		ev.isNewWindow_ = isNewWindow;
		ev.pageLocation_ = Utils.getpageLocation(href);
		ev.xhtml_ = xhtml;
		ev.pushidentifier_ = pushidentifier_;
		ev.channelid_ = channelid_;
		EventManager.getInstance().postEvent(0, ev, context);
		return true;
	}
}
