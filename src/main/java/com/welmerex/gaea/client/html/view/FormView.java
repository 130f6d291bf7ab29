package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SignatureFileEvent;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Location;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * Form block view. It reads its form attributes into fields, collects post parameters from its
 * children, and builds a SubmitFormEvent. Submission is routed by the action prefix and the
 * url-type attribute. When its first child is a PageView it also acts as a horizontal pager: drags
 * update x_move, paint shifts the pages by it, and pen up snaps to a neighbor page or back.
 */
public class FormView extends BlockView {
	/**
	 * action, 表单项数据要提交的 url<br>
	 * method, 参数传递方式（post或get）<br>
	 * enctype, 编码方式<br>
	 * charset, 服务端表单数据编码类型<br>
	 */
	private String action, method, enctype, charset;
	/**
	 * Static, so shared by every FormView. previewSubmit(String) stores the event it posted here,
	 * and dispose() of any instance clears it.
	 */
	public static SubmitFormEvent previewSubmit = null;
	/**
	 * Volatile because the startScroll_x loop runs on a separate thread and reads this flag while
	 * the pen handlers change it. The loop ends once the flag turns false.
	 */
	public volatile boolean scroll_x = false;  //x轴在滚动
	/**
	 * True only while handlePageScroll runs its snap steps, so paint keeps applying x_move after
	 * scroll_x has been cleared.
	 */
	public boolean scrolll_go = false;
	/**
	 * Signed horizontal drag offset in pixels, set as event.x_ minus lastPenDown_.x_. Positive
	 * values drag toward the previous page, negative toward the next. It is reset to 0 after a
	 * snap.
	 */
	private int x_move = -1;          //x轴滚动移动的位置
	/**
	 * Index of the PageView last painted outside a drag. handlePageScroll moves it by one when a
	 * swipe passes the threshold.
	 */
	private int currentPageIndex = -1;//当前滚动到的pageview位置
	/**
	 * 标示一个不显示进度窗的提交设置 
	 * the property has no mean in the jsext property
	 * it is only to extend the attrib display property not for script
	 */
	private boolean hideprocess = false;
	/**
	 * 增加成功和失败的回调函数
	 * successStr: 调用提交成功后回调函数（以字符串形式呈现），参数backup字符串值
	 * faliStr: 调用提交失败后回调函数（以字符串形式呈现），参数backup字符串值
	 * success: 提交成功后回调函数，参数 FormResponse 类型
	 * fail: 提交失败后回调函数，参数 FormResponse 类型
	 */
	private String successStr;
	private String failStr;
	/**
	 * getFormSubmitEvent copies the current success and fail values into each JSFormResponse it
	 * builds, so later changes only affect events built afterwards.
	 */
	private Function success;
	private Function fail;


