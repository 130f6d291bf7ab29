/*
 * Embeds an Android view supplied by a plugin component inside an HTML page and keeps it placed
 * over the region that layout assigns to the element. The constructor reads the element's type and
 * attributes, asks the PluginManager to load and create the component, pushes the element's
 * properties and children into it, and then takes its Android view. Each paint either shows the
 * live view, moved and clipped to the nearest scrolling or block ancestor, or hides it and draws a
 * cached snapshot while the page is inactive, covered or switching. Layout changes to the view are
 * posted to Utils.openPageHander, and dispose detaches and releases the component.
 */
package com.welmerex.gaea.client.html.view;

import java.util.Set;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

public class NativeComponentView extends View {
	
	static String TAG = "NativeComponentView=======";
	/**
	 * Stays null when the element has no type or the plugin cannot create the component, which
	 * turns set, get and call into no-ops.
	 */
	private Component nativeComponent; 
	/** 加载的Native Component控件*/
	public android.view.View nativeView;
	/** 手机上native component控件配置文件的类型*/
	public String componentType_;
	/** 手机上native component控件所属的apk包*/
	private String apkName = ""; 
	/** 用于记录前一桢的截图*/
	private Bitmap catchBitmap;
	/** native component的Html容器的可视区*/
	private Rect_ clipRect_;
	/** 
	 * 经过剪裁后的window的区域。
	 * 将window region 和 clip region取重叠区域即实现了对window的剪裁
	 */
	private Rect_ coveredRect_;
	
	/**
	 * Set when paint hides the live view in favour of the snapshot, so a later normal paint knows
	 * to show the view again.
	 */
	private boolean isHideWindow_;
	
	/**
	 * 构造函数  
	 * @param pElem
	 */
	public NativeComponentView(Element pElem) {
		super(pElem);	
		if(pElem.extendedProperties != null){
			this.componentType_ = pElem.extendedProperties.get("type");
		}
		clipRect_ = new Rect_();
		coveredRect_ = new Rect_();
		isHideWindow_ = false;
		// The page is pointed at this view before the component is created, so the registration
		// holds even when loading fails.
		this.getPage().nativecomponentView = this;
		setPropertiesFromAttributes();
	}
	
