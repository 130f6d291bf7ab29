/*
 * A custom alert dialog that works out its own layout as pixel rectangles, paints the title,
 * message and buttons onto a canvas through Graphic, and turns raw touches into button
 * highlighting and clicks. create() settles the app id, loads colours and sizes through
 * loadSkinStyle, measures the text and fills every rectangle. onCreate sizes the layout view to
 * rect_, and paint reads the same rectangles. dispatchTouchEvent passes down and up events to the
 * pen handlers, which set the focus flags that paintButton reads. The static show and alertMsg
 * fields are shared by all instances, so show() skips a dialog whose message matches one already
 * showing until cancel or dismiss resets them.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.AlertCustomDialogLinearView;
import com.welmerex.gaea.client.view.SkinManager;

public class AlertCustomDialog extends AlertDialog{
	public String appId = "";
	public String title_;
	public String msg_;
	public String okText = "";
	public String comfirmText = "";
	public String nextaction_ = "";
	public boolean isFaultAlert_ = false;
	public String pageLocation_;
	public String pushidentifier_;
	public boolean isBtnOKFoucs_;
	public boolean isBtnCancelFoucs_;
	public boolean isSystemAlert;
	public Context context_;
	public UIbase.AlertType iType_;
	
	/**
	 * Screen size that paint last built the layout for; paint compares it with the current size on
	 * every call.
	 */
	protected int clientWidth_;
	protected int clientHeight_;
	/**
	 * Whole dialog bounds at origin (0,0). create first sets its height to the available screen
	 * height to limit the message, then replaces it with the real content height. The child
	 * rectangles share this coordinate space, and so do the touch hit tests.
	 */
	private Rect_ rect_;
	private Rect_ buttonBgrect_;
	private Rect_ titleRect_;
	private Rect_ messageRect_;
	private Rect_ okRect_;
	private Rect_ cancelRect_;
	private Rect_ titleTextRect;
	public Rect_ totalRc;
	
	private int titleFontColor;
	public int borderSize;
	private int messageFontColor;
	private int borderColor;
	private int titleBackGroundCol;
	private int buttonBackGroundColor;
	private int buttonFontColor;
	private int buttonClickBackGroundColor;
	private int backGroundColor;
	private int borderRadius;
	private int fontSize;
	private int titleFontSize;
	Font titlefont;
	Font messagefont;
	/**
	 * Static, so every instance shares them: show() uses them to stop a second dialog with the
	 * same message from appearing while one is showing.
	 */
	static boolean show = false;
	static String alertMsg = "";
	//是否是执照弹出框
	public boolean isLicenseShow_ = false;
	public boolean isFirstPage_ = false;
	public int faultCode = -1;
	public String cancelScript_="";
	/**
	 * Only its left and right margins are used, and they are subtracted from the screen width in
	 * create. loadSkinStyle replaces it with 16dp margins before that subtraction runs.
	 */
	private EventObj.ViewMargin viewMargin = new EventObj.ViewMargin();
	//四个padding之间的距离
	public EventObj.ViewPadding viewPadding = new EventObj.ViewPadding();
	//button显示的位置，100表示在左边
	public int buttonLocation_ = 100;
	/**
	 * Set in onCreate. The pen handlers dereference it, so they rely on onCreate having run.
	 */
	private AlertCustomDialogLinearView alertlinear;
	View.OnClickListener listener_;
	View.OnClickListener cancelListener_;
	
	/**
	 * Stores the arguments and zero-sized rectangles only; the layout is computed later by create,
	 * from onCreate or paint.
	 */
	public AlertCustomDialog(Context context,UIbase.AlertType type,String message,String title, String appid){
		super(context);
		context_ = context;
		title_ = title;
		msg_ = message;
		appId = appid;
		isBtnOKFoucs_ = false;
		isBtnCancelFoucs_ = false;
		isFaultAlert_ = false;
		iType_ = type;
		rect_ = new Rect_(0,0,0,0);
		buttonBgrect_ = new Rect_(0,0,0,0);
		titleRect_ = new Rect_(0,0,0,0);
		messageRect_ = new Rect_(0,0,0,0);
		okRect_ = new Rect_(0,0,0,0);
		cancelRect_ = new Rect_(0,0,0,0);
		titleTextRect = new Rect_();
		totalRc = new Rect_();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view must exist before findViewById, and create must run before the layout
		// params below read rect_.
		setContentView(Utils.getResourcesIdentifier(context_,"R.layout.exmobi_alert_custom_dialog"));
    	create();
    
    //不允许点击提示框之外的空白处取消提示框
    setCanceledOnTouchOutside(false);
       
    alertlinear = (AlertCustomDialogLinearView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_alert_customlinear"));
    alertlinear.setAttribute(iType_,title_,msg_,this);
    // Sizing the view to rect_ from create makes its bounds match the area that is drawn and
    // hit-tested.
    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) alertlinear.getLayoutParams();
	param.width = rect_.width_;
	param.height = rect_.height_;
	alertlinear.setLayoutParams(param);
	}

	/**
	 * Draws in layers: the background first, then the title, the message and the buttons, so each
	 * later draw sits on top of the earlier ones.
	 */
	public void paint(Canvas canvas){ 
		int w = Utils.getScreenWidth();
		int h = Utils.getScreenHeight();
		
		// The layout is rebuilt when either screen dimension has changed. The first paint
		// always rebuilds, since both start at 0.
		if (clientWidth_ != w || clientHeight_ != h){
			create();
			clientWidth_ = w;
			clientHeight_ = h;
		}
		
		Graphic g = new Graphic(context_,
				Global.getGlobal().getScreenWidth(),
				Global.getGlobal().getScreenHeight(), canvas);
		
		//背景
		onPaintBackGround(g,context_);
		//标题
		g.drawString(title_, 
				titleFontColor, titleTextRect, 50,
				50,titlefont, -1);

		//消息
		Rect_ messageTextRect = new Rect_(messageRect_);
		
		g.drawMultiString(msg_, messageFontColor,
				messageTextRect, 0, 50, messagefont, -1, null);
		
		//按钮
		paintButton(g,context_);
	}
	 /* 绘制背景和标题背景 */
	private void onPaintBackGround(Graphic g, Context context) {
		// 背景
		Rect_ bgRc_ = new Rect_(rect_);
		g.drawRoundRect(bgRc_, backGroundColor, borderRadius, 0,
				Paint.Style.FILL);
		
		//title背景
		g.drawHalfRoundRect(titleRect_, borderRadius, 0, titleBackGroundCol,Graphic.DIRECTION_DOWN,Paint.Style.FILL);
	}
	
	/**
	 * Paints the button row, a line along its top edge, and then the labels. In ALERT_ASK it also
	 * paints a vertical divider and highlights whichever button has focus.
	 */
	private void paintButton(Graphic g, Context context) {
		//x1和x2分别为两个按钮的首尾的x轴坐标
		int x1 = buttonBgrect_.x_;
		int x2 = buttonBgrect_.x_+buttonBgrect_.width_;
		int y = buttonBgrect_.y_;
		//绘制所有按钮的背景色
		g.drawHalfRoundRect(buttonBgrect_, borderRadius, 0, buttonBackGroundColor,Graphic.DIRECTION_DOWN,Paint.Style.FILL);
		g.drawLine(x1, y, x2, y, borderColor, borderSize);
		if(iType_ == UIbase.AlertType.ALERT_ASK){
			//绘制中间分隔线
			x1=buttonBgrect_.x_+buttonBgrect_.width_/2;
			x2=x1;
			y = buttonBgrect_.y_;
			int y2 = y+buttonBgrect_.height_;
			if(isBtnOKFoucs_){
				int direction = Graphic.DIRECTION_LEFT;
				// The direction swaps when buttonLocation_ is not 100, matching create, which
				// swaps the OK and Cancel halves in that case.
				if (buttonLocation_ != 100){
					direction = Graphic.DIRECTION_RIGHT ;
				}
				g.drawDirectionHalfRoundRect(okRect_, borderRadius, 0, buttonClickBackGroundColor,Graphic.DIRECTION_DOWN, direction,Paint.Style.FILL);
			}
			if(isBtnCancelFoucs_){
				int direction = Graphic.DIRECTION_RIGHT;
				if (buttonLocation_ != 100){
					direction = Graphic.DIRECTION_LEFT;
				}
				g.drawDirectionHalfRoundRect(cancelRect_, borderRadius, 0, buttonClickBackGroundColor,Graphic.DIRECTION_DOWN, direction,Paint.Style.FILL);
			}
			g.drawLine(x1, y, x2, y2, borderColor, borderSize);
			g.drawString(ResMng.getResString("exmobi_ok"),
					buttonFontColor, okRect_, 50,
					50,titlefont, -1);
			g.drawString(ResMng.getResString("exmobi_cancel"),
					buttonFontColor, cancelRect_, 50,
					50,titlefont, -1);
		}else{
			// Types other than ALERT_ASK have only the full-width OK button, highlighted while it
			// has focus.
			if(isBtnOKFoucs_){
				g.drawHalfRoundRect(okRect_, borderRadius, 0, buttonClickBackGroundColor,Graphic.DIRECTION_DOWN,Paint.Style.FILL);
			}
			g.drawString(ResMng.getResString("exmobi_ok"),
					buttonFontColor, okRect_, 50,
					50,titlefont, -1);
		}
	}


	/**
	 * Picks the app id in this order: its own value, Global.specifiedAppid_, Global.homeappid_,
	 * and then the active window's appId. It then loads the skin, builds fonts and lays out the
	 * title, message and buttons top to bottom with 24dp gaps.
	 */
	public void create() {
		if(appId == null || appId.length() <= 0){
			if(Global.getGlobal().specifiedAppid_ != null && Global.getGlobal().specifiedAppid_.length()>0)
			{
				appId = Global.getGlobal().specifiedAppid_;
			}
			else if(Global.homeappid_ != null && Global.homeappid_.length()>0){
				appId = Global.homeappid_;
				
			}
			else{
				WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
				if(wmm != null && wmm.getActiveWindow() != null){
					Window window = wmm.getActiveWindow();
					appId = window.appId_;
				}
			}
		}
		loadSkinStyle();
		
		Graphic g = new Graphic(context_, Global.getGlobal().getScreenWidth(),
				Global.getGlobal().getScreenHeight(), null);
		//标题
		if(fontSize <= 0){
			fontSize = 20;
		}
		if(titleFontSize <= 0){
			titleFontSize = 22;
		}
		messagefont = ResMng.createInstance().getFont(
				8, fontSize);
		
		titlefont = ResMng.createInstance().getFont(
				8, titleFontSize);
		
		// When Global has no screen width yet, it is filled from DisplayMetrics. deviceInc is the
		// diagonal in pixels divided by dpi: 1080x1920 at 480 dpi gives sqrt(1080²+1920²)/480 ≈
		// 2203/480 ≈ 4.59.
		if(Global.getGlobal().getScreenWidth()<=0)
	    {
	    	DisplayMetrics displayMetric = context_.getResources().getDisplayMetrics();
	    	Global.getGlobal().screenAllWidth_ = displayMetric.widthPixels;
	    	Global.getGlobal().screenAllHeight_ = displayMetric.heightPixels;
	    	Global.getGlobal().screenRealHeight = displayMetric.heightPixels;
	    	Global.getGlobal().density = displayMetric.density; 
	    	Global.getGlobal().densityDpi = displayMetric.densityDpi; 
	    	Global.getGlobal().densityXdpi = displayMetric.xdpi; 
	    	Global.getGlobal().densityYdpi= displayMetric.ydpi;
	    	Global.getGlobal().deviceInc = Math.sqrt(Global.getGlobal().screenAllWidth_*Global.getGlobal().screenAllWidth_+Global.getGlobal().screenRealHeight*Global.getGlobal().screenRealHeight)/Global.getGlobal().densityDpi;
	    }
		
		
		// Width is the screen width less the 16dp side margins, capped at 380dp in portrait or
		// 500dp in landscape. At density 2 on a 1080px screen: 1080-64=1016, the cap is 760, so
		// the width is 760.
		int width=Global.getGlobal().getScreenWidth()-viewMargin.leftMargin-viewMargin.rightMargin;
		int height = Global.getGlobal().getRealScreenHeight()-Global.getGlobal().taskBarHeight_-Utils.changeDipToPx(32);
		int maxWidth;
		if(!Global.getGlobal().isLandscape){
			maxWidth = Utils.changeDipToPx(380);
		}else {
			maxWidth = Utils.changeDipToPx(500);
		}
		rect_ = new Rect_(0, 0, Math.min(width, maxWidth), height);

		titleTextRect.x_ = Utils.changeDipToPx(52);
		titleTextRect.y_ = 0;
		titleTextRect.width_ = g.measureTextWidth(titlefont, title_);

        Typeface mTypeface = Typeface.create(Typeface.DEFAULT, 0);
        TextPaint meaPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Utils.getFontPaint(titlefont.size_, titlefont.style_, mTypeface, meaPaint);
		Paint.FontMetrics fm = meaPaint.getFontMetrics();
        // Line height is ceil(descent - top + 0.5), and the title band is at least 42dp tall even
        // for small fonts.
        int mFontHeight = (int) Math.ceil(fm.descent - fm.top + 0.5);
        
		titleTextRect.height_ = Math.max(Utils.changeDipToPx(42), mFontHeight);
		// The band starts at 24dp and is the text width plus 28dp on each side, so the title text
		// at 52dp (24+28) sits inside it.
		titleRect_ = new Rect_(Utils.changeDipToPx(24), 0, titleTextRect.width_ + Utils.changeDipToPx(28)*2, Math.max(Utils.changeDipToPx(42), mFontHeight));

		// The message area is inset 24dp on each side. Its height limit is the available height
		// less the title and two 48dp allowances.
		int textWidth = rect_.width_ - Utils.changeDipToPx(24)*2;
		int measureHeight = g.measureTextHeight(messagefont, msg_, textWidth, -1, null);
		int maxMessageHeight = rect_.height_ - titleRect_.height_ - Utils.changeDipToPx(48) - Utils.changeDipToPx(48);
		messageRect_ = new Rect_(Utils.changeDipToPx(24),titleRect_.GetBottom()+Utils.changeDipToPx(24),textWidth,rect_.height_);
		// Text that is too tall is cut to fit with "...", and msg_ is overwritten. Later calls to
		// create measure the shortened text, and show() compares it.
		if(measureHeight > maxMessageHeight)
		{
			msg_ = g.getTextUnderHeight(msg_, "...", messagefont, 3, maxMessageHeight, null);
			messageRect_.height_ = maxMessageHeight;
		}else
		{
			messageRect_.height_ = measureHeight;
		}
		// The button row starts 24dp below the message, spans the full dialog width and is 48dp
		// tall.
		buttonBgrect_ = new Rect_(0,(messageRect_.GetBottom()+Utils.changeDipToPx(24)),
				rect_.width_,Utils.changeDipToPx(48));
		// In ALERT_ASK the row is split into equal halves, with OK on the left and Cancel on the
		// right, or the other way round when buttonLocation_ is not 100. Other types get one
		// full-width OK and an empty cancel rect.
		okRect_ = new Rect_(buttonBgrect_);
		// With a 760 wide row, OK covers 0–380 and Cancel covers 380–760; when the sides are
		// swapped, Cancel starts at 0 and OK at 380.
		if(iType_ == UIbase.AlertType.ALERT_ASK){
			okRect_.width_ = buttonBgrect_.width_/2;
			cancelRect_ = new Rect_(buttonBgrect_);
			cancelRect_.x_ = okRect_.GetRight();
			cancelRect_.width_ = buttonBgrect_.width_/2;
			if (buttonLocation_ != 100){
				cancelRect_.x_ = buttonBgrect_.x_;
				okRect_.x_ = cancelRect_.GetRight();
			}
		}else{
			okRect_ = new Rect_(buttonBgrect_);
			cancelRect_ = new Rect_();
		}

		// The final height is the title, message and button heights plus the two 24dp gaps above
		// the message and above the buttons.
		int allHeight = buttonBgrect_.height_+messageRect_.height_+titleRect_.height_+Utils.changeDipToPx(24)*2;
		rect_ = new Rect_(0,0,rect_.width_,allHeight);
		// Each child rectangle is shifted by rect_'s origin; with rect_ at (0,0) they stay where
		// they are.
		titleTextRect.y_ += rect_.y_;
		titleTextRect.x_ += rect_.x_;
		titleRect_.y_ += rect_.y_;
		titleRect_.x_ += rect_.x_;
		messageRect_.y_ += rect_.y_;
		messageRect_.x_ += rect_.x_;
		buttonBgrect_.y_ += rect_.y_;
		buttonBgrect_.x_ += rect_.x_;
		okRect_.y_ += rect_.y_;
		okRect_.x_ += rect_.x_;
		cancelRect_.y_ += rect_.y_;
		cancelRect_.x_ += rect_.x_;
	}

	/**
	 * Sets built-in defaults, then lets skin entry 705 for appId override each one, passing the
	 * current value as the fallback. buttonLocation_ is reset to the skin value, or 100, only when
	 * a skin entry exists.
	 */
	public void loadSkinStyle(){
		buttonFontColor = ResMng.DEFAULT_FONT_COLOR;
		
		messageFontColor = ResMng.DEFAULT_ALERT_FONT_COLOR;
		
		titleFontSize = ResMng.createInstance().getFontSize(Utils.changeDipToPx(22));
		
		fontSize = ResMng.createInstance().getFontSize(Utils.changeDipToPx(20));
		
		titleFontColor = ResMng.DEFAULT_FONT_COLOR;
		
		// In EMP mode the title background and the border use a fixed parsed colour instead of the
		// ResMng defaults.
		if (Global.isEMP) {
			titleBackGroundCol = CSSUtil.parseColor("#6689cc", Color.TRANSPARENT, true);
		} else {
			titleBackGroundCol = ResMng.DEFAULT_ALERT_TITLE_BGCOLOR;
		}
		
		if (Global.isEMP) {
			borderColor = CSSUtil.parseColor("#6689cc", Color.TRANSPARENT, true);
		} else {
			borderColor = ResMng.DEFAULT_BORDER_COLOR;
		}
		
		buttonBackGroundColor = ResMng.DEFAULT_ALERT_BUTTON_BGCOLOR;
		
		buttonClickBackGroundColor = ResMng.DEFAULT_ALERT_BUTTON_CLICK_BGCOLOR;
		
		backGroundColor = ResMng.DEFAULT_ALERT_BGCOLOR;
		
		borderRadius = Utils.changeDipToPx(4);
		
		borderSize = Utils.changeDipToPx(1);
		
		SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(705,appId,null);
		if(info!=null){
			titleBackGroundCol = info.cssTable.getTitleBackgroundColor(titleBackGroundCol, true);
			
			titleFontSize = info.cssTable.getTitleFontSize(titleFontSize, true);
			
			titleFontColor = info.cssTable.getTitleFontColor(titleFontColor, false);
			
			fontSize = info.cssTable.getFontSize(fontSize, true);
			
			borderSize = info.cssTable.getBorderSize(borderSize);
			
			messageFontColor = info.cssTable.getColor(messageFontColor, false);
			
			backGroundColor = info.cssTable.getBackgroundColor(backGroundColor,true);
			
			borderRadius = info.cssTable.getBorderRadius(borderRadius);
			
			borderColor = info.cssTable.getBorderColor(borderColor, false);
			
			buttonBackGroundColor = info.cssTable.getButtonBackGroundColor(buttonBackGroundColor, true);
			
			buttonFontColor = info.cssTable.getButtonFontColor(buttonFontColor, false);
			
			buttonClickBackGroundColor = info.cssTable.getButtonBackGroundClickColor(buttonClickBackGroundColor, true);
			
			buttonLocation_ = info.cssTable.getButtonLocation(100);
			
		}
        // These replace viewPadding and viewMargin every time, so values set on them before create
        // are lost.
        setDefaultPadding();
        setDefaultMargin();
	}
	
	private void setDefaultPadding() {
        viewPadding = new EventObj.ViewPadding();
		viewPadding.topPadding = Utils.changeDipToPx(8);
		viewPadding.rightPadding = Utils.changeDipToPx(8);
		viewPadding.bottomPadding = Utils.changeDipToPx(8);
		viewPadding.leftPadding = Utils.changeDipToPx(8);
	}
	
	private void setDefaultMargin() {
        viewMargin = new EventObj.ViewMargin();
		viewMargin.topMargin = Utils.changeDipToPx(16);
		viewMargin.bottomMargin = Utils.changeDipToPx(16);
		viewMargin.rightMargin = Utils.changeDipToPx(16);
		viewMargin.leftMargin = Utils.changeDipToPx(16);
	}

	public void setNextaction(String nextaction){
		nextaction_ = nextaction;
	}

	public void setFaultAlert(boolean isFaultAlert){
		isFaultAlert_ = isFaultAlert;
	}

	/**
	 * The argument is ignored; it returns the stored action.
	 */
	public String getNextaction(String nextaction){
		return nextaction_;
	}

	/**
	 * This listener is attached to alertlinear when a press lands on the OK rectangle.
	 */
	public void setOkClickListener(View.OnClickListener listener) 
	{
		listener_ = listener;
	}

	public void setComfirmClickListener(View.OnClickListener listener)
	{
	}

	/**
	 * Called on release over Cancel in ALERT_ASK, in place of a plain cancel().
	 */
	public void setCancelClickListener(View.OnClickListener listener) 
	{
		cancelListener_ = listener;
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) 
     {
         // The back key is consumed on both down and up, so it cannot close the dialog.
         if(keyCode == KeyEvent.KEYCODE_BACK)
         {
             return true;
         }
         return super.onKeyDown(keyCode, event);
     }
     
     @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) 
     {
         if(keyCode == KeyEvent.KEYCODE_BACK)
         {   
             return true;
         }
         return super.onKeyUp(keyCode, event);
         
     }
     
     /**
      * Converts presses and releases into pen events in the dialog window's coordinates, clamping
      * negative release coordinates to 0 and ignoring moves. The event still reaches super, so
      * views such as alertlinear receive it as well.
      */
     @Override
     public boolean dispatchTouchEvent(MotionEvent ev){
    	 PenDownEvent dEvent;
    	 PenUpEvent uEvent;
    	 int defaultY = 0 ;
    	 final int eventAction = ev.getAction(); 
    	 switch (eventAction & MotionEvent.ACTION_MASK) 
    	 {   
    	 	case MotionEvent.ACTION_DOWN: 
    	 		dEvent = new PenDownEvent();
    	 		dEvent.x_ = (int)ev.getX();
    	 		dEvent.y_ = (int)ev.getY();
    	 		handlePenDownEvent(dEvent);
    	 		break;
    	 	case MotionEvent.ACTION_UP: 
    	 		uEvent = new PenUpEvent();
    	 		uEvent.x_ = (int)ev.getX()<0?0:(int)ev.getX();
    	 		uEvent.y_ = (int)ev.getY()>=0?(int)ev.getY():defaultY;
    	 		handlePenUpEvent(uEvent);
    	        break;
    	  
    	 	case MotionEvent.ACTION_MOVE:  
    	 		break; 
    	 } 
        return super.dispatchTouchEvent(ev);
     }

    @Override
    public void show() {
    	// For example, with a "Network error" dialog showing, a second one with the same text is
    	// not shown until the first is cancelled or dismissed.
    	if(!show || alertMsg == null || alertMsg.length() <= 0 || !msg_.equals(alertMsg)){
    		super.show();
    		show = true;
			alertMsg = msg_;
    	}
    	
    }

    /**
     * Also removes this dialog from the window manager's customDialogList_ and clears the shared
     * flags, so the same message can be shown again.
     */
    @Override
    public void cancel() {
        // dismiss this dialog
    	super.cancel();
    	WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
    	if(wmm != null && wmm.customDialogList_ != null && wmm.customDialogList_.contains(this)){
    		wmm.customDialogList_.remove(this);
    	}
    	show = false;
		alertMsg = "";
    }

    /**
     * Clears the shared flags without touching customDialogList_.
     */
    @Override
    public void dismiss() {
        // dismiss this dialog
    	super.dismiss();
    	show = false;
		alertMsg = "";
    }

    /**
     * Leaves the shared flags set, so a hidden dialog still blocks another with the same message.
     */
    @Override
    public void hide() {
    	super.hide();
    }
	
    
    /**
     * Always clears both focus flags so the highlight goes away. Only a release over Cancel in
     * ALERT_ASK acts here; OK clicks go through the listener that handlePenDownEvent attached to
     * alertlinear. Always returns true.
     */
    public boolean handlePenUpEvent(PenUpEvent event){
    	isBtnOKFoucs_ = false;
    	isBtnCancelFoucs_ = false;
    	if (UIbase.AlertType.ALERT_INFO == iType_ || UIbase.AlertType.ALERT_ALARM == iType_ || UIbase.AlertType.ALERT_ERROR == iType_) {
    	}else if(UIbase.AlertType.ALERT_ASK == iType_ && cancelRect_.contains(event.x_,event.y_)){
    		// A given cancel listener runs instead of the plain close, and closes the dialog itself.
    		if(cancelListener_ != null){
    			cancelListener_.onClick(alertlinear);
    		}else{
    			cancel();
    		}
    		WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
    		if(wmm != null && wmm.customDialogList_ != null && wmm.customDialogList_.contains(this)){
        		wmm.customDialogList_.remove(this);
        	}
    	}
    	else if (okRect_.contains(event.x_, event.y_)) {
    	}
    	return true;
    }
    
    /**
     * A press on Cancel (ALERT_ASK only) plays a sound and gives Cancel focus. A press on OK gives
     * OK focus and attaches listener_ in every branch. For types other than ALERT_ASK, cancelRect_
     * is empty, so only OK is tested. postInvalidate redraws the highlight.
     */
    public boolean handlePenDownEvent(PenDownEvent event){
        if(UIbase.AlertType.ALERT_ASK == iType_
        		&& cancelRect_.contains(event.x_,event.y_)){
        	GaeaMain.getInstance().playSoundEffect();
			isBtnCancelFoucs_ = true;
			isBtnOKFoucs_ = false;
		}else if(okRect_.contains(event.x_, event.y_)){
			isBtnCancelFoucs_ = false;
			isBtnOKFoucs_ = true;
			if(UIbase.AlertType.ALERT_ASK == iType_){
				alertlinear.setOnClickListener(listener_);
			}else if(UIbase.AlertType.ALERT_THREE_BUTTON == iType_){
				alertlinear.setOnClickListener(listener_);
			}else {
				alertlinear.setOnClickListener(listener_);
			}
		} 
        alertlinear.postInvalidate();
        return true;
    }
}