	/**
	 * Attributes are read right after the base constructor, so action, method, target and the
	 * callbacks are set before any submit call.
	 */
	public FormView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();

	}

	/**
	 * Each field is read with a fallback passed to getAttribute_Str. target_ falls back to
	 * "_blank", and any value other than the four frame keywords, compared case-insensitively, is
	 * replaced by "_blank"; for example "main" becomes "_blank".
	 */
	public void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		successStr = set.getAttribute_Str(669, "");
		failStr = set.getAttribute_Str(670, "");
		action= set.getAttribute_Str(223, "");
		method	= set.getAttribute_Str(224, "");
		enctype	= set.getAttribute_Str(225, "");
		charset = set.getAttribute_Str(226, "");
		id_ = set.getAttribute_Str(228, "");
		name_ = set.getAttribute_Str(200, "");
		target_ = set.getAttribute_Str(234, "_blank");
		if (!(target_.equalsIgnoreCase("_self")
				|| target_.equalsIgnoreCase("_blank")
				|| target_.equalsIgnoreCase("_parent") || target_
				.equalsIgnoreCase("_top"))) {
			target_ = "_blank";
		}
		// Only the text "true", in any case, enables it; "yes" or "1" leave it false.
		hideprocess = set.getAttribute_Str(645, "false")
		.equalsIgnoreCase("true");

	}

	//返回form提交字符串,  <String> 如: "id=111&name=222&age=333"
	public String getSubmitString(){
		// Returns null when there is no element or the element has no children. Otherwise it joins
		// the collected pairs in map order as name=value separated by '&', skipping entries whose
		// name is null. Values are appended as they are, without encoding.
		String retval = null;
		
		if(pElement_ == null || pElement_.getElementCount() <=0){
			return retval;
		}
		
		LinkeHashMap postParams = new LinkeHashMap();
		getParagraphPostParams((BlockView)this, postParams);
	
		StringBuffer sb = new StringBuffer();
		int count = postParams.size();
		for( int i = 0 ; i<count ; i++)
		{			
			String name = (String) postParams.keyAt(i);
			String value = postParams.getValue(i);
			if(name != null){
				sb.append(name).append("=").append(value).append("&");
			}
		}
		
		retval =  sb.toString();
		// Strips the separator left after the last pair. For entries id=111 and name=222 the
		// buffer holds "id=111&name=222&" and the result is "id=111&name=222"; an empty map gives
		// "".
		if(retval.endsWith("&")){
			retval = retval.substring(0, retval.length()-1);
		}
		
		return retval;
	}
	
	/** 如果是块节点，递归遍历取所有子节点的提交值；如果是其它节点，获取它的提交字符串并保存到map中 */
	public boolean getParagraphPostParams(View paragraphItem, LinkeHashMap postParams) {
		// Null arguments count as success (true), so callers keep their map instead of treating
		// the form as failed.
		if (paragraphItem==null || postParams==null) {		return true;	}
			
		// Collection is delegated to the view's own getParagraphPostParams, which fills the map in
		// place.
		return paragraphItem.getParagraphPostParams(postParams);
	}

	public void setSize(int swidth, int sheight, int width, int height, Context context) {
		// After the base sizing, content width is forced to the scroll width swidth.
		super.setSize(swidth, sheight, width, height, context);
		contentSize_.width_ = swidth;
	}

	
	@SuppressWarnings("deprecation")
	public void setVisableSize(Size sz, Context context){
		// Runs only for PageView children. Each one copies sz into the visible size, subtracts
		// padding to get the content size, appends one child size entry, and forwards sz to the
		// page. For example, 480x800 with padding 10 on every side gives a content size of
		// 460x780.
		View cv;
		int n = getChildSize();
		for(int i=0; i<n; i++){
			cv = getChildView(i);
			if(cv instanceof PageView){
				visiableSize_.copy(sz);
				contentSize_.width_ = visiableSize_.width_-viewPadding.leftPadding-viewPadding.rightPadding;
				contentSize_.height_ = visiableSize_.height_-viewPadding.topPadding-viewPadding.bottomPadding;
		    	addChildSize(new Size(contentSize_.width_, contentSize_.height_));
		    	cv.setVisableSize(sz, context);
			}
		}
	}
	
	public void layoutX(int width, Context context) {
		// Pager mode is chosen when the first child is a PageView; any other first child uses the
		// base layout.
		if(childViews_.size()>0 && childViews_.get(0) instanceof PageView){
			hasPageView = true;
			int childCnt = getChildSize();
			// Old lists are cleared unless isInList is set, and are then replaced by fresh lists
			// sized to the child count.
			if (childLocations_ != null && !isInList) {
				childLocations_.clear();
			}
			if (childSizes_ != null && !isInList) {
				childSizes_.clear();
			}
			childLocations_ = new ArrayList<Location>(childCnt);
			childSizes_ = new ArrayList<Size>(childCnt);
			View v;
			boolean hasPageViewShow = false;
			for(int i=0;i<childCnt;i++) {
				v = getChildView(i);
				if(v!= null && v instanceof PageView){  //记录是否已有显示中的PageView
				   // Once any PageView reports it is shown, hasPageViewShow stays true for the
				   // rest of the loop.
				   if(!hasPageViewShow && !((PageView)v).isPageShow()){
				      hasPageViewShow = false;
				   }else{
					  hasPageViewShow = true;
				   }
				}
				// Every child is placed at (0, topPadding), so pages overlap and differ only in
				// the x offset paint adds while dragging. Each one is sized to the full width.
				addChildLocation(new Location(0, viewPadding.topPadding));
				v.setSize(width, -1, -1, -1, context);
			}
			// Ensures that one page is visible: if no PageView reports shown, the first child is
			// marked shown.
			if(!hasPageViewShow){
				v = getChildView(0);
				if(v!= null && v instanceof PageView){  //设置第一个PageView显示
				   ((PageView)v).setPageShowProperty(true);
				}
			}
		}else{
			super.layoutX(width, context);
		}
	}
	
	
	
    public int getPreferredSpan(int axis, Context context){
        return super.getPreferredSpan(axis, context);
	}

	public void paint(Graphic g, Rect_ alloc,
			Context context, EventObj.DrawViewEvent drawEvent) {
		int tagType = getTagType();
		View v;
		int x, y;
		Rect_ tempRect = new Rect_();
		Rect_ oldClip = g.getClipBounds();
		int n = getChildSize();
		HtmlPage page = getPage();
		// On the top canvas with tag type 1, nothing is drawn unless the page is a pop page with
		// both a page rect and a root view.
		if(drawEvent.isTopCanvas && tagType == 1){
		    if(!page.isPopPage_ || page.pageRect_ == null || page.rootView_ == null){
		           return ;
		    }
		}
		viewRc.copy(alloc);
		blockRect_.copy(alloc);
		// Children are positioned from the left padding and the current scroll position
		// scrollPos_.
		x = alloc.x_ + viewPadding.leftPadding;
		y = alloc.y_ + scrollPos_;

		Rect_ clip = new Rect_(alloc);
		Size sz;
		Location location;
		// The new clip is applied only when its intersection with the existing clip is non-empty;
		// otherwise the old clip stays in effect.
		Rect_.Intersect(oldClip, clip, blockClip);
		if (blockClip.width_ > 0 && blockClip.height_ > 0) {
			g.setClip(blockClip);
			clip.copy(blockClip);
		}
		tempRect.copy(clip);
		
		// CSS background values are resolved once, on first paint, guarded by isInitial_. The tag
		// type decides which values are read; tag type 1, for example, reads only the color, using
		// the page's isPopPage_ flag.
		if (!isInitial_) {
			initialViewCSS();
			isInitial_ = true;
			fillmode_ = cssTable_.getBackgroundFillMode(defaultFillmode_);
			if (tagType == 15
				|| tagType == 14
				|| tagType == 22
				|| tagType == 23
				|| tagType == 3) {
				backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor, true);
				background_opacity = cssTable_.getBackgroundColorOpacity(defaultBackground_opacity);
				
			} else if(tagType == 1){
				backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor, getPage().isPopPage_);
			}else {
				backgroundColor = cssTable_.getBackgroundColor(defaultBackgroundColor, false);
				background_opacity = cssTable_.getBackgroundColorOpacity(defaultBackground_opacity);
				background_radius=cssTable_.getBackgroundColorRadius();
				backGroundClickColor = cssTable_.getBackgroundClickColor(defaultBackGroundClickColor, false);
			}
		}
		tempRect.copy(alloc);
		Rect_.Intersect(tempRect, clip, blockIntersect);	
		if (blockIntersect.width_ > 0 && blockIntersect.height_ > 0) {
			// The listed tag types draw their own background through onDrawBackgroundColor. Other
			// types get a plain filled rect, which is skipped while both penDown_ and isFocusimg
			// are true or when the page asks for round rects.
			if (tagType == 4 || tagType == 33 
					|| tagType == 29 || tagType == 31
					|| tagType == 10 || tagType == 9) {
				onDrawBackgroundColor(g, tempRect, context, tagType);
			} else {
             if(!penDown_|| !isFocusimg)
             {
            if (((tagType == 29) || (tagType == 31))
                    && (backgroundColor != 0))
            {
                g.drawOpacityRoundRect(tempRect, backgroundColor, background_radius,
                        0, background_opacity, Paint.Style.FILL);

            }
            else if (!page.isNeedDrawRoundRect_)
            {
                g.drawRect(tempRect, backgroundColor, 0, background_opacity,
                        Paint.Style.FILL);
            }
           }
			}
		}
		//draw click effect
		if(blockIntersect.width_ > 0 && blockIntersect.height_ >0 ){
					// The click highlight is drawn over the background only when pendownEffect()
					// and isDivFocus_ hold and a non-zero click color was resolved.
					if(pendownEffect() && isDivFocus_ && backGroundClickColor != 0){
				if (tagType == 4 || tagType == 33 
						|| tagType == 10 || tagType == 9
						|| tagType == 29 || tagType == 31) {
					g.drawOpacityRoundRect(tempRect, backGroundClickColor,
							background_radius, 0, background_opacity, Paint.Style.FILL);
				}
			}					
		}
		
		drawDivBackgroundImage(alloc, g);

		// Outside page switches, the listed tag types clip off their bottom padding so children do
		// not draw into it. For example, an alloc height of 200 with bottom padding 10 clips to
		// height 190, intersected with the current clip.
		if(!drawEvent.isPageSwitch){
			Rect_ divChip = g.getClipBounds();
			if(tagType == 4 || tagType == 33 || tagType == 14
					|| tagType == 15 || tagType == 10
					|| tagType == 9
					|| tagType == 29 || tagType == 31 || tagType == 62){
				if(viewPadding.bottomPadding>0){
					Rect_ tmpRc = new Rect_(alloc);
					tmpRc.height_ -= viewPadding.bottomPadding;
					tmpRc = Rect_.Intersect(divChip, tmpRc); 
					if(tmpRc.width_>0 && tmpRc.height_>0){
						g.setClip(tmpRc);
					}
				}
			}
		}
		
		for (int i = 0; i < n; i++) {
		   // Size and location lists shorter than the child count fall back to an empty Size or
		   // Location instead of failing on the index.
		   if(getChildSizesCount() > i){
			  sz = getChildSize(i);
		   }else{
			  sz = new Size(); 
		   }
		   if(getChildLocSize() > i){
			  location = getChildLocation(i);
		   }else{
			  location = new Location();  
		   }	
		   
			tempRect.x_ = location.x_ + x;
			tempRect.y_ = location.y_ + y;
			tempRect.width_ = sz.width_;
			tempRect.height_ = sz.height_ ;
			v = getChildView(i);
			 if(v!=null){
             // Hidden PageViews are not painted; they only receive their rect. As a result, only
             // the shown page reaches the drag branch below.
             if(v instanceof PageView && !((PageView)v).isPageShow()){
					((PageView)v).setPageRect(tempRect);
					if(((PageView)v).showAnimation){
						PageView pv = (PageView)v;
						Rect_ childRect = new Rect_(tempRect);
					}
				} else {
					Rect_.Intersect(tempRect, clip, blockIntersect);
					// Under tag type 1, children of tag type 28 or 30 are skipped here.
					if(tagType==1&&(v.getTagType()==28||v.getTagType()==30)){
						//跳过重绘
					}else{
						if (blockIntersect.width_ > 0 && blockIntersect.height_ > 0) {
							if(v.isCSSVisibility()){
			                    /*处理x轴滚动事件*/				
							    if(hasPageView && (scroll_x||scrolll_go)){  
							    	tempRect.x_ += x_move;
			                        v.paint(g, tempRect, context, drawEvent);
			                        if(x_move<0 && i<n-1){
			                        	  sz = getChildSize(i+1);
											v = getChildView(i+1);
											if (sz != null && v != null && v instanceof PageView) {
												location = getChildLocation(i+1);
												if (location != null) {
													PageView pv = (PageView)v;
													pv.setPageScroll(true);
													tempRect.x_ = location.x_ + x;
													tempRect.y_ = location.y_ + y;
													tempRect.width_ = sz.width_;
													tempRect.height_ = sz.height_ ;
													tempRect.x_ += visiableSize_.width_+x_move;
							                        v.paint(g, tempRect, context, drawEvent);
												}
											}
									}else if(x_move>0 && i>0){
			                        	  sz = getChildSize(i-1);
											v = getChildView(i-1);
											if (sz != null && v != null && v instanceof PageView) {
												location = getChildLocation(i-1);
												if (location != null) {
													PageView pv = (PageView)v;
													pv.setPageScroll(true);
													tempRect.x_ = location.x_ + x;
													tempRect.y_ = location.y_ + y;
													tempRect.width_ = sz.width_;
													tempRect.height_ = sz.height_ ;
													tempRect.x_ += x_move-visiableSize_.width_;
							                        v.paint(g, tempRect, context, drawEvent);
												}
											}
		                        	 }
							    }else{
			                    	// Outside a drag, the index of the painted PageView is
			                    	// recorded as the current page that handleScroll_XEvent and
			                    	// handlePageScroll rely on.
			                    	if(v instanceof PageView){
			                    	   currentPageIndex = i;
			                    	}
							        v.paint(g, tempRect, context, drawEvent);
							    }
							} else{
								v.processCSSVisibility();
							}
						} else {
							// Children outside the clip are marked invisible, and GIF threads and
							// marquee timers are stopped so off-screen children stop animating.
							v.setVisible(false);
							v.isAllVisible_ = false;
							v.processCSSVisibility();
							if(v instanceof GifImgView)
							{//停止GIF画图线程
								((GifImgView)v).stopDrawThread();
							}else if(v instanceof MarqueeView)
							{
								MarqueeView marview=(MarqueeView)v;
								marview.stopTimer();
								marview.isSetTimer_ = false;
							}
						}
					}
					
				}
			}
		}

		if(drawEvent.isTopCanvas && tagType == 1){
			 if(!page.isPopPage_ || page.pageRect_ == null || page.rootView_ == null){
                    return ;
            }
		}
		// Restores the clip saved at the start and records alloc as the last drawn rect.
		g.setClip(oldClip);
		
		lastDrawRect_.SetRect(alloc.x_, alloc.y_, alloc.width_, alloc.height_);
	}

	@Override
	public boolean handleHoldDownEvent(EventObj.HoldDownEvent event) {  // 长按事件
		// A long press is not handled while a horizontal page drag is in progress.
		if(hasPageView && scroll_x){
		   return false;
		}
		return super.handleHoldDownEvent(event);
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// A new pen down ends any drag flag and clears hasPaint on every PageView before the base
		// handling runs.
		scroll_x = false;
		boolean retval = false;
		if(hasPageView){
		  View v;
		  PageView pv;
		  for(int i=0;i<childViews_.size();i++){
		    v = childViews_.get(i);
		    if(v instanceof PageView){
		      pv = (PageView) v;
		      pv.hasPaint = false;
		    }
		  }
		}
		retval = super.handlePenDownEvent(event);
		return retval;
	}

	@Override
	public boolean handleSipOpenEvent(SipOpenEvent event) {
		View v;
		// SIP open and close events go to the first PageView that reports shown. When there is
		// none, or not in pager mode, the base handler runs.
		if(hasPageView){
			int childCnt = getChildSize();
			for (int i = 0; i < childCnt; i++) {
				v = getChildView(i);
				if (v instanceof PageView) {
					PageView hcb = (PageView) v;
					if(!hcb.isPageShow()){
						continue;
					}
					return v.handleSipOpenEvent(event);
				}
			}
		}
		return super.handleSipOpenEvent(event);
	}
	
	@Override
	public boolean handleSipCloseEvent(SipCloseEvent event) {
		View v;
		if(hasPageView){
			int childCnt = getChildSize();
			for (int i = 0; i < childCnt; i++) {
				v = getChildView(i);
				if (v instanceof PageView) {
					PageView hcb = (PageView) v;
					if(!hcb.isPageShow()){
						continue;
					}
					return v.handleSipCloseEvent(event);
				}
			}
		}
        return super.handleSipCloseEvent(event);
    }
	
	boolean isPagedrag(){
		// Page dragging is allowed only if the parent BodyView or ScrollView allows it; any other
		// parent yields false and disables swipes.
		View view = getParent();
		if(view instanceof BodyView){
			BodyView body = (BodyView)view;
			return body.isPagedrag();
		}else if(view instanceof ScrollView){
			ScrollView scrollview = (ScrollView)view;
			return scrollview.isPagedrag();
		}
		return false;
	}

	public boolean handleScroll_XEvent(ScrollEvent_X event){
		View v;
		boolean retval = false;
		// Swipes are considered only in pager mode, when the parent allows page drags and no child
		// is moving.
		if(hasPageView && isPagedrag() && !childmove_){
		  int n = getChildSize();
		  if (n == 0) {	
			   return retval;
		  }
		  // A swipe is taken only while the pen is down and only toward an existing neighbor.
		  // Moving right needs currentPageIndex > 0 and the pointer right of the down point;
		  // moving left needs a next page and the pointer to the left. For example, on page 0 a
		  // right move is refused.
		  if (penDown_ && (event.moveToRight?currentPageIndex>0 && event.x_ > lastPenDown_.x_:currentPageIndex<getChildSize()-1 && event.x_ < lastPenDown_.x_ )) {
					// PageViews get the event first; if one consumes it, the form does not start
					// its own drag.
					for (int i=0; i<n; i++) {
						v = getChildView(i);
						if(v instanceof PageView){
							if(v.handleScroll_XEvent(event)){
							    return true;	
							}
						}
					}
			  // The repaint thread is started only when scrolling begins; later events return true
			  // without starting another.
			  if(!scroll_x){
                  scroll_x = true;
			      Thread new_thread = new Thread(new Runnable() {
				    @Override
				    public void run() {
		              startScroll_x();	
				    }
				   });
			      new_thread.start();
			  }
			  return true;
		   }
		 }
		return retval;
	}
	
	public void startScroll_x(){
	   // Repaints the whole page with isMove set while scroll_x holds, pacing each pass to about
	   // 50 ms. If the invalidate takes 12 ms the thread sleeps 38 ms; at 50 ms or more it does
	   // not sleep. Exceptions are printed and the loop continues.
	   while(scroll_x){
		  try {
		        long tick = System.currentTimeMillis();
				EventObj.InvalidatePageEvent initEvent = new EventObj.InvalidatePageEvent();
				initEvent.rc = null;
				initEvent.isMove = true;
				initEvent.page = getPage();
				GaeaMain.getInstance().invalidate(initEvent);
				int tInterval = (int) (50-(System.currentTimeMillis()-tick));
				if(tInterval>0){
					Thread.sleep(tInterval);
				}
		  } catch (Exception e) {
				e.printStackTrace();
		   }
	   }
	}
	
	@Override
	  public boolean handlePenUpEvent(PenUpEvent event) {
		Log.e("bodyview", "===== handlePenUpEvent=="+"event.x = "+event.x_+"==== event.y_ = " + event.y_);

		boolean retval = false;
		// During a drag, pen up completes the swipe through handlePageScroll and skips the base
		// handler.
		if(hasPageView && scroll_x){
		   retval = handlePageScroll();
	       return retval;
		}
		retval = super.handlePenUpEvent(event);
		return retval;
	  }
	  
	private boolean handlePageScroll(){
	   // Pen up during a drag always returns true. With x_move at 0 it only clears scroll_x.
	   boolean retval = true;
	   scroll_x = false;
	   if(x_move != 0){
		  int maxW = visiableSize_.width_;
		  // The swipe passes when |x_move| exceeds a third of the visible width. For width 480,
		  // 160 is the threshold; x_move of -200 passes and moves to the next page.
		  int moveW = maxW/3;
		  boolean isNext = Math.abs(x_move)>moveW ? true : false;
		  boolean isRight = x_move>0 ? true : false;
		  scrolll_go = true;
		  // On a pass, four steps move x_move by a fifth of the remaining width each. For width
		  // 480 and -200, temp is 56 and x_move ends at -424 before the page switch.
		  int temp = (int)(visiableSize_.width_-Math.abs(x_move))/5; 
		  if(x_move > 0){
		     if(isNext){
		    	 for(int i=0;i<4;i++){
		    	   x_move += temp;
		    	   // Each step repaints and sleeps 10 ms on the calling thread; scrolll_go keeps
		    	   // paint applying x_move while this runs.
		    	   invalidate();
		    	   try {
		  	          Thread.sleep(10);
		  	       } catch (InterruptedException e) {
			   
		  	       }
		    	 }
		     }else{
		    	 // On a return, four steps each remove a fifth of the offset; 100 shrinks to 20,
		    	 // and x_move is then zeroed below.
		    	 temp = Math.abs(x_move)/5;
		    	 for(int i=0;i<4;i++){
		    	   x_move -= temp;
		    	   invalidate();
		    	   try {
		  	          Thread.sleep(10);
		  	       } catch (InterruptedException e) {
			   
		  	       }
		    	 }
		     } 
		  }else{
		     if(isNext){
		    	 for(int i=0;i<4;i++){
		    	   x_move -= temp;
				   invalidate();
				   try {
						 Thread.sleep(10);
				   } catch (InterruptedException e) {
										
				   }
		       }
		     }else{
		    	 temp = Math.abs(x_move)/5;
		    	 for(int i=0;i<4;i++){
		    	   x_move += temp;
		    	   invalidate();
		    	   try {
		  	          Thread.sleep(10);
		  	       } catch (InterruptedException e) {
			   
		  	       }
		    	 }
		     }
		  }
		  scrolll_go = false;
		  View v = null;
		  // A passed swipe hides the current page and shows its neighbor: the previous one for a
		  // rightward drag, the next one for a leftward drag. currentPageIndex changes by one.
		  if(isNext){
		    if(isRight){
		       v = getChildView(currentPageIndex);
		       if(v != null &&v instanceof PageView){
		         ((PageView)v).setPageShow(false);
		         ((PageView)v).setPageScroll(false);
		       }
              currentPageIndex--;
		       v = getChildView(currentPageIndex);
		       if(v != null &&v instanceof PageView){
			      ((PageView)v).setPageShow(true);
			      ((PageView)v).setPageScroll(false);
		       }
		    }else{
		      v = getChildView(currentPageIndex);
		      if(v != null &&v instanceof PageView){
			      ((PageView)v).setPageShow(false);
			      ((PageView)v).setPageScroll(false);
		       }
             currentPageIndex++;
		      v = getChildView(currentPageIndex);
		      if(v != null &&v instanceof PageView){
			     ((PageView)v).setPageShow(true);
			     ((PageView)v).setPageScroll(false);
		      }
		    }
		  }
		  // After the snap the offset is zeroed and the pen and child-move flags are reset, so the
		  // next gesture starts fresh.
		  x_move = 0;
		  invalidate();
		  penDown_ = false;
	      childmove_ = false;
	      penMove_ = false;
	      penFling_= false;
	   }
	   return retval;
	}
	

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {		
		int n = getChildSize();
		// Moves are ignored without children or without a preceding pen down.
		if (n == 0 || !penDown_) {
			return false;
		}
		boolean retval = false;
		
		// In drag mode, x_move follows the pointer only toward an existing neighbor, and the soft
		// input panel is hidden. A rightward move on the first page leaves x_move unchanged and
		// returns false.
		if (hasPageView && scroll_x && getPage().penState != 2) {
			if (event.x_ > lastPenDown_.x_) {
				if (currentPageIndex > 0 && event.x_ > lastPenDown_.x_){
					x_move = event.x_ - lastPenDown_.x_;
					GaeaMain.hideSoftInputPanel();
					retval = true;
				}
			} else {
				if (currentPageIndex < getChildSize() - 1 && event.x_ < lastPenDown_.x_){
					x_move = event.x_ - lastPenDown_.x_;
					GaeaMain.hideSoftInputPanel();
					retval = true;
				}
			}
		} else {
			retval = super.handlePenMoveEvent(event);
		}

		return retval;
	}

	/**
	 * 表单提交信息预览
	 * @param url
	 */
	public void previewSubmit(String url){
		// Returns silently when the url is empty or the form yields no parameters.
		if(url == null ||url.length()<=0){
			return;
		}
		PreviewFileEvent event = new PreviewFileEvent();
		HtmlPage page = getPage();
		event.appid_ = page.appid_;
		event.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
		event.url_ = url;
		// hideprocess suppresses the progress view for this event.
		if(hideprocess){
			event.isShowNCView_ = false;
		}else{
			event.isShowNCView_ = true;
		}
		SubmitFormEvent submitevent = getFormSubmitEvent();
		if (submitevent == null) {
			return;
		}
		// Only the first key equal to "url", ignoring case, is removed; the target url is carried
		// in submitevent.url_ instead.
		for(int i = 0; i < submitevent.formData_.size(); i++){
			if(submitevent.formData_.keyAt(i).equalsIgnoreCase("url")){
				submitevent.formData_.remove(i);
				break;
			}
		}
		submitevent.datas_.put("appid", page.appid_);
		event.subMitFormEvent_ =submitevent;
		submitevent.url_ = url;
		// Kept in the static previewSubmit until dispose() clears it.
		previewSubmit = submitevent; 
		EventManager.getInstance().postEvent(
				1, event, GaeaMain.context_);		
	}
	/**
	 * 表单提交信息的下载
	 * @param url
	 * @param fileName 新的文件名，如果为空用url最后一段的文件名
	 */
	public void downloadSubmit(String url,String fileName){
		if(url == null ||url.length()<=0){
			return;
		}
		
		
		// 获得文件名
		String fileneme = url.substring(url.lastIndexOf("/") + 1);
		HtmlPage page = getPage();
		// 创建下载事件
		final GaeaReqEvent httpReq = new GaeaReqEvent(page.appid_, 9);
		// 设置事件参数
		httpReq.hashMap_.put("appid", page.appid_);
		httpReq.hashMap_.put("url", url);
		if(charset.length()>0)
			httpReq.hashMap_.put("charset", charset);
		httpReq.downloadFilename_="";
		if(fileName != null && !"".equals(fileName)) {
		  httpReq.downloadFilename_+=fileName;
		} else {
		  httpReq.downloadFilename_ += fileneme;
		}
		httpReq.srcModule_ = 0;
		if (page.pushidentifier_ != null
				&& page.pushidentifier_.length() > 0) {
			httpReq.headerMaps_.put("pushidentifier",
					page.pushidentifier_);
		}
		if (page.channelid_ != null && page.channelid_.length() > 0) {
			httpReq.headerMaps_.put("channelid", page.channelid_);
		}
		if(hideprocess){
			httpReq.isShowProgress_ = false;
		}else{
			httpReq.isShowProgress_ = true;
		}
		SubmitFormEvent submitevent = getFormSubmitEvent();
		if (submitevent == null) {
			return;
		}
		for(int i = 0; i < submitevent.formData_.size(); i++){
			if(submitevent.formData_.keyAt(i).equalsIgnoreCase("url")){
				submitevent.formData_.remove(i);
				break;
			}
		}
		
		submitevent.datas_.put("appid", page.appid_);
		// A non-empty fileName is also sent as the "filename" form field.
		if(fileName.length()>0){
			submitevent.formData_.put("filename", fileName);
		}
		httpReq.submitFormEvent_=submitevent;
		// The existing-file check looks in the download directory under the name the download
		// will be saved as.
		String filePath = Utils.getSysFilePath("download", httpReq.downloadFilename_);
		File dfile = new File(filePath);
		// If a file with the download name already exists, the request is posted only after the
		// user confirms the dialog; otherwise it is posted at once.
		if(dfile.exists())
		{
			final AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.getContext(), UIbase.AlertType.ALERT_ASK, httpReq.downloadFilename_ + "已存在，是否重新下载?", "提示","");
			dialog.show();
			dialog.setOkClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					//重新下载
					dialog.dismiss();
					// Same event type 3 as the direct path below.
					EventManager.getInstance().postEvent(3,httpReq, GaeaMain.context_);
				}
				
			});
		}
		else
		{
			// 发送下载事件
			EventManager.getInstance().postEvent(
					3, httpReq, GaeaMain.context_);
		}		
	}
	
	/**
	 * 表单提交信息的打开文件
	 * @param url
	 */
	public void openfiledSubmit(String url){
		if(url == null ||url.length()<=0){
			return;
		}
		
		
		// 获得文件名
		String filename = url.substring(url.lastIndexOf("/") + 1);
		HtmlPage page = getPage();
		// 创建下载事件
		GaeaReqEvent httpReq = new GaeaReqEvent(page.appid_, 9);
		// 设置事件参数
		httpReq.hashMap_.put("appid", page.appid_);
		httpReq.hashMap_.put("url", url);
		// Unlike downloadSubmit, this marks the request with downLoadType_ 2, always names the
		// file from the url, and does not check for an existing file.
		httpReq.downLoadType_ = 2;
		if(charset.length()>0)
			httpReq.hashMap_.put("charset", charset);
		httpReq.downloadFilename_="";
		httpReq.downloadFilename_ += filename;	
		httpReq.srcModule_ = 0;
		if (page.pushidentifier_ != null
				&& page.pushidentifier_.length() > 0) {
			httpReq.headerMaps_.put("pushidentifier",
					page.pushidentifier_);
		}
		if (page.channelid_ != null && page.channelid_.length() > 0) {
			httpReq.headerMaps_.put("channelid", page.channelid_);
		}
		if(hideprocess){
			httpReq.isShowProgress_ = false;
		}else{
			httpReq.isShowProgress_ = true;
		}
		SubmitFormEvent submitevent = getFormSubmitEvent();
		if (submitevent == null) {
			return;
		}
		for(int i = 0; i < submitevent.formData_.size(); i++){
			if(submitevent.formData_.keyAt(i).equalsIgnoreCase("url")){
				submitevent.formData_.remove(i);
				break;
			}
		}
		submitevent.datas_.put("appid", page.appid_);
		
		httpReq.submitFormEvent_=submitevent;
		// 发送下载事件
		EventManager.getInstance().postEvent(3,
				httpReq, GaeaMain.context_);
	}
	
	
	
	/**
	 * 表单信息的签名
	 * @param url
	 * @param isPreview=true,如果是预览，否则是发送
	 */
	public void signatureSubmit(String url,boolean isPreview){
		if(url == null ||url.length()<=0){
			return;
		}
		
		
		// 获得文件名
		String filename = url.substring(url.lastIndexOf("/") + 1);
		HtmlPage page = getPage();		
		// 创建事件
		SignatureFileEvent event = new SignatureFileEvent();
		// 设置事件参数
		event.url_=url;
		event.appid_ = page.appid_;
		// Unlike the preview event, the page identifier is left empty here.
		event.htmlPageUniqueIdentifier_ = "";
		if(charset!=null&&charset.length()>0)
			event.charset_=charset;		
		if(isPreview){
			event.isSignaturePrivew=true;
		}
		// A url ending in '/' gives an empty name, and fileName_ is then left unset.
		if(filename!=null&&filename.length()>0){
			event.fileName_ = filename;
		}
		if (page.pushidentifier_ != null
				&& page.pushidentifier_.length() > 0) {
			event.headerMaps_.put("pushidentifier", page.pushidentifier_);
		}
		if (page.channelid_ != null && page.channelid_.length() > 0) {
			event.headerMaps_.put("channelid", page.channelid_);
		}
		if(hideprocess){
			event.isShowNCView_ = false;
		}else{
			event.isShowNCView_ = true;
		}
		//设置form提交成功，失败回调事件
		SubmitFormEvent submitevent = getFormSubmitEvent();
		if (submitevent == null) {
			return;
		}
		for(int i = 0; i < submitevent.formData_.size(); i++){
			if(submitevent.formData_.keyAt(i).equalsIgnoreCase("url")){
				submitevent.formData_.remove(i);
				break;
			}
		}
		submitevent.datas_.put("appid", page.appid_);
		event.subMitFormEvent_ = submitevent;
		// 发送事件
		EventManager.getInstance().postEvent(1,
				event, GaeaMain.context_);
	}
	
	public void resetChild(View child){
		// Depth-first: each view is reset with setDefaultValue before its children. Block tags and
		// tag type 21 are cast to BlockView and descended into.
		child.setDefaultValue();
		
		
		if(HtmlConst.isBlockTag(child.getTagType()) || child.getTagType() == 21){
			BlockView bv = (BlockView)child;
			int size = bv.getChildSize();
			
			for(int i=0; i<size; i++){
				View childview = bv.getChildView(i);
				resetChild(childview);	
			}
		}
		
	}
	
	/**获得Syncform的参数集合，提交数据库保存**/
	public LinkeHashMap getPostParams(){
		// Returns an empty map when there are no children and null when child collection reports
		// failure. getFormSubmitEvent treats null as nothing to submit.
		LinkeHashMap postParams = null;

		postParams = new LinkeHashMap();

		if (getChildSize()>0 ) {
			boolean success = getParagraphPostParams((BlockView)this, postParams);
			if (!success) { 
				postParams = null;
			}					
		}

		return postParams;		
	}	
	
	/**
	 * 用于判断子节点类型。当出现xhtml表单嵌套出现以下标签时，可以提交数据。
	 * @param tagId 当前子节点tagid
	 * @param attrtype 当前子节点属性
	 * @return true可以提交 false不能提交
	 */
	public boolean isSubmitTag(int tagId,String attrtype){
		// A null attrtype gives false even for tags 55 and 57. Those two accept any other type,
		// while 51 accepts only the listed input types, compared case-insensitively.
		boolean isSubmit = false;
		if(attrtype==null)
			return isSubmit;
		
		switch (tagId) {
		case 55:
		case 57:
			isSubmit = true;
			break;
		case 51: //html标签标签中input表单嵌套的子节点自身支持post的标签类型
			if (attrtype.equalsIgnoreCase("hidden")
					|| attrtype.equalsIgnoreCase("text")
					|| attrtype.equalsIgnoreCase("checkbox")
					|| attrtype.equalsIgnoreCase("radio")
					|| attrtype.equalsIgnoreCase("password")
					|| attrtype.equalsIgnoreCase("file")) {
				isSubmit = true;
			}
			break;
		default:
			break;
		}
		return isSubmit;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Setters like this one write both the field and the matching attribute, so a later
	 * setPropertiesFromAttributes call reads back the same value. They then repaint.
	 */
	public void setAction(String action) {
		this.action = action;
		AttributeSet set = getAttributes();
		set.setAttribute(223, this.action);

		invalidate();
	}

	public String getEnctype() {
		return enctype;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
		AttributeSet set = getAttributes();
		set.setAttribute(226, this.charset);
		invalidate();
	}
	
	public void setEnctype(String enctype) {
		this.enctype = enctype;
		AttributeSet set = getAttributes();
		set.setAttribute(225, this.enctype);
		invalidate();
	}

	/**
	 * return the value of ID
	 */
	public String getID() {
		return id_;
	}

	/**
	 * set value to ID
	 */
	public void setID(String id) {
	    this.id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(228, this.id_);
		invalidate();
	}

	public int getChildViews() {
		return getChildSize();
	}

	public String getMethod() {
		return method;
	}


	/**
	 * 表单提交字段的拼接
	 */
	public void submit() {
		//res:或sys:开头的表单提交到本地
		if (action!=null && (action.startsWith("res:") || action.startsWith("sys:"))) {
			// Actions starting with "res:" or "sys:" are opened locally as a page. Anything else,
			// including a null action, goes to submitToServer.
			submitToLocal();
		}
		else {
			submitToServer();
		}		
	}
	
	/**
	 * 提交表单数据到服务器<br>
	 */
	private void submitToServer(){

		// The url-type attribute selects download, preview, openfile, signature or signpreview,
		// each using the action url. An empty or unrecognized type posts the plain form event as
		// type 1, but only when parameters are available.
		AttributeSet set = getAttributes();
		String urltype = set.getAttribute_Str(287, "");
		String filename = set.getAttribute_Str(357, "");
		if(urltype.equalsIgnoreCase("download")){
			String url = getAction();
			downloadSubmit(url,filename);
		}
		else if(urltype.equalsIgnoreCase("preview")){
			String url = getAction();
			previewSubmit(url);
		}
		else if(urltype.equalsIgnoreCase("openfile")){
			String url = getAction();
			openfiledSubmit(url);
		}
		else if(urltype.equalsIgnoreCase("signature")){
			String url = getAction();
			signatureSubmit(url,false);
		}
		else if(urltype.equalsIgnoreCase("signpreview")){
			String url = getAction();
			signatureSubmit(url,true);
		}
		else{
			SubmitFormEvent event = getFormSubmitEvent();
			if (event != null) {	
				event.isHideProcessBar = hideprocess;
				EventManager.getInstance().postEvent(1, event, GaeaMain.context_);;
			}
		}	
	}
	
	/**
	 * 提交form表单到本地<br>
	 * 如果xhtml文件的为res:或sys:开头的，表单提交实现本地化；<br>
	 * 读取目标文件，解析form的提交项，通过Gaea协议打开文件<br>
	 * 目前支持单层的form表单<br>
	 */
	private void submitToLocal() {
		// The target file's text is read up front and passed to the opened page as its xhtml
		// content.
		String path = getUrlPath(action);
		String context = FileUtils.readFile(path, GaeaMain.getContext());

		HashMap<String, String> map = new HashMap<String, String>();
		LinkeHashMap formDatas = getPostParams();
		// The first two characters of the system path are dropped before matching against file
		// values.
		String apppath = Utils.getAppSysPath().substring(2);
		if (formDatas != null) {
			for (int i = 0; i < formDatas.size(); i++){
				String key = formDatas.keyAt(i).toString();
				String value = formDatas.valueAt(i).toString();				
				// Temp file values lose the "tempfilepath:" prefix. A path containing apppath
				// becomes "sys:" plus the part after it, for example ".../app/sys/img/a.png" with
				// apppath "app/sys/" gives "sys:img/a.png". Any other path gets a "file:" prefix.
				if (value.startsWith("tempfilepath:")) {
					value = value.substring(13);
					if (value.length()>0) {
						int pos = value.indexOf(apppath);
						if (pos>=0) {
							pos += apppath.length();
							StringBuffer tmp = new StringBuffer();
							tmp.append("sys:").append(value.substring(pos));
							value = tmp.toString();
						}
						else {
							StringBuffer tmp = new StringBuffer();
							tmp.append("file:").append(value);
							value = tmp.toString();
						}
					}
				}
				// Repeated keys are joined with '&'; two values 1 and 2 for key c give "1&2".
				String data = map.get(key);
				if (data == null) {
					map.put(key, value);
				}
				else{
					StringBuffer tmp = new StringBuffer();
					tmp.append(data).append("&");
					tmp.append(value);
					map.put(key, tmp.toString());
				}
			}
		}
		// 设置打开事件的参数
		OpenPageEvent event = new OpenPageEvent();
		event.appId_ = getAppId();
		event.hrefFilename_ = path; // 页面
		event.target_ = Utils.getTargetTypebyString(target_);
		event.isNewWindow_ = false; // 本页
		event.pageLocation_ = Utils
				.getpageLocation(path);
		event.xhtml_ = context;
		event.pageParameters_ = map;

		// 发送打开页面事件
		EventManager.getInstance().postEvent(
				0, event, GaeaMain.getContext());
	}
	public void reset() {
		View child;

		int n = this.getChildSize();
		// A form without children returns without repainting.
		if(n==0){
			return ;
		}
		
		for(int i=0;i<n;i++){
			child = this.getChildView(i);
			resetChild(child);
		}
		
		invalidate();
	}

	public void setMethod(String method) {
		this.method = method;
		AttributeSet set = getAttributes();
		set.setAttribute(224, this.method);
		invalidate();
	}
	
	/**
	 * return the value of NAME
	 */
	public String getName() {
		return name_;
	}

	/**
	 * set value to NAME
	 * @param name
	 */
	public void setName(String name) {
	   this.name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(200, this.name_);
		invalidate();
	}

	public String getTarget() {
		return target_;
	}

	public boolean isHideprocess() {
		return hideprocess;
	}

	/**
	 * Only the field changes, not the attribute, so re-reading attributes would restore the
	 * attribute value.
	 */
	public void setHideprocess(boolean hideprocess) {
		this.hideprocess = hideprocess;
	}

	public void setTarget(String target) {
		// A null or unknown target becomes "_blank" before it is stored in both the attribute and
		// the field.
		if(target==null||!(target.equalsIgnoreCase("_self")||target.equalsIgnoreCase("_blank")||target.equalsIgnoreCase("_parent")||target.equalsIgnoreCase("_top"))){
			target="_blank";
		}
		AttributeSet set = getAttributes();
		set.setAttribute(234, target);
		target_ = target;
		invalidate();
	}

	/**
	 * 将form表单的数据封装出Event
	 * @return
	 */
	public SubmitFormEvent getFormSubmitEvent(){
		// A null parameter map means collection failed, and no event is built.
		LinkeHashMap data_ = getPostParams();//param data
		if (data_==null) {		return null; }
		
		SubmitFormEvent event = new SubmitFormEvent();
		
		//帮助返回给JS,callback
		JSFormResponse jsFormRsp = new JSFormResponse();
		jsFormRsp.setForm(this);
		jsFormRsp.setSuccess(success);
		jsFormRsp.setSuccessStr(successStr);
		jsFormRsp.setFail(fail);
		jsFormRsp.setFailStr(failStr);
		jsFormRsp.setForm(this);
		event.jsFormRsp = jsFormRsp;				
		
		//Form节点属性
		event.url_ = getAction();
		event.enctype_ = getEnctype();
		event.charset_ = getCharset();
		event.method_ = getMethod();

		HtmlPage page = getPage();
		event.isHideProcessBar = hideprocess;
		event.appId_ = new String(page.appid_);
		// The action is resolved through getUrlPath after being copied raw above, so the event
		// carries the resolved url.
		event.url_ = getUrlPath(event.url_);
		// 以下设置表单属性
		StringBuffer dd = new StringBuffer();
		dd.append(event.url_);
		dd.delete(0, dd.length());
		String form_enctype = null;
		// enctype is coded "2" for multipart/form-data, ignoring case, and "1" otherwise,
		// including empty. The method below is coded "2" for post and "1" otherwise.
		if (event.enctype_.length() <= 0) {
			dd.append(1);
		} else if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
			dd.append(2);
		} else {
			dd.append(1);
		}
		form_enctype = new String(dd);
		dd.delete(0, dd.length());
		;

		String form_method = null;
		if (event.method_.length() <= 0) {
			dd.append(1);
		} else if (event.method_.equalsIgnoreCase("post")) {
			dd.append(2);
		} else {
			dd.append(1);
		}
		form_method = new String(dd);
		dd.delete(0, dd.length());

		dd.append(event.charset_);
		// An empty form charset falls back to the page charset when that is non-empty.
		if (dd.length() <= 0) {
			dd.delete(0, dd.length());
			dd.append(page.charset_);
			if (dd.length() > 0) {
				event.charset_ = page.charset_;
			}
		}
		// appid, url, enctype, charset and method share formData_ with user fields; the comment
		// below warns against using these names as field names.
		event.formData_.put("appid", event.appId_);
		if (event.url_.length() > 0) {
			event.formData_.put("url", event.url_);
		}
		//attention 有以下4个是固定参数，如果在服务器获取参数名要避免使用此4个参数名
		//同时使用这4个参数名作为用户存储的key值，容易出现莫名的错误
		if (form_enctype.length() > 0) {
			event.formData_.put("enctype", form_enctype);
		}
		if (event.charset_.length() > 0) {
			event.formData_.put("charset", event.charset_);
		}
		if (form_method.length() > 0) {
			event.formData_.put("method", form_method);
		}
		// 将此对应的值增添到form数据哈希表中 目前支持单纯文件上传
		if (data_ != null) {
			for (int i = 0; i < data_.size(); i++) {
				String key = (String) data_.getKey(i);
				String value = (String) data_.getValue(i);
				StringBuffer keydata = new StringBuffer();
				// User field keys get a "#" prefix, so field name becomes "#name".
				keydata.append("#").append(key);
				if (value != null
						&& value.startsWith("tempfilepath:")) {
					// 带文件路径的把其内容写入数据流中(file:c://test.xhtml)
					String strvaluedata = value	.substring(13);
					String description = "";

					// 路径后可用 .@%#* 分隔附带文件描述
					int pos = strvaluedata.indexOf(".@%#*");
					// Text after ".@%#*" is a description: "/s/a.jpg.@%#*cover" gives path
					// "/s/a.jpg" and description "cover".
					if (pos>=0) {
						String tmp = strvaluedata.substring(0, pos);
						pos += 5;
						String tmp1 = strvaluedata.substring(pos);
						strvaluedata = tmp;
						description = tmp1;
					}

					
					File fi = new File(strvaluedata);
					// A file field becomes three specialFormData_ entries: "@key.filename",
					// "@key.description" and "@key.data=" with the byte length, which carries the
					// path. A missing file yields an empty name, "data=0" and an empty path.
					if (fi.exists()) {
						String FileName = FileUtils.getFileShortName(strvaluedata);
						// 得到文件的名称
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".filename");
						event.specialFormData_.add(keydata.toString(),
								FileName);
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".description");
						event.specialFormData_
								.add(keydata.toString(), description);
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".data=").append(fi.length());
						event.specialFormData_.add(keydata.toString(),
								strvaluedata);
					} else {
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".filename");
						event.specialFormData_.add(keydata.toString(),
								"");
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".description");
						event.specialFormData_
								.add(keydata.toString(), description);
						keydata.setLength(0); // 重新构造最新key值
						keydata.append("@").append(key).append(".data=").append("0");
						event.specialFormData_.add(keydata.toString(),
								"");
					}
				} else {
					event.formData_.add(keydata.toString(), value);
				}
			}
		}

		// The target string is mapped to its type code and back to text; only non-empty text is
		// added to datas_.
		short target = Utils.getTargetTypebyString(target_);
		String targetText = Utils.getTargetType(target);

		if (targetText != null && targetText.length() > 0) {
			event.datas_.put("target", targetText);
		}
		if (page != null && page.pushidentifier_.length() > 0) {
			event.datas_.put("pushidentifier", page.pushidentifier_);
		}
		if (page != null && page.channelid_.length() > 0) {
			event.datas_.put("channelid", page.channelid_);
		}
		return event;
	}
	
	public String getSuccessStr() {
		return successStr;
	}

	public void setSuccessStr(String successStr) {
		this.successStr = successStr;
	}

	public String getFailStr() {
		return failStr;
	}

	public void setFailStr(String failStr) {
		this.failStr = failStr;
	}

	public Function getSuccess() {
		return success;
	}

	public void setSuccess(Function success) {
		this.success = success;
	}

	public Function getFail() {
		return fail;
	}

	public void setFail(Function fail) {
		this.fail = fail;
	}

	//表单的提交类型，如：普通form表单提交，signature，preview等类型，不是设置处理提交表单类型，设置传递处理类型，保留
	//缺省值为空字符串，没有具体区分
	public String getUrlType(){
	   // Read from the attribute on every call; submitToServer reads the same attribute to choose
	   // the submit path.
	   AttributeSet set = getAttributes();
	   return set.getAttribute_Str(287,"");
	}
	

	public void setUrlType(String urltype){
	   AttributeSet set = getAttributes();
	   // Stores the attribute only, without repainting.
	   set.setAttribute(287, urltype);
	}

	//下载或者打开文件名
	//缺省值为空字符串，没有具体区分
	public String getFileName(){
	   // submitToServer passes this value to downloadSubmit as the file name.
	   AttributeSet set = getAttributes();
	   return set.getAttribute_Str(357, "");
	}
	
	public void setFileName(String fileName){
	   AttributeSet set = getAttributes();
	   set.setAttribute(357, fileName);
	}
	@Override
	public void dispose() {
		// Clears the shared static preview event whichever form posted it.
		super.dispose();
		previewSubmit = null;
	}
}
