/*
 * Shows network and install progress as a CustomDialog instead of drawing into the page.
 * showProgress stores the byte counts and status, then either goes through paint for a GaeaAndroid
 * context or shows the dialog once per isInitRc_ cycle. Determinate mode posts a size and
 * percentage update, and whirling mode shows only a message chosen by appState_. close and
 * closeProgress reset all state and dismiss the dialog, and cancelAndExit first posts an
 * InterruptEvent for the pending transaction. transactionID_ holds -99999 when there is no
 * transaction.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;

/**
 * 转圈键。
 */

public class NetConnentView extends View {
	/** 自动进度条*/
	private CustomDialog processDialog;
	/** 进度条显示百分比*/
	public int progressdis_;
	/** 进度条进度*/
	public int progresswidth_;
	/** view的长、宽、高度*/
	public int viewWidth_, viewHeight_,yPoint_;
	// 当前加载的消息
	public String loadingCaption_ = ResMng.getResString("exmobi_res_msg_loading");
	// 是否是转圈键
	public boolean iswhirling_ = false;
	//是否取到图片
	public boolean isGetBg_ = false;
	//是否初始化
	public boolean isInitRc_ = false;
	//是否被点击
	public boolean ischicked_= false;
	// 当前已接收的字节数
	private int currentBytes_ = 0;
	// 总字节数
	private int totalBytes_ = 0;
	// 当前状态
	private EventObj.NetStatus status_;
	/** 基本解析进度通知消息transactionID*/
	public int transactionID_ = -99999;
	/** 是否点击取消*/
	public boolean isCancel_ = false;
	/** 安装中属性值*/
	public String setupInfo_ = ResMng.getResString("exmobi_res_msg_nowinstall");
	/** 更新中属性值*/
	public String removeInfo_ = ResMng.getResString("exmobi_res_msg_nowuninsta");
	/** 后台程序安装中属性值*/
	public String bgappsetup_ = ResMng.getResString("exmobi_res_msg_bgnowinstall");
	/** 控制开机加载*/
	public int pointcount_ = 0;
	/** 是否需要刷新界面*/
	public boolean isRefresh_ = false;
	/**
	 * 展示view时候的状态
	 */
	public  EventObj.ShowViewState appState_ = EventObj.ShowViewState.ShowNcView;
	
	/** 设置开机画面下的控件大小及对齐方式*/
	public int currentImgIndex_ = 0;
	/**
	 * 转圈键
	 */
	public NetConnentView(Element elem) {
		// Resets the transaction and state fields to the same values that close and closeProgress
		// restore.
		super(elem);
		penDown_ = false;
		transactionID_ = -99999;
		currentImgIndex_ = 0;
		appState_ = EventObj.ShowViewState.ShowNcView;
		this.status_ = EventObj.NetStatus.ConnectServer;
		setPropertiesFromAttributes();
	}

	/**
	 * 从element的属性中获取数据并赋值
	 */
	private void setPropertiesFromAttributes() {

	}



	/**
	 * 获取控件理论上的高度或者宽度
	 * 
	 * @param axis
	 * @return
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Full screen width by a height taken from Utils.getScreenHeightNum(25).
		int len = 0;
		// 确定view的大小
		switch (axis) {
		case 0:
			return len = Global.getGlobal().screenAllWidth_;
		case 1:
			return len = Utils.getScreenHeightNum(25);
		}
		return len;
	}

	/**
	 * 获取控件的对齐方式
	 * 
	 * @param 对齐属性
	 * @return 当前对齐方式
	 */
	@Override
	public int getAlignment(int axis, int defaultAlign) {
		// The caller's default alignment is ignored and 0 is passed instead.
		return super.getAlignment(axis, 0);
	}

