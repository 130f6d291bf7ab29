/*
 * Keeps the ordered stack of HtmlPage objects for one app window, with activePageIndex_ marking
 * the page that gets input and is drawn (-1 when the stack is empty). The open, pop and alert
 * handlers build a page from XHTML and pick its slot from the event target (0 current slot, 1
 * next, 2 previous, 3 append). They stop or destroy the page they displace, then post a Runnable
 * to the open-page handler that plays the switch animation, calls onLoad/onStart and invalidates
 * one final plain frame. Each animation step posts an InvalidatePageEvent carrying a mutated
 * SwitchPageManner and sleeps 10 ms. handleDrawEvent reads that manner to paint the active page
 * and the page beneath it, caching them in two offscreen bitmaps that are refreshed once per
 * switch through pageSwitchCount. The constructor reads config, opens the per-app database, loads
 * the theme and allocates the bitmaps, and dispose releases them.
 */
package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.DrawEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.PageWidget;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.ThemeInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;
import com.welmerex.gaea.client.view.PageCallBack;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.xloc.location.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class Window {
	/**
	 * Shared by every Window. It is set to null just before a page carrying an initActivityClass
	 * is launched as a separate Activity in handleOpenPageEvent.
	 */
	public static Activity mapActivity = null;

	public boolean isLand_ = false;

	public boolean landOrientation_ = false;

	/**
	 * Bitmaps keyed by string. dispose recycles each bitmap still alive and then sets this field
	 * to null, so code reaching it after dispose gets null rather than an empty map.
	 */
	public HashMap<String, Bitmap> imageCacheList_ = new HashMap<String, Bitmap>();
	
	/**
	 * Cancelled and cleared in dispose; it is not started anywhere in this class.
	 */
	public Timer timer_;
	
	private boolean isHome_;
	
	public int unitType;
	
	public EventObj.SwitchOpenType effectId;
	
	public String sinaWeiboKey = "";
	
	public String sinaWeiboSecret = "";
	
	public String sinaWeiboRedirectUrl = "";
	public String tencentWeiboKey = "";
	public String tencentWeiboSecret = "";
	public String tencentWeiboRedirectUrl = "";
	
	/**
	 * Index into htmlPages_ of the page that receives input and is drawn, or -1 for an empty
	 * stack. Most forwarding handlers only test for < 0 before calling htmlPages_.get, so any
	 * change to the list must keep this below its size.
	 */
	public int activePageIndex_;
	
	/**
	 * Set to -1 here only. handlePopPageEvent and processorOpenPageType declare locals with the
	 * same name, so those methods do not touch this field.
	 */
	public int stopPageIndex;
	
	public String defaultSrc_;
	
	public String themeID;
	
	
	public ThemeInfo theme;
	/**
	 * The page stack, with index 0 at the bottom. A pop page sits above the page it covers, and
	 * the draw code walks downward past pop pages to find what to paint behind it.
	 */
	public ArrayList<HtmlPage> htmlPages_;
	
	public String appId_;
	public PageCallBack pageCallBack_;
	public boolean isNewApp;
	
	public String version_;
	public String date_;
	
	/**
	 * Per-app database. The constructor leaves it null for the home app id, and dispose nulls it
	 * after closing through DataBaseManager.
	 */
	public BasicDataBase appDateBase_;
	
	public HashMap<String, String> stringSession_;
	
	public HashMap<String, Object> arraySession_;

	/**
	 * Step order matters. appId_ is fixed first, and getAppInfo then reads that app's config.xml.
	 * The home and download overrides of isNewApp and unitType come after it, so they win over
	 * config. loadTheme needs the final isNewApp and themeID. Example: isHome true replaces thisid
	 * with the home id, forces isNewApp true and the DP unit, and skips the database block.
	 */
	public Window(String thisid, boolean isHome) {
		
		mPageWidget = null;
		
		isHome_ = isHome;
		isLand_ =  true;
		// Starts true so that the first setAppUpdataAlert call shows its prompt; dispose sets it
		// back to true.
		isShowAppUdataAlert = true;
		activePageIndex_ = -1;
		stopPageIndex = -1;
		defaultSrc_ = "";
		themeID = "";

		htmlPages_ = new ArrayList<HtmlPage>(0);
		
		this.appId_ = thisid;
		
		if(isHome){
			this.appId_ = "home_exmobi@welmerex";
		}
		
		isNewApp = false;
		
		version_ = "";
		date_ = "";
		
		// May overwrite isLand_, isNewApp, unitType, themeID and the key fields when a config file
		// yields data; otherwise the defaults set above stay.
		getAppInfo(GaeaMain.getContext());
		
		if(isHome){
			isNewApp = true;
			unitType = AppDataInfo.UNIT.UNIT_DP;
		}
		
		if(this.appId_.equalsIgnoreCase("download_exmobi@welmerex")){
			unitType = AppDataInfo.UNIT.UNIT_DP;
			isNewApp = true;
		}
		
		stringSession_ = new HashMap<String, String>();
	    arraySession_ = new HashMap<String, Object>();
	    
	    pageCallBack_ = new PageCallBack();
	    
	    // The database is looked up, created only if the lookup returns null, looked up again, and
	    // then opened with the file name appId_ plus ".db3". For example, appId "demo" opens
	    // "demo.db3".
	    if(this.appId_ != null && this.appId_.length()>0
	    		&& !this.appId_.equalsIgnoreCase("home_exmobi@welmerex")){
	    	DataBaseManager dataMan = DataBaseManager.createInstance(GaeaMain.getContext());
		    appDateBase_ = dataMan.getAppDb(this.appId_);
		    if(appDateBase_ == null){
		    	dataMan.createAppDataBase(this.appId_);
		    	appDateBase_ = dataMan.getAppDb(this.appId_);
		    }
		    if(appDateBase_ != null){
		    	String appDatabasePathName = this.appId_+".db3";
		    	appDateBase_.open(appDatabasePathName, true, "", "", this.appId_);
		    }
	    }
	    
	    // Must follow getAppInfo and the overrides because the theme choice depends on isNewApp
	    // and themeID. The offscreen bitmaps are allocated only when an open or close switch is
	    // enabled globally.
	    loadTheme();
	    initSwithchPageDcGraphic(GaeaMain.getContext());
	}

	public boolean isHome() {
		return isHome_;
	}

	public int getActivePageIndex() {
		return activePageIndex_ ;
	}

	public int getHtmlPagesCount() {
		if (htmlPages_ != null)
			return htmlPages_.size();
		else
			return 0;
	}
	
	public int getUnitType(){
		return unitType;
	}

	/**
	 * Parses event.xhtml into an HtmlDocument only to read root attributes (style, page id, switch
	 * animations); page.loadXhtml parses the same string again to build the page. Returns -1 with
	 * no root element, and -1000 after showing an error alert when loading fails. Otherwise it
	 * returns 0, while onLoad, onStart and the switch animation run later on openPageHander.
	 */
	public int handlePopPageEvent(PopupPageEvent event, Context context) {
		int n_rtn = 0;
		HtmlDocument doc =  new HtmlDocument(null);
		doc.loadXHtml(event.xhtml);

		Element pRootElem = doc.getRootElement();
		if (pRootElem == null) {
			return -1;
		}
		
		HtmlPage curPopPage = this.getActivePage();
		// When the page being covered hosts a web view, the first map view found in the window
		// manager's gMapViewList_ has getCurrentMap called before the pop page appears; the loop
		// stops at that first match.
		if(curPopPage!=null && curPopPage.hasWebview){
			// module 0 is the window manager
			WinManagerModule wmg = (WinManagerModule) EventManager
					.getInstance().getModule(0);
			int gCount_ =  wmg.gMapViewList_.size();
			for(int i=0; i<gCount_; i++){
				CallBackManager.CallBackInfo info = wmg.gMapViewList_.get(i);
				View view = (View)info.pCallback_;
				if(view instanceof BaiduMapView){
					view.getCurrentMap();
					break;
				}
			}
		}
        HtmlPage page = new HtmlPage(event.appid_, event.pageid_, event.pageLocation_);
        page.pWindow_ = this;
        page.isPopPage_ = true;
        page.isSysPop_ = event.isSys_;
        page.isPopPageNeedBg_ = event.isNeedBg_;
        page.pageRect_.copy(event.client);
        page.clickModule_ = (com.welmerex.gaea.client.core.event.Module) event.clickModule_;
        String windowOpenStyle = event.style_;
        AttributeSet style = pRootElem.getAttributes() ;
        // 238: style attribute
        String popLocalStyle = style.getAttribute_Str(238, "");
        // Hand-sign events skip style handling. The event's style is applied first, and the root
        // element's own style overwrites it when non-empty. Example: event style "a" with an empty
        // root style keeps "a"; when both are set the root style wins. getPopPageRect then
        // recomputes pageRect_.
        if(!event.isHandSign && (windowOpenStyle.length()>0 || popLocalStyle.length()>0)){
			if(windowOpenStyle!=null && windowOpenStyle.length()>0){
				page.poppageStyle_ = windowOpenStyle;
			}
			if(popLocalStyle.length()>0){
				page.poppageStyle_ = popLocalStyle;
			}
			page.getPopPageRect();
	   }
		
	   // A rect whose four fields are all -1 carries no geometry, so getPopPageRect computes one.
	   if(!event.isHandSign &&  page.pageRect_.x_ ==-1 &&  page.pageRect_.y_==-1 && page.pageRect_.width_==-1 && page.pageRect_.height_ ==-1){
		   page.getPopPageRect();
	   }
	   
	   // Unlike handleOpenPageEvent, the global animation defaults are applied here whether or not
	   // the page already has values. parsePageSwitch then lets the root's style override them.
	   if(Global.getOaSetInfo().openSwitchManner!=null){
			page.openAnimation = Global.getOaSetInfo().openSwitchManner.nativeInt;
	   }
	   if(Global.getOaSetInfo().closeSwitchManner!=null){
			page.closeAnimation = Global.getOaSetInfo().closeSwitchManner.nativeInt;
	   }
	   parsePageSwitch(pRootElem, page);
        
	    // 228: page id attribute
	    String pageId =  pRootElem.getAttributes().getAttribute_Str(228, "");
		page.pageUniqueIdentifier_ = pageId;
		if(event.isNeedDrawRoundRect_){
			page.isNeedDrawRoundRect_ = true;
			page.startColor_ = event.startColor_;
			page.endColor_ = event.endColor_;
			page.fillType_ =  event.fillType_;
		}
        
        int width = Utils.getScreenWidth();
		int height = Utils.getScreenHeight();
		if (!page.loadXhtml(event.xhtml, true, context, width, height)) {
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context
					.getText(
							Utils.getResourcesIdentifier(context,
									"R.string.exmobi_error")).toString(),
					context.getText(
							Utils.getResourcesIdentifier(context,
									"R.string.exmobi_add_xml_error"))
							.toString(), "", null, 0, context);
			return -1000;
		}else{
			
			if(event.pageParameters_!=null){
				page.pageParameters_ = event.pageParameters_;
			}
			
			if(event.pageType_!=-1){
				page.pageType_ = event.pageType_;
			}
			
			// page type 2: push page
			if(page.pageType_ == 2)
				page.pushidentifier_ = getPushidentifier();
			
			// A non-empty push identifier from the event replaces the one generated for type-2
			// pages. Both this string and channelid_ must be non-null, since length() is called on
			// them directly.
			if(event.pushidentifier_.length()>0){
				page.pushidentifier_ = event.pushidentifier_ ;
			}
			if(event.channelid_.length()>0){
				page.channelid_ = event.channelid_ ;
			}
			page.selectMenuSize = event.selectMenuSize;
			
			// An empty stack takes the page at slot 0. Otherwise the active page is stopped first:
			// fully with onStop when Utils.isExecOnStartOrStop(page) holds for the new page, or
			// else only its marquee timer.
			if (this.activePageIndex_ < 0) {
				htmlPages_.add(page);
				this.activePageIndex_ = 0;
			} else {
				int stopPageIndex = -1;
				int index = activePageIndex_;
				HtmlPage stopPage = htmlPages_.get(activePageIndex_);
				if(stopPage!=null){
					stopPageIndex = activePageIndex_;
					 if(Utils.isExecOnStartOrStop(page)){
						 stopPage.onStop();
					  }else{ 
						 stopPage.stopMarqueeTimer(); 
					}
				}
				// Targets: 0 reuses the active slot, 1 the slot after it, 2 the slot before it
				// clamped to 0, and 3 appends. Any other value leaves index at the active slot,
				// like 0. Example: active 2, size 4, target 1 gives index 3, an existing slot, so
				// that page is replaced; target 3 gives index 4, which appends.
				switch (event.target) {
					case 0 : {
						index = activePageIndex_;
						break;
					}
					case 1 : {
						index = activePageIndex_ + 1;
						break;
					}
					case 2 : {
						if (activePageIndex_ < 1) {
							index = 0;
						}
						else {
							index = activePageIndex_ -1;
						}
						break;
					}
					case 3 : {
						index = htmlPages_.size();
						break;
					}
				}
				// An index at or past the end appends. Otherwise the occupant is destroyed and
				// overwritten in place, and pages above it stay. onStop is skipped when the
				// occupant is the page already stopped above, so that page is not stopped twice.
				// Example: active 1 with target 0 destroys page 1 without a second onStop.
				if (index >= htmlPages_.size()) {
					htmlPages_.add(page);
				} else {
					if(index >=0 && index < htmlPages_.size()){
						HtmlPage destroyPage = htmlPages_.get(index);
						if(stopPageIndex != index){
							destroyPage.onStop();
						}
						destroyPage.onDestroy();	
						destroyPage.dispose();
					}
					htmlPages_.set(index, page);
				}
				this.activePageIndex_ = index;
			}
			page.loadSkinStyle();
			
			// While isStartAnimation is set, handleDrawEvent ignores draws for this page that are
			// not switch frames; the posted Runnable clears it after the animation.
			if(isCanAnimation(page)){
				page.isStartAnimation = true;
			}
			
			final Window window = this;
			// setPageIndexAndSwitchPage sleeps between frames, so the animation, lifecycle calls
			// and final frame all run on the openPageHander thread and not in the caller.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					setPageIndexAndSwitchPage(page,event.target);
					page.pWindow_ = window;
					page.onLoad();
					page.onStart(1);
					
					// The page just below the new active page has its switch counter reset, so its
					// cached bitmap is repainted at the next switch, and its pressed state is
					// cleared.
					int index = Window.this.activePageIndex_ - 1 ;
					if(index >= 0 && index < Window.this.htmlPages_.size()) {
						HtmlPage prevPage =  Window.this.htmlPages_.get(index);
						prevPage.pageSwitchCount = 0;
						prevPage.clearViewPenClickStatus();
					}
					
					page.isStartAnimation = false;
					// The final frame is drawn at scale 1.0 and no offset. The canvas manner is
					// set only for this one invalidate and then set back to null, so later draws
					// use no transform.
					GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
					switchManner.switchScal = 1.0f;
					switchManner.moveX = 0;
					GaeaMain.getInstance().getCanvas(page)
							.setSwitchManner(switchManner);
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.rc.copy(switchManner.rect);
					initEvent.page = page;
					initEvent.pageSwitch = false;
					
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);					
					GaeaMain.getInstance().getCanvas(page)
							.setSwitchManner(null);
					page.pageSwitchCount = 0;
					
					// index still holds activePageIndex_ - 1 from above. When that lower page
					// hosts a web view and the new page is a pop page, one more plain invalidate
					// is queued behind the current work.
					if(Window.this.activePageIndex_ -1>=0 && Window.this.htmlPages_.size()>index){
						HtmlPage stopPage = Window.this.htmlPages_.get(index);
						if(stopPage!=null && stopPage.hasWebview){
							if(page.isPopPage_){
								Utils.openPageHander.post(new Runnable() {
									@Override
									public void run() {
										EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
										initEvent.rc = null;
										initEvent.page = page;
										GaeaMain.getInstance().invalidate(initEvent);
									}
								});
							}
						}
					}
					
					// Clearing every counter forces both cached bitmaps to be rebuilt at the next
					// animation.
					for(int i=0; i<Window.this.htmlPages_.size(); i++){
						  HtmlPage htmlPage =  Window.this.htmlPages_.get(i);
					      htmlPage.pageSwitchCount = 0;
					}
				} 
			 }); 
         }			         
		 return n_rtn;
	}

	/**
	 * Returns the window manager's push identifier as a decimal string (for example 7 becomes
	 * "7"), or an empty string when module 0 is absent.
	 */
	public String getPushidentifier(){
		StringBuffer sb = new StringBuffer();
		int n = -1;
		WinManagerModule pModule = (WinManagerModule) EventManager
				.getInstance().getModule(0);
		if(pModule!=null){
			n = pModule.getPushidentifier();
			sb.append(n);
		}

		return sb.toString();
	}
	 
	/**
	 * Paints the page about to be replaced into desBitmap through desGgraphic, so transition
	 * frames can keep showing it. It runs only when both open and close switches are on, and not
	 * for pages with a web view, an activity class, a file-input view or animation turned off.
	 */
	private void drawDestroyPageBitmap(HtmlPage page,Context context, boolean isPageSwitch) {
		if(!Global.getOaSetInfo().isUseCloseSwitch || !Global.getOaSetInfo().isUseOpenSwitch){
			return;
		}
		if(page.appid_!=null && page.appid_.equalsIgnoreCase("openwelcompage@welmerex")){
		}
		if(Global.getOaSetInfo().openSwitchManner==null
					|| page.hasWebview
					|| page.initActivityClass!=null
					|| page.inputFileView_!=null
					|| page.getPageUseAnimation()==false){
			return ;
		}
        // Clearing to transparent first keeps pixels of any earlier page out of the new image.
        desGcanvas.drawColor(Color.TRANSPARENT,
				PorterDuff.Mode.CLEAR);
        EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
        drawEvent.isPageSwitch = isPageSwitch;
        page.paint(desGgraphic, page.pageRect_,
				context, drawEvent);
      
	}
	
	/**
	 * Chooses the page class from the root element. An "htmlgroup" root makes an HtmlGroup; a root
	 * whose type attribute is "alert" makes an AlertPage; anything else makes a plain HtmlPage,
	 * marked as a pop page when the type is "pop". Returns -1 on parse or load failure, -1000 when
	 * an alert page fails to load, 1 when the group's main page has to be fetched first, and 0
	 * otherwise. Lifecycle calls run later on the open-page handler.
	 */
	public int handleOpenPageEvent(OpenPageEvent event, Context context) {
		long creTime = System.currentTimeMillis();
		Log.debugMessageOpenPage("---------------------------------------------------------");
		HtmlPage page;
		
		boolean isNewWindow_ = event.isNewWindow_;
		
		// Only a new window changes the app's default font size, and it does so before any page of
		// this event is parsed or built.
		if(isNewWindow_){
			Utils.changeDefaultFontSize(event.appId_, context);
		}
		
		int n_rtn = 0;
		int width = Global.getGlobal().getScreenWidth();
		int height = Global.getGlobal().getScreenHeight();
		
		
		HtmlDocument doc =  new HtmlDocument(null);
		if(!doc.loadXHtml(event.xhtml_)){
			Utils.showAlert(UIbase.AlertType.ALERT_ERROR, ResMng
					.getResString("exmobi_error"), ResMng
					.getResString("exmobi_add_xml_error"), "", null,
					0, context);
			return -1;
		}
		
		Element pRootElem = doc.getRootElement();
		if(pRootElem == null){
			return -1;
		}
		
		String rootDomName = pRootElem.getName();
		// When no main page XHTML came with the event, each child named "main" is checked. A src
		// starting with "http", which also covers "https", is requested over module 1 with the
		// group XHTML attached, and the method returns 1 without building a page.
		if(rootDomName!=null && rootDomName.equalsIgnoreCase("htmlgroup")){
			if(event.mainPageXhtml==null || event.mainPageXhtml.length()<=0){
				 int count = pRootElem.getElementCount();
				 for(int i=0; i<count; i++){
					 Element el = pRootElem.getElement(i);
					 String name = el.getName();
					 if(name.equalsIgnoreCase("main")){
						 AttributeSet set = el.getAttributes();
						 // 253: src attribute
						 String src = set.getAttribute_Str(253, "");
						 if(src.startsWith("http") || src.startsWith("https")){
							 ConnentURLEvent request = new ConnentURLEvent(event.appId_, 6);
							 request.isNewWindow_ = false;
							 request.srcModule_ = 0;
							 request.appId_ = event.appId_; 
							 request.pageLocation_  = event.pageLocation_;
							 request.isHtmlGroupReq = true;
							 request.htmlGroupxhtml_ = event.xhtml_;
							 request.target_ = event.target_;
							 request.postParam_.put("url", src);
							 request.postParam_.put("appid", request.appId_);
							 if(request.htmlPage_!=null && request.htmlPage_.pushidentifier_.length()>0)
								 	request.postParam_.put("pushidentifier", request.htmlPage_.pushidentifier_);
							 if(request.htmlPage_!=null && request.htmlPage_.channelid_.length()>0)
								 	request.postParam_.put("channelid", request.htmlPage_.channelid_);
							 EventManager.getInstance().postEvent(1, request, context);
							 return 1;
						 }
					 }
				 }
			}
			page = new HtmlGroup(context, event.appId_, event.pageId_, event.pageLocation_, 
					event.mainPageXhtml);
		
			if(event.pageParameters_!=null){
				page.pageParameters_ = event.pageParameters_;
			}
			
			page.hrefFilename_ = event.hrefFilename_;
			if(event.pCallBack_!=null){
				page.clickModule_ = (com.welmerex.gaea.client.core.event.Module) event.pCallBack_;
			}
			
			// The preview image bytes are copied into a new stream owned by the page. An
			// IOException is only printed, which leaves whatever was written so far.
			if(event.previewImgData_!=null){
				page.previewImgdata_ = new ByteArrayOutputStream();
				try {
					event.previewImgData_.writeTo(page.previewImgdata_);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(event.pageType_!=-1){
				page.pageType_ = event.pageType_;
			}
			
			if(event.inputFileView_ != null){
				page.inputFileView_ = event.inputFileView_;
			}
			
			// The report view is attached only when a report type is set (-1 means none) and the
			// view itself is present.
			if(event.reportType_ != -1 && event.reportView_ !=null ){
				page.reportView_ = event.reportView_;
			}
						
			page.pWindow_ = this;
			if(!page.loadXhtml(doc, false, context, width, height)){
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, ResMng
						.getResString("exmobi_error"), ResMng
						.getResString("exmobi_add_xml_error"), "", null,
						0, context);
				return -1;
			}
		}else{
			
			// 204: page type attribute
			String type = pRootElem.getAttributes().getAttribute_Str(204, "");
			
			// The alert branch copies the same event fields as the other branches, but a load
			// failure goes through processorOpenPageType with isAlertPage true instead of showing
			// an error alert.
			if(type.equalsIgnoreCase("alert")){
				page = new AlertPage(event.appId_, event.pageId_,event.pageLocation_, (short)event.target_);
				
				if(event.pageParameters_!=null){
					page.pageParameters_ = event.pageParameters_;
				}	
					
				page.hrefFilename_ = event.hrefFilename_;
				if(event.pCallBack_!=null){
					page.clickModule_ = (com.welmerex.gaea.client.core.event.Module) event.pCallBack_;
				}
				
				if(event.previewImgData_!=null){
					page.previewImgdata_ = new ByteArrayOutputStream();
					try {
						event.previewImgData_.writeTo(page.previewImgdata_);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(event.pageType_!=-1){
					page.pageType_ = event.pageType_;
				}
				
				if(event.inputFileView_ != null){
					page.inputFileView_ = event.inputFileView_;
				}
				
				if(event.reportType_ != -1 && event.reportView_ !=null ){
					page.reportView_ = event.reportView_;
				}
		
				int c = htmlPages_.size();
				if(c<=0 ){
				}
				
				page.pWindow_ = this;
				// When loading fails with target 0, the current page is destroyed and removed and
				// the active index steps back, and -1000 is returned without adding the alert
				// page.
				if(!page.loadXhtml(doc, false, context, width, height)){
					processorOpenPageType(event, context, page,true);
					return -1000;
				}
			}else{
				boolean isPopPage = false;
				String popStyle = "";
				// For a pop root, the covered page's map view is refreshed as in
				// handlePopPageEvent, and the root's style attribute is kept for the pop rect.
				if(type.equalsIgnoreCase("pop")){
					isPopPage = true; 
					HtmlPage curPopPage = this.getActivePage();
					if(curPopPage!=null && curPopPage.hasWebview){
						WinManagerModule wmg = (WinManagerModule) EventManager
								.getInstance().getModule(0);
						int gCount_ =  wmg.gMapViewList_.size();
						for(int i=0; i<gCount_; i++){
							CallBackManager.CallBackInfo info = wmg.gMapViewList_.get(i);
							View view = (View)info.pCallback_;
							if(view instanceof BaiduMapView){
								view.getCurrentMap();
								break;
							}
						}
					}
					Element el = pRootElem;
					popStyle =  el.getAttributes().getAttribute_Str(238, "");
				}
				
				 page = new HtmlPage(event.appId_, event.pageId_,
						event.pageLocation_);
				 
				if(event.pageParameters_!=null){
					page.pageParameters_ = event.pageParameters_;
				}
				
				page.hrefFilename_ = event.hrefFilename_;
				if(event.pCallBack_!=null){
					page.clickModule_ = (com.welmerex.gaea.client.core.event.Module) event.pCallBack_;
				}
				
				if(event.previewImgData_!=null){
					page.previewImgdata_ = new ByteArrayOutputStream();
					try {
						event.previewImgData_.writeTo(page.previewImgdata_);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if(event.inputFileView_ != null){
					page.inputFileView_ = event.inputFileView_;
				}
				
				if(event.reportType_ != -1 && event.reportView_ !=null ){
					page.reportView_ = event.reportView_;
				}
				
				if(event.pageType_!=-1){
					page.pageType_ = event.pageType_;
				}
				
				
				// Pop pages opened through this path are never system pops and always get a dimmed
				// background; their rect comes from the root style through getPopPageRect.
				if(isPopPage){
					page.isPopPage_ = true;
					page.isSysPop_ = false;
					page.isPopPageNeedBg_ = true;
					page.poppageStyle_ = popStyle;
					page.pWindow_ = this;
					page.getPopPageRect();
				}else{
					page.pWindow_ = this;
				}
				if(!page.loadXhtml(doc, false, context, width, height)){
					Utils.showAlert(UIbase.AlertType.ALERT_ERROR, ResMng
							.getResString("exmobi_error"), ResMng
							.getResString("exmobi_add_xml_error"), "", null,
							0, context);
					return -1;
				}	
			}
		}
		
		// Global defaults only fill animations still at -1. parsePageSwitch then overrides either
		// one from the root style when it names a valid value.
		if(Global.getOaSetInfo().openSwitchManner!= null && page.openAnimation == -1){
			page.openAnimation = Global.getOaSetInfo().openSwitchManner.nativeInt;
	    }
	    if(Global.getOaSetInfo().closeSwitchManner!=null && page.closeAnimation == -1){
			page.closeAnimation = Global.getOaSetInfo().closeSwitchManner.nativeInt;
	    }
	    parsePageSwitch(pRootElem, page);
		String pageId =  pRootElem.getAttributes().getAttribute_Str(228, "");
		page.pageUniqueIdentifier_ = pageId;
		
		if(page.pageType_ == 2)
			page.pushidentifier_ = getPushidentifier();
		
		if(event.pushidentifier_.length()>0){
			page.pushidentifier_ = event.pushidentifier_;
		}
		if(event.channelid_.length()>0){
			page.channelid_ = event.channelid_;
		}

		// An empty stack takes the page at slot 0. Otherwise processorOpenPageType stops the
		// active page and places the new one according to target_.
		if (this.activePageIndex_ < 0) {
			htmlPages_.add(page);
			this.activePageIndex_ = 0;
		} else {
			processorOpenPageType(event, context, page,false);
		}
		
		if(isCanAnimation(page)){
			page.isStartAnimation = true;
		}
		
		// Pages marked isHasFix make the main view show its top view before the page is started.
		if(page!=null && page.isHasFix){
			GaeaMain.getInstance().showTopView();
		}
		
		final HtmlPage openingPage = page;
		final Window window = this;
		// After the animation and lifecycle calls, a page whose class or group child carries an
		// initActivityClass is launched as a separate Activity. Other pages get a final plain
		// frame and have every switch counter reset.
		Utils.getOpenPageHander().post(new Runnable() {
			@Override
			public void run() {
				setPageIndexAndSwitchPage(openingPage, event.target_);
				openingPage.pWindow_ = window;
				openingPage.onLoad();
				openingPage.onStart(1);
				
				int index = Window.this.activePageIndex_ - 1 ;
				if(index >= 0 && index < Window.this.htmlPages_.size()) {
					HtmlPage prevPage =  Window.this.htmlPages_.get(index);
					prevPage.clearViewPenClickStatus();
				}
				
				openingPage.isStartAnimation = false;
				
				// For groups the children are checked in the order left, right, main, and only the
				// first one with an activity class is launched.
				if(openingPage instanceof HtmlGroup){
					if(openingPage.leftPage_!=null && openingPage.leftPage_.initActivityClass!=null){
						Window.mapActivity = null;
						// context must be an Activity for this cast.
						// overridePendingTransition(0,0) turns off the system transition so only
						// this class's own animation is seen.
						ActivityUtil.startActivity(context, event.target_, activePageIndex_, openingPage.leftPage_.initActivityClass);
						((Activity)context).overridePendingTransition(0,0);
					}else if(openingPage.rightPage_!=null && openingPage.rightPage_.initActivityClass!=null){
						Window.mapActivity = null;
						ActivityUtil.startActivity(context, event.target_, activePageIndex_, openingPage.rightPage_.initActivityClass);
						((Activity)context).overridePendingTransition(0,0);
					}else if(openingPage.mainPage_!=null && openingPage.mainPage_.initActivityClass!=null){
						Window.mapActivity = null;
						ActivityUtil.startActivity(context, event.target_, activePageIndex_, openingPage.mainPage_.initActivityClass);
						((Activity)context).overridePendingTransition(0,0);
					}else{
						GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
						switchManner.switchScal = 1.0f;
						switchManner.moveX = 0;
						GaeaMain.getInstance().getCanvas(openingPage)
								.setSwitchManner(switchManner);
						EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
						initEvent.rc = null;
						initEvent.page = openingPage;
						initEvent.pageSwitch = false;
						
						initEvent.initType = 0;	
						GaeaMain.getInstance().invalidate(initEvent);
						
						GaeaMain.getInstance().getCanvas(openingPage)
						.setSwitchManner(null);
						openingPage.pageSwitchCount = 0;
						
						for(int i=0; i<Window.this.htmlPages_.size(); i++){
							  HtmlPage htmlPage =  Window.this.htmlPages_.get(i);
						      htmlPage.pageSwitchCount = 0;
						}
					}
					
					
				}else{
					if(openingPage.initActivityClass!=null){
						Window.mapActivity = null;
						ActivityUtil.startActivity(context, event.target_, activePageIndex_, openingPage.initActivityClass);
						((Activity)context).overridePendingTransition(0,0);
					}else{
						GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
						switchManner.switchScal = 1.0f;
						switchManner.moveX = 0;
						GaeaMain.getInstance().getCanvas(openingPage)
								.setSwitchManner(switchManner);
						EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
						initEvent.rc = null;
						initEvent.page = openingPage;
						initEvent.pageSwitch = false;
						
						initEvent.initType = 0;	
						GaeaMain.getInstance().invalidate(initEvent);
						GaeaMain.getInstance().getCanvas(openingPage)
								.setSwitchManner(null);
						openingPage.pageSwitchCount = 0;
						
						for(int i=0; i<Window.this.htmlPages_.size(); i++){
							  HtmlPage htmlPage =  Window.this.htmlPages_.get(i);
						      htmlPage.pageSwitchCount = 0;
						}
					}
					long endTime = System.currentTimeMillis();
					Log.debugMessageOpenPage("openPage----use time---"
							+ "==page title="+openingPage.title_+" time=" + (endTime-creTime) + "ms");
				}
			} 
		 }); 
        

		return n_rtn;
	}	
	
	/**
	 * Places an opened page in the stack or, for a failed alert, drops the current page. In the
	 * normal path onStop of displaced pages is posted to the handler, so it runs after onDestroy
	 * and dispose, which are called directly.
	 */
	private void processorOpenPageType(OpenPageEvent event, Context context,
			HtmlPage page,boolean isAlertPage) {
		int stopPageIndex;
		// Only target 0 acts here. The active page is removed and the index steps back, clamped at
		// 0. Example: active 3 removes page 3 and leaves active 2; active 0 stays 0.
		if(isAlertPage){
			if(event.target_==0){
				final HtmlPage destoryPage = htmlPages_.get(activePageIndex_);
				if(destoryPage != null){
					drawDestroyPageBitmap(destoryPage,context,true);
				}
				// setPageActive(false) takes effect at once, while onStop is deferred to the
				// handler.
				destoryPage.setPageActive(false);
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						destoryPage.onStop();
					}
				});
				destoryPage.onDestroy();			
				if(destoryPage != null){
					destoryPage.dispose();
				}
				htmlPages_.remove(activePageIndex_);
				
				if(activePageIndex_<1){
					stopPageIndex = 0;
				}else{
					stopPageIndex = activePageIndex_ -1;
				}
				this.activePageIndex_ = stopPageIndex;
			}
		}else{
			// The active page is deactivated now and its onStop is queued; stopPageIndex remembers
			// its slot so it is not stopped a second time if it is also the page being replaced.
			stopPageIndex = -1;
			final HtmlPage stopPage = htmlPages_.get(activePageIndex_);
			if(stopPage!=null){
				stopPageIndex = activePageIndex_;
				stopPage.setPageActive(false);
				Utils.getOpenPageHander().post(new Runnable() {
					@Override
					public void run() {
						stopPage.onStop();						
					}
				});
			}
			
			int index = activePageIndex_;
			switch (event.target_) {
				case 0 : {
					index = activePageIndex_;
					break;
				}
				case 1 : {
					index = activePageIndex_ + 1;
					break;
				}
				case 2 : {
					if (activePageIndex_ < 1) {
						index = 0;
					}
					else {
						index = activePageIndex_ -1;
					}
					break;
				}
				case 3 : {
					index = htmlPages_.size();
					break;
				}
			}
			// afterPage is the current top of the stack, used to keep an alert page on top when
			// appending.
			int afterindex = htmlPages_.size() - 1;
			HtmlPage afterPage = null;
			if (afterindex >= 0) {
				afterPage = htmlPages_.get(afterindex);
			}
			if (index >= htmlPages_.size()) {
				// When the top page is an alert and the new page is not, the new page is inserted
				// just below it with animation turned off. Example: size 3 with an alert at 2 and
				// target 3 inserts at 2, moving the alert to 3; activePageIndex_ is still set to
				// 3, the alert's new slot.
				if(!page.isAlertPage_ && afterPage != null && afterPage.isAlertPage_){
					page.setPageUseAnimation(false);
					htmlPages_.add(afterindex,page);
				}else{
					htmlPages_.add(page);
				}
			} else {
				if(index >= 0 && index < htmlPages_.size()){
					final HtmlPage destroyPage = htmlPages_.get(index);
					if(destroyPage != null){
						drawDestroyPageBitmap(destroyPage,context,true);
					}
					
					if(stopPageIndex!=index){
						destroyPage.setPageActive(false);
						Utils.openPageHander.post(new Runnable() {
							@Override
							public void run() {
								destroyPage.onStop();		
							}
						});
					}
					destroyPage.onDestroy();
					if(destroyPage != null){
						destroyPage.dispose();
					}
				}
				htmlPages_.set(index, page);
			}
			this.activePageIndex_ = index;
		}
		
	}

	/**
	 * Every listed condition must hold. Open switches must be enabled, the page must not belong to
	 * the welcome app, a global open manner must exist, and the page must have no web view,
	 * activity class, native component or file-input view, with its animation flag on.
	 */
	private boolean isCanAnimation(HtmlPage page) {
		return Global.getOaSetInfo().isUseOpenSwitch &&
		(page.appid_==null || page.appid_!=null &&!page.appid_.equalsIgnoreCase("openwelcompage@welmerex")) &&
					Global.getOaSetInfo().openSwitchManner!=null
					&& !page.hasWebview
					&& page.initActivityClass==null
					&& page.nativecomponentView==null
					&& page.inputFileView_==null
					&& page.getPageUseAnimation();
	}
	
	/**
	 * Does not change activePageIndex_; it only plays the opening animation. If the page below
	 * hosts a web view or an activity, no frames are drawn, and for a non-alert, non-pop page with
	 * execOnStart the window manager hides that page's HTML and native views instead.
	 */
	public void setPageIndexAndSwitchPage(HtmlPage page,int target) {
		
		int index = activePageIndex_ -1 ;
		if(index >= 0 && htmlPages_.size() > index){
			HtmlPage stopPage = htmlPages_.get(index);
			if(stopPage!=null && (stopPage.hasWebview || stopPage.initActivityClass!=null)){
				if(!page.isAlertPage_ && !page.isPopPage_){
					 boolean isexecOnStart = Utils.isExecOnStartOrStop(page);
					  if(isexecOnStart){
						  WinManagerModule wmg = (WinManagerModule) EventManager
									.getInstance().getModule(0);
					      wmg.setHtmlViewHidden(stopPage);
					      wmg.setNativeViewHidden(stopPage);
					  }	
				}
				return;
			}
		}
		
		if(isCanAnimation(page)){
				// && binds tighter than ||, so every non-group page passes. A group passes only
				// when none of its left, main or right children has an activity class.
				if(!(page instanceof HtmlGroup)
							 || (page.leftPage_==null || page.leftPage_.initActivityClass==null)
							 && (page.mainPage_==null || page.mainPage_.initActivityClass==null)
							 && (page.rightPage_==null || page.rightPage_.initActivityClass==null)){
					// Alert pages and pages without execOnStart always zoom in. Others use the
					// effect matching openAnimation, and a value matching none of them draws no
					// frames.
					if(!page.isAlertPage_ && Utils.isExecOnStartOrStop(page)){
						if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_FADEIN.nativeInt){
							 switchEffectFadein(page, page,false, target);
					    }else if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_SLIDELEFT.nativeInt){
							 switchR2L(page, page,false, target);
				    	}else if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_SLIDERIGHT.nativeInt){
				    		 switchL2R(page, page,false, target);
				    	}else if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_SLIDEBOTTOM.nativeInt){
				    		 switchT2B(page, page,false, target);
				    	}else if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_SLIDETOP.nativeInt){
				    		 switchB2T(page, page,false, target);
				    	}else if(page.openAnimation == EventObj.SwitchOpenType.SWITCH_ZOOM.nativeInt){
				    		 switchZoomLarger(page, page,false, target);
				    	}
					}else{
						switchZoomLarger(page, page,false, target);
					}
		    }
		}
	}

	/**
	 * Shrinks the scale by 0.2 per frame using Utils.floatSubtract. With decimal-exact steps the
	 * frames are 0.8, 0.6, 0.4 and 0.2, after which the loop condition ends it. The same manner
	 * object is reused and mutated for every frame, and each frame sleeps 10 ms.
	 */
	public void switchZoomSmaller(HtmlPage disappearPage,  HtmlPage showPage,boolean isClose, int target){
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		float scal = 1f;
		while(scal > 0.2){
			try {
				scal = Utils.floatSubtract(scal,0.2f);
				switchManner.isCloseSwitch = true;
				switchManner.isPageSwitch = true;
				switchManner.switchScal = scal;
				switchManner.target = target;
				EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
				initEvent.switchManner = switchManner;
				initEvent.rc.copy(switchManner.rect);
				initEvent.page = showPage;
				initEvent.pageSwitch = true;
				GaeaMain.getInstance().invalidate(initEvent);
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Alert pages grow in 0.25 steps (0.25, 0.5, 0.75, 1.0: four frames, initType 0). Other pages
	 * grow in 0.2 steps (0.2 to 1.0: five frames, initType 1). Every frame invalidates the full
	 * screen rect and sleeps 10 ms.
	 */
	public void switchZoomLarger(HtmlPage disappearPage, HtmlPage showPage,boolean isClose, int target) {
		
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		if(showPage.isAlertPage_){
			float scal = 0;
			GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
			while(scal<1){
				scal = Utils.floatAdd(scal,0.25f);
				try {
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;
					switchManner.switchScal = scal;
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;					
					initEvent.initType = 0;	
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			float scal = 0;
			GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
			while(scal<1){
				try {
					scal = Utils.floatAdd(scal,0.2f);
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;
					switchManner.switchScal = scal;
					switchManner.target = target;	
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;	
					initEvent.initType = 1;	
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opening raises opacity by 0.2 per frame (0.2 to 1.0, capped at 1), and closing lowers it
	 * from 1 (0.8, 0.6, 0.4, 0.2, floored at 0). handleDrawEvent applies this opacity to the
	 * active page and 1 minus it to the page below.
	 */
	public void switchEffectFadein(HtmlPage disappearPage, HtmlPage showPage,boolean isClose, int target) {
				
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		float mAlpha = 0;
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		if(isClose){
			mAlpha = 1;
			while(mAlpha>0.2f){
				try {
					mAlpha = Utils.floatSubtract(mAlpha,0.2f);		
					if(mAlpha < 0){
						mAlpha = 0;
					}
					switchManner.isCloseSwitch = true;
					switchManner.isPageSwitch = true;	
					switchManner.opacity = mAlpha;
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;							
					initEvent.initType = 1;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			while (mAlpha<1.0f) {
				try {
					mAlpha = Utils.floatAdd(mAlpha,0.2f);
					
					if(mAlpha > 1.0f){
						mAlpha = 1f;
					}
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;	
					switchManner.opacity = mAlpha;
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;				
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Slides along x in steps of one sixth of the page width. Opening starts one width off to the
	 * left and moves to 0, capped at 0; closing moves from 0 to one width. Example: width 600
	 * gives a step of 100, so opening runs -500, -400 and so on to 0, six frames.
	 */
	public void switchL2R(HtmlPage disappearPage, HtmlPage showPage,boolean isClose, int target) {
	
		
		
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		int move = showPage.pageRect_.width_ / 6;
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		if(isClose){
			
			int currentWidth = 0;
			while (currentWidth < showPage.pageRect_.width_) {
				currentWidth = currentWidth + move;
				try {
					switchManner.moveX = currentWidth;
					switchManner.isCloseSwitch = true;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;								
					initEvent.initType = 1;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			int currentWidth = -showPage.pageRect_.width_;
			while (currentWidth < 0) {
				currentWidth = currentWidth + move;
				if (currentWidth > 0) {
					currentWidth = 0;
				}
				try {
					switchManner.moveX = currentWidth;				
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;						
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
		 
	}

	/**
	 * Runs only when the stack holds more than one page (or is null). A pop page uses its own size
	 * and offset instead of the full screen. There is no sleep between frames; the loop ends after
	 * 2000 ms or when mPageWidget reports it is finished, calling computeScroll after each
	 * invalidate.
	 */
	public void bookPageFactory(HtmlPage disappearPage,  HtmlPage showPage,boolean isClose, int target) {
		if(htmlPages_==null || htmlPages_.size()>1){
			int width = Global.getGlobal().screenAllWidth_;
		
			int height = Global.getGlobal().screenAllHeight_;
			if(showPage.isPopPage_){
				width = showPage.pageRect_.width_;
				height = showPage.pageRect_.height_;
			}
			Rect_ rect = new Rect_(0, 0, width, height);
			
			if(showPage.isPopPage_){
				rect.x_ = showPage.pageRect_.x_;
				rect.y_ = showPage.pageRect_.y_;
			}
			
			GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
			
			if(isClose){
				// The curl corner starts at a quarter of the rect's right and bottom when closing,
				// and at three quarters when opening. Example: right 800 and bottom 1200 give
				// (200, 300) for close and (600, 900) for open.
				mPageWidget.calcCornerXY(rect.GetRight() * 1 / 4, rect.GetBottom() * 1 / 4);
				mPageWidget.doTouchEvent(rect.GetRight() * 1 / 4, rect.GetBottom() * 1 / 4);
				int mDuration = 2000;
				mPageWidget.startAnimation(mDuration);
				
				long mStartTime = AnimationUtils.currentAnimationTimeMillis();
				int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
				
				while (  timePassed < mDuration &&  !mPageWidget.isFinished()) {
					try {
						
						switchManner.isCloseSwitch = true;
						switchManner.isPageSwitch = true;	
						switchManner.target = target;
						EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
						initEvent.switchManner = switchManner;
						initEvent.rc.copy(rect);
						initEvent.page = showPage;
						initEvent.pageSwitch = true;								
						initEvent.initType = 1;
						GaeaMain.getInstance().invalidate(initEvent);

						timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
						mPageWidget.computeScroll();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				mPageWidget.calcCornerXY(rect.GetRight() * 3 / 4, rect.GetBottom() * 3 / 4);
				mPageWidget.doTouchEvent(rect.GetRight() * 3 / 4, rect.GetBottom() * 3 / 4);
				int mDuration = 2000;
				mPageWidget.startAnimation(mDuration);
				long mStartTime = AnimationUtils.currentAnimationTimeMillis();
				int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
				while (  timePassed < mDuration &&  !mPageWidget.isFinished() ) {
					try {
						switchManner.isCloseSwitch = false;
						switchManner.isPageSwitch = true;	
						switchManner.target = target;
						EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
						initEvent.switchManner = switchManner;
						initEvent.rc.copy(rect);
						initEvent.page = showPage;
						initEvent.pageSwitch = true;	
						initEvent.initType = 0;
						GaeaMain.getInstance().invalidate(initEvent);
						
						timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
						mPageWidget.computeScroll();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			
		}
	}	

	/**
	 * Slides left in steps of one sixth of the width. Closing moves from 0 to minus one width.
	 * Opening starts one width to the right and moves down to pageRect_.x_, and any value below x_
	 * snaps to 0. Example: width 600 and x 0 give 500, 400 and so on to 0.
	 */
	public void switchR2L(HtmlPage disappearPage, HtmlPage showPage,boolean isClose, int target) {		
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		int move = showPage.pageRect_.width_ / 6;
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		if(isClose){
			int currentWidth = 0;
			while (currentWidth>-showPage.pageRect_.width_) {
				currentWidth = currentWidth - move;
				try {					
					switchManner.moveX = currentWidth;
					switchManner.isCloseSwitch = true;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;					
					initEvent.initType = 1;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			int currentWidth = showPage.pageRect_.width_;
			while (currentWidth>showPage.pageRect_.x_) {
				currentWidth = currentWidth - move;
				try {
					if (currentWidth < showPage.pageRect_.x_) {
						currentWidth = 0;
					}
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;					
					switchManner.moveX = currentWidth;
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;
					
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Vertical slide on moveY in steps of one sixth of the height. Closing moves from 0 up to
	 * minus one height; opening starts one height below and rises to 0, floored at 0.
	 */
	public void switchB2T(HtmlPage disappearPage, HtmlPage showPage,boolean isClose, int target) {
		
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		int move = showPage.pageRect_.height_/ 6;
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		if(isClose){
			int currentHeight = 0;
			while (currentHeight>-showPage.pageRect_.height_) {
				currentHeight = currentHeight - move;
				try {
					switchManner.moveY = currentHeight;
					switchManner.isCloseSwitch = true;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;											
					initEvent.initType = 1;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			
			int currentHeight = showPage.pageRect_.height_;
			while (currentHeight>0) {
				currentHeight = currentHeight - move;
				if (currentHeight < 0) {
					currentHeight = 0;
				}
				try {
					switchManner.moveY = currentHeight;
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;					
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	

	/**
	 * Mirror of switchB2T. Closing moves moveY from 0 down to one height; opening starts one
	 * height above and descends to 0, capped at 0.
	 */
	public void switchT2B(HtmlPage disappearPage,HtmlPage showPage,boolean isClose, int target) {
		
		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ rect = new Rect_(0, 0, width, height);
		
		int move = showPage.pageRect_.height_ / 6;
		GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
		if(isClose){
			int currentHeight = 0;
			while (currentHeight < showPage.pageRect_.height_) {
				currentHeight = currentHeight + move;
				try {		
					switchManner.moveY = currentHeight;
					switchManner.isCloseSwitch = true;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;								
					initEvent.initType = 1;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			int currentHeight = -showPage.pageRect_.height_;
			while (currentHeight < 0) {
				currentHeight = currentHeight + move;
				if (currentHeight > 0) {
					currentHeight = 0;
				}
				try {	
					switchManner.moveY = currentHeight;
					switchManner.isCloseSwitch = false;
					switchManner.isPageSwitch = true;	
					switchManner.target = target;
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.switchManner = switchManner;
					initEvent.rc.copy(rect);
					initEvent.page = showPage;
					initEvent.pageSwitch = true;			
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					Thread.sleep(10);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	

	/**
	 * Returns false when the stack is empty, or when the active page of the window manager's
	 * active window is already a fault alert and this one is a fault alert too, so fault alerts do
	 * not stack. Otherwise it returns true, whether the alert is shown or, with an empty message,
	 * its next actions run at once.
	 */
	public boolean showAlert(UIbase.AlertType itype, String title, String msg,
			String nextAction, JsCallBack callBackInfo, String cancelScript,
			Context context, boolean isFaultAlert) {
		
		if(this.activePageIndex_<0){
			return false;
		}
		
		Utils.hideSoftInputPanel();
		if (msg != null && msg.length() >= 0) {
			WinManagerModule pModule = (WinManagerModule) EventManager
					.getInstance().getModule(0);
			Window window = pModule.getActiveWindow();
			if(window!=null){
				HtmlPage activePage = window.getActivePage();
				if(activePage!=null && activePage instanceof AlertPage){
					AlertPage existingAlert = (AlertPage)activePage;
					if(existingAlert.isFaultAlert_ && isFaultAlert){
						return false;
					}
				}
			}
			
			AlertPage alertPage = new AlertPage();
			alertPage.appid_ = window.appId_;
			alertPage.iType_ = itype;
			alertPage.title_ = title;
			alertPage.msg_ = msg;
			alertPage.isFaultAlert_ = isFaultAlert;
			if(cancelScript!=null && cancelScript.length()>0){
				alertPage.cancelScript_ = cancelScript;
			}
			// "showlicense" is matched without regard to case and only sets a flag. Any other
			// non-null action becomes a type-1 link run from the alert.
			if(nextAction!=null && nextAction.equalsIgnoreCase("showlicense")){
				alertPage.isLicenseShow_ = true;
			}
			if(nextAction != null && !nextAction.equalsIgnoreCase("showlicense")) {
			    AttributeLink attributeLink = new AttributeLink(nextAction, (short)1, alertPage.appid_);
				alertPage.nextActions_.add(attributeLink);
			}
			// An empty message shows nothing: the next actions run immediately and no page is
			// pushed.
			if(msg.length()<=0){
				alertPage.executeNextActions(context);
				return true;
			}
			alertPage.callBackInfo_ = callBackInfo;
			alertPage.pWindow_ = this;
			
			alertPage.create();

			if (this.activePageIndex_ < 0) {
				htmlPages_.add(alertPage);
				this.activePageIndex_ = 0;
			} 
			else {
				int activePageIndex_ = this.activePageIndex_;
				// The alert takes the slot after the active page. An existing page in that slot is
				// overwritten with set, without onStop or onDestroy. Example: active 1 with size 3
				// replaces slot 2; active 2 with size 3 appends at 3.
				int index = this.activePageIndex_ + 1;
				if (index >= htmlPages_.size()) {
					htmlPages_.add(alertPage);
				} 
				else {
					htmlPages_.set(index, alertPage);
				}
				this.activePageIndex_ = index;
			}
			
			// The page now under the alert has its switch counter and pressed state reset, like
			// the previous page in the open handlers.
			int index = this.activePageIndex_ - 1;
			if(index >= 0 && index < htmlPages_.size()) {
				HtmlPage page =  htmlPages_.get(index);
				page.pageSwitchCount = 0;
				page.clearViewPenClickStatus();
			}
			
			if(isCanAnimation(alertPage)){
				alertPage.isStartAnimation = true;
			}
			
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					setPageIndexAndSwitchPage(alertPage,1);
					alertPage.isStartAnimation = false;
					GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
					switchManner.switchScal = 1.0f;
					switchManner.moveX = 0;
					switchManner.target = 1;
					GaeaMain.getInstance().getCanvas(alertPage).setSwitchManner(switchManner);
					
					EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
					initEvent.rc = null;
					initEvent.page = alertPage;
					initEvent.pageSwitch = false;							
					initEvent.initType = 0;
					GaeaMain.getInstance().invalidate(initEvent);
					GaeaMain.getInstance().getCanvas(alertPage).setSwitchManner(null);
					
					alertPage.pageSwitchCount = 0;
					for(int i=0; i<Window.this.htmlPages_.size(); i++){
						  HtmlPage htmlPage =  Window.this.htmlPages_.get(i);
					      htmlPage.pageSwitchCount = 0;
					}
				} 
			 }); 
		}
		return true;
	}

	public boolean handleSipOpenEvent(SipOpenEvent event) {
		boolean rtn = false;
		if(this.activePageIndex_<0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleSipOpenEvent(event);
		return rtn;
	}

	public boolean handleSipCloseEvent(SipCloseEvent event) {
		boolean rtn = false;
		if(this.activePageIndex_<0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleSipCloseEvent(event);
		return rtn;
	}

	/**
	 * Moves rc to the last click point and keeps its size. It is shifted left if it would pass the
	 * right edge. If it would pass the bottom, it flips above the click, or is pinned to the
	 * bottom when that goes negative. Example: h 800, y 700, height 200 gives y 500; y 100 with
	 * height 750 gives y 50.
	 */
	public void getPopPagePosition(Rect_ rc) {
		int x = GaeaMain.clickPoint_.x_;
		int y = GaeaMain.clickPoint_.y_;
		int w = Global.getGlobal().getScreenWidth();
		int h = Global.getGlobal().getScreenHeight();
		rc.x_ = x;
		rc.y_ = y;

		if ((rc.x_ + rc.width_) > w) {
			rc.x_ = w - rc.width_;
		}
		if ((rc.y_ + rc.height_) > h) {
			int newY = rc.y_ - rc.height_;
			if (newY >= 0) {
				rc.y_ = newY;
			} else {
				rc.y_ = h - rc.height_;
			}
		}
	}

	/**
	 * Returns null for an empty stack or for an index of -1 or one past the end.
	 */
	public HtmlPage getActivePage() {
		if (this.activePageIndex_ == -1 || htmlPages_.size()==0 || activePageIndex_ >= htmlPages_.size()) {
			return null;
		}
		return htmlPages_.get(activePageIndex_);
	}
	
	/**
	 * Searches from the top of the stack for the group whose left, right or main child is this
	 * exact object, and returns the page itself when no group holds it.
	 */
	public HtmlPage getHtmlGroupPageByChild(HtmlPage page){
		if(htmlPages_!=null && htmlPages_.size()>0){
			for(int i=htmlPages_.size()-1; i>=0; i--){
				HtmlPage childPage = htmlPages_.get(i);
				if(childPage!=null && childPage instanceof HtmlGroup){
					HtmlGroup pageGroup = (HtmlGroup)childPage;
					if((pageGroup.leftPage_!=null && pageGroup.leftPage_==page)
							|| (pageGroup.rightPage_!=null && pageGroup.rightPage_==page)
							|| (pageGroup.mainPage_!=null && pageGroup.mainPage_==page)){
						return pageGroup;
					}
				}
			}
		}
		return page;
	}

	/**
	 * Returns the page directly below the active one, or null when the active index is 0 or -1.
	 */
	public HtmlPage getActiveParentPage() {
		int pageIndex = this.activePageIndex_ - 1;
		if (pageIndex <= -1) {
			return null;
		} else {
			return htmlPages_.get(pageIndex);
		}
	}

	/**
	 * With the active index above 0, a named page is removed alone (false if it is not in the
	 * stack), and otherwise every page from the active one to the top is removed. Alert pages are
	 * taken out without onStop, onDestroy or dispose. The new active page is restarted with
	 * onStart(2) and redrawn. At index 0 the single page is disposed and removed.
	 */
	public boolean handleClosePageEvent(ClosePageEvent event) {
		if (this.activePageIndex_ > 0) {
			boolean isexecOnStart = true;
			if (event.htmlPage_ != null) {
				int index = htmlPages_.indexOf(event.htmlPage_);
				if (index == -1)
					return false;
				HtmlPage destoryPage = htmlPages_.get(index);
				if(destoryPage!=null){
					  isexecOnStart = Utils.isExecOnStartOrStop(destoryPage);
					  if (index ==  this.activePageIndex_) {
					    	destoryPage.isStartAnimation = true;
							setPageIndexAndSwitchClosePage(destoryPage, 1);
						}
					  if(!(destoryPage instanceof AlertPage)){
						  destoryPage.onStop();
						  destoryPage.onDestroy();
						  destoryPage.dispose();
					  }
	 			}
				htmlPages_.remove(index);
			} else {
				int pageSize = this.htmlPages_.size();
				
				HtmlPage disappearPage =  htmlPages_.get(this.activePageIndex_);
				if(disappearPage!=null){
					disappearPage.isStartAnimation = true;
					setPageIndexAndSwitchClosePage(disappearPage, 1);
				}
							
				// The loop removes at the same index pageSize minus active times, which clears
				// every page from the active slot upward. Example: size 5 and active 2 make three
				// removals, leaving two pages, and the index then drops to 1.
				for (int i = this.activePageIndex_; i < pageSize; i++) {
					HtmlPage destoryPage = htmlPages_.get(this.activePageIndex_);
					if(destoryPage!=null){
						  isexecOnStart = Utils.isExecOnStartOrStop(destoryPage);
						  if(!(destoryPage instanceof AlertPage)){
							  destoryPage.onStop();
							  destoryPage.onDestroy();
							  destoryPage.dispose();
						  }
	 				}
					htmlPages_.remove(this.activePageIndex_);
				}
			}
			// Removing a page at or below the active slot shifts the stack down by one, and this
			// decrement follows it; the clamp keeps the get below on a valid index.
			this.activePageIndex_--;
			if(this.activePageIndex_<0){
				this.activePageIndex_ = 0;
			}
			HtmlPage activePage = this.htmlPages_
					.get(this.activePageIndex_);
			// isexecOnStart comes from the last closed page. When it is false the page below is
			// not restarted, and the main view's top view is hidden instead.
			if (activePage != null && isexecOnStart) {
				activePage.onStart(2);
			}
			if(activePage!=null){
				if (!isexecOnStart) {
				   GaeaMain.getInstance().hidTopView();
				}
				activePage.startMarqueeTimer();
				activePage.clearViewPenClickStatus();
			}
			if(GaeaMain.getInstance().getCanvas(activePage)!=null){
				GaeaCanvas.SwitchPageManner switchManner = new GaeaCanvas.SwitchPageManner();
				switchManner.moveX = 0;
				switchManner.moveY = 0;
				
				EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
				initEvent.switchManner = switchManner;
				initEvent.rc = null;
				initEvent.page = activePage;
				initEvent.pageSwitch = false;
				initEvent.initType = 1;
				GaeaMain.getInstance().invalidate(initEvent);
				GaeaMain.getInstance().getCanvas(activePage).setSwitchManner(null);
				activePage.pageSwitchCount = 0;
			}
		} else if (this.activePageIndex_ == 0) {
			HtmlPage activePage = this.htmlPages_.get(this.activePageIndex_);
			if(activePage!=null){
				activePage.dispose();
			}
			htmlPages_.remove(this.activePageIndex_);
			if (htmlPages_.isEmpty()) {
				this.activePageIndex_ = -1;
			}
		}
		return true;
	}
	
	/**
	 * Close animations require the close switch and a global close manner. Pages with a web view
	 * or activity, and groups with a child activity, get none. System alerts get none, other
	 * alerts and non-execOnStart pages zoom out, and the rest use closeAnimation. isStartAnimation
	 * is reset only in that last case.
	 */
	public void setPageIndexAndSwitchClosePage(HtmlPage page,int target){
		if(Global.getOaSetInfo().isUseCloseSwitch && Global.getOaSetInfo().closeSwitchManner!=null){
		
			if(page.hasWebview
						|| page.initActivityClass!=null
						|| page instanceof HtmlGroup
						&& (page.leftPage_!=null && page.leftPage_.initActivityClass!=null
							|| page.mainPage_!=null && page.mainPage_.initActivityClass!=null
							|| page.rightPage_!=null && page.rightPage_.initActivityClass!=null)
					){
				return;
			}
			if(page.isAlertPage_ ){
				if(page instanceof AlertPage){
					AlertPage pageA = (AlertPage)page;
					if(pageA.isSystemAlert)
						return;
					switchZoomSmaller(page, page, true, target);
				}
			}else {
				if(!Utils.isExecOnStartOrStop(page)){
					switchZoomSmaller(page, page, true, target);
				}else{
				 if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_FADEOUT.nativeInt) {
					 switchEffectFadein(page, page, true, target);
			      }  
			      else if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_SLIDELEFT.nativeInt) {
				     switchR2L(page, page, true, target);
			      }   
			      else if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_SLIDERIGHT.nativeInt) {
				     switchL2R(page, page, true, target);
			      }  
			      else if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_SLIDEBOTTOM.nativeInt) {
				     switchT2B(page, page, true, target);
			      }  
			      else if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_SLIDETOP.nativeInt) {
				     switchB2T(page, page, true, target);
			      } 
			      else if (page.closeAnimation == EventObj.SwitchCloseType.SWITCH_ZOOM.nativeInt){
			    	  switchZoomSmaller(page, page, true, target);
			      }
				  page.isStartAnimation = false;
				}
			}
		   }
	}

	/**
	 * dx > 0 moves one page down the stack, anything else one page up, and only within bounds. In
	 * the home window any move from or to index 0 is refused. Every path returns false, so the
	 * event is never reported as consumed.
	 */
	public boolean handleScrollEvent(ScrollEvent event) {
		
		if (this.htmlPages_==null || this.htmlPages_.size() <= 1 || this.activePageIndex_ < 0)
			return false;
		
		int pageIndex = this.activePageIndex_;
		int i;
		if (event.dx_ > 0) {
			i = this.activePageIndex_ - 1;
		} else {
			i = this.activePageIndex_ + 1;
		}
		if (i >= 0 && i < this.htmlPages_.size()) {
			if (this.isHome_) {
				if (pageIndex == 0 || i==0) {
					return false;
				}
			}
			this.activePageIndex_ = i;
		}
		return false;
	}

	public HtmlPage getFirstPage() {
		if (this.htmlPages_ != null && this.htmlPages_.size() != 0)
			return htmlPages_.get(0);
		else
			return null;
	}

	public void onTimer(int timerID) {

	}

	/**
	 * Offscreen copy of the active page during a switch. It is painted once per switch
	 * (pageSwitchCount below 1) and then reused for each frame.
	 */
	private Bitmap currentBitmap = null;
	
	private Graphic currGgraphic = null;
	
	private Canvas currGcanvas = null;

	/**
	 * desBitmap, desGcanvas and desGgraphic hold the page below the active one, or the pages
	 * behind a pop page, in the same way. They are allocated only when a switch is enabled.
	 */
	private Canvas desGcanvas = null;
	
	private Graphic desGgraphic = null;
	
	private Bitmap desBitmap = null;

	/**
	 * Draws what lies behind a pop page. Pop pages needing a background get the first non-pop page
	 * from the top downward plus the pages above it, then a grey dim layer. Other pop pages get
	 * the nearest non-pop page below the active slot, or on the top canvas a cleared layer.
	 */
	private void drawPopPageBG(DrawEvent event, HtmlPage activePage,
			Context context, int actPageIndex) {

		int width = Global.getGlobal().screenAllWidth_;
		int height = Global.getGlobal().screenAllHeight_;
		Rect_ alloc = new Rect_(0, 0, width, height);
		EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
		drawEvent.isPageSwitch = event.switchPageManner.isPageSwitch;
		drawEvent.isTopCanvas = event.isTopCanvas_;
		drawEvent.isSignature = event.switchPageManner.isSignature;
		drawEvent.isHtmlGroupMove = false;
		if (activePage.isPopPageNeedBg_) {
			HtmlPage pPage = null;
			int index = 0;
			for (int i = this.htmlPages_.size() - 1; i >= 0; i--) {
				pPage = this.htmlPages_.get(i);
				if (pPage.isPopPage_) {
					continue;
				} else {
					index = i;
					break;
				}
			}
			// The alpha is truncated from the page's opacity, so 0.5 gives 127 (from 127.5) over
			// the fixed grey 64, 64, 64.
			int color =	Color.argb((int)(activePage.opacity_*255.0), 64, 64,64);
			if(event.isTopCanvas_){
				event.graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				event.graphic_.getCanvas().drawColor(color);
				int n = actPageIndex - 1;		
				if(n>=0 && htmlPages_.size()>n){
					HtmlPage stopPage = htmlPages_.get(n);
					if(stopPage instanceof HtmlGroup){
						stopPage.paint(desGgraphic, alloc, context, drawEvent);
					}	
				}
				return;
			}
			
			if(desBitmap==null || activePage.pageSwitchCount<1){
				if(event.switchPageManner.isPageSwitch){
					desGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					if (index < 0) {
						index = 0;
					}
					// The loop stops at size minus 2, leaving out the top entry, which is the pop
					// page being drawn by the caller.
					for (int i = index; i < this.htmlPages_.size() - 1; i++) {
						pPage = this.htmlPages_.get(i);
						pPage.paint(desGgraphic, alloc, context, drawEvent);
					}					
					desGcanvas.drawColor(color);	
				}									
			}			
		
			// During a switch the cached desBitmap is drawn as one image; outside a switch the
			// same pages are painted live on the main graphic.
			if(event.switchPageManner.isPageSwitch){
				event.graphic_.drawImage(desBitmap,alloc);
				return;
			}else{
				if (index < 0) {
					index = 0;
				}
				for (int i = index; i < this.htmlPages_.size() - 1; i++) {
					pPage = this.htmlPages_.get(i);
					pPage.paint(event.graphic_, alloc, context, drawEvent);
				}
			}
				
			
			if(!activePage.isAlertPage_ && Utils.isExecOnStartOrStop(activePage)){
				event.graphic_.getCanvas().drawColor(color);
			}		
			activePage.pageSwitchCount = 0;	
		} else {
			if(!event.isTopCanvas_){
				HtmlPage pPage = null;
			 for (int i = actPageIndex -1; i >= 0; i--) {
				pPage = this.htmlPages_.get(i);
				if (pPage.isPopPage_) {
					continue;
				} else {
					pPage.paint(event.graphic_, alloc, context, drawEvent);
					break;
				}
			 }
			}else{
			 event.graphic_.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			}
		}
	}
	
	/**
	 * Returns -1 when the active index is outside the stack and 0 otherwise. event.page_ replaces
	 * the stack page unless the active page is a group. Pop pages get their background and then
	 * their own image; other pages have the page below drawn first, then the active page under the
	 * frame's translate, scale and opacity.
	 */
	public int handleDrawEvent(DrawEvent event, Context context) {
		
		if (this.activePageIndex_ < 0 && this.htmlPages_.size() > 0)
			return -1;
		
		if (this.activePageIndex_ < 0 || this.activePageIndex_ >= this.htmlPages_.size())
			return -1;
		
		HtmlPage activePage = this.htmlPages_.get(activePageIndex_);
	
		if (event.page_ != null && !(activePage instanceof HtmlGroup)) {
			activePage = event.page_;
		}
	
		if(activePage == null)
			return 0;
		
		// Plain redraws are skipped while the opening animation is pending, so the new page is not
		// shown before its first animated frame.
		if ( activePage.isStartAnimation && (event.switchPageManner==null || !event.switchPageManner.isPageSwitch)) {
			android.util.Log.e("========Window========", "Start handleDrawEvent");
			return 0;
		}
		EventObj.DrawViewEvent eventDraw = new EventObj.DrawViewEvent();
		// switchPageManner must be non-null from here on, because it is read without a check.
		eventDraw.isPageSwitch = event.switchPageManner.isPageSwitch;
		eventDraw.isTopCanvas = event.isTopCanvas_;
		eventDraw.isSignature = event.switchPageManner.isSignature;
		eventDraw.isHtmlGroupMove = false;

		if (activePage.isPopPage_) {
			drawPopPageBG(event, activePage, context,activePageIndex_);
			
			if(activePage!=null){
				if(event.switchPageManner!=null){
					int moveX = event.switchPageManner.moveX;
					int moveY = event.switchPageManner.moveY;
					float scal = event.switchPageManner.switchScal;
					// -1 marks no translation and no scaling. The scale pivots on the page's
					// centre; for example x 0 and width 600 give px 300.
					if(moveX!=-1 || moveY!=-1){
						event.graphic_.canvas_.translate(moveX, moveY);
					}
					if(scal!=-1){
						float px = activePage.pageRect_.x_+activePage.pageRect_.width_/2;
						float py = activePage.pageRect_.y_+activePage.pageRect_.height_/2;
						event.graphic_.canvas_.scale(scal, scal, px, py);
					}
					
					// An alert over a page with a web view, an activity class or page type 26 is
					// shown as a dialog through showAlertDialog instead of being painted.
					int n = activePageIndex_ - 1;
					if(n>=0 && htmlPages_.size()>n){
						HtmlPage stopPage = htmlPages_.get(n);
						// page type 26: native camera page
						if(stopPage!=null  && (stopPage.hasWebview || stopPage.initActivityClass!=null|| stopPage.pagetype == 26)
								&& activePage.isAlertPage_){
							activePage.showAlertDialog(context);
							return 0;
						}	
					}
					if(event.switchPageManner!=null){
						event.graphic_.setOpacity(event.switchPageManner.opacity);
					}
				}	
				
				// pageSwitchCount below 1 marks the cached bitmap as stale. The first switch frame
				// paints into currentBitmap and increments it, later frames only blit it, and a
				// plain draw resets it to 0.
				if(currentBitmap==null || activePage.pageSwitchCount<1){
					if(event.switchPageManner.isPageSwitch){
						activePage.pageSwitchCount++;
						currGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
						activePage.paint(currGgraphic, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);
					}
				}		
				if(event.switchPageManner.isPageSwitch){
					event.graphic_.drawImage(currentBitmap,new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_));	
				}
				else{
					activePage.pageSwitchCount = 0;
					// Outside a switch, a non-alert pop page without execOnStart is painted only
					// on the top canvas.
					if(!event.isTopCanvas_ &&
							!activePage.isAlertPage_ && !Utils.isExecOnStartOrStop(activePage)){
						return 0;
					}
					activePage.paint(event.graphic_, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);
				}
			}	
			
		} else {
			activePage.isPageactive = true;
			int n = activePageIndex_ - 1;
			if(event.switchPageManner!=null && n>=0 ){
				// The page below fades in the opposite direction. Example: a frame at opacity 0.4
				// draws it at 0.6.
				float op = 0.0f;
				if(event.switchPageManner.opacity > 0.0f){
					op = Utils.floatSubtract(1.0f,event.switchPageManner.opacity);
					event.graphic_.setOpacity(op);
				}
			
				HtmlPage despage = htmlPages_.get(n);
				if(event.switchPageManner.isPageSwitch){
					if(desBitmap==null || despage.pageSwitchCount<1){
						if(event.switchPageManner.isPageSwitch){
							despage.pageSwitchCount++;
							// With target 0, desBitmap is neither cleared nor repainted, so it
							// keeps what was last drawn into it, such as the page
							// drawDestroyPageBitmap painted before it was replaced.
							if(event.switchPageManner.target!=0){
								desGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								// When the page below is itself a pop page, pages under it are
								// painted downward until the first non-pop page, inclusive, then
								// dimmed, and the page below is painted last.
								if(despage.isPopPage_){
									int n1 = n-1;
									if(n1>=0 ){
										int alpha = (int)(activePage.opacity_*255.0);
										int color =	Color.argb(alpha, 64, 64,64);
										for(int j = n1; j>=0; j--){
										  HtmlPage page = htmlPages_.get(j);
										  page.paint(desGgraphic, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);
										  if(!page.isPopPage_){
											  break;
										  }
										}
										desGcanvas.drawColor(color);
									}
								}
								despage.paint(desGgraphic, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);
							}	
						}
					}
					
					if(event.switchPageManner.isPageSwitch){
						event.graphic_.drawImage(desBitmap,new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_));	
					}else{
						despage.pageSwitchCount = 0;
						despage.paint(event.graphic_, despage.pageRect_, context, eventDraw);
					}
			     }
			}
			
			// The transform is applied only after the page below is drawn, so only the active page
			// moves, scales or fades.
			if(event.switchPageManner!=null){
				int moveX = event.switchPageManner.moveX;
				int moveY = event.switchPageManner.moveY;
				float scal = event.switchPageManner.switchScal;
				if(moveX!=-1 || moveY!=-1){
					event.graphic_.canvas_.translate(moveX, moveY);
				}
				if(scal!=-1){
					float px = activePage.pageRect_.x_+activePage.pageRect_.width_/2;
					float py = activePage.pageRect_.y_+activePage.pageRect_.height_/2;
					event.graphic_.canvas_.scale(scal, scal, px, py);
				}
				
				if(event.switchPageManner!=null){
					event.graphic_.setOpacity(event.switchPageManner.opacity);
				}
			}
			if((currentBitmap==null || activePage.pageSwitchCount<1) && event.switchPageManner.isPageSwitch){
				activePage.pageSwitchCount ++;
				currGcanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	
				activePage.paint(currGgraphic, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);					
			}
			if(event.switchPageManner.isPageSwitch){
				event.graphic_.drawImage(currentBitmap,new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_));	
			}else{
				activePage.pageSwitchCount = 0;
				activePage.paint(event.graphic_, new Rect_(event.clipX, event.clipY_, event.clipWidth_, event.clipHeight_), context, eventDraw);	
			}
		}
		return 0;
	}

	private boolean isBookPageFactory(DrawEvent event, HtmlPage page) {
		return false;
	}

	/**
	 * Allocates three full-screen ARGB_8888 bitmaps plus a PageWidget when either switch is
	 * enabled. Each bitmap takes width × height × 4 bytes, so 1080 × 1920 needs 8,294,400 bytes
	 * each. On OutOfMemoryError, fields assigned before the failure keep their values and the
	 * later ones stay as they were.
	 */
	public void initSwithchPageDcGraphic(Context context) {
		try {
			if(Global.getOaSetInfo().isUseOpenSwitch
					 || Global.getOaSetInfo().isUseCloseSwitch){
				int width = Global.getGlobal().screenAllWidth_;
				int height = Global.getGlobal().screenAllHeight_;
				Rect_ alloc = new Rect_(0, 0, width, height);
	
				currentBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_,Bitmap.Config.ARGB_8888);
				currGcanvas = new Canvas(currentBitmap);
				currGgraphic = new Graphic(context, alloc.width_, alloc.height_, currGcanvas);
	
				desBitmap = Bitmap.createBitmap(alloc.width_, alloc.height_,Bitmap.Config.ARGB_8888);
				desGcanvas = new Canvas(desBitmap);
				desGgraphic = new Graphic(context, alloc.width_, alloc.height_, desGcanvas);
	
				this.mPageWidget = new PageWidget(context, alloc.width_, alloc.height_);
	
				// GaeaMain.memDc_ and graphic_ are static, so each Window built with switches
				// enabled replaces them.
				GaeaMain.memDc_ = Bitmap.createBitmap(alloc.width_,alloc.height_, Bitmap.Config.ARGB_8888);
				Canvas myCanvas = new Canvas(GaeaMain.memDc_);
				GaeaMain.graphic_ = new Graphic(context, alloc.width_, alloc.height_,myCanvas);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public PageWidget mPageWidget = null;

	/**
	 * Set by handleHoldDownEvent when the page consumed a hold. It stops the following pen-up from
	 * closing a pop page and is cleared on each pen down and pen up.
	 */
	boolean isLongPress = false;

	/**
	 * A pen-up outside a pop page posts a ClosePageEvent and returns true without forwarding. This
	 * does not happen when the body was dragged, the pop is a dialog, its type is 30, the press
	 * started inside, or it was a long press.
	 */
	public boolean handlePenUpEvent(PenUpEvent event, Context context) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;

		HtmlPage page = htmlPages_.get(activePageIndex_);
		
		if(page!=null){
			if (page.isPopPage_ && !page.pageRect_.contains(event.x_, event.y_)) {
				// page type 30: verification page
				if(!page.isBodyPenMove()
						&& !page.isPopDialog_
						&& page.pageType_!=30
						&& !page.penDown_ 
						&& isLongPress==false	){
					
					ClosePageEvent closePageEvent = new ClosePageEvent();
					EventManager.getInstance().postEvent(
							0, closePageEvent,
							context);
					return true;
				}
			}
			isLongPress = false;
			page.penDown_ = false;
			
			rtn = page.handlePenUpEvent(event);
		}
		return rtn;
	}

	public boolean handlePenMoveEvent(PenMoveEvent event) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;

		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handlePenMoveEvent(event);
		return rtn;
	}

	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;

		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleScroll_XEvent(event);
		return rtn;
	}

	/**
	 * A press outside such a pop page is consumed here without reaching the page, and the pen-up
	 * that follows closes it.
	 */
	public boolean handlePenDownEvent(PenDownEvent event) {
		boolean rtn = false;
		isLongPress = false;

		if (activePageIndex_ < 0)
			return rtn;

		HtmlPage page = htmlPages_.get(activePageIndex_);
		// Marking penDown_ for a press inside the pop keeps a drag that ends outside from closing
		// it.
		if(page.isPopPage_ && page.pageRect_.contains(event.x_, event.y_))
			page.penDown_ = true;
		if (page != null && page.isPopPage_
				&& !page.pageRect_.contains(event.x_, event.y_)
				&& !page.isBodyPenMove()
				&& !page.isPopDialog_
				&& page.pageType_!=30
				&& !page.penDown_) {
			rtn = true;
		}
		else{
			rtn =  page.handlePenDownEvent(event);
		}

		return rtn;
	}

	/**
	 * Removes the page without any lifecycle calls and lowers the active index whatever slot the
	 * page held.
	 */
	public void removePage(HtmlPage htmlPage) {
		if (htmlPages_.size() > 0) {
			int index = htmlPages_.indexOf(htmlPage);
			if (index >= 0) {				
				htmlPages_.remove(htmlPage);
				this.activePageIndex_--;
			}
		}
	}

	public boolean handleKeyDownEvent(KeyDownEvent event, Context context) {
		boolean rtn = false;
		if(this.activePageIndex_<0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleKeyDownEvent(event, context);
		return rtn;
	}

	public boolean handleKeyUpEvent(KeyUpEvent event, Context context) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleKeyUpEvent(event, context);
		return rtn;
	}

	/**
	 * An empty stack reports true, unlike the other forwarding handlers, which report false.
	 */
	public boolean handleHoldDownEvent(EventObj event) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return true;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleHoldDownEvent(event);
		if (rtn) {
			this.isLongPress = true;
		}
		return rtn;
	}

	public void setActivePageIndex(int index) {
		this.activePageIndex_ = index;
	}

	/**
	 * An active pop page is dropped from the stack without lifecycle calls, and the refresh goes
	 * to the page beneath; the result is false when nothing is left below it.
	 */
	public boolean handleRefreshEvent(RefreshEvent event) {
		boolean rtn = false;
		if (this.activePageIndex_ >= 0) {
			HtmlPage page = this.htmlPages_
					.get(this.activePageIndex_);
			if (page != null) {
				if (page.isPopPage_) {
					htmlPages_.remove(page);
					this.activePageIndex_--;
					if (this.activePageIndex_ < 0)
						return rtn;
				}
				page = this.htmlPages_.get(this.activePageIndex_);
				rtn = page.handleRefreshEvent(event);
			}
		}
		return rtn;
	}

	
	public boolean isNewApp(){
		return isNewApp;
	}
	
	/**
	 * Reads config.xml from the app's folder. When no data comes back, every field keeps its
	 * current value.
	 */
	public void getAppInfo(Context context){
		
		if(this.appId_ == null || this.appId_.length()<=0){
			return;
		}
		
		String configXmlFilePath = Utils.getAppIdFilePath(this.appId_,
				"config.xml");
		
		AppDataInfo info = Utils.getAppDataInfo(configXmlFilePath ,context);
		if(info!=null){
			this.version_ = info.version_;
			this.date_ = info.date_;
			defaultSrc_ = info.defaultSrc_;
			this.isNewApp = info.isNewApp;
			this.isLand_ = info.isLand_;
			this.themeID = info.themeID;
			this.unitType = info.defaultunit;
			this.landOrientation_ = info.landOrientation_;
			this.sinaWeiboKey = info.sinaWeiboKey_;
			this.sinaWeiboSecret = info.sinaWeiboSecret_;
			this.sinaWeiboRedirectUrl = info.sinaWeiboRedirectUrl_;
			this.tencentWeiboKey = info.tencentWeiboKey_;
			this.tencentWeiboSecret = info.tencentWeiboSecret_;
			this.tencentWeiboRedirectUrl = info.tencentWeiboRedirectUrl_;
		}
	}
	
	/**
	 * Audio is stopped and released only while running or paused, but the shared holder is cleared
	 * in every case. Pages are torn down from the top with onStop, dispose, then onDestroy. The
	 * database is closed unless this is the home app. When this is the only window left and
	 * isSpecialApp is false, the activity is removed.
	 */
	public void dispose(boolean isSpecialApp){
		
		if(JSAudioPlayerValue.audioplayerholder != null){
			if(JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING
					|| JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED){
				JSAudioPlayerValue.audioplayerholder.stop();
				JSAudioPlayerValue.audioplayerholder.release();
			}
			JSAudioPlayerValue.audioplayerholder = null;
		}
		
		if(this.imageCacheList_!=null && !this.imageCacheList_.isEmpty()){
			Iterator<Map.Entry<String, Bitmap>> iter = this.imageCacheList_.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Bitmap> entry = iter.next();
				Bitmap valBitmap = entry.getValue();
				if(valBitmap!=null && !valBitmap.isRecycled()){
					valBitmap.recycle();
				}
			}
			this.imageCacheList_.clear();
			this.imageCacheList_ = null;
		}
		
		if(htmlPages_ != null)
		{
			// Walking from the top down means each remove(i) takes the last element, so no indexes
			// shift during the loop.
			for(int i = htmlPages_.size() - 1;i >= 0;i--)
			{
				HtmlPage destoryPage = htmlPages_.get(i);
				destoryPage.onStop();
				destoryPage.dispose();
				destoryPage.onDestroy();
				htmlPages_.remove(i);
			}
		}
		
		if(this.appId_ != null && this.appId_.length()>0  && !this.appId_.equalsIgnoreCase(Global.homeappid_)){
			DataBaseManager.createInstance(GaeaMain.getContext()).closeAppDataBase(this.appId_);
		}
		
		if(timer_ != null)
		{
			timer_.cancel();
			timer_ = null;
		}
		
		
		
		if(desBitmap != null && !desBitmap.isRecycled())
		{
			desBitmap.recycle();
			desBitmap = null;
		}
		if(currentBitmap != null && !currentBitmap.isRecycled())
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		this.appDateBase_ = null;
		
		theme = null;
		isShowAppUdataAlert = true;
		
		WinManagerModule winModule = (WinManagerModule)EventManager.getInstance().getModule(0);
		Activity activity = GaeaMain.getGaeaAndroidActivyty();
		// This window is still counted by the window manager here, so a size of 1 means it is the
		// last one.
		if(!isSpecialApp && winModule!=null && winModule.getWindows().size()==1 && activity!=null){
			GaeaMain.removeActivity(activity);
		}
	}
	
	
	public boolean handleScreenScrollEvent(EventObj ev) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleScreenScrollEvent(ev);
		return rtn;
	}

	public boolean handleMultiTouchEvent(MultiTouchEvent ev) {
		boolean rtn = false;
		if (activePageIndex_ < 0)
			return rtn;
		HtmlPage page = htmlPages_.get(activePageIndex_);
		rtn = page.handleMultiTouchEvent(ev); 
		return rtn; 
	}

	public void clearViewPenClickStatus() {
		if(activePageIndex_ >= 0) {
			HtmlPage page = htmlPages_.get(activePageIndex_);
			page.clearViewPenClickStatus();
		}
	}
	
	public boolean isShowAppUdataAlert;
	
	/**
	 * Shows at most one update prompt per Window until dispose resets the flag. The confirm action
	 * is "script:srvmng.update?id=" followed by appId_, a fixed separator and appVersion.
	 */
	public void setAppUpdataAlert(Context context, String appVersion) {
		
		if(isShowAppUdataAlert != true)
			return;
		
		isShowAppUdataAlert = false;
		
		StringBuffer sb = new StringBuffer();
		sb.append("script:srvmng.update?id=");
		sb.append(this.appId_);
		sb.append(".@%#*");
		sb.append(appVersion);
		String script = sb.toString();
		String msg = ResMng.getResString("exmobi_res_msg_appupdate_exitapp_message");
		String cancelScript = "script:exitapp";
		// When a specified app id or a non-blank home app id is set, the message and the cancel
		// action switch to exiting the whole client instead of just the app.
		if( (Global.getGlobal().specifiedAppid_!=null && Global.getGlobal().specifiedAppid_.length()>0 )
				|| (Global.homeappid_!=null && Global.homeappid_.trim().length() > 0)) {
			msg = ResMng.getResString("exmobi_res_msg_appupdate_exitclient_message");
			cancelScript = "script:exit_";
		}
		AlertShowEvent show = new AlertShowEvent(UIbase.AlertType.ALERT_ASK,
				ResMng.getResString("EXMOBI_RES_MSG_TIP"), msg,
				script, "", null);
		show.cancelScript_ = cancelScript ;
		
		WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
		.getInstance().getModule(0);
		pWinManagerModule.showAlert(show.itype_, show.title_, show.msg_, show.nextaction_, null, show.cancelScript_, context, false);
		
	}

	/**
	 * Stops and destroys every page from the top down without calling dispose, closes the app
	 * database, and then opens the welcome page from a fixed path as a new window with target 1.
	 */
	public void closeSpecialApp(Context context) {		
		
		if(htmlPages_!=null){								
			for(int i=htmlPages_.size()-1; i>=0; i--){
				HtmlPage destoryPage = htmlPages_.get(i); 
				destoryPage.onStop();
				destoryPage.onDestroy();				
				htmlPages_.remove(i);
			}
		}
		if(this.appId_ != null && this.appId_.length()>0){
			DataBaseManager.createInstance(GaeaMain.getContext()).closeAppDataBase(this.appId_);
		}
		
		// The page file is read through FileUtils.readFile with the context and sent as a
		// new-window open event on module 0.
		String smspath = "/data/sys/welcome-page.xhtml";
		String content = FileUtils.readFile(smspath, context);
		OpenPageEvent open = new OpenPageEvent();
		open.appId_ = "openwelcompage@welmerex";
		open.xhtml_ = content;
		open.target_ = 1; 
		open.isNewWindow_ = true;
		
		EventManager.getInstance().postEvent(0, open,context);
			
	}
		
	/**
	 * New-style apps take the global theme and others the older one; the app's own theme is then
	 * loaded over it using themeID and the screen DPI.
	 */
	private void loadTheme() {
		if (isNewApp) {
			theme = SkinManager.getInstance().getGlobalThemeInfo();
		} else {
			theme = SkinManager.getInstance().getOldGloablThemeInfo();
		}
		SkinManager.getInstance().loadAppTheme(appId_, themeID, theme, Global.getGlobal().getDPI());
	}
	
	/**
	 * Reads openanimation and closeanimation from the root's style attribute. Keys match without
	 * regard to case, and a later entry replaces an earlier one. A page value changes only when
	 * the parsed result is not -1. Example: "openanimation:x; closeanimation:y" passes "x" and "y"
	 * to the Utils lookups.
	 */
	private void parsePageSwitch(Element pRootElem, HtmlPage page){
		int openAnimation = -1;
		int closeAnimation = -1;
		AttributeSet style = pRootElem.getAttributes() ;
        String popLocalStyle = style.getAttribute_Str(238, "");
        // Entries are split on ";" and then on ":". Any entry without exactly one colon, such as
        // "a:b:c" or an empty string, is skipped.
        String []strStyle = popLocalStyle.split(";");
        for(int i=0;i<strStyle.length;i++){
        	String []attr = strStyle[i].split(":");
        	if(attr.length != 2){
        		continue;
        	}
        	String key = attr[0];
        	String value = attr[1];
        	key = key.trim();
        	value = value.trim();
        	if(key.equalsIgnoreCase("openanimation")){
        		openAnimation = Utils.getOpenAnimation(value);
        	}else if(key.equalsIgnoreCase("closeanimation")){
        		closeAnimation = Utils.getCloseAnimation(value);
        	}
        }
		if(openAnimation != -1){
			page.openAnimation = openAnimation;
		}
        if(closeAnimation != -1){
        	page.closeAnimation = closeAnimation;
		}
	}

}