	/**
	 * Order matters: extended properties are set first, then child elements are added, then init
	 * runs, and only after init is nativeView taken. Any exception stops the sequence and leaves
	 * nativeView null, so paint draws nothing and getPreferredSpan returns 0.
	 */
	public void setPropertiesFromAttributes(){
		parseBaseAttribute();
		AttributeSet attributes = getAttributes();
		this.id_ = attributes.getAttribute_Str(228, "");
		this.name_ = attributes.getAttribute_Str(200, "");
		apkName = attributes.getAttribute_Str(682,
				"plugin.apk");
		
		// Without a type no plugin is loaded, and nativeComponent stays null.
		if(componentType_ != null){
			PluginManager pmanager = (PluginManager)EventManager.getInstance().getModule(5);
			pmanager.loadNativeComponents(this.getPage().appid_, apkName);
			this.nativeComponent = pmanager.createComponentByType(componentType_, this,this.getPage().getContext(), apkName);
		}else {
			return;
		}
		String msg = "";

		if (this.nativeComponent != null) {
			this.nativeComponent.setProjectName(AppConstant
					.getProjectName(this.getPage().context_));
			Element pElem = this.getElement();
			// extendedProperties is non-null here, because componentType_ could only be read from
			// it.
			Set<String> clist = pElem.extendedProperties.keySet();
			for (String name : clist) {
				String value = pElem.extendedProperties.get(name);
				try {
					this.nativeComponent.set(name, value);
				} catch (Exception e) {
					msg = "Set nativecomponent attribute " + name + ":" + value
							+ " fail!";
					Log.e(TAG, msg, e);
					return;
				}
			}
			int childCnt = pElem.getElementCount();
			if (childCnt > 0) {
				for (int i = 0; i < childCnt; ++i) {
					Element elem = pElem.getElement(i);
					try {
						this.nativeComponent.addChildElement(elem.name, elem.extendedProperties);
					} catch (Exception t) {
						msg = "nativecomponent addChildElement " + i + ":"
								+ elem.name + " fail!";
						Log.e(TAG, msg, t);
						return;
					}
				}
			}
			try {
				this.nativeComponent.init();
				this.nativeView = this.nativeComponent.getView();				
			} catch (Exception e) {
				return;
			}
		} else {
			msg = "Can not load native component " + componentType_;
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * NativeComponent controls the interface calls
	 * @param name
	 * @param value
	 */
	public void set(String name, String value){
		// Delegates to the component; does nothing if the component was never created.
		if(nativeComponent != null){
			nativeComponent.set(name, value);
		}
	}
	
	/**
	 * NativeComponent controls the interface calls
	 * @param name
	 * @return 
	 */
	public String get(String name){
		if(nativeComponent != null){
			return nativeComponent.get(name);
		}else {
			return "";
		}
	}
	
	/**
	 * NativeComponent controls the interface calls
	 * @param params
	 * @return 
	 */
	public String call(String[] params){
		if(nativeComponent != null){
			return nativeComponent.call(params);
		}else {
			return "";
		}
	}
	
	/**
	 * 设置视图布局大小,实现基类虚函数
	 */
	@Override
	public void setSize(int width, int height,int cssWidth, int cssHeight, Context context) {
		super.setSize(width, height, cssWidth, cssHeight, context);
	}
	
	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		HtmlPage pPage_ = this.getPage();
		View parentView = this.getParent();
		// Flags the enclosing PageView and the page as hosting a system view, then registers this
		// view with the window manager module.
		if(parentView instanceof PageView){
			PageView page = (PageView)parentView;
			page.hasSystemView = true;
		}	
		
		pPage_.hasWebview = true;
		wmm.putNativeView(this);
	}

	/**
	 * 获取控件理论上的高度或者宽度实现 基类虚函数
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Returns 0 until the component's view exists, and for any axis other than 0 or 1.
		if(nativeView!=null){
		switch (axis) {
		case 0:
			// Width is the full screen width less the body's horizontal padding; a PageView parent
			// is skipped so its BodyView is found. Example: a 480 screen with 10 padding on each
			// side gives 460.
			viewWidth_ = Utils.getScreenWidth();
			View view = getParent();
			if(view instanceof PageView){
				view = view.getParent();
			}
			if(view!=null&&view instanceof BodyView){
				BodyView bodyView = (BodyView)view;
				viewWidth_ -= bodyView.viewPadding.leftPadding+bodyView.viewPadding.rightPadding;
			}
			return viewWidth_;
		case 1:
			// Height is the body's visible size less the body's vertical padding and this
			// element's CSS top and bottom margins.
			viewHeight_ = getBodyVisibleSize(false);
			view = getParent();
			if(view instanceof PageView){
				view = view.getParent();
			}
			if(view!=null&&view instanceof BodyView){
				BodyView bodyView = (BodyView)view;
				viewHeight_ -= bodyView.viewPadding.topPadding+bodyView.viewPadding.bottomPadding;
			}
			int topmargin = cssTable_.getMarginTop(0, 0, 0);
			int bottommargin =  cssTable_.getMarginBottom(0, 0, 0);
			viewHeight_ -= topmargin;
			viewHeight_ -= bottommargin;
			return viewHeight_;
		}
		}
		return 0;
	}
	/**    
	 * 描画实现基类虚函数
	 * 该接口是核心容器接口
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		if (nativeView != null) {
			// First paint: enable the drawing cache for snapshots, record the allocated rect and
			// post the view into the screen layout.
			if(!isInitial_){
				nativeView.setDrawingCacheEnabled(true);
				this.viewRc.copy(alloc);
				this.isInitial_=true;
				showWindow();
			}				
			// The snapshot is not refreshed while the soft keyboard is up.
			if(!GaeaMain.softInputShow){
				nativeView.buildDrawingCache();
				this.catchBitmap = nativeView.getDrawingCache();
			}			
			HtmlPage page = this.getPage();
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
			// While an HtmlGroup is the active page and isHideHtmlGroupWeb holds, the screen's web
			// view is hidden and only the snapshot is drawn.
			if(wmm.getActiveWindow().getActivePage() instanceof HtmlGroup){
				HtmlGroup activePage = (HtmlGroup) wmm.getActiveWindow().getActivePage();
				if (isHideHtmlGroupWeb(activePage)) {
					isHideWindow_ = true;
					GaeaMain.getInstance().getScreenView().hideWebView();
					g.drawImage(catchBitmap, alloc);
					return;
				}
			}
			viewRc.copy(alloc);
			getParentRect();
			// The live view is replaced by the last snapshot while the page is inactive, the
			// keyboard or a dialog or context menu is showing, or pages are switching; with no
			// snapshot yet, the live view stays.
			if( (!page.isPageactive || GaeaMain.softInputShow || isHasDialogShow() 
					|| page.currentShowContextMenu!= null  || drawEvent.isPageSwitch)
					&& catchBitmap != null){
				isHideWindow_ = true;
				hideWindow();
				g.drawImage(catchBitmap, alloc);
			}else {
				if(nativeView.getVisibility() == android.view.View.GONE){
					showWindow();
				}
				
				// Brings the view back after a period of showing the snapshot, but not while a
				// context menu is still open.
				if(isHideWindow_ && this.getPage().currentShowContextMenu == null){
					isHideWindow_ = false;
					showWindow();
				}				
				// With no screen view yet, another invalidate is posted 500 ms later and this
				// paint stops.
				if(GaeaMain.getInstance().screenView == null || nativeView == null){
					Utils.openPageHander.postDelayed(new Runnable() {
						public void run() {
							invalidate();
						}
					} , 500);					
					return;
				}
				//判断视图是否在父节点区域内，布局大小
				Rect_ ClipRect = new Rect_(clipRect_);
				// Clips only vertically against clipRect_, which getParentRect filled just above.
				// Example: alloc y=50 h=200 and clip y=100 h=300 give y=100 h=150; alloc y=350
				// h=100 with the same clip gives h=50.
				if (alloc.y_ < ClipRect.y_) {
					coveredRect_.copy(alloc);
					coveredRect_.height_ = alloc.y_ + alloc.height_ - ClipRect.y_;
					coveredRect_.y_ = ClipRect.y_;	
				}
				else if (alloc.y_ + alloc.height_ > ClipRect.y_ + ClipRect.height_) {	
					coveredRect_.copy(alloc);
					coveredRect_.height_ = ClipRect.y_ + ClipRect.height_ - alloc.y_;					
				}
				else {
					coveredRect_.copy(alloc);
				}
				if (!coveredRect_.equals(alloc)) {
					//移动控件
					moveWebView(coveredRect_);
				}
				
				// Views in the "left" or "right" groups are moved on every paint, even when
				// nothing was clipped.
				if(page.groupName.length() >0){				
					if (page.groupName.equals("right") || page.groupName.equals("left") ) {
						//移动控件
						moveWebView(coveredRect_);
					}				
				}
			}
		
		}
	}
	
	/**
	 * 移动webview
	 * @param htmlrect
	 */
	private void moveWebView(Rect_ htmlrect) {
		// Runs later on the handler, so the view may have been disposed by then; the null check
		// covers that.
		Utils.openPageHander.post(new Runnable() {
			public void run() {
			    //如果nativeView已经被销毁了。则直接返回
				if(nativeView == null){
					return;
				}
				AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams)nativeView.getLayoutParams();
				param.x = htmlrect.x_;
				param.y = htmlrect.y_;
				param.width = htmlrect.width_;
				param.height = htmlrect.height_;
                nativeView.setLayoutParams(param);
                nativeComponent.setViewSize(htmlrect.width_,htmlrect.height_);
			}
		});
	}
	/** 获取div的区域*/
	private void getParentRect() {
		// Walks up to the first ancestor with one of the listed tag types and copies its visible
		// rect; if none is found, clipRect_ keeps its previous value.
		View pView = this.getParent();
		boolean isGet = false;
		while (pView != null && !isGet) {
			int ID = pView.getTagType();
			if(ID == 3 || ID == 14 || 
			   ID == 15 || ID == 22 ||
			   ID == 23 || ID == 32) {
				if (ID == 3) {
					BodyView blockView = (BodyView)pView;
					clipRect_.copy(blockView.getScrollRect());
				}
				else if (pView instanceof ScrollView) {
					ScrollView scrollView = (ScrollView)pView;
					clipRect_.copy(scrollView.scrollRect_);
				}
				else {
					BlockView blockView = (BlockView)pView;
					clipRect_.copy(blockView.blockRect_);
				}
				isGet = true;
				return;
			}
			else {
				pView = pView.getParent();
			}
		}
	}

	
	/**
	 * 是否隐藏webview
	 * @param page 
	 * @return
	 */
	private boolean isHideHtmlGroupWeb(HtmlGroup page) {
		boolean flag = false;
		// True only when a snapshot exists and either the group is "main" with a non-zero status
		// or the group is animating.
		if (catchBitmap != null) {
			int status = page.getStatus();
			if ((status != 0
					&& page.groupName.length() > 0 && page.groupName
					.equals("main")) || page.showAnimation)
				flag = true;
		}

		return flag;
	}
	/** 显示微件并且移动大小和位置*/
	private void showWindow() {
		final HtmlPage page = getPage();
		Utils.openPageHander.post(new Runnable() {
			public void run() {
				// Runs on the handler. The view is removed before being added again because
				// ViewGroup.addView throws when the child already has a parent.
				if ((page == null || page.isPageactive) && nativeView != null) {
					GaeaMain.getInstance().screenView
							.removeView(nativeView);				
					AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
							viewRc.width_, viewRc.height_, viewRc.x_, viewRc.y_);
					nativeView.setLayoutParams(param);		        
					nativeView.setVisibility(android.view.View.VISIBLE);					
					GaeaMain.getInstance().screenView.addView(nativeView);
		            nativeComponent.setViewSize(viewRc.width_, viewRc.height_);
					nativeView.requestFocus();
				}				
			}
		});
	}
	
	/**隐藏微件*/
	@Override
	public void hideWindow(){
		// Runs on the calling thread, unlike showWindow, which posts its work.
		if(nativeView != null){
            nativeView.setVisibility(android.view.View.GONE);
            GaeaMain.getInstance().screenView.removeView(nativeView);
        }
	}
	/**
	 * 基类虚函数实现,释放占用的资源
	 */
	@Override
	public void dispose(){
		// Detaches the view, unregisters from the window manager and releases the component; a
		// failed release is logged and references are cleared anyway.
		if(nativeView != null){
			GaeaMain.getInstance().screenView.removeView(nativeView); 
			nativeView =null;
		}
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		wmm.removeHtmlView(this);
		if(nativeComponent!=null){
			try {
				nativeComponent.release();
			} catch (Exception e) {
				Log.e(TAG, "release native component fail ", e);
			}
			this.nativeComponent =null;
			this.nativeView = null;
		}
		
	}
	
	
}