	/**
	 * 处理屏幕点击事件
	 */
	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// Only records the press state; both pen handlers consume the event by returning true.
		penDown_ = true;
		return true;
	}

	/**
	 * 处理屏幕弹起事件
	 */
	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		penDown_ = false;
		return true;
	}

	/**
	 * cancel点击事件
	 */
	public void cancelAndExit() {
		// The interrupt is sent only when a real transaction id was recorded.
		if (transactionID_ != -99999) {
			InterruptEvent event = new InterruptEvent(transactionID_);
			EventManager.getInstance().postEvent(
					3, event, GaeaMain.getContext());
		}
		isCancel_ = true;
		close();
	}

	/**
	 * 控件消失
	 */
	public void close() {
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		wmg.showView_ = EventObj.ShowViewState.ShowNormal;
		
		isInitRc_ = false;// 设置初始化为假
		isGetBg_ = false;// 设置取图为假
		ischicked_ = false;
		this.currentBytes_ = 0;
		this.totalBytes_ = 0;
		this.transactionID_ = -99999;
		this.currentImgIndex_ =0;
		this.appState_ =  EventObj.ShowViewState.ShowNcView;
		this.status_ = EventObj.NetStatus.ConnectServer;
		dispose();
		// The view is invalidated unless the active page is an alert page.
		if(!(wmg.getActiveWindow() != null
				&& wmg.getActiveWindow().getActivePage() != null && wmg
				.getActiveWindow().getActivePage().isAlertPage_)){
			    invalidate();// 无效化控件
		}
	}

	
	public void refresh(){
		// Clearing isInitRc_ makes the next paint or showProgress show the dialog again; that step
		// clears isRefresh_.
		isGetBg_ = false;// 设置取图为假
		isInitRc_ = false;// 设置初始化为假
		isRefresh_ = true; //设置是否重置标志，更新界面颜色
	}

	/** 获取通知文字信息*/
	public String getTextInfo() {
		String msg = "";
		// upload and downloadClient share a message, and statuses not listed here fall back to
		// loadingCaption_.
		switch (status_) {
		case ConnectServer:
		    msg = ResMng.getResString("exmobi_res_dld_conserver");
			break;
		case SendData:
			msg = ResMng.getResString("exmobi_res_msg_SENDING");
			break;
		case RevcData:
			msg = ResMng.getResString("EXMOBI_RES_MSG_RECEIVING");
			break;
		case BGappDataRevc:
			msg = ResMng.getResString("exmobi_res_msg_bgnowinstall");
			break;
		case SetupApp:
			msg = ResMng.getResString("EXMOBI_RES_MSG_NOWINSTAAPP");
			break;
		case upload:
			msg = ResMng.getResString("EXMOBI_RES_MSG_RECVFINSED");
			break;
		case downloadClient:
			msg = ResMng.getResString("EXMOBI_RES_MSG_RECVFINSED");
			break;
		default:
			msg= loadingCaption_;
			break;
		}
		return msg;
	}

	/**
	 * 停止转圈的线程
	 */
	public void closeProgress() {
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		wmg.showView_ = EventObj.ShowViewState.ShowNormal;
		isInitRc_ = false;// 设置初始化为假
		isGetBg_ = false;// 设置取图为假
		ischicked_ = false;
		this.currentBytes_ = 0;
		this.totalBytes_ = 0;
		this.transactionID_ = -99999;
		// Unlike close, this also leaves whirling mode and does not invalidate.
		iswhirling_ = false;
		this.appState_ =  EventObj.ShowViewState.ShowNcView;
		this.status_ = EventObj.NetStatus.ConnectServer;
		this.currentImgIndex_ = 0;
		dispose();
	}
	
	/**
	 * 基类虚函数实现,释放占用的资源
	 */
	@Override
	public void dispose() {
		// Errors from the dialog are ignored; clearing the field lets the next show build a fresh
		// dialog.
		try{
			if(processDialog !=null){
				processDialog.dismiss();
				processDialog.cancel();
				processDialog = null;
			}
		}catch(Exception e){
			
		}	
	}
	/**
	 * 显示进度条
	 * @param currentBytes
	 * @param totalBytes
	 * @param status
	 */
	public void showProgress(int currentBytes, int totalBytes, EventObj.NetStatus status,Context ctx) {
		// A 0/0 report becomes 0/1, so the percentage is 0 instead of a division by zero.
		if(totalBytes == 0 && currentBytes == 0){
			totalBytes = 1;
		}
		currentBytes_ = currentBytes;
		totalBytes_ = totalBytes;
		status_ = status;
		// paint ignores its Graphic and rect, so null is passed for both.
		if(ctx instanceof GaeaAndroid){
			EventObj.DrawViewEvent drawEvent = new EventObj.DrawViewEvent();
			paint(null, null, ctx, drawEvent);
			return;
		}
		if(!this.isInitRc_){
			this.isInitRc_ = true;
			isRefresh_ =false;
			if(processDialog == null){
				processDialog = new CustomDialog(ctx);				
			}
			if (iswhirling_){
				showWhirlingProgress();
			}else{
				showLoadingProgress();
			}
		}	
		
		// Whirling mode has no byte counts to show, so only determinate progress is refreshed.
		if (!iswhirling_) {
			refreshLoadingProgress();
		}		
	}
	
	public void showProcessDialog(Context cxt){
		if(processDialog == null){
			processDialog = new CustomDialog(cxt);				
		}
		if (iswhirling_){
			showWhirlingProgress();
		}else{
			showLoadingProgress();
		}
	}
	/**
	 * 显示进度对话框
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		Utils.hideSoftInputPanel();
		// Shows the dialog once per isInitRc_ cycle; the soft keyboard is hidden on every call.
		if(!this.isInitRc_){
			this.isInitRc_ = true;
			isRefresh_ =false;
			showProcessDialog(context);
		}	
		if (!iswhirling_) {
			refreshLoadingProgress();
		}
	}
	
	private void refreshLoadingProgress(){
		try {
			// A zero total throws here and is swallowed, so nothing updates. The product is
			// computed in long arithmetic.
			int percent = (int) ((long) this.currentBytes_ * 100 / this.totalBytes_);
			if (processDialog != null) {
				processDialog.setCancelable(false);					
				String strCurrent = NetConnentView.FormatSize(this.currentBytes_);
				String strTotal = NetConnentView.FormatSize(this.totalBytes_);
				final String per = strCurrent  + "/" + strTotal ;
				
				// Updates only when the total is at least 31744 bytes, since the integer division
				// must exceed 30. Example: 524288 of 2097152 bytes posts "512K/2.00M" at 25
				// percent.
				if(totalBytes_ /1024 > 30){
					Utils.openPageHander.post(new Runnable() {
						public void run() {
							if (processDialog != null) {
								try {
									processDialog.setProgressInfo(getTextInfo());
									processDialog.changeview(per,	percent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});				
				}
			}				
		} catch (Exception e) {
		}	
	}
	/**
	 * 显示转圈的进度条
	 */
	private void showWhirlingProgress() {
		// States other than these three keep whatever message the dialog already has.
		if(appState_ == EventObj.ShowViewState.showSetupApp){
			processDialog.setProgressInfo(setupInfo_);
		}else if(appState_ == EventObj.ShowViewState.showRemoveApp){
			processDialog.setProgressInfo(removeInfo_);
		}
		else if(appState_== EventObj.ShowViewState.BGappSetup){
			processDialog.setProgressInfo(bgappsetup_);
		}
		if(processDialog!=null){
			try{
				processDialog.show();	
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}	
	}
	
	/**
	 * 显示加载进度条
	 */
	private void showLoadingProgress() {
		processDialog.setProgressInfo(getTextInfo());
		processDialog.setProgressPesentInfo(" ");
		if(processDialog!=null){
			try{
				processDialog.show();	
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
/** 将字节数转换为B，KB，MB格式*/
	public static String FormatSize(int iByte) {
		// Below 1024 the bare count is returned without a unit, and below 1 MiB whole kilobytes
		// are shown with K.
		StringBuffer buf = new StringBuffer("");
		if (iByte < 1024) {
			buf.append(iByte);
		} else if (iByte < 1024 * 1024) {
			int kTemp = iByte >> 10;
			buf.append(kTemp).append("K");
		} else {
			int mTemp = iByte >> 20;
			// Two decimal digits from the kilobyte remainder, zero-padded. Example: 1572864 gives
			// 1 and (512*100)>>10 = 50, so "1.50M"; 1099776 gives remainder 50 and 4, so "1.04M".
			int kTemp = (((iByte >> 10) & 1023) * 100) >> 10;// 保留两位小数
			if (kTemp < 10) {
				buf.append(mTemp).append(".").append("0").append(kTemp).append(
						"M");
			} else
				buf.append(mTemp).append(".").append(kTemp).append("M");
		}
		return buf.toString();
	}
}
