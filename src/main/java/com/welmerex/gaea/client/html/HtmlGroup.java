/*
 * Builds one page out of up to three child HtmlPage objects, main, left and right, taken from the
 * root children of those names, and shows one at a time as chosen by status_ (0 main, 1 left, 2
 * right). loadXhtml reads each child's source: a local file is loaded at once, while a network
 * address is sent as a request whose reply comes back through handleEvent. loadClildXhtml then
 * builds the child, sizes it from its width attribute and renders it into its own offscreen
 * bitmap. Input, lifecycle and query calls go to the child that status_ selects, with touch x
 * shifted when the right page is shown. Switching pages slides the bitmaps 20 dip per frame with a
 * 20 ms sleep each frame, and the show and hide methods post these slides to Utils.openPageHander.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class HtmlGroup extends HtmlPage {
	
	/**
	 * Values for status_. SHOWMAINPAGE, SHOWLEFTPAGE and SHOWRIGHTPAGE (0, 1, 2) equal the
	 * literals 0, 1 and 2 that other methods compare status_ against. MOVELEFT is compared against
	 * the pageStatus argument of showMainPage, not against status_.
	 */
	public class GROUPPAGESTATUS {
		public static final int GROUPPAGESTATUS_SHOWMAINPAGE = 0x00;
		public static final int GROUPPAGESTATUS_SHOWLEFTPAGE = 0x01;
		public static final int GROUPPAGESTATUS_SHOWRIGHTPAGE = 0x02;
		public static final int GROUPPAGESTATUS_MOVERIGHT = 0x03;
		public static final int GROUPPAGESTATUS_MOVELEFT = 0x04;
	}
	
	
	/**
	 * Where each offscreen bitmap is drawn on the group's canvas. Only x_ changes during a slide;
	 * width and height follow the child's layout size.
	 */
	private Rect_ leftPageRect = new Rect_();
	private Rect_ rightPageRect = new Rect_();
	private Rect_ mainPageRect = new Rect_();
	/**
	 * Copy of the last area handed to paint, kept public for other code to read.
	 */
	public Rect_ pageRc = new Rect_();
	
	/**
	 * Graphic wrappers over the offscreen canvases. They are created together with the bitmap and
	 * canvas of the same side, and moveLeftPage and moveRightPage do nothing until the one for
	 * their side is non-null.
	 */
	private Graphic leftGraphics_;
	private Graphic mainGrapics_;
	private Graphic rightGraphics_;
	
	/**
	 * -1 until loadXhtml stores the size it is given. loadClildXhtml resolves child widths against
	 * screenWidth_ and gives every child screenHeight_ as its height.
	 */
	private int screenWidth_ = -1;
	private int screenHeight_ = -1;
	
	/**
	 * Offscreen copies of each child. paint draws these while a slide runs, and draws the main one
	 * as the visible strip next to an open side page. A null bitmap, for example after an
	 * OutOfMemoryError, makes paint draw the child directly instead.
	 */
	private Bitmap leftPageBitmap;
	private Bitmap rightPageBitmap;
	private Bitmap mainPageBitmap;
	
	private Canvas leftPageGcanvas;
	private Canvas rightPageGcanvas;
	private Canvas mainPageGcanvas;
	
	/**
	 * While a side page's download runs, showLeftPage and showRightPage only set the matching
	 * isNeedShow flag. loadClildXhtml clears the loading flag when the markup arrives and performs
	 * the deferred slide.
	 */
	private boolean isLeftPageLoadingUrl_;//左边myhtml正在下载中标志
	private boolean isNeedShowLeftPage_;//左边myhtml是否需要显示标志
	private boolean isRightPageLoadingUrl_;//右边myhtml正在下载中标志
	private boolean isNeedShowRightPage_;//右边myhtml是否需要显示标志
	
	/**
	 * Set only inside showMainPage, where true means the left page is sliding out. paint reads it
	 * to choose which side bitmap to draw next to main during that slide.
	 */
	private boolean isMoveLeft;
	
	/**
	 * Markup handed in at construction. When the main child's src is a network address, this
	 * markup is loaded instead of fetching that address, as long as it is non-empty.
	 */
	private String mainPageXhtml_;
	
	/**
	 * Starts with the main page shown (status_ 0) and all loading and show flags cleared. The
	 * child pages are built later, by loadXhtml.
	 */
	public HtmlGroup(Context context, String appid, String pageid, String pageLocation, String xhtml) {
		
		status_ = 0;
		pageType_ = 31;
		context_ = context;
		
		isLeftPageLoadingUrl_ = false;
		isNeedShowLeftPage_ = false;
		isRightPageLoadingUrl_ = false;
		isNeedShowRightPage_ = false;
		isMoveLeft = false;
		mainPageXhtml_ = xhtml;
		
		// With no appid given, the active window's appId_ is used. The passed value is used only
		// when that lookup leaves appid_ null.
		if(appid == null || appid.length()==0){
			WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
			.getModule(0);
			Window win = wmg.getActiveWindow();
			if(win != null){
				appid_ = win.appId_;
			}
		}
		if(appid_ == null){
			appid_ = appid;
		}
		
		// The identifier joins appid_ with hour, minute and second, with no padding. For appid "a"
		// at 09:05:07 it is "a957". refreshPageByUrl sends it with each request as
		// htmlPageUniqueIdentifier_.
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		uniqueIdentifier_= appid_ + hour + minute + second;
		
		pageid_ = pageid;
		pageLocation_ = pageLocation;
		target_ = 1;
		inputFileView_ = null;
		charset_ = "";
		pushidentifier_ = "";
		channelid_ = "";
		hrefFilename_ = "";
		HtmlPage.increasePageUID();
	}
	
	/**
	 * Stores the size, then loads each root child named main, left or right. Children with any
	 * other name are skipped. Returns false only when the document has no root element. Side pages
	 * are requested with isLoad true, so their refresh methods do not invalidate the page while
	 * loading is still going on.
	 */
	@Override
	public boolean loadXhtml(HtmlDocument doc, boolean isUnLoadJs, Context context, int width, int height)
	{
		screenWidth_ = width;
		screenHeight_ = height;
		boolean bRet = false;
		Element rootEl = doc.getRootElement();
		if(rootEl == null)
		{
			return bRet;
		}
		document_ = doc;
		
		for(int i=0;i< rootEl.getElementCount(); i=i+1)
		{
			Element el = (Element)rootEl.getElement(i);
			AttributeSet set = el.getAttributes();
			// The src attribute is read from every root child, including children that are not
			// used.
			String src = set.getAttribute_Str(253, "");
			
			String name = el.getName();
			
			if(name.equalsIgnoreCase("main"))
			{
				// startsWith("http") matches both http and https addresses. The other prefixes are
				// matched exactly.
				boolean isNetUrl = false;
				if( src.startsWith("http") 
					|| src.startsWith("ftp://") 
					|| src.startsWith("sftp://") 
					|| src.startsWith("cache@"))
				{//针对子页面,为网络链接的特殊处理
					isNetUrl = true;
				}
				if(isNetUrl)
				{
					// The main child is created here so that refreshPageByUrl has a page to put in
					// the request's htmlPage_. loadClildXhtml replaces it with a new instance when
					// the markup is loaded.
					if(mainPage_ == null)
					{
						mainPage_ = new HtmlPage(appid_, pageid_, pageLocation_);
						mainPage_.groupName = "main";
						if(pageParameters_ != null)
						{
							mainPage_.pageParameters_ = pageParameters_;
						}
						
						mainPage_.hrefFilename_ = hrefFilename_;
						
						if(clickModule_ != null)
						{
							mainPage_.clickModule_ = clickModule_;
						}
						if(inputFileView_ != null)
						{
							mainPage_.inputFileView_ = inputFileView_;
						}
						if(reportView_ != null)
						{
							mainPage_.reportView_ = reportView_;
						}
						
						mainPage_.pWindow_ = pWindow_;
					}
					
					// The preloaded markup takes the place of the network fetch. It is loaded with
					// the same pageStatus 5 as the other paths, so the child's onLoad is not
					// called here.
					if(mainPageXhtml_ != null && mainPageXhtml_.length() > 0)
					{
						// 已有预加载的xhtml时直接加载
						loadClildXhtml(name, mainPageXhtml_, 5);
					}else{
						//网络链接的特殊处理
						refreshMainPage(src, 5);
					}
				}
				else
				{
					// A non-network src is turned into a local path, read synchronously, and built
					// at once. If the file is missing, the read result is passed on as it is.
					src = Utils.getUrlPath(appid_,src, pageLocation_, pushidentifier_,pWindow_);
					
					if(mainPage_ == null)
					{
						mainPage_ = new HtmlPage(appid_, pageid_, pageLocation_);
						mainPage_.groupName = "main";
						if(pageParameters_ != null)
						{
							mainPage_.pageParameters_ = pageParameters_;
						}
						
						mainPage_.hrefFilename_ = hrefFilename_;
						
						if(clickModule_ != null)
						{
							mainPage_.clickModule_ = clickModule_;
						}
						if(inputFileView_ != null)
						{
							mainPage_.inputFileView_ = inputFileView_;
						}
						if(reportView_ != null)
						{
							mainPage_.reportView_ = reportView_;
						}
						
						mainPage_.pWindow_ = pWindow_;
					}
					
					String xhtml = FileUtils.readFile(src, GaeaMain.getContext());//为本地相对路径的特殊处理
					loadClildXhtml(name, xhtml, 5);
				}

			}
			else if(name.equalsIgnoreCase("left") )
			{
				refreshLeftPage(src,true,5);
			}
			else if(name.equalsIgnoreCase("right") )
			{
				refreshRightPage(src,true,5);					
			}
		}
		
		// true is returned even when a child's load or request fails, because only a missing root
		// element returns false.
		bRet = true;
		return bRet;
	}
	
	/**
	 * Creates the left child on first use and copies the group's parameters, click module,
	 * input-file view, report view and window into it. The load itself goes through
	 * refreshPageByUrl. isLoad false asks for an immediate redraw, which suits a refresh made
	 * after the group is already on screen.
	 */
	public void refreshLeftPage(String url,boolean isLoad,int pageStatus){
		
		if(leftPage_ == null)
		{
			leftPage_ = new HtmlPage(appid_, pageid_, pageLocation_);
			leftPage_.groupName = "left";
			if(pageParameters_ != null)
			{
				leftPage_.pageParameters_ = pageParameters_;
			}
			
			leftPage_.hrefFilename_ = hrefFilename_;
			
			if(clickModule_ != null)
			{
				leftPage_.clickModule_ = clickModule_;
			}
			if(inputFileView_ != null)
			{
				leftPage_.inputFileView_ = inputFileView_;
			}
			if(reportView_ != null)
			{
				leftPage_.reportView_ = reportView_;
			}
			
			leftPage_.pWindow_ = pWindow_;
		}
		
		String name = "left";
		refreshPageByUrl(leftPage_, name, url, pageStatus);

		if(!isLoad)
		{
			invalidatePage();
		}
	}	
	
	/**
	 * Replaces the left child with markup supplied directly. The loading flag is raised first and
	 * then lowered by loadClildXhtml at the end of the load, so a show request made during the
	 * load is carried out when it finishes.
	 */
	public void refreshLeftPageByData(String data)
	{
		isLeftPageLoadingUrl_ = true;
		String name = "left";
		processLoadData(leftPage_, name, data, 6);
		invalidatePage();	
	}
	
	/**
	 * Mirror of refreshLeftPage for the right child, with the same lazy creation and the same
	 * redraw rule for isLoad.
	 */
	public void refreshRightPage(String url,boolean isLoad,int pageStatus ){
		if(rightPage_ == null)
		{
			rightPage_ = new HtmlPage(appid_, pageid_, pageLocation_);
			rightPage_.groupName = "right";
			if(pageParameters_ != null)
			{
				rightPage_.pageParameters_ = pageParameters_;
			}
			
			rightPage_.hrefFilename_ = hrefFilename_;
			
			if(clickModule_ != null)
			{
				rightPage_.clickModule_ = clickModule_;
			}
			if(inputFileView_ != null)
			{
				rightPage_.inputFileView_ = inputFileView_;
			}
			if(reportView_ != null)
			{
				rightPage_.reportView_ = reportView_;
			}
			
			rightPage_.pWindow_ = pWindow_;
		}
		
		String name = new String("right");
		
		refreshPageByUrl(rightPage_, name, url, pageStatus);

		if(!isLoad)
		{
			invalidatePage();
		}
	}

	/**
	 * Mirror of refreshLeftPageByData for the right child.
	 */
	public void refreshRightPageByData(String data)
	{
		isRightPageLoadingUrl_ = true;
		String name = "right";
		processLoadData(rightPage_, name, data, 6);
		invalidatePage();	
	}
	
	/**
	 * Ends the old instance of a child before loadClildXhtml builds its replacement. The child
	 * that status_ currently shows gets onStop before onDestroy, while a hidden child gets only
	 * onDestroy. A null child, or a name other than main, left or right, is left alone.
	 */
	private void processPageStatus(String name)
	{
		if(name.equals("main") && mainPage_ != null)
		{
			if(status_ == 0) 
			{
				mainPage_.onStop();
				mainPage_.onDestroy();
			}
			else
			{
				mainPage_.onDestroy();
			}
		}
		else if(name.equals("left") && leftPage_ != null)
		{
			if(status_ == 1) 
			{
				leftPage_.onStop();
				leftPage_.onDestroy();
			}
			else
			{
				leftPage_.onDestroy();
			}
		}
		else if(name.equals("right") && rightPage_ != null)
		{
			if(status_ == 2) 
			{
				rightPage_.onStop();
				rightPage_.onDestroy();
			}
			else
			{
				rightPage_.onDestroy();
			}
		}
	}
	
	/**
	 * Rebuilds one child, chosen by name, from xhtml. It needs the document set by loadXhtml and
	 * returns quietly when that document or its root is missing. Children whose name does not
	 * match are skipped, so other children and their bitmaps are left as they are. pageStatus 5
	 * skips onLoad and onStart. Any other value calls onLoad, and onStart(1) as well when the
	 * child is the one now shown.
	 */
	public void loadClildXhtml(String name, String xhtml, int pageStatus) {

		if (document_ == null) {
			return;
		}

		Element rootEl = document_.getRootElement();
		if (rootEl == null) {
			return;
		}

		// The old child is stopped and destroyed before the new instance takes its field.
		processPageStatus(name);
		
		for(int i=0;i< rootEl.getElementCount(); i=i+1)
		{
			Element el = (Element)rootEl.getElement(i);
			AttributeSet set = el.getAttributes();
			set.getAttribute_Str(336, "");
			
			String domName = el.getName();
			
			if(!domName.equalsIgnoreCase(name))
			{//跳过和当前非处理的gap 元素
				continue;
			}
			
			String strWidth;
			
			// A missing width attribute means the full width for main and 80% for a side page. The
			// value is resolved by CSSTable.parseLength with screenWidth_ as the base, and the
			// height is always screenHeight_.
			if(domName.equalsIgnoreCase("main"))
			{
				strWidth = set.getAttribute_Str(336, "100%");
			}
			else
			{
				strWidth = set.getAttribute_Str(336, "80%");
			}
			
			int nWidth=-1;
			
			nWidth = CSSTable.parseLength(strWidth, this.screenWidth_, -1, true);
			
			
			if(domName.equalsIgnoreCase("main"))
			{
				mainPage_ = new HtmlPage(appid_,pageid_, pageLocation_);
				mainPage_.groupName = "main";
				if(pageParameters_ != null)
				{
					mainPage_.pageParameters_ = pageParameters_;
				}
				mainPage_.hrefFilename_ = hrefFilename_;
				if(clickModule_ != null)
				{
					mainPage_.clickModule_ = clickModule_;
				}
				if(inputFileView_ != null)
				{
					mainPage_.inputFileView_ = inputFileView_;
				}
				if(reportView_ != null)
				{
					mainPage_.reportView_ = reportView_;
				}
				
				mainPage_.pWindow_ = pWindow_;
				mainPage_.loadXhtml(xhtml, false, GaeaMain.getContext(), nWidth, this.screenHeight_);
				mainPage_.setLayoutSize(new Size(nWidth, this.screenHeight_));
				// hasWebview and isHasFix are raised on the group when the main child has them;
				// these calls never lower them. Left and right children do not change these group
				// flags.
				if(mainPage_.hasWebview)
				{
					hasWebview = true;
				}
				if(mainPage_.isHasFix){
					isHasFix = true;
				}
				
				// pageUniqueIdentifier_ comes from an attribute of the child's root view, and is
				// empty when that attribute is absent.
				if(mainPage_ != null && mainPage_.rootView_ != null){
					String PAGEID = mainPage_.rootView_.getAttributes().getAttribute_Str(228, "");
					mainPage_.pageUniqueIdentifier_ = PAGEID;
				}
				
				if(pageStatus != 5){
					mainPage_.onLoad();
					if(status_ == 0){
						mainPage_.onStart(1);
					}
				}
			}
			else if(domName.equalsIgnoreCase("left"))
			{
				leftPage_ = new HtmlPage(appid_,pageid_, pageLocation_);
				leftPage_.groupName = "left";
				if(pageParameters_ != null)
				{
					leftPage_.pageParameters_ = pageParameters_;
				}
				leftPage_.hrefFilename_ = hrefFilename_;
				if(clickModule_ != null)
				{
					leftPage_.clickModule_ = clickModule_;
				}
				if(inputFileView_ != null)
				{
					leftPage_.inputFileView_ = inputFileView_;
				}
				if(reportView_ != null)
				{
					leftPage_.reportView_ = reportView_;
				}
				
				leftPage_.pWindow_ = pWindow_;
				leftPage_.loadXhtml(xhtml, false, GaeaMain.getContext(), nWidth, this.screenHeight_);
				leftPage_.setLayoutSize(new Size(nWidth, this.screenHeight_));
				if(leftPage_ != null && leftPage_.rootView_ != null){
					String PAGEID = leftPage_.rootView_.getAttributes().getAttribute_Str(228, "");
					leftPage_.pageUniqueIdentifier_ = PAGEID;
				}
				
				if(pageStatus != 5){
					leftPage_.onLoad();
					if(status_ == 1){
						leftPage_.onStart(1);
					}
				}
			}
			else if(domName.equalsIgnoreCase("right"))
			{
				rightPage_ = new HtmlPage(appid_,pageid_, pageLocation_);
				rightPage_.groupName = "right";
				if(pageParameters_ != null)
				{
					rightPage_.pageParameters_ = pageParameters_;
				}
				rightPage_.hrefFilename_ = hrefFilename_;
				if(clickModule_ != null)
				{
					rightPage_.clickModule_ = clickModule_;
				}
				if(inputFileView_ != null)
				{
					rightPage_.inputFileView_ = inputFileView_;
				}
				if(reportView_ != null)
				{
					rightPage_.reportView_ = reportView_;
				}
				
				rightPage_.pWindow_ = pWindow_;
				rightPage_.loadXhtml(xhtml, false, GaeaMain.getContext(), nWidth, this.screenHeight_);
				rightPage_.setLayoutSize(new Size(nWidth, this.screenHeight_));
				if(rightPage_ != null && rightPage_.rootView_ != null){
					String PAGEID = rightPage_.rootView_.getAttributes().getAttribute_Str(228, "");
					rightPage_.pageUniqueIdentifier_ = PAGEID;
				}
				
				if(pageStatus != 5){
					rightPage_.onLoad();
					if(status_ == 2){
						rightPage_.onStart(1);
					}
				}
			}
		}

		// The bitmap, canvas and Graphic for each side are created once, sized from that child's
		// layout, and only when the width is positive. A later reload at another size keeps the
		// old bitmap; only processChangeScreen recreates them.
		if(leftGraphics_ == null && leftPage_ != null && leftPage_.getLayoutSize().width_ > 0)
		{
			leftPageBitmap = Bitmap.createBitmap(leftPage_.getLayoutSize().width_, leftPage_.getLayoutSize().height_, Bitmap.Config.ARGB_8888);
			leftPageGcanvas = new Canvas(leftPageBitmap);
			leftGraphics_ = new Graphic(this.context_, leftPage_.getLayoutSize().width_, leftPage_.getLayoutSize().height_, leftPageGcanvas);
		}
		
		if(mainGrapics_ == null && mainPage_ != null && mainPage_.getLayoutSize().width_ > 0)
		{
			mainPageBitmap = Bitmap.createBitmap(mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_, Bitmap.Config.ARGB_8888);
			mainPageGcanvas = new Canvas(mainPageBitmap);
			mainGrapics_ = new Graphic(this.context_, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_, mainPageGcanvas);
		}
		
		if(rightGraphics_ == null && rightPage_ != null && rightPage_.getLayoutSize().width_ > 0)
		{
			rightPageBitmap = Bitmap.createBitmap(rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_, Bitmap.Config.ARGB_8888);
			rightPageGcanvas = new Canvas(rightPageBitmap);
			rightGraphics_ = new Graphic(this.context_, rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_, rightPageGcanvas);
		}
		
		// The main child is painted into its bitmap at once, so the first slide has a snapshot to
		// draw. Side children are painted into their bitmaps when a slide starts.
		if(name.equalsIgnoreCase("main"))
		{
			Rect_ mainRc = new Rect_(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
			mainPage_.paint(mainGrapics_, mainRc, context_, drawEvent);
		}
		else if(name.equalsIgnoreCase("left"))
		{
			// The download is over, so a show request made during it is carried out now. This call
			// runs directly on the current thread, and the slide always starts with onStart status
			// 1.
			isLeftPageLoadingUrl_ = false;
			if(isNeedShowLeftPage_)
			{
				isNeedShowLeftPage_ = false;
				moveLeftPage(1);
			}
		}
		else if(name.equalsIgnoreCase("right"))
		{
			isRightPageLoadingUrl_ = false;
			if(isNeedShowRightPage_)
			{
				isNeedShowRightPage_ = false;
				moveRightPage(1);
			}
		}
	}
	
	/**
	 * Gives the index of the shown child (0 main, 1 left, 2 right) rather than a load status.
	 */
	@Override
	public int getStatus(){
		return status_;
	}
	
	/**
	 * Slides the right page in from the right edge while the main page moves left by the same
	 * amount, then leaves main's strip of width mainW - rightW visible at the left. It does
	 * nothing when the right page is already shown or has no offscreen Graphic. The call blocks
	 * for the whole slide, so it is posted to Utils.openPageHander by showRightPage.
	 */
	public void moveRightPage(int status){
		
		if(status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE){
			
		}else{
			// The page being covered gets onStop before status_ changes, because later dispatch
			// goes only to the shown child.
			if(rightGraphics_ != null && mainPage_ != null && status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE){
				mainPage_.onStop();
			}else if(rightGraphics_ != null && leftPage_ != null && status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE){
				leftPage_.onStop();
			}
			
			if(rightGraphics_ != null)
			{
				
				// When the main page hosts a web view, the first BaiduMapView registered with the
				// window manager gets getCurrentMap before the slide. The search stops at the
				// first match.
				if(mainPage_ != null && mainPage_.hasWebview){
					WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
					.getModule(0);
					for(int i = 0; i < wmg.gMapViewList_.size(); i=i+1)
					{
						CallBackManager.CallBackInfo callBackInfo = wmg.gMapViewList_.get(i);
						View mapView = (View)callBackInfo.pCallback_;
						if(mapView instanceof BaiduMapView){
							mapView.getCurrentMap();
							break;
						}
					}
				}
					
				if(mainPage_.isHasFix && !rightPage_.isHasFix){
					// 新页面没有fix
					GaeaMain.getInstance().hidTopView();
				}
				
				// status_ changes before the slide, so paint, which runs during each
				// invalidatePage, takes its right-page branch.
				status_ = GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE;
				rightPageRect.SetRect(0, 0, rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_);
				mainPageRect.SetRect(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
				showAnimation = true;
				
				EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
				drawEvent.isHtmlGroupMove = true;
				// Both bitmaps are refreshed with isHtmlGroupMove set before the frames begin. The
				// frames then only move the rectangles.
				rightPage_.paint(rightGraphics_, rightPageRect, GaeaMain.getContext(), drawEvent);
				mainPage_.paint(mainGrapics_, mainPageRect, GaeaMain.getContext(), drawEvent);
				int move = 0;
				// Worked run with mainW 720, rightW 576 and a 40 px step. The right page starts at
				// x 720 and should stop at 144. After 14 frames it is at 160 and main is at -560.
				// The 15th step would reach 120, so both snap, right to 144 and main to -576.
				rightPageRect.x_ = mainPageRect.width_;
				move = Utils.changeDipToPx(20);
				while(rightPageRect.x_ > mainPageRect.width_ - rightPageRect.width_){
					if(rightPageRect.x_ - move < mainPageRect.width_ - rightPageRect.width_){
						rightPageRect.x_ = mainPageRect.width_ - rightPageRect.width_;
						mainPageRect.x_ = -rightPageRect.width_;
					}else{
						mainPageRect.x_ -= move;
						rightPageRect.x_ -= move;
					}
					
					// Every frame asks for a redraw and then sleeps 20 ms on the calling thread.
					invalidatePage();
					
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				rightPageRect.x_ = mainPageRect.width_ - rightPageRect.width_;
				
				// The slide is over, so paint goes back to drawing the right child directly.
				// onStart then reaches the right child, because status_ already names it.
				showAnimation = false;
				onStart(status);
				invalidatePage();
			}
		}
	}
	
	/**
	 * Asks GaeaMain to redraw this group. The event carries this page and a null rc.
	 */
	private void invalidatePage() {
		// 画回mainwindow的canvas上
		EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
		initEvent.rc = null;
		initEvent.page = this;
		GaeaMain.getInstance().invalidate(initEvent);
	}

	/**
	 * Handles only event type 45, the reply to a request sent by refreshPageByUrl. Every other
	 * type is ignored. The method returns true in all cases.
	 */
	@Override 
	public boolean handleEvent(EventObj msg,Context context)
	{
		switch(msg.getEventType())
		{
		//外部链接打开url
		case 45:
		{
			GaeaRspEvent rspEvent = (GaeaRspEvent) msg;
			
			//处理内容的内码转换
			LinkeHashMap hmHeader = rspEvent.hmHeader_;
			// The body is decoded as GBK only when "gbk" occurs in the content-type value after
			// its first character. The match is case-sensitive. Any other value, or a missing
			// header, decodes with the platform default charset. If the GBK decoding fails, szText
			// stays empty.
			String content_type = hmHeader.get("content-type");
			String szText = "";
			if(content_type != null && content_type.length() > 0)
			{
				if(content_type.indexOf("gbk") > 0)
				{
					try {
						szText = new String(rspEvent.body_,"gbk");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				else
				{
					szText = new String(rspEvent.body_);
				}
			}
			else
			{
				szText = new String(rspEvent.body_);
			}
			
			// The child to rebuild is named by the groupName of the page that travels with the
			// reply, and is main when that page is null or its name is empty.
			String name = "main";
			if(rspEvent.page!=null&&rspEvent.page.groupName.length() >0){
				name = rspEvent.page.groupName;
			}
			// pageStatus 7 is not 5, so the rebuilt child gets onLoad, and onStart(1) as well when
			// it is the shown one.
			loadClildXhtml(name, szText, 7);
			invalidatePage(); 
		}
		break;
		default:
		break;
		}
		
		return true;
	}

	/**
	 * Slides the left page in from the left edge while main moves right by the same step, and ends
	 * with left at x 0 and main at x leftW. It does nothing when the left page is already shown or
	 * has no offscreen Graphic. It blocks for the slide, like moveRightPage.
	 */
	public void moveLeftPage(int status){
		if(status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE){
			
		}else{
			if(leftGraphics_ != null)
			{
				// The page losing the screen gets onStop before status_ moves to the left page.
				if(mainPage_ != null && status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE){
					mainPage_.onStop();
				}else if(rightPage_ != null && status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE){
					rightPage_.onStop();
				}
				
				if(mainPage_ != null && mainPage_.hasWebview){
					WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
					.getModule(0);
					for(int i = 0; i < wmg.gMapViewList_.size(); i=i+1)
					{
						CallBackManager.CallBackInfo callBackInfo = wmg.gMapViewList_.get(i);
						View mapView = (View)callBackInfo.pCallback_;
						if(mapView instanceof BaiduMapView){
							mapView.getCurrentMap();
							break;
						}
					}
				}
				
				status_ = GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE;
				if(mainPage_.isHasFix && !leftPage_.isHasFix){
					// 新页面没有fix
					GaeaMain.getInstance().hidTopView();
				}
				
				leftPageRect.SetRect(0, 0, leftPage_.getLayoutSize().width_, leftPage_.getLayoutSize().height_);
				mainPageRect.SetRect(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
				showAnimation = true;
				// Both offscreen canvases are cleared to transparent before repainting. Without
				// this, old content could remain in areas the new paint does not cover.
				leftPageGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				mainPageGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
				drawEvent.isHtmlGroupMove = true;
				leftPage_.paint(leftGraphics_, leftPageRect, GaeaMain.getContext(), drawEvent);
				mainPage_.paint(mainGrapics_, mainPageRect, GaeaMain.getContext(), drawEvent);
				int move = 0;
				// With leftW 576 and a 40 px step, left starts at -576. After 14 frames it is at
				// -16 and main is at 560. The next step would pass 0, so left snaps to 0 and main
				// to 576.
				leftPageRect.x_ = -leftPageRect.width_;
				move = Utils.changeDipToPx(20);
				while(leftPageRect.x_ < 0){
					if(leftPageRect.x_ + move > 0){
						leftPageRect.x_ = 0;
						mainPageRect.x_ = leftPageRect.width_;
					}else{
						mainPageRect.x_ += move;
						leftPageRect.x_ += move;
					}
					invalidatePage();
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				leftPageRect.x_ = 0;
				showAnimation = false;
				
				onStart(status);
				invalidatePage();
			}
		}
	}
	/**
	 * Reloads the main child from url and then always invalidates, since it takes no isLoad flag.
	 */
	public void refreshMainPage(String url, int pageStatus) {
		String name = new String("main");
		refreshPageByUrl(mainPage_, name, url, pageStatus);
		invalidatePage();

	}
	
	/**
	 * Rebuilds the main child from the given markup and redraws. pageStatus 6 makes the new child
	 * run onLoad.
	 */
	public void refreshMainPageByData(String data)
	{
		String name = "main";
		processLoadData(mainPage_, name, data, 6);
		invalidatePage();
	}
	
	/**
	 * Resolves url against the group's app and location. Network addresses become an asynchronous
	 * ConnentURLEvent whose reply comes back through handleEvent. Anything else is read as a file
	 * at once and built through processLoadData. When that read returns null, nothing is loaded
	 * and no flag changes.
	 */
	public void refreshPageByUrl(HtmlPage page, String name, String url, int pageStatus){
			String path = Utils.getUrlPath(appid_, url, pageLocation_, this.pushidentifier_,this.pWindow_);
			boolean isNetUrl = false;
			if( url.startsWith("http") 
			|| url.startsWith("ftp://") 
			|| url.startsWith("sftp://") 
			|| url.startsWith("cache@"))
			{//针对子页面,为网络链接的特殊处理
				isNetUrl = true;
			}
			
			if(isNetUrl)
			{
		        // request.htmlPage_ is the group itself while the post parameters are filled in,
		        // so pushidentifier and channelid come from the group. It is switched to the child
		        // page only after that.
		        ConnentURLEvent request;
		        request = new ConnentURLEvent(appid_,6);
		        request.isNewWindow_ = false;
		        request.htmlPage_ = this;
		        request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
		        request.srcModule_ = 0;
		        request.appId_ = appid_;
		        request.pageLocation_ = pageLocation_;
		        request.isHtmlGroupReq = true;//用于gapgroup刷新子page
		        request.postParam_.put("url", path);
		        request.postParam_.put("appid", request.appId_);
		        if(request.htmlPage_!=null&&request.htmlPage_.pushidentifier_.length()>0)
		        {
		        	request.postParam_.put("pushidentifier", request.htmlPage_.pushidentifier_);
		        }
		        if(request.htmlPage_!=null&&request.htmlPage_.channelid_.length()>0)
		        {
		        	request.postParam_.put("channelid", request.htmlPage_.channelid_);
		        }
		        if(charset_.length() >0)
				{
		        	request.postParam_.put("charset", charset_);
				}
		        
		        // The group registers itself as the callback, so the reply reaches this object's
		        // handleEvent and not the child's.
		        CallBackManager.getInstance().put(this);
		        request.pCallBack_ = this;
		        
				// For a side page, the loading flag raised here makes showLeftPage or
				// showRightPage wait for the reply instead of sliding an empty bitmap.
				if(name.equalsIgnoreCase("main")){
					request.htmlPage_ = mainPage_;
				}else if(name.equalsIgnoreCase("left")){
					isLeftPageLoadingUrl_ = true;//正在下载中
					request.htmlPage_ = leftPage_;
				}else if(name.equalsIgnoreCase("right")){
					isRightPageLoadingUrl_ = true;//正在下载中
					request.htmlPage_ = rightPage_;
				}
				
				this.aSend(1,request, context_);
			}
			else
			{
				// A local file is read synchronously with the group's context and loaded through
				// the same path as downloaded markup.
				String xhtml = FileUtils.readFile(path, context_);
				if(xhtml != null)	// 本地文件直接通过path读取xhtml
				{
					processLoadData(page, name, xhtml, pageStatus);
				}
			}
	}
	
	/**
	 * Hands the markup to loadClildXhtml, which builds a new child chosen by name.
	 */
	public void processLoadData(HtmlPage page, String name, String data, int pageStatus)
	{
		loadClildXhtml(name, data, pageStatus);
	}
	
	// 重定向子page的 appid 和 pageLocation
	public void setHtmlPageAttribute(HtmlPage page, String url){
		// pushidentifier and channelid are copied only when non-empty, so empty group values leave
		// the child's own values in place.
		page.appid_ = appid_;
		String pageLocation = Utils.getpageLocation(url);
		page.pageLocation_ = pageLocation;
		if(pushidentifier_.length() > 0){
			page.pushidentifier_ = pushidentifier_;
		}
		if(channelid_.length() > 0){
			page.channelid_ = channelid_;
		}
	}

	/**
	 * Draws the group according to status_. Without a slide, the shown child paints itself; when a
	 * side page is open, main appears as its bitmap at mainPageRect. During a slide, the bitmaps
	 * are drawn at the rectangles that the move methods update, and a child whose bitmap is null
	 * paints itself directly. On a top canvas, the target is cleared and a bitmap is drawn only
	 * when its page has a fixed part, a context menu or an open pop-up menu.
	 */
	@Override
	public void paint(Graphic graphic_, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		
		// pageRc keeps a copy of alloc, so later changes to the caller's rectangle do not reach
		// it.
		pageRc.copy(alloc);
		
		// A screen-size change may recreate all three bitmaps here. If memory runs out, the
		// bitmaps are dropped and the branches below paint the children directly.
		try{
			processChangeScreen(alloc);
		}catch(OutOfMemoryError e)
		{
			leftPageBitmap = null;
			rightPageBitmap = null;
			mainPageBitmap = null;
			Log.e("HtmlPage", "LoopThread.run(): " + e.getMessage());
			System.gc();
		}
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			Rect_ rc = new Rect_();
			
			// With status_ 0, showAnimation is true only inside showMainPage, which sets status_
			// to 0 before its slide. The side page being slid out is drawn over main's bitmap.
			if(showAnimation){
				if(mainPageBitmap == null)
				{
					//没成功的创建mainpagecanvas
					rc.SetRect(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
					mainPage_.paint(graphic_, rc, context, drawEvent);
				}
				else
				{
					if(drawEvent.isTopCanvas)
					{
						// mainpagecanvas清空
						graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 只画fix 和 dialog
						if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
								|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_))
						{
							graphic_.drawImage(mainPageBitmap, mainPageRect);
						}
					}
					else
					{
						graphic_.drawImage(mainPageBitmap, mainPageRect);
					}
				}
				if(isMoveLeft){
					if(leftPageBitmap == null)
					{
						leftPage_.paint(graphic_, leftPageRect, context, drawEvent);
					}
					else
					{
						if(drawEvent.isTopCanvas)
						{
							// leftpagecanvas清空
							graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// 只画fix 和 dialog
							if(leftPage_ != null && (leftPage_.isHasFix || leftPage_.currentShowContextMenu != null 
									|| leftPage_.currentShowMenubar != null && leftPage_.currentShowMenubar.isShowPopMenu_))
							{
								graphic_.drawImage(leftPageBitmap, leftPageRect);
							}
						}
						else
						{
							graphic_.drawImage(leftPageBitmap, leftPageRect);
						}
					}
					
				
				}else{
					
					if(rightPageBitmap == null)
					{
						rightPage_.paint(graphic_, rightPageRect, context, drawEvent);
					}
					else
					{
						if(drawEvent.isTopCanvas)
						{
							// rightpagecanvas清空
							graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// 只画fix 和 dialog
							if(rightPage_ != null && (rightPage_.isHasFix ||  rightPage_.currentShowContextMenu != null 
									|| rightPage_.currentShowMenubar != null && rightPage_.currentShowMenubar.isShowPopMenu_))
							{
								graphic_.drawImage(rightPageBitmap, rightPageRect);
							}
						}
						else
						{
							graphic_.drawImage(rightPageBitmap, rightPageRect);
						}
					}
					
				}
			}else{
				// No slide, so the main child paints itself at the origin, with isHtmlGroupMove
				// cleared.
				if(mainPage_ != null){
					rc.SetRect(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
					drawEvent.isHtmlGroupMove = false;
					mainPage_.paint(graphic_, rc, context, drawEvent);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			
			if(showAnimation){
				if(mainPageBitmap == null)
				{// 没成功的创建mainpagecanvas
					Rect_ rc = new Rect_(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
					mainPage_.paint(graphic_, rc, context, drawEvent);
				}
				else
				{
					if(drawEvent.isTopCanvas)
					{
						// mainpagecanvas清空
						graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 只画fix 和 dialog
						if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
								|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_))
						{
							graphic_.drawImage(mainPageBitmap, mainPageRect);
						}
					}
					else
					{
						graphic_.drawImage(mainPageBitmap, mainPageRect);
					}
				}
				
				if(leftPageBitmap == null)
				{
					leftPage_.paint(graphic_, leftPageRect, context, drawEvent);
				}
				else
				{
					if(drawEvent.isTopCanvas)
					{
						// leftpagecanvas清空
						graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 只画fix 和 dialog
						if(leftPage_  != null && (leftPage_.isHasFix || leftPage_.currentShowContextMenu != null 
								|| leftPage_.currentShowMenubar != null && leftPage_.currentShowMenubar.isShowPopMenu_))
						{
							graphic_.drawImage(leftPageBitmap, leftPageRect);
						}
					}
					else
					{
						graphic_.drawImage(leftPageBitmap, leftPageRect);
					}
				}
			}else{
				// The open left page paints itself at leftPageRect. Main is then drawn from its
				// snapshot at mainPageRect, which starts at x leftW, so the two do not overlap.
				if(leftPage_ != null)
				{
					drawEvent.isHtmlGroupMove = false;
					leftPage_.paint(graphic_, leftPageRect, context, drawEvent);
				}
				
				// Main's snapshot is drawn only while its bitmap exists. Otherwise only the left
				// page is drawn.
				if(mainPage_ != null && mainPageBitmap != null)
				{
					if(drawEvent.isTopCanvas)
					{
						// mainpagecanvas清空
						graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 只画fix 和 dialog
						if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
								|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_))
						{
							graphic_.drawImage(mainPageBitmap, mainPageRect);
						}
					}
					else
					{
						graphic_.drawImage(mainPageBitmap, mainPageRect);
					}
				}
			}
		}
		break;
		// During the slide from moveRightPage, isMoveLeft is false, so the right bitmap is drawn
		// and main's bitmap is drawn after it.
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(showAnimation){
				
				if(isMoveLeft){
					if(leftPageBitmap == null)
					{
						leftPage_.paint(graphic_, leftPageRect, context, drawEvent);
					}
					else
					{
						if(drawEvent.isTopCanvas)
						{
							// leftpagecanvas清空
							graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// 只画fix 和 dialog
							if(leftPage_ != null && (leftPage_.isHasFix || leftPage_.currentShowContextMenu != null 
									|| leftPage_.currentShowMenubar != null && leftPage_.currentShowMenubar.isShowPopMenu_))
							{
								graphic_.drawImage(leftPageBitmap, leftPageRect);
							}
						}
						else
						{
							graphic_.drawImage(leftPageBitmap, leftPageRect);
						}
					}
				}else{
					if(rightPageBitmap == null)
					{
						rightPage_.paint(graphic_, rightPageRect, context, drawEvent);
					}
					else
					{
						if(drawEvent.isTopCanvas)
						{
							// rightpagecanvas清空
							graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							// 只画fix 和 dialog
							if(rightPage_ != null && (rightPage_.isHasFix || rightPage_.currentShowContextMenu != null 
									|| rightPage_.currentShowMenubar != null && rightPage_.currentShowMenubar.isShowPopMenu_))
							{
								graphic_.drawImage(rightPageBitmap, rightPageRect);
							}
						}
						else
						{
							graphic_.drawImage(rightPageBitmap, rightPageRect);
						}
					}
				}
				
				if(drawEvent.isTopCanvas)
				{
					// mainpagecanvas清空
					graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					// 只画fix 和 dialog
					if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
							|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_))
					{
						graphic_.drawImage(mainPageBitmap, mainPageRect);
					}
				}
				else
				{
					graphic_.drawImage(mainPageBitmap, mainPageRect);
				}
			}else{
				// Mirror of the open-left case. The right page paints itself at rightPageRect, and
				// main's snapshot sits at x -rightW, so its visible strip is its rightmost part.
				if(rightPage_ != null)
				{
					drawEvent.isHtmlGroupMove = false;
					rightPage_.paint(graphic_, rightPageRect, context, drawEvent);
				}
				
				if(mainPage_ != null && mainPageBitmap != null)
				{
					if(drawEvent.isTopCanvas)
					{
						// mainpagecanvas清空
						graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 只画fix 和 dialog
						if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
								|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_))
						{
							graphic_.drawImage(mainPageBitmap, mainPageRect);
						}
					}
					else
					{
						graphic_.drawImage(mainPageBitmap, mainPageRect);
					}
				}
			}
		}
		break;
		}
	}
	
	/**
	 * Sends a touch-down to the shown child. With a side page open, a touch on main's visible
	 * strip never reaches a child; it is reported as handled only when main is an alert or pop-up
	 * page or the event is not on the top canvas.
	 */
	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		boolean isDeal = false;
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				return mainPage_.handlePenDownEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			// The strip starts at x leftW and is mainW wide. With leftW 576 and mainW 720, a touch
			// at x 600 falls in the strip and a touch at x 300 goes to the left page.
			Rect_ rc = new Rect_();
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			if(rc.contains(event.x_, event.y_)){
				// 判断弹出页面和弹出菜单，进行touchview对真个event进行消耗，不进行上传
				if(mainPage_.isAlertPage_ || mainPage_.isPopPage_ || !event.isTopCanvas_)
				{
					isDeal = true;
				}
			}else{
				// The left page sits at x 0, so coordinates are passed on unchanged.
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handlePenDownEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && rightPage_ != null)
			{
				// With the right page open, the strip is x 0 to mainW - rightW, for example 0 to
				// 144 for widths 720 and 576.
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_-rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.x_, event.y_)){
				// 判断弹出页面和弹出菜单，进行touchview对真个event进行消耗，不进行上传
				if(mainPage_.isAlertPage_ || mainPage_.isPopPage_ || !event.isTopCanvas_)
				{
					isDeal = true;
				}
			}else{
				if(rightPage_ != null)
				{
					// The event's x is shifted in place into right-page coordinates. A touch at x
					// 500 reaches the right page as 356.
					event.x_ -= rc.width_;
					isDeal = rightPage_.handlePenDownEvent(event);
				}
			}
		}
			break;
		}
		
		return isDeal;
	}

	/**
	 * A touch-up on main's strip closes the open side page through penUpMainPage. Elsewhere the
	 * event goes to the shown child.
	 */
	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		boolean isDeal = false;
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				return mainPage_.handlePenUpEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			if(rc.contains(event.x_, event.y_)){

				// 点击在mainpage区域时隐藏侧边页面
				penUpMainPage();
			}else{
				if(leftPage_ != null)
				{
					return leftPage_.handlePenUpEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}

			// A touch-up on the strip is also forwarded to the right page below, with x shifted to
			// a negative value. For example, x 100 with a 144 strip arrives as -44.
			if(rc.contains(event.x_, event.y_)){
				// 点击在mainpage区域时隐藏侧边页面
				penUpMainPage();
			}
			
			if(rightPage_ != null)
			{
				event.x_ -= rc.width_;
				return rightPage_.handlePenUpEvent(event);
			}
		}
		
		break;
		}
		
		return isDeal;
	}

	/**
	 * Moves are dropped while screenLock is set. Otherwise they are routed like touch-downs,
	 * except that moves on the left strip are ignored. Right-page moves are always forwarded with
	 * shifted x. Returns false when no child takes the event.
	 */
	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		if(screenLock){
			return false;
		}
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				return mainPage_.handlePenMoveEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			if(rc.contains(event.x_, event.y_)){
				
			}else{
				if(leftPage_ != null)
				{
					return leftPage_.handlePenMoveEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.x_, event.y_)){
				
			}
			
			if(rightPage_ != null)
			{
				event.x_ -= rc.width_;
				return rightPage_.handlePenMoveEvent(event);
			}
		}
		
		break;
		}
		
		return false;
	}
	
	/**
	 * Same routing as handlePenMoveEvent for horizontal scrolls, including the in-place x shift
	 * for the right page, but without the screenLock check.
	 */
	@Override
	public boolean handleScroll_XEvent(ScrollEvent_X event)
	{
		boolean isDeal = false;
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				return mainPage_.handleScroll_XEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			if(rc.contains(event.x_, event.y_)){
				
			}else{
				if(leftPage_ != null)
				{
					return leftPage_.handleScroll_XEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			Rect_ rc = new Rect_();
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.x_, event.y_)){
				
			}
			
			if(rightPage_ != null)
			{
				event.x_ -= rc.width_;
				return rightPage_.handleScroll_XEvent(event);
			}
		}
		
		break;
		}
		
		return isDeal;
	}
	
	/**
	 * Keyboard-open events are routed by clipX_/clipY_. With the left page open, a point on main's
	 * strip is ignored. The right page receives the event with unshifted coordinates wherever the
	 * point lies.
	 */
	@Override
	public boolean handleSipOpenEvent(SipOpenEvent event){
		boolean isDeal = false;
		Rect_ rc = new Rect_();
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleSipOpenEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			if(rc.contains(event.clipX_,event.clipY_)){
				
			}else{
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handleSipOpenEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.clipX_,event.clipY_)){
				
			}
			
			if(rightPage_ != null)
			{
				isDeal = rightPage_.handleSipOpenEvent(event);
			}
		}
		
		break;
		}
		return isDeal;
	}
	
	/**
	 * Keyboard-close events go to the shown child with no area test.
	 */
	@Override
	public boolean handleSipCloseEvent(SipCloseEvent event){
		boolean isDeal = false;
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleSipCloseEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				isDeal = leftPage_.handleSipCloseEvent(event);
			}
			
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{

			if(rightPage_ != null)
			{
				isDeal = rightPage_.handleSipCloseEvent(event);
			}
		}
		
		break;
		}
		return isDeal;
	}
	
	/**
	 * Two-finger events are ignored with the left page open when either finger is on main's strip.
	 * The right page always receives both points, shifted in place by the strip width.
	 */
	@Override
	public boolean handleMultiTouchEvent(MultiTouchEvent event){
		boolean isDeal = false;
		Rect_ rc = new Rect_();
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleMultiTouchEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			if(rc.contains(event.pointOne_.x_, event.pointOne_.y_) || rc.contains(event.pointTwo_.x_,event.pointTwo_.y_)){
				
			}else{
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handleMultiTouchEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.pointOne_.x_, event.pointOne_.y_) || rc.contains(event.pointTwo_.x_,event.pointTwo_.y_)){
				
			}
			
			if(rightPage_ != null)
			{
				event.pointOne_.x_ -= rc.width_;
				event.pointTwo_.x_ -= rc.width_;
				isDeal = rightPage_.handleMultiTouchEvent(event);
			}
		}
		
		break;
		}
		return isDeal;
	}
	
	/**
	 * Passes a swipe to the shown child first. Only a swipe the child leaves unhandled opens or
	 * closes a side page. The hide and show calls post their slides, so this method returns before
	 * the slide runs.
	 */
	@Override
	public boolean handleScreenScrollEvent(EventObj ev){
		ScreenScrollEvent event = (ScreenScrollEvent)ev;
		boolean isDeal = false;
		Rect_ rc = new Rect_();
		// >0: the finger went right, which brings in the left page or takes the right one away
		int dx = event.lastPenUp_.x_ - event.lastPenDown_.x_;
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleScreenScrollEvent(event);
			}
			// A swipe that main leaves slides in the side page on the side it comes from.
			if(!isDeal && dx > 0 && leftPage_ != null){
				showLeftPage(GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE);
			}else if(!isDeal && dx < 0 && rightPage_ != null){
				showRightPage(GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			// With the left page open, a swipe that starts on main's strip is ignored. A leftward
			// swipe that the left page leaves unhandled closes it.
			if(rc.contains(event.lastPenDown_.x_, event.lastPenDown_.y_)){
				
			}else{
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handleScreenScrollEvent(event);
					if(!isDeal && dx < 0){
						hideLeftPage();
					}
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			
			if(rc.contains(event.lastPenDown_.x_, event.lastPenDown_.y_)){
				
			}
			
			if(rightPage_ != null)
			{
				// All three recorded points are shifted by the strip width. dx was taken before
				// the shift and does not change, because every point moves by the same amount. A
				// swipe starting at x 100 with a 144 strip becomes -44, which the test below reads
				// as starting on main.
				event.lastPenDown_.x_ -= rc.width_;
				event.lastPenMove_.x_ -= rc.width_;
				event.lastPenUp_.x_ -= rc.width_;
				isDeal = rightPage_.handleScreenScrollEvent(event);
				// Only a swipe begun on the right page takes it away: a pen-up on the main strip
				// hides it already.
				if(!isDeal && dx > 0 && event.lastPenDown_.x_ >= 0){
					hideRightPage();
				}
			}
		}
		
		break;
		}
		return isDeal;
	}
	
	/**
	 * Long presses follow the touch-down geometry. Presses on the left strip are ignored, and
	 * right-page presses get x shifted in place, wherever they lie.
	 */
	@Override
	public boolean handleHoldDownEvent(EventObj ev){
		EventObj.HoldDownEvent event = (EventObj.HoldDownEvent)ev;
		Rect_ rc = new Rect_();
		boolean isDeal = false;
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleHoldDownEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(mainPage_ != null && leftPage_ != null)
			{
				rc.SetRect(leftPage_.getLayoutSize().width_, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);		
			}
			
			if(rc.contains(event.x_, event.y_)){
				
			}else{
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handleHoldDownEvent(event);
				}
			}
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(mainPage_ != null && rightPage_ != null)
			{
				rc.SetRect(0, 0, mainPage_.getLayoutSize().width_ - rightPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
			}
			if(rc.contains(event.x_, event.y_)){
				
			}
			if(rightPage_ != null)
			{
				event.x_ -= rc.width_;
				isDeal = rightPage_.handleHoldDownEvent(event);
			}
		}
		break;
		}
		return isDeal;
	}
	
	
	/**
	 * Refresh goes only to the shown child. Hidden children do not receive it.
	 */
	@Override
	public boolean handleRefreshEvent(RefreshEvent event){
		boolean isDeal = false;
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleRefreshEvent(event);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				isDeal = leftPage_.handleRefreshEvent(event);
			}
				
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				isDeal = rightPage_.handleRefreshEvent(event);
			}
			
			}
			break;
		}
		return isDeal;
	}
	
	
	/**
	 * Key events reach only the shown child.
	 */
	@Override
	public boolean handleKeyUpEvent(KeyUpEvent event, Context context){
		boolean isDeal = false;
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleKeyUpEvent(event, context);
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				isDeal = leftPage_.handleKeyUpEvent(event, context);
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				isDeal = rightPage_.handleKeyUpEvent(event, context);
			}
			}
			break;
		}
		
		return isDeal;
	}
	
	@Override
	public boolean handleKeyDownEvent(KeyDownEvent event, Context context){
		boolean isDeal = false;
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				isDeal = mainPage_.handleKeyDownEvent(event, context);
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				isDeal = leftPage_.handleKeyDownEvent(event, context);
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				isDeal = rightPage_.handleKeyDownEvent(event, context);
			}
			}
			break;
		}
		
		return isDeal;
	}
	
	/**
	 * Only the shown child collects its child views.
	 */
	@Override
	public void getAllClildViews(){
		
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.getAllClildViews();
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.getAllClildViews();
			}
			
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.getAllClildViews();
			}
			}
			break;
		}
	}
	
	/**
	 * Pen click state is cleared on all three children, so a hidden child does not keep a pressed
	 * view after a switch.
	 */
	@Override
	public void clearViewPenClickStatus(){
		if (leftPage_ != null) {
			leftPage_.clearViewPenClickStatus();
		}
		if (mainPage_ != null) {
			mainPage_.clearViewPenClickStatus();
		}
		if (rightPage_ != null) {
			rightPage_.clearViewPenClickStatus();
		}
	}
	
	/**
	 * Resizes the children after a screen-size change. The first call only records the current
	 * size. A later call goes on only when both width and height differ from the stored ones, as a
	 * rotation that swaps them does. Each child gets a new layout size, onResize, a new bitmap and
	 * a repaint into it, and the rectangles are then moved to match status_.
	 */
	public void processChangeScreen(Rect_ alloc)
	{
		int w;
		int h;
		// 1.如果clientWidth未初始化，或者当前clientWidth与之前相同，表示还未经过仿真竖直和水平切换
		if (clientHeight_ == -1 && clientWidth_ == -1) {
			clientWidth_ = Utils.getScreenWidth();
			clientHeight_ = Utils.getScreenHeight();
			return;
		}else {
			// The stored size is updated before any child is resized. If a bitmap allocation fails
			// below, the next call will not retry it.
			w = Utils.getScreenWidth();
			h = Utils.getScreenHeight();
			if (w == clientWidth_ || h == clientHeight_) {
				return;
			}
			
			clientWidth_ = w;
			clientHeight_ = h;
		}
		
		if(document_ != null)
		{
			Element rootEl = document_.getRootElement();
			if(rootEl == null)
			{
				return;
			}
			
			for(int i=0;i< rootEl.getElementCount(); i=i+1)
			{
				Element el = (Element)rootEl.getElement(i);
				AttributeSet set = el.getAttributes();
				String name = el.getName();
				w = Utils.getScreenWidth();
				h = Utils.getScreenHeight();
				// Each child's width attribute is resolved again against the new screen width. The
				// height is the full screen height.
				if(name.equalsIgnoreCase("main"))
				{
					String strWidth;
					
					strWidth = set.getAttribute_Str(336, "100%");
					
					if(mainPage_ != null)
					{
						w = CSSTable.parseLength(strWidth, w, -1, true);
						
						mainPage_.setLayoutSize(new Size(w, h));
						mainPage_.onResize(w, h);
						
						// If allocation fails, only this child's bitmap is dropped and its repaint
						// skipped. The loop goes on with the other children, and paint falls back
						// to painting that child directly.
						try{
							mainPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							mainPageGcanvas = new Canvas(mainPageBitmap);
							
							mainGrapics_ = new Graphic(this.context_, w, h, mainPageGcanvas);
						}catch(OutOfMemoryError e)
						{
							mainPageBitmap = null;
							System.gc();
							continue;
						}
						
						Rect_ rc = new Rect_(0, 0, mainPage_.getLayoutSize().width_, mainPage_.getLayoutSize().height_);
						EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
						mainPage_.paint(mainGrapics_, rc, context_, drawEvent);
					}
				}
				else if(name.equalsIgnoreCase("left"))
				{
					String strWidth;
					
					strWidth = set.getAttribute_Str(336, "80%");
					
					if(leftPage_ != null)
					{
						w = CSSTable.parseLength(strWidth, w, -1, true);
						leftPage_.setLayoutSize(new Size(w, h));
						leftPage_.onResize(w, h);
						// Only width and height are updated, so the rectangle's x stays where the
						// last slide left it until changePageRect runs.
						if(leftPageRect == null)
						{
							leftPageRect = new Rect_(0, 0, leftPage_.getLayoutSize().width_, leftPage_.getLayoutSize().height_);
						}
						else
						{
							leftPageRect.width_ = leftPage_.getLayoutSize().width_;
							leftPageRect.height_ = leftPage_.getLayoutSize().height_;
						}
						try{
							leftPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							leftPageGcanvas = new Canvas(leftPageBitmap);
							
							leftGraphics_ = new Graphic(this.context_, w, h, leftPageGcanvas);
						}catch(OutOfMemoryError e)
						{
							leftPageBitmap = null;
							System.gc();
							continue;
						}
						
						Rect_ rc = new Rect_(0, 0, leftPage_.getLayoutSize().width_, leftPage_.getLayoutSize().height_);
						EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
						leftPage_.paint(leftGraphics_, rc, context_, drawEvent);
					}
				}
				else if(name.equalsIgnoreCase("right"))
				{
					String strWidth;
					
					strWidth = set.getAttribute_Str(336, "80%");
					
					if(rightPage_ != null)
					{
						w = CSSTable.parseLength(strWidth, w, -1, true);
						rightPage_.setLayoutSize(new Size(w, h));
						rightPage_.onResize(w, h);
						if(rightPageRect == null)
						{
							rightPageRect = new Rect_(0, 0, rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_);
						}
						else
						{
							rightPageRect.width_ = rightPage_.getLayoutSize().width_;
							rightPageRect.height_ = rightPage_.getLayoutSize().height_;
						}
						
						try{
							rightPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							rightPageGcanvas = new Canvas(rightPageBitmap);
							
							rightGraphics_ = new Graphic(this.context_, w, h, rightPageGcanvas);
						}catch(OutOfMemoryError e)
						{
							rightPageBitmap = null;
							System.gc();
							continue;
						}
						
						Rect_ rc = new Rect_(0, 0, rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_);
						EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
						rightPage_.paint(rightGraphics_, rc, context_, drawEvent);
					}
				}
			}
			
			// Runs after all children are resized, because main's position depends on the side
			// page's new width.
			changePageRect();
		}
	}
	
	/**
	 * Sets main's x to match the open side page. Left open gives x leftW, and right open gives x
	 * -rightW with the right page at mainW - rightW. For example, with mainW 1280 and rightW 1024,
	 * main goes to -1024 and right to 256. With main shown, neither rectangle changes.
	 */
	private void changePageRect()
	{
		if(mainPage_ != null){
			if(mainPageRect == null || (status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE&&leftPageRect == null) || (status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE&&rightPageRect == null))
			{
				mainPageRect.SetRect(0, 0, mainPage_.getLayoutSize().width_ ,mainPage_.getLayoutSize().height_);
			}
			else
			{
				if(status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE)
				{
					mainPageRect.SetRect(leftPageRect.width_, 0,mainPage_.getLayoutSize().width_,mainPage_.getLayoutSize().height_);
				}
				else if(status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE)
				{
					mainPageRect.SetRect(-rightPageRect.width_, 0,mainPage_.getLayoutSize().width_,mainPage_.getLayoutSize().height_);
				}
			}
		}
		if(rightPage_ != null && status_ == GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE){
			rightPageRect.SetRect(mainPageRect.width_ - rightPageRect.width_, 0, rightPage_.getLayoutSize().width_, rightPage_.getLayoutSize().height_);
		}
		
	}
	
	/**
	 * Slides the open side page out and main back to x 0, then calls onStart(pageStatus) on main.
	 * It blocks for the slide, so hideLeftPage and hideRightPage post it. The side page gets
	 * onStop here only when pageStatus is MOVELEFT; the hide methods pass 2 and stop it
	 * themselves.
	 */
	public void showMainPage(final int pageStatus){
		isMoveLeft = false;
		// Decides before status_ is reset which side is leaving. paint reads isMoveLeft during the
		// slide.
		if(1 == status_){
			isMoveLeft = true;
		}
		
		if(mainPage_ != null && status_ == 1 && pageStatus == GROUPPAGESTATUS.GROUPPAGESTATUS_MOVELEFT){
			leftPage_.onStop();
		}else if(leftPage_ != null && status_ == 2 && pageStatus == GROUPPAGESTATUS.GROUPPAGESTATUS_MOVELEFT){
			rightPage_.onStop();
		}
		
		// status_ becomes 0 before the slide, so paint uses its main-shown branch with
		// showAnimation set.
		status_ = 0;
		showAnimation = true;
		
		if(isMoveLeft){
			EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
			leftPage_.paint(leftGraphics_, leftPageRect, GaeaMain.getContext(), drawEvent);
			int move = 0;
			move = Utils.changeDipToPx(20);
			// With leftW 576 and a 40 px step, main starts at 576. After 14 frames it is at 16,
			// and the next step would pass 0, so main snaps to 0 and left to -576.
			while(leftPageRect.x_ > -leftPageRect.width_){
				if(mainPageRect.x_ - move < 0){
					mainPageRect.x_ = 0;
					leftPageRect.x_ = -leftPageRect.width_;
				}else{
					mainPageRect.x_ -= move;
					leftPageRect.x_ -= move;
				}
				invalidatePage();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			leftPageRect.x_ = -leftPageRect.width_;
			mainPageRect.x_ = 0;
		}else{
			EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
			rightPage_.paint(rightGraphics_, rightPageRect, GaeaMain.getContext(), drawEvent);
			int move = 0;
			move = Utils.changeDipToPx(20);
			// Main moves right from -rightW and the right page moves off past mainW. The last step
			// snaps both to their resting places.
			while(rightPageRect.x_ < mainPageRect.width_){
				if(rightPageRect.x_ + move > mainPageRect.width_){
					rightPageRect.x_ = mainPageRect.width_;
					mainPageRect.x_ = 0;
				}else{
					mainPageRect.x_ += move;
					rightPageRect.x_ += move;
				}
				invalidatePage();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			rightPageRect.x_ = mainPageRect.width_;
			mainPageRect.x_ = 0;
		}
		// Both flags are cleared before onStart, so redraws from here on paint main directly.
		isMoveLeft = false;
		showAnimation = false;
		
		onStart(pageStatus);
		
		// When main has a fixed part or an open menu, the redraw request sets isRotateInvalidate
		// and isInvalidateTopView and carries no page. Otherwise there is a plain page redraw only
		// when main hosts a web view.
		if(mainPage_ != null && (mainPage_.isHasFix || mainPage_.currentShowContextMenu != null 
				|| mainPage_.currentShowMenubar != null && mainPage_.currentShowMenubar.isShowPopMenu_)){
			EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
			initEvent.rc = null;
			initEvent.isRotateInvalidate = true;
			initEvent.isInvalidateTopView = true;

			GaeaMain.getInstance().invalidate(initEvent);
		}else if(mainPage_.hasWebview){
			invalidatePage();
		}
	}
	
	/**
	 * Hides every HtmlView, NativeComponentView and map view registered with the window manager,
	 * then the screen view's WebView. The last step runs only when that WebView and the screen
	 * view exist.
	 */
	private void hideSysView() {
		WebView sysView = GaeaMain.getInstance().screenView.getWebView();
		WinManagerModule wmm = (WinManagerModule) EventManager
				.getInstance().getModule(0);
		for (int i = 0; i < wmm.htmlViewList_.size(); i = i + 1) {
			CallBackManager.CallBackInfo cbi = wmm.htmlViewList_.get(i);
			HtmlView htmlV = (HtmlView) cbi.pCallback_;
			htmlV.hideWindow();
		}
		for (int i = 0; i < wmm.nativeViewList_.size(); i = i + 1) {
			CallBackManager.CallBackInfo cbi = wmm.nativeViewList_.get(i);
			NativeComponentView natv = (NativeComponentView) cbi.pCallback_;
			natv.hideWindow();
		}
		for (int i = 0; i < wmm.gMapViewList_.size(); i = i + 1) {
			CallBackManager.CallBackInfo cbi = wmm.gMapViewList_.get(i);
			View htmlV = (View) cbi.pCallback_;
			htmlV.hideWindow(false);
		}
		if (sysView != null) {
			if(GaeaMain.getInstance().getScreenView() == null)
			{
				return;
			}
			GaeaMain.getInstance().getScreenView().hideWebView();
		}
	}
	
	/**
	 * The slide is posted to Utils.openPageHander. While the left page is still downloading, only
	 * the need to show is recorded, and loadClildXhtml performs the slide later with status 1
	 * instead of the given status.
	 */
	public void showLeftPage(final int status){
		if(isLeftPageLoadingUrl_)
		{
			isNeedShowLeftPage_ = true;
		}
		else
		{
			hideSysView();
			Utils.openPageHander.post(new Runnable() {
					public void run() {
						moveLeftPage(status);
					}
			});
		}
	}
	
	
	/**
	 * Does nothing unless the left page is shown. The posted task stops the left page and slides
	 * main back with status 2.
	 */
	public void hideLeftPage(){
		if(1 == status_)
		{
			hideSysView();
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					if(leftPage_ != null){
						leftPage_.onStop();
					}
					showMainPage(2);

				}
			});
		}
	}
	
	/**
	 * Mirror of showLeftPage for the right page, with the same deferral while it downloads.
	 */
	public void showRightPage(final int status){
		if(isRightPageLoadingUrl_)
		{
			isNeedShowRightPage_ = true;
		}
		else
		{
			hideSysView();
			Utils.openPageHander.post(new Runnable() {
					public void run() {
						moveRightPage(status);
					}
			});
		}
	}
	
	/**
	 * Closes whichever side page is open. Any state other than right-open goes to hideLeftPage,
	 * which does nothing unless the left page is shown.
	 */
	public void penUpMainPage()
	{
		if(GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE == status_){
			hideRightPage();
		}else{
			hideLeftPage();
		}
	}
	
	/**
	 * Does nothing unless the right page is shown. Unlike hideLeftPage, it hides only the screen
	 * WebView, and only when the right page has one, before posting the stop and the slide back.
	 */
	public void hideRightPage(){
		if(GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE == status_){
			
			if(rightPage_ != null && rightPage_.hasWebview)
			{
				GaeaMain.getInstance().getScreenView().hideWebView();
			}
			
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					if(rightPage_ != null){
						rightPage_.onStop();
					}

					showMainPage(2);

				}
			});
		}
	}

	/**
	 * onLoad reaches all three children, not only the shown one.
	 */
	@Override
	public void onLoad() {
		if(mainPage_ != null){
			mainPage_.onLoad();
		}
		if(leftPage_ != null){
			leftPage_.onLoad();
		}
		if(rightPage_ != null){
			rightPage_.onLoad();
		}
	}
	
	/**
	 * Only the shown child's marquee timer is stopped.
	 */
	@Override
	public void stopMarqueeTimer(){
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.stopMarqueeTimer();
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.stopMarqueeTimer();
			}
			
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.stopMarqueeTimer();
			}
			
		}
		break;
		}
	}
	
	/**
	 * Stops only the shown child. Hidden children were already stopped when they lost the screen.
	 */
	@Override
	public void onStop() {
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.onStop();
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.onStop();
			}
			
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.onStop();
			}
			
		}
		break;
		}
		
	}

	/**
	 * The status argument goes to the child selected by the current status_, so the move methods
	 * change status_ before they call this.
	 */
	@Override
	public void onStart(final int status) {
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.onStart(status);
			}
		}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.onStart(status);
			}
			
		}
		break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.onStart(status);
			}
			
		}
		break;
		}
	}
	
	/**
	 * Only the shown child sets up its toggle views.
	 */
	@Override
	public void initToggleViews(){
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.initToggleViews();
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.initToggleViews();
			}
			
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.initToggleViews();
			}
			
			}
			break;
		}
	}
	
	/**
	 * Only the shown child reloads its skin style.
	 */
	@Override
	public void loadSkinStyle(){
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.loadSkinStyle();
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.loadSkinStyle();
			}
			
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.loadSkinStyle();
			}
			
			}
			break;
		}
	}
	
	/**
	 * Returns the shown child's document. The cases fall through when a child is null: with left
	 * shown and no left page, main's document is returned; with right shown and no right page, the
	 * result is null.
	 */
	@Override
	public HtmlDocument getDocument(){
		HtmlDocument doc = null;
		// 当前页面不存在时依次落到后面的页面
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:
			if(leftPage_ != null)
			{
				doc = leftPage_.getDocument();
				break;
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:
			if(mainPage_ != null)
			{
				doc = mainPage_.getDocument();
				break;
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:
			if(rightPage_ != null)
			{
				doc = rightPage_.getDocument();
				break;
			}
		default:
			doc = null;
			break;
		}
		return doc;
	}
	
	/**
	 * Only the shown child computes its pop-up page rectangle.
	 */
	@Override
	public void getPopPageRect(){
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				mainPage_.getPopPageRect();
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				leftPage_.getPopPageRect();
			}
			
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				rightPage_.getPopPageRect();
			}
			
			}
			break;
		}
	}
	
	/**
	 * Uses the same fall-through order as getDocument. The result is false when the chain reaches
	 * default.
	 */
	@Override
	public boolean handleClearViewStatusEvent(EventObj ev){
		boolean isDeal = false;
		
		// 当前页面不存在时依次落到后面的页面
		switch(status_)
		{
			case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:
				if(leftPage_ != null)
				{
					isDeal = leftPage_.handleClearViewStatusEvent(ev);
					break;
				}
			case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:
				if(mainPage_ != null)
				{
					isDeal = mainPage_.handleClearViewStatusEvent(ev);
					break;
				}
			case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:
				if(rightPage_ != null)
				{
					isDeal = rightPage_.handleClearViewStatusEvent(ev);
					break;
				}
			default:
				isDeal = false;
			break;
		}
		
		return isDeal;
	}
	
	/**
	 * Without breaks, the call falls through the cases. Left shown notifies left, main and right;
	 * main shown notifies main and right; right shown notifies only right.
	 */
	@Override
	public void beignPreferenceChange() {
		switch (status_) {
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:
			if(leftPage_ != null)
			{
				leftPage_.beignPreferenceChange();
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:
			if(mainPage_ != null)
			{
				mainPage_.beignPreferenceChange();
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:
			if(rightPage_ != null)
			{
				rightPage_.beignPreferenceChange();
			}
			break;
		}
	}
	
	/**
	 * Falls through in the same order as beignPreferenceChange, so the same children get the end
	 * call that got the begin call.
	 */
	@Override
	public void endPreferenceChange() {
		
		switch (status_) {
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:
			if(leftPage_ != null)
			{
				leftPage_.endPreferenceChange();
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:
			if(mainPage_ != null)
			{
				mainPage_.endPreferenceChange();
			}
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:
			if(rightPage_ != null)
			{
				rightPage_.endPreferenceChange();
			}
			break;
		}
		
	}
	
	/**
	 * Asks only the shown child. The result is null when that child is missing.
	 */
	@Override
	public String[] getArrayObj(String fl){
		String[] st = null;
		switch(status_){
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE:{
			if(mainPage_ != null)
			{
				st = mainPage_.getArrayObj(fl);
			}
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE:{
			if(leftPage_ != null)
			{
				st = leftPage_.getArrayObj(fl);
			}
			
			}
			break;
		case GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE:{
			if(rightPage_ != null)
			{
				st = rightPage_.getArrayObj(fl);
			}
			
			}
			break;
		}
		return st;
	}
	
	
	
	/**
	 * The group's own teardown runs first, then every existing child is destroyed, whichever is
	 * shown.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mainPage_ != null)
		{
			mainPage_.onDestroy();
		}
		if(leftPage_ != null)
		{
			leftPage_.onDestroy();
		}
		if(rightPage_ != null)
		{
			rightPage_.onDestroy();
		}
	}
	
	/**
	 * Recycles each bitmap that is not already recycled, disposes the children and clears every
	 * reference, including the rectangles. No method here should touch the group after this.
	 */
	@Override
	public void dispose(){
		super.dispose();
		if ( leftPageBitmap != null && !leftPageBitmap.isRecycled()) {
			leftPageBitmap.recycle();
			leftPageBitmap = null;
		}
		
		if ( mainPageBitmap != null && !mainPageBitmap.isRecycled()) {
			mainPageBitmap.recycle();
			mainPageBitmap = null;
		}
		
		if ( rightPageBitmap != null && !rightPageBitmap.isRecycled()) {
			rightPageBitmap.recycle();
			rightPageBitmap = null;
		}
		
		leftGraphics_ = null;
		if(leftPage_ != null)
		{
			leftPage_.dispose();
		}
		leftPage_ = null;
		leftPageGcanvas = null;
		
		mainGrapics_ = null;
		if(mainPage_ != null)
		{
			mainPage_.dispose();
		}
		mainPage_ = null;
		mainPageGcanvas = null;
		rightGraphics_ = null;
		if(rightPage_ != null)
		{
			rightPage_.dispose();
		}
		rightPage_ = null;
		rightPageGcanvas = null;
		
		leftPageRect = null;
		rightPageRect = null;
		mainPageRect = null;
	}
}
