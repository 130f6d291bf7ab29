/*
 * Routes network-related events from the EventManager to one of three connection managers
 * (foreground, background and download), and reacts to connection failure, exit and view disposal.
 * handleEvent switches on the event type. Request events pass through handleHttpReqEvent or
 * handleEmpHttpReqEvent, which read an app id and command, let isUseNetWork decide whether to go
 * on, and then call dispatchMessage. dispatchMessage wraps the event where needed, queues it in a
 * manager and calls that manager's sendRequest. A failure event runs processSpecialEvent, which
 * inspects pending foreground requests, clears all three managers and posts an alert to the UI
 * handler. Dispose events feed a queue that a worker thread drains, and the shared singleton holds
 * exit state and the list of apps using the network.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseHtmlPageEvent;
import com.welmerex.gaea.client.core.event.DisposeEvent;
import com.welmerex.gaea.client.core.event.ErrorLogUpLoadEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.ExitEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.LogupLoadReqEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.NormalLogUpLoadEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.QueryFormSubmitStatEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.event.SendHttpReqEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.eventemp.AppEvaluationEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckAppInfoReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckFirstReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckOrgEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckPasswordEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppDownloadUrlEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppUpdateListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetFileCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetFileListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetLatestClientEvent;
import com.welmerex.gaea.client.core.eventemp.EmpHandsetUnbindingEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLoginEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLogoutReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpModifyPasswdEvent;
import com.welmerex.gaea.client.core.eventemp.EmpProposalReportEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterCheckUserReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterDeviceReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterUserReq;
import com.welmerex.gaea.client.core.eventemp.EmpReqEvent;
import com.welmerex.gaea.client.core.eventemp.GetAppEvaluationEvent;
import com.welmerex.gaea.client.core.eventemp.LogUpLoadEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.manager.HttpReqInfo;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppCategoryListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetOfficeAppListEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Extends Module so the EventManager can deliver events to handleEvent; callers share one instance
 * obtained through getInstance.
 */
public class ConnectModule extends Module {
	/**
	 * Created by the first getInstance call and returned unchanged by every later call.
	 */
	private static ConnectModule httpModuleInstance_;
    /**
     * Counter read and advanced by getTransactionID; it starts at 0 and wraps back to 0 on
     * reaching 2000000000.
     */
    private int transactionID_;
    public static final String tag = "ConnectModule";
    /**
     * Only set to true by this class, in handleHttpReqEvent, once the default command-12 request
     * has been queued; after that no further default request is added by this instance.
     */
    public boolean isSendDefaultGetClientVersionReq_ = false;
    /**
     * True while a TaskThread is draining the queue; handleDisposeEvent starts a thread only when
     * it is false, and the thread clears it when the queue is empty or an exception occurs.
     */
    private boolean isRunThread_;
    /**
     * The TaskThread most recently started by handleDisposeEvent.
     */
    public TaskThread hThread_;
    /**
     * The queue is created on the first dispose event and has no capacity limit, so add does not
     * fail however many views are waiting.
     */
    public LinkedBlockingQueue<View> queneviewList_;
    /**
     * Zero-length array used only as a monitor: the add in handleDisposeEvent and the peek, poll
     * and dispose in TaskThread all run inside synchronized blocks on it, so the view that is
     * peeked is the one that is polled.
     */
    public byte[] lock = new byte[0];
    /**
     * Set to true by event type 49 in handleEvent and back to false by handleDisconnectEvent.
     */
    public boolean isConnectFailed_;
    
    /**
     * Values of SendHttpReqEvent.connectManagerType_ that handleSendHttpReqEvent switches on to
     * choose a manager; with any other value, no manager is chosen.
     */
    public static class ConnectManagerType {
    	public static final int DownLoad=1;
    	public static final int BackGround=2;
    	public static final int ForeGround=3;
    }     
    
    /**
     * Creates the instance lazily on the first call; there is no locking, so callers depend on the
     * first call finishing before any concurrent one begins.
     */
    public static ConnectModule getInstance() {
    	if (httpModuleInstance_ == null) {
    		httpModuleInstance_ = new ConnectModule();
    	}
    	return httpModuleInstance_;
    }
    
    // Disposes queued views until the queue is empty.
    class TaskThread extends Thread{

		@Override
		public void run() {
			// The loop never blocks: on an empty queue it clears isRunThread_ and ends, so a later
			// dispose event must start a new thread.
			while(isRunThread_){
				try{
					synchronized(lock){
						// dispose runs while the lock is held, so a handleDisposeEvent call
						// waiting to add a view waits until that dispose returns.
						if(queneviewList_.peek() != null){
							View v = queneviewList_.poll();
							v.dispose();
						}else{
							isRunThread_ = false;
						}
					}
				}catch(Exception e){
					// Any exception, including one thrown by dispose, stops the thread and clears
					// the flag; views still in the queue stay there until the next dispose event
					// starts a new thread.
					isRunThread_ = false;
					break;
				}
			}
		}
    }
    
    /**
     * Read by hanldeExitEvent: when true, an exit request is sent before exiting; when false, the
     * client exits at once. Event type 49 sets it to false.
     */
    public boolean sendExitClientCommand;
    /**
     * Alert action chosen by processSpecialEvent; it is kept in a field because the custom
     * dialog's OK listener reads it later on the UI thread, so a newer call can replace it before
     * the tap.
     */
    private String script=null;
    /**
     * Stays -1 until hanldeExitEvent records exit type 1 or 4; event type 49 in handleEvent exits
     * the client when the value is 1, 2 or 4.
     */
    public int exitType_ = -1;
    /**
     * When non-empty, hanldeExitEvent passes it to Utils.processAppUpdateFile after queueing the
     * exit request.
     */
    public String clientPath_ = "";
    /**
     * Handles a connection failure. It walks the foreground request list and gives each request a
     * command-specific chance to finish or report, then clears all three managers and shows at
     * most one alert chosen by alerttype. alerttype is 0 for a generic alert, 1 after an action-1
     * command-5 request, 2 after a local default page is opened, and -1 after a form's JS failure
     * callback has run. A request with command 1000 or above ends the method early with a toast.
     * All UI work is posted to Utils.openPageHander.
     */
    public void processSpecialEvent(final Context context) {
		boolean isNetConn = Utils.checkNetWorkInfoIsConnect(context);

		// The value is 404 when Utils reports a connected network and 403 when it does not; it is
		// written into failing form responses and selects the first alert branch below.
		final int status = isNetConn?404: 403;
		int alerttype = 0;
		// Set when the app that follows a default command-12 request has a res: home URL; it keeps
		// script empty so the alert carries no settings action.
		boolean isPreAppid=false;

		ArrayList<HttpReqInfo> requestList = ForeGroundConnectManager.getInstance().requestList_;
		for (int requestIndex = 0; requestIndex < requestList.size(); requestIndex++) {
			final HttpReqInfo httpReq = requestList.get(requestIndex);
			// Of the command-5 requests, only one whose action parameter is the string "1" is
			// handled here; its completion callback is posted to the UI handler after action_ is
			// set to 1.
			if (httpReq.command_ == 5) {
				String action = httpReq.hashMap_.get("action");
				if (action != null && action.equals("1")) {
					alerttype = 1;
				    httpReq.action_ = 1;
					
					Utils.openPageHander.post(new Runnable() {
		                 public void run() {
		                	 httpReq.recvSrvmngListRspComplete(context);
		                 }
		             });
					// Blocks the calling thread for 300 ms after each such post; an interrupt only
					// prints the stack trace, and the loop continues.
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else if (httpReq.command_ == 12 && httpReq.isDefaultQueryLatestClient_ == true) {
				
				// A default command-12 request matters only when another request follows it; as
				// the last entry it is skipped.
				if (requestIndex + 1 >= requestList.size()) {
					continue;
				}
				final HttpReqInfo nextHttpReq =  requestList.get(requestIndex + 1);
				// Only a command-10 request directly after it is handled. Its command becomes -1,
				// so when the loop reaches that entry next, no branch matches it.
				if (nextHttpReq.command_ == 10) {
					nextHttpReq.command_ = -1;
					// Reads the app's config.xml to get its home URL and default source.
					String configpath = Utils.getAppIdFilePath(nextHttpReq.appId,
							"config.xml");
					final AppDataInfo appDataInfo = Utils.getAppDataInfo(configpath, context);

					if (appDataInfo.homeurl_.startsWith("http://")) {
						if (appDataInfo.defaultSrc_.length() > 0
								&& appDataInfo.defaultSrc_.startsWith("res:")) {
							alerttype = 2;
							

							configpath = Utils.getFileFullPath(nextHttpReq.appId,
									appDataInfo.defaultSrc_.substring(4),
									"", null);
							final OpenPageEvent openEvent = new OpenPageEvent();
			                openEvent.isNewWindow_ = true;
			                openEvent.appId_ = nextHttpReq.appId;
							
			                StringBuffer htmlBuffer = new StringBuffer();
							FileUtils.readTxtFile(configpath, htmlBuffer);
							openEvent.xhtml_ = htmlBuffer.toString();

							Utils.openPageHander.post(new Runnable() {
								public void run() {
									// Goes through the EventManager when the main context is a
									// GaeaAndroid, and otherwise enters the app directly through
									// Utils.
									if (GaeaMain.context_ instanceof GaeaAndroid) {
										 EventManager.getInstance().postEvent(0, openEvent, context);
									} else {
										Utils.enterApp(openEvent, context);
									}
								}
							});
						}
					} else if (appDataInfo.homeurl_.startsWith("res:")){
						isPreAppid=true;
					}
				}
			} else if (httpReq.command_ == 10) {
				
				final HttpReqInfo app=httpReq;
				String configpath = Utils.getAppIdFilePath(app.appId,
						"config.xml");
				final AppDataInfo appDataInfo = Utils.getAppDataInfo(configpath, context);

				if (appDataInfo.homeurl_.startsWith("http://")) {
				    ;
				} else if (appDataInfo.homeurl_.startsWith("res:")){
				}
				
			} else if(httpReq.command_ == 7 && httpReq.jsFormRsp != null){
				JSFormResponse rsp=httpReq.jsFormRsp;
				
				
				// A response with a fail handler or a non-empty failStr gets empty response text
				// and the status chosen above; fail takes priority when both are set.
				if(rsp.getFail() != null ||
						(rsp.getFailStr() != null && rsp.getFailStr().length() > 0)){
	               
					rsp.setResponseText("");
					
					rsp.setStatus(status);
					FormView formView = rsp.getForm();
					if(rsp.getFail() != null){
						if(formView != null){
							alerttype=-1;
							// Calls the handler named by the form on the form's page with the
							// response as its only argument; alerttype -1 then suppresses the
							// later alerts.
							JScript js = formView.getPage().getJS();
	            			js.callJSFunction(formView.getFail(),new Object[]{rsp});
						}
					}else{
						if(formView != null){
							alerttype=-1;
							JScript js = formView.getPage().getJS();
	            			js.callJSFunction(formView.getFailStr(),new Object[]{rsp});
						}
					}
				}else{
					// A response with neither handler resets alerttype to 0, so a later request in
					// the list can undo an earlier -1 or 1.
					alerttype = 0;
				}
			
			} else if(httpReq.command_ >=1000) {
				ForeGroundConnectManager.getInstance().clearAllReqs();
				DownLoadConnectManager.getInstance().clearAllReqs();
				BackGroundConnectManager.getInstance().clearAllReqs();
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						WinManagerModule wmg = (WinManagerModule)EventManager
						.getInstance().getModule(0);
						if (wmg.ncView_ != null) {
							wmg.ncView_.close();
						}
						Toast.makeText(GaeaMain.context_,
								ResMng.getResString("exmobi_res_msg_connectfail"),
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
		}

		// Every pending request in all three managers is dropped once the loop ends, whatever its
		// command.
		ForeGroundConnectManager.getInstance().clearAllReqs();
		DownLoadConnectManager.getInstance().clearAllReqs();
		BackGroundConnectManager.getInstance().clearAllReqs();

		Global global = Global.getGlobal();
		// A non-empty specified app id makes the gosetting script the alert action unless
		// isPreAppid was set; otherwise the action is empty.
		if (global.specifiedAppid_.length() > 0
				&& !isPreAppid) {
			script = "script:gosetting";
		} else {
			script = "";
		}
		
		
		// With no network (403), a fault alert is shown unless a JS callback already ran. With a
		// network, alerttype 0 shows a connect-fail prompt, 1 shows a system alert, and 2 or -1
		// show nothing. Example: network up and one form request with failStr set gives status 404
		// and alerttype -1, so no branch matches.
		if (status == 403&& alerttype !=-1) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
                    Utils.showFaultAlert(status, GaeaMain.getContext(),"");
				}
			});
		} else if (alerttype == 0) {
			// On a GaeaAndroid context the alert goes out as an AlertShowEvent carrying script;
			// otherwise a custom dialog is built on the UI thread.
			if (GaeaMain.context_ instanceof GaeaAndroid) {
				final AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO,
						ResMng.getResString("EXMOBI_RES_MSG_TIP"),
						ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL"),
						script, "", null);
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						aSend(0, event, context);
					}
				});
			} else {			
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						WinManagerModule wmg = (WinManagerModule)EventManager
						.getInstance().getModule(0);
						if (wmg.ncView_ != null) {
							wmg.ncView_.close();
						}
						final AlertCustomDialog dialog;
						dialog = new AlertCustomDialog(GaeaMain.context_,
								UIbase.AlertType.ALERT_ASK,
								ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL"),
								ResMng.getResString("EXMOBI_RES_MSG_TIP"),
								Global.getGlobal().currentApp_);
						dialog.show();
						// The listener is attached after show; tapping OK dismisses the dialog
						// and, only when script is non-empty, runs it through an
						// ExecuteScriptEvent sent to module 2.
						dialog.setOkClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(android.view.View v) {
								dialog.dismiss();
								if (script.length() > 0) {
									ExecuteScriptEvent event = new ExecuteScriptEvent();
									event.script_ = script;
									EventManager.getInstance().sendEvent((short) 2,event,context);
								}
							}
						});
					}
				});
			}			
		} else if (alerttype == 1) {
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					// Closes the progress view if present, then shows a system alert whose action
					// is empty.
					WinManagerModule wmg = (WinManagerModule)EventManager
					.getInstance().getModule(0);
					if (wmg.ncView_ != null) {
						wmg.ncView_.close();
					}
					Utils.showSysAlertInfo(
							UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL"),
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							"",
							context);
				}
			});
		} 
	}
	
	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		switch (msg.getEventType()) {
		case 1:
			return handleInitEvent();
		case 30:
		case 46:
		case 76:
			return handleHttpReqEvent(msg, context);
		case 57:
			return handleDisposeEvent(msg, context);
		case 3:
			return hanldeExitEvent(msg, context);
		case 39:
			return handleExitAppEvent(msg, context);
		case 36:
			// Passes the page's app id and unique identifier to the background manager only; the
			// result is false.
			CloseHtmlPageEvent closeEvent = (CloseHtmlPageEvent)msg;
			BackGroundConnectManager.getInstance().handleClosePageEvent(closeEvent.appid_, closeEvent.htmlPageUniqueIdentifier_);
			break;
		case 29:
			return handleInterruptEvent(msg, context);
		case 48:{
			return handleSendHttpReqEvent(msg,context);
		}
		case 24:
			handleDisconnectEvent();
			break;
		case 49:
			// Marks the failure and closes the initialization screen if it is still open before
			// processSpecialEvent runs.
			isConnectFailed_ = true;
			WinManagerModule pWinManagerModule = (WinManagerModule)EventManager
			.getInstance().getModule(0);
			if(pWinManagerModule.isCloseInitializationMap() == false){
				pWinManagerModule.closeInitializationMap();
			}
			
			// Cleared before processSpecialEvent, so a later exit event of type 1 or 4 exits at
			// once instead of sending an exit request first.
			sendExitClientCommand = false;
			
			processSpecialEvent(context);
			

			// If an exit of type 1, 2 or 4 was already recorded, the failure ends the client now;
			// both inner branches return true.
			if (exitType_ == 1|| exitType_ == 4|| exitType_ == 2) {
				EventManager.getInstance().exitClient(context);	
				if (exitType_ != 2&& clientPath_.length() > 0) {
					return true;
				} else {
					return true;
				}			
			}
			break;
		case 40:
		{
			// Builds a command-3 request for the home app id and sends it with aSend to module 3;
			// hanldeExitEvent queues the same request on its exit path.
			GaeaReqEvent Event1 = new GaeaReqEvent("home_exmobi@welmerex", 3);
	        aSend(3, Event1, context);
		}
			break;
		case 50:
		   
			// Drops every pending request in all three managers with no alert.
			ForeGroundConnectManager.getInstance().clearAllReqs();
			DownLoadConnectManager.getInstance().clearAllReqs();
			BackGroundConnectManager.getInstance().clearAllReqs();
		
			break;
		case 64:
			return handleHttpRequsetEvent(msg, context);
		case 80:
		case 81:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 95:
		case 96:
		case 97:
		case 98:
		case 99:
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 111:
		case 112:
		case 113:
		case 114:
			// All listed employee and native-app types share handleEmpHttpReqEvent, which reads
			// app id and command before the network check.
			return handleEmpHttpReqEvent(msg, context);
		default:
		 return false;
		}
		// Reached only by cases that break instead of returning.
		return false;
	}
	
	/**
	 * Event type 64 skips the server-setting check and isUseNetWork and goes straight to
	 * dispatchMessage, which routes it to the download manager.
	 */
	private boolean handleHttpRequsetEvent(EventObj msg, Context context) {
		
		dispatchMessage(msg, context);
		
		return true;
	}

	/**
	 * Resets the failure flag, asks each manager to change its connection and clears the stored
	 * cookie; the cookie reset is logged at error level.
	 */
	private void handleDisconnectEvent() {
		isConnectFailed_ = false;
		ForeGroundConnectManager.getInstance().changeConnect();
		DownLoadConnectManager.getInstance().changeConnect();
		BackGroundConnectManager.getInstance().changeConnect();
		
		Global.getGlobal().setCookie(null);
		Log.e("ConnectModule","handleDisconnectEvent(): cookie is set to null!");
	}
	
	/**
	 * Each branch hands the event to the chosen manager and then asks that same manager to send.
	 * An unknown type does neither and still returns true.
	 */
	private boolean handleSendHttpReqEvent(EventObj msg, Context context) {
		SendHttpReqEvent requestEvent = (SendHttpReqEvent) msg;
		switch (requestEvent.connectManagerType_) {
		case ConnectManagerType.DownLoad:
			DownLoadConnectManager.getInstance().handleSendHttpReqEvent(
					requestEvent,context);
			DownLoadConnectManager.getInstance().sendRequest(context);
			break;
		case ConnectManagerType.BackGround:
			BackGroundConnectManager.getInstance().handleSendHttpReqEvent(
					requestEvent,context);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case ConnectManagerType.ForeGround:
			ForeGroundConnectManager.getInstance().handleSendHttpReqEvent(
					requestEvent,context);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		}
		return true;
		
	}
	
	/**
	 * Handles event types 30, 46 and 76. Outside demo mode it needs a management IP and a positive
	 * port from OaSetInfo; if either is missing it posts a settings alert and returns false
	 * without queueing. Otherwise it reads appId and command, returns true without sending when
	 * isUseNetWork refuses, may queue the default command-12 request first, and then dispatches
	 * the event.
	 */
	public boolean handleHttpReqEvent(EventObj msg, Context context){
		OaSetInfo  oaset = Global.getOaSetInfo();
		String ip = oaset.mngIp_;
		int port = oaset.mngPort_;
		
		if(!Global.getGlobal().isDemo && (ip.length() <= 0 || port <= 0))
		{
			String strMsg = ResMng.getResString("EXMOBI_RES_MSG_SETIPPORT");
			String caption = ResMng.getResString("EXMOBI_RES_MSG_TIP");
			String url = "script:gosetting";
			AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO,caption,strMsg,url,"",null);
        	aSend(0, event, context);
			return false;
		}	
		
		String appId="";
		int command;
		if(msg.getEventType()==30){
			SubmitFormEvent sfEvent=(SubmitFormEvent)msg;
			// With breakpoint upload on, an appid entry in the form data takes precedence; the
			// event's own app id is used when that entry is missing or empty.
			if(Global.getGlobal().breakpointupload_ == true){				
				appId=sfEvent.datas_.get("appid");
			}
			if(appId==null||appId.length()<=0)
				appId=sfEvent.appId_;
			
			// Form submissions count as command 7 and status queries as command 24, but only for
			// isUseNetWork and the default-request check; the events keep their own fields.
			command=7;
		}else if(msg.getEventType()==76){
			QueryFormSubmitStatEvent facEvent=(QueryFormSubmitStatEvent)msg;
			appId = facEvent.params_.get("appid");
			command=24;
		}else{
			GaeaReqEvent gaeaReqData=(GaeaReqEvent)msg;
			appId=gaeaReqData.appId_;
			command=gaeaReqData.command_;
		}
		
		// An app that isUseNetWork refuses is still reported as handled (true), and nothing is
		// queued.
		boolean isUseNetWork = isUseNetWork(appId, command);
		if(!isUseNetWork){
			return true;
		}
		
		// The first request while all queues are empty is preceded by a client version query.
		if(isSendDefaultGetClientVersionReq_== false
				&& ForeGroundConnectManager.getInstance().getHttpRequestCount() == 0 
				&& BackGroundConnectManager.getInstance().getHttpRequestCount() == 0 
				&& DownLoadConnectManager.getInstance().getHttpRequestCount() == 0
				&& 22 != command
				&& command < 1000){
			// The flag is set before dispatching, so the query is added once. It is dispatched
			// ahead of msg, so for type 46 it reaches the foreground manager first. Command 22 and
			// commands of 1000 or more never trigger it.
			isSendDefaultGetClientVersionReq_ = true;
			
			// The query reuses the triggering request's app id; isDefaultQueryLatestClient_ marks
			// it so processSpecialEvent can find it in the foreground list.
			GaeaReqEvent httpReq = new GaeaReqEvent(appId, 12);
			httpReq.isDefaultQueryLatestClient_ = true;
			dispatchMessage(httpReq, context);
		}
		

		dispatchMessage(msg, context);
		
		
		return true;
	}
	
	/**
	 * Maps each event type to its concrete class to read appid_ and a command. Most types use the
	 * command stored in the event. Types 86, 85 and 97 use 1000, 1001 and 1013, and 81 uses 28,
	 * but these values only feed isUseNetWork, because dispatchMessage rebuilds requests from each
	 * event's own command_.
	 */
	public boolean handleEmpHttpReqEvent(EventObj msg, Context context){
		String appId;
		int command;
		// Types 108 and 80 both arrive as ErrorLogUpLoadEvent.
		if(msg.getEventType()==108 || msg.getEventType()==80){
	    	ErrorLogUpLoadEvent errorData = (ErrorLogUpLoadEvent) msg;
	    	appId = errorData.appid_;
	    	command=errorData.command_;
	    }else if(msg.getEventType()==81){
	    	NormalLogUpLoadEvent logmsg = (NormalLogUpLoadEvent) msg;
	    	appId = logmsg.appid_;
	    	command=28;
	    }else if(msg.getEventType()==112){
	    	NativeGetAppCategoryListEvent nativeGetAppCategoryListEvent=(NativeGetAppCategoryListEvent) msg;
	    	appId=nativeGetAppCategoryListEvent.appid_;
	    	command=nativeGetAppCategoryListEvent.command_;
	    }else if(msg.getEventType()==113){
	    	NativeGetAppListEvent nativeGetAppListEvent=(NativeGetAppListEvent) msg;
	    	appId=nativeGetAppListEvent.appid_;
	    	command=nativeGetAppListEvent.command_;
	    }else if(msg.getEventType()==114){
	    	NativeGetOfficeAppListEvent nativeGetOfficeAppListEvent=(NativeGetOfficeAppListEvent) msg;
	    	appId=nativeGetOfficeAppListEvent.appid_;
	    	command=nativeGetOfficeAppListEvent.command_;
	    }else if(msg.getEventType()==86){
	    	EmpCheckOrgEvent empCheckOrgEvent=(EmpCheckOrgEvent)msg;
	    	appId=empCheckOrgEvent.appid_;
	    	command=1000;
	    }else if(msg.getEventType()==85){
	    	EmpLoginEvent empLoginEvent=(EmpLoginEvent)msg;
	    	appId=empLoginEvent.appid_;
	    	command=1001;
	    }else if(msg.getEventType()==97){
	    	EmpLogoutReqEvent empLogoutReqEvent=(EmpLogoutReqEvent)msg;
	    	appId=empLogoutReqEvent.appid_;
	    	command=1013;
	    }else if(msg.getEventType()==87){
	    	EmpGetAppUpdateListEvent empGetAppUpdateListEvent=(EmpGetAppUpdateListEvent)msg;
	    	appId=empGetAppUpdateListEvent.appid_;
	    	command=empGetAppUpdateListEvent.command_;
	    }else if(msg.getEventType()==88){
	    	EmpCheckFirstReqEvent empCheckFirstReqEvent=(EmpCheckFirstReqEvent)msg;
	    	appId=empCheckFirstReqEvent.appid_;
	    	command=empCheckFirstReqEvent.command_;
	    }else if(msg.getEventType()==89){
	    	EmpRegisterCheckUserReqEvent empRegisterCheckUserReqEvent=(EmpRegisterCheckUserReqEvent)msg;
	    	appId=empRegisterCheckUserReqEvent.appid_;
	    	command=empRegisterCheckUserReqEvent.command_;
	    }else if(msg.getEventType()==91){
	    	EmpRegisterUserReq empRegisterUserReq=(EmpRegisterUserReq)msg;
	    	appId=empRegisterUserReq.appid_;
	    	command=empRegisterUserReq.command_;
	    }else if(msg.getEventType()==90){
	    	EmpCheckPasswordEvent empCheckPasswordEvent=(EmpCheckPasswordEvent)msg;
	    	appId=empCheckPasswordEvent.appid_;
	    	command=empCheckPasswordEvent.command_;
	    }else if(msg.getEventType()==92){
	    	EmpGetAppListEvent empGetAppListEvent=(EmpGetAppListEvent)msg;
	    	appId=empGetAppListEvent.appid_;
	    	command=empGetAppListEvent.command_;
	    }else if(msg.getEventType()==105){
	    	EmpGetFileListEvent empGetFileListEvent=(EmpGetFileListEvent)msg;
	    	appId=empGetFileListEvent.appid_;
	    	command=empGetFileListEvent.command_;
	    }else if(msg.getEventType()==96){
	    	EmpGetAppCategoryListEvent empGetAppCategoryListEvent=(EmpGetAppCategoryListEvent)msg;
	    	appId=empGetAppCategoryListEvent.appid_;
	    	command=empGetAppCategoryListEvent.command_;
	    }else if(msg.getEventType()==106){
	    	EmpGetFileCategoryListEvent empGetFileCategoryListEvent=(EmpGetFileCategoryListEvent)msg;
	    	appId=empGetFileCategoryListEvent.appid_;
	    	command=empGetFileCategoryListEvent.command_;
	    }else if(msg.getEventType()==107){
	    	EmpGetAppDownloadUrlEvent empGetAppDownloadUrlEvent=(EmpGetAppDownloadUrlEvent)msg;
	    	appId=empGetAppDownloadUrlEvent.appid_;
	    	command=empGetAppDownloadUrlEvent.command_;
	    }else if(msg.getEventType()==93){
	    	EmpRegisterDeviceReqEvent empRegisterDeviceReqEvent=(EmpRegisterDeviceReqEvent)msg;
	    	appId=empRegisterDeviceReqEvent.appid_;
	    	command=empRegisterDeviceReqEvent.command_;
	    }else if(msg.getEventType()==95){
	    	EmpCheckAppInfoReqEvent  empCheckAppInfoReqEvent=(EmpCheckAppInfoReqEvent)msg;
	    	appId=empCheckAppInfoReqEvent.appid_;
	    	command=empCheckAppInfoReqEvent.command_;
	    }else if(msg.getEventType()==98){
	    	LogUpLoadEvent  logUpLoadEvent=(LogUpLoadEvent)msg;
	    	appId=logUpLoadEvent.appid_;
	    	command=logUpLoadEvent.command_;
	    }else if(msg.getEventType()==99){
	    	AppEvaluationEvent  appEvaluationEvent=(AppEvaluationEvent)msg;
	    	appId=appEvaluationEvent.appid_;
	    	command=appEvaluationEvent.command_;
	    }else if(msg.getEventType()==100){
	    	GetAppEvaluationEvent  getAppEvaluationEvent=(GetAppEvaluationEvent)msg;
	    	appId=getAppEvaluationEvent.appid_;
	    	command=getAppEvaluationEvent.command_;
	    }else if(msg.getEventType()==101){
	    	EmpGetLatestClientEvent  empGetLatestClientEvent=(EmpGetLatestClientEvent)msg;
	    	appId=empGetLatestClientEvent.appid_;
	    	command=empGetLatestClientEvent.command_;
	    }else if(msg.getEventType()==103){
	    	EmpHandsetUnbindingEvent  empHandsetUnbindingEvent=(EmpHandsetUnbindingEvent)msg;
	    	appId=empHandsetUnbindingEvent.appid_;
	    	command=empHandsetUnbindingEvent.command_;
	    }else if(msg.getEventType()==104){
	    	EmpModifyPasswdEvent  empModifyPasswdEvent=(EmpModifyPasswdEvent)msg;
	    	appId=empModifyPasswdEvent.appid_;
	    	command=empModifyPasswdEvent.command_;
	    }else if(msg.getEventType()==102){
	    	EmpProposalReportEvent  empProposalReportEvent=(EmpProposalReportEvent)msg;
	    	appId=empProposalReportEvent.appid_;
	    	command=empProposalReportEvent.command_;
	    }else if(msg.getEventType()==81){
	    	NormalLogUpLoadEvent  normalLogUpLoadEvent=(NormalLogUpLoadEvent)msg;
	    	appId=normalLogUpLoadEvent.appid_;
	    	command=28;
	    }else {
	        // Any listed type without its own branch, such as 111, is read as a plain EmpReqEvent.
	        EmpReqEvent empReqEvent=(EmpReqEvent) msg;
	        appId=empReqEvent.appId_;
	        command=empReqEvent.command_;
		}
	    
		// As in handleHttpReqEvent, a refused app still yields true with nothing queued.
		boolean isUseNetWork = isUseNetWork(appId, command);
		if(!isUseNetWork){
			return true;
		}	
		
		dispatchMessage(msg, context);
		return true;
	}
	
	
	/**
	 * Turns an event into a queued request and starts sending: each case calls a manager's handle
	 * method and then that same manager's sendRequest. Employee and native events are copied into
	 * a new EmpReqEvent that holds only the fields each request needs. Type 46 is routed by
	 * command. Unlisted types are ignored.
	 */
	public void dispatchMessage(EventObj msg, Context context) {
		switch (msg.getEventType()) {
		case 80:
		case 108:
			// Error and normal log uploads both become a LogupLoadReqEvent with progress off, and
			// both always go to the background manager.
			ErrorLogUpLoadEvent errorset = (ErrorLogUpLoadEvent)msg;
			int errorCmd  = errorset.command_;
			LogupLoadReqEvent req = new LogupLoadReqEvent(errorset.appid_, errorCmd);
			req.isShowProgress_ = false;
			req.requestData = errorset.requestData;
			BackGroundConnectManager.getInstance().handleLoguploadEvent(req);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 81:
			NormalLogUpLoadEvent normalset = (NormalLogUpLoadEvent)msg;
			int normalCmd  = normalset.command_;
			LogupLoadReqEvent normalReq = new LogupLoadReqEvent(normalset.appid_, normalCmd);
			normalReq.isShowProgress_ = false;
			normalReq.requestData = normalset.requestData;
			BackGroundConnectManager.getInstance().handleLoguploadEvent(normalReq);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 46:
			GaeaReqEvent gaeaEvent=(GaeaReqEvent)msg;
			
			// Commands 3, 10, 14 and 17 go to background; 4, 5, 12 and 25 to foreground; 15, 26
			// and 27 to download. Commands 6, 8, 23, 9 and 1009 depend on flags in the event, and
			// any other command is dropped.
			switch(gaeaEvent.command_){
				case 3:
				case 10:
				case 14:
				case 17:
					BackGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
					BackGroundConnectManager.getInstance().sendRequest(context);
					break;
				case 4:
				case 5:
				case 12:
				case 25:
					ForeGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
					ForeGroundConnectManager.getInstance().sendRequest(context);
					break;
				case 6:
					// Image fetches go to the background manager; other command-6 requests go to
					// foreground.
					if(gaeaEvent.isGetImgReq_ == true){
						BackGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						BackGroundConnectManager.getInstance().sendRequest(context);
					}else{
						ForeGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						ForeGroundConnectManager.getInstance().sendRequest(context);
					}
					break;
				case 8: 
				case 23:{
					// Requests that show progress use the foreground manager; the rest use
					// background.
					if(gaeaEvent.isShowProgress_ == true){
						ForeGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						ForeGroundConnectManager.getInstance().sendRequest(context);
					}else{
						BackGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						BackGroundConnectManager.getInstance().sendRequest(context);
					}
				}
					break;
				case 9:
				case 1009:
					// downLoadType_ 2 or 9 goes to foreground and 3 to background; any other
					// value, for example 1, goes to the download manager.
					if(gaeaEvent.downLoadType_==2 || gaeaEvent.downLoadType_==9){
						ForeGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						ForeGroundConnectManager.getInstance().sendRequest(context);
					}else if (gaeaEvent.downLoadType_==3) {
						BackGroundConnectManager.getInstance().handleGaeaReqEvent(msg);
						BackGroundConnectManager.getInstance().sendRequest(context);
					}else{
						DownLoadConnectManager.getInstance().handleGaeaReqEvent(msg);
						DownLoadConnectManager.getInstance().sendRequest(context);
					}
					break;
				case 15:
				case 26:
				case 27:
					DownLoadConnectManager.getInstance().handleGaeaReqEvent(msg);
					DownLoadConnectManager.getInstance().sendRequest(context);
					break;
			
				case 22: {
					// A new request with the same app id and command 22 is built, marked
					// isDefaultQueryLatestClient_ and sent in the background; no other fields of
					// the original event are carried over.
					GaeaReqEvent httpReq = new GaeaReqEvent(gaeaEvent.appId_, 22);
					httpReq.isDefaultQueryLatestClient_ = true;
					
					BackGroundConnectManager.getInstance().handleGaeaReqEvent(httpReq);
					BackGroundConnectManager.getInstance().sendRequest(context);
					break;}
			}
			
			break;
		case 30:
			SubmitFormEvent sfEvent=(SubmitFormEvent)msg;
			// Forms submitted with a hidden progress bar go to background; all others go to
			// foreground.
			if(sfEvent.isHideProcessBar){
				BackGroundConnectManager.getInstance().handleSubmitReqEvent(msg);
				BackGroundConnectManager.getInstance().sendRequest(context);
			}else{
				ForeGroundConnectManager.getInstance().handleSubmitReqEvent(msg);
				ForeGroundConnectManager.getInstance().sendRequest(context);
			}
			break;
		case 64:
	        HttpRequestEvent hqEvent = (HttpRequestEvent) msg;
	        // Wraps a generic HTTP request in a GaeaReqEvent for the download manager. The command
	        // is 18 unless the cmd header is APPUNINSTALLREPORT (1011) or APPUPDATEREPORT (1020).
	        GaeaReqEvent httpReq = new GaeaReqEvent(hqEvent.appid_, 18);
	        // httpHeader_ must hold a cmd entry, because equals is called directly on the value
	        // that get returns.
	        if(hqEvent.httpHeader_.get("cmd").equals("APPUNINSTALLREPORT")){
	        	httpReq.command_=1011;
	        }
			else if (hqEvent.httpHeader_.get("cmd").equals("APPUPDATEREPORT")){
	        	httpReq.command_=1020;
	        }
	        		
	        // The header map becomes the request's parameter map; the remaining lines copy page,
	        // callback and body fields one-to-one.
	        httpReq.hashMap_ = hqEvent.httpHeader_;
	        httpReq.url_ = hqEvent.severUrl_;
	        httpReq.appId_ = hqEvent.appid_;
	        httpReq.htmlPageUniqueIdentifier_ = hqEvent.htmlPageUniqueIdentifier_;
	        httpReq.lParam_ = hqEvent.lParam_;
	        httpReq.wParam_ = hqEvent.wParam_;
	        httpReq.apn_=hqEvent.apn_;
	        httpReq.data_ = hqEvent.body_;
	        httpReq.srcModule_ = hqEvent.srcModule_;
	        httpReq.dlgid_ = hqEvent.dlgid_;
	        httpReq.showNCViewType_=hqEvent.showNCViewType_;
	        httpReq.pCallBack_=hqEvent.pCallBack_;
	        httpReq.requestData = hqEvent.requestData;
	        
	        DownLoadConnectManager.getInstance().handleGaeaReqEvent(httpReq);
			DownLoadConnectManager.getInstance().sendRequest(context);
			break;
		case 76:
			ForeGroundConnectManager.getInstance().handleQueryFormSubmitStatEvent(msg);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
			
		case 86:
			EmpCheckOrgEvent empCheckOrgEvent=(EmpCheckOrgEvent)msg;
			EmpReqEvent myempCheckOrgEvent=new EmpReqEvent(empCheckOrgEvent.appid_, 
					empCheckOrgEvent.command_);
			// The event's ip becomes the request URL, and ecId and isTestNet are copied; the
			// request runs in foreground with progress.
			myempCheckOrgEvent.url_=empCheckOrgEvent.ip;
			myempCheckOrgEvent.ecId=empCheckOrgEvent.ecId_;
			myempCheckOrgEvent.isTestNet=empCheckOrgEvent.isTestNet;
			myempCheckOrgEvent.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(myempCheckOrgEvent);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;  
		case 85:
			EmpLoginEvent empLoginEvent=(EmpLoginEvent)msg;
			EmpReqEvent empLoginReq=new EmpReqEvent(empLoginEvent.appid_, 
					empLoginEvent.command_);
			// Login name and password are copied; the request runs in foreground with progress.
			empLoginReq.loginName=empLoginEvent.loginname;
			empLoginReq.password=empLoginEvent.password;
			empLoginReq.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empLoginReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 97:
			EmpLogoutReqEvent empLogoutReq=(EmpLogoutReqEvent)msg;
			EmpReqEvent myempLogoutReq=new EmpReqEvent(empLogoutReq.appid_, 
					empLogoutReq.command_);
			myempLogoutReq.isShowProgress_=true;
			// A background logout turns progress off and uses the background manager; otherwise
			// the request runs in foreground with progress.
			if(empLogoutReq.isBackground == true){
				myempLogoutReq.isShowProgress_=false;
				BackGroundConnectManager.getInstance().handleEmpReqEvent(myempLogoutReq);
				BackGroundConnectManager.getInstance().sendRequest(context);
			}else{
				ForeGroundConnectManager.getInstance().handleEmpReqEvent(myempLogoutReq);
				ForeGroundConnectManager.getInstance().sendRequest(context);
			}
			break;
		case 87:
			EmpGetAppUpdateListEvent emp=(EmpGetAppUpdateListEvent)msg;
			EmpReqEvent empReq=new EmpReqEvent(emp.appid_, emp.command_);
			empReq.requestData=emp.requestData;
			// With isBlock_ set, the request goes to foreground and isShowProgress_ is left
			// untouched; otherwise progress is turned off and the background manager is used.
			if (emp.isBlock_ == true) {
				ForeGroundConnectManager.getInstance().handleEmpReqEvent(empReq);
				ForeGroundConnectManager.getInstance().sendRequest(context);
			}
			else{		
				empReq.isShowProgress_=false;
				BackGroundConnectManager.getInstance().handleEmpReqEvent(empReq);
				BackGroundConnectManager.getInstance().sendRequest(context);}	
			break;
		case 88:
			EmpCheckFirstReqEvent empCheckFirstReqEvent=(EmpCheckFirstReqEvent)msg;
			EmpReqEvent empCheckFirstReq=new EmpReqEvent(empCheckFirstReqEvent.appid_, 
					empCheckFirstReqEvent.command_);
			// Only ecId is copied, and isShowProgress_ is not set here.
			empCheckFirstReq.ecId=empCheckFirstReqEvent.ecId_;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empCheckFirstReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 89:
			EmpRegisterCheckUserReqEvent empRegisterCheckUserReqEvent=(EmpRegisterCheckUserReqEvent)msg;
			EmpReqEvent empRegisterCheckUserReq=new EmpReqEvent(empRegisterCheckUserReqEvent.appid_, 
					empRegisterCheckUserReqEvent.command_);
			empRegisterCheckUserReq.loginName=empRegisterCheckUserReqEvent.loginname;
			empRegisterCheckUserReq.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empRegisterCheckUserReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 91:
			EmpRegisterUserReq empRegisterUserReq=(EmpRegisterUserReq)msg;
			EmpReqEvent empRegisterReq=new EmpReqEvent(empRegisterUserReq.appid_, 
					empRegisterUserReq.command_);
			// Copies the registration fields one-to-one and shows progress in foreground.
			empRegisterReq.loginName=empRegisterUserReq.loginname;
			empRegisterReq.password=empRegisterUserReq.password;
			empRegisterReq.username=empRegisterUserReq.username;
			empRegisterReq.phonenumber=empRegisterUserReq.phonenumber;
			empRegisterReq.email=empRegisterUserReq.email;
			empRegisterReq.comment=empRegisterUserReq.comment;
			empRegisterReq.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empRegisterReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 90:		
			EmpCheckPasswordEvent empCheckPasswordEvent=(EmpCheckPasswordEvent)msg;
			EmpReqEvent empCheckPasswordReq=new EmpReqEvent(empCheckPasswordEvent.appid_, 
					empCheckPasswordEvent.command_);
			// Copies login name, password, comment and phone number; the request runs in
			// foreground with progress.
			empCheckPasswordReq.loginName=empCheckPasswordEvent.loginname;
			empCheckPasswordReq.password=empCheckPasswordEvent.password;
			empCheckPasswordReq.comment=empCheckPasswordEvent.comment;
			empCheckPasswordReq.phonenumber=empCheckPasswordEvent.phonenumber;
			empCheckPasswordReq.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empCheckPasswordReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 92:
			EmpGetAppListEvent empGetAppListEvent=(EmpGetAppListEvent)msg;
			EmpReqEvent empGetAppListReq=new EmpReqEvent(empGetAppListEvent.appid_, empGetAppListEvent.command_);
			// categoryType and requestData are copied; the file-list case below does the same.
			empGetAppListReq.categoryType=empGetAppListEvent.categoryType;
			empGetAppListReq.requestData=empGetAppListEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetAppListReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 105:
			EmpGetFileListEvent empGetFileListEvent=(EmpGetFileListEvent)msg;
			EmpReqEvent empGetFileListReq=new EmpReqEvent(empGetFileListEvent.appid_, empGetFileListEvent.command_);
			empGetFileListReq.categoryType=empGetFileListEvent.categoryType;
			empGetFileListReq.requestData=empGetFileListEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetFileListReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 96:
			EmpGetAppCategoryListEvent empGetAppCategoryListEvent=(EmpGetAppCategoryListEvent)msg;
			EmpReqEvent empGetAppCategoryListReq=new EmpReqEvent(empGetAppCategoryListEvent.appid_, 
					empGetAppCategoryListEvent.command_);
			empGetAppCategoryListReq.requestData=empGetAppCategoryListEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetAppCategoryListReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 106:
			EmpGetFileCategoryListEvent empGetFileCategoryListEvent=(EmpGetFileCategoryListEvent)msg;
			EmpReqEvent empGetfileCategoryListReq=new EmpReqEvent(empGetFileCategoryListEvent.appid_, 
					empGetFileCategoryListEvent.command_);
			empGetfileCategoryListReq.requestData=empGetFileCategoryListEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetfileCategoryListReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 107:
			EmpGetAppDownloadUrlEvent empGetAppDownloadUrlEvent=(EmpGetAppDownloadUrlEvent)msg;
			EmpReqEvent empGetAppDownloadUrlReq=new EmpReqEvent(empGetAppDownloadUrlEvent.appid_, 
					empGetAppDownloadUrlEvent.command_);
			empGetAppDownloadUrlReq.requestData=empGetAppDownloadUrlEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetAppDownloadUrlReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 93:
			EmpRegisterDeviceReqEvent empRegisterDeviceReqEvent=(EmpRegisterDeviceReqEvent)msg;
			EmpReqEvent empRegisterDeviceReq=new EmpReqEvent(empRegisterDeviceReqEvent.appid_, 
					empRegisterDeviceReqEvent.command_);
			empRegisterDeviceReq.loginName=empRegisterDeviceReqEvent.loginname;
			empRegisterDeviceReq.password=empRegisterDeviceReqEvent.password;
			empRegisterDeviceReq.comment=empRegisterDeviceReqEvent.comment;
			empRegisterDeviceReq.phonenumber=empRegisterDeviceReqEvent.phonenumber;
			empRegisterDeviceReq.isShowProgress_=true;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empRegisterDeviceReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 95:
			EmpCheckAppInfoReqEvent empCheckAppInfoReqEvent=(EmpCheckAppInfoReqEvent)msg;
			EmpReqEvent empCheckAppInfoReq=new EmpReqEvent(empCheckAppInfoReqEvent.appid_, 
					empCheckAppInfoReqEvent.command_);
			empCheckAppInfoReq.requestData=empCheckAppInfoReqEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empCheckAppInfoReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 98:
			LogUpLoadEvent   logUpLoadEvent=(LogUpLoadEvent)msg;
			EmpReqEvent      logUpLoadReq=new EmpReqEvent(logUpLoadEvent.appid_, 
					logUpLoadEvent.command_);
			// Log upload (98), get evaluation (100) and evaluation (99) all run in background with
			// progress off.
			logUpLoadReq.isShowProgress_ = false;
			logUpLoadReq.requestData=logUpLoadEvent.requestData;
			BackGroundConnectManager.getInstance().handleEmpReqEvent(logUpLoadReq);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 100:
			GetAppEvaluationEvent   getAppEvaluationEvent=(GetAppEvaluationEvent)msg;
			EmpReqEvent      GetAppEvaluationReq=new EmpReqEvent(getAppEvaluationEvent.appid_, 
					getAppEvaluationEvent.command_);
			GetAppEvaluationReq.isShowProgress_ = false;
			GetAppEvaluationReq.requestData=getAppEvaluationEvent.requestData;
			BackGroundConnectManager.getInstance().handleEmpReqEvent(GetAppEvaluationReq);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 99:
			AppEvaluationEvent   appEvaluationEvent=(AppEvaluationEvent)msg;
			EmpReqEvent      appEvaluationReq=new EmpReqEvent(appEvaluationEvent.appid_, 
					appEvaluationEvent.command_);
			appEvaluationReq.isShowProgress_ = false;
			appEvaluationReq.requestData=appEvaluationEvent.requestData;
			BackGroundConnectManager.getInstance().handleEmpReqEvent(appEvaluationReq);
			BackGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 101:
			EmpGetLatestClientEvent empGetLatestClientEvent=(EmpGetLatestClientEvent)msg;
			EmpReqEvent empGetLatestClientReq=new EmpReqEvent(empGetLatestClientEvent.appid_, 
					empGetLatestClientEvent.command_);
			// Goes to foreground even though progress is turned off.
			empGetLatestClientReq.isShowProgress_ = false;
			empGetLatestClientReq.requestData=empGetLatestClientEvent.requestData;
			ForeGroundConnectManager.getInstance().handleEmpReqEvent(empGetLatestClientReq);
			ForeGroundConnectManager.getInstance().sendRequest(context);
			break;
		case 102:
			   EmpProposalReportEvent   empProposalReportEvent=(EmpProposalReportEvent)msg;
	           EmpReqEvent      empProposalReportEventReq=new EmpReqEvent(empProposalReportEvent.appid_, 
	                                               empProposalReportEvent.command_);
	           // Unlike the neighbouring cases, this request turns progress on.
	           empProposalReportEventReq.isShowProgress_ = true;
	           empProposalReportEventReq.requestData=empProposalReportEvent.requestData;
	           ForeGroundConnectManager.getInstance().handleEmpReqEvent(empProposalReportEventReq);
	           ForeGroundConnectManager.getInstance().sendRequest(context);
	           break;
		case 104: 
			EmpModifyPasswdEvent   empModifyPasswdEvent=(EmpModifyPasswdEvent)msg;
	        EmpReqEvent      empModifyPasswdEventReq=new EmpReqEvent(empModifyPasswdEvent.appid_, 
	                                            empModifyPasswdEvent.command_);
	        // isShowProgress_ is not set for modify-password (104) or handset unbinding (103).
	        empModifyPasswdEventReq.requestData=empModifyPasswdEvent.requestData;
	        
	        ForeGroundConnectManager.getInstance().handleEmpReqEvent(empModifyPasswdEventReq);
	        ForeGroundConnectManager.getInstance().sendRequest(context);
	        break;
		case 103:
			EmpHandsetUnbindingEvent  empHandsetUnbindingEvent=(EmpHandsetUnbindingEvent)msg;
	        EmpReqEvent      empHandsetUnbindingEventReq=new EmpReqEvent(empHandsetUnbindingEvent.appid_, 
	                                            empHandsetUnbindingEvent.command_);
	        empHandsetUnbindingEventReq.requestData=empHandsetUnbindingEvent.requestData;
	        ForeGroundConnectManager.getInstance().handleEmpReqEvent(empHandsetUnbindingEventReq);
	        ForeGroundConnectManager.getInstance().sendRequest(context);
		    break;
		case 112:
			NativeGetAppCategoryListEvent nativeGetAppCategoryListEvent=(NativeGetAppCategoryListEvent)msg;
	        EmpReqEvent      nativeGetAppCategoryListReq=new EmpReqEvent(nativeGetAppCategoryListEvent.appid_, 
	                                                nativeGetAppCategoryListEvent.command_);
	        nativeGetAppCategoryListReq.requestData=nativeGetAppCategoryListEvent.requestData;
	        // Native-app events use handleNativeAppReqEvent instead of handleEmpReqEvent. Type 112
	        // goes to background, 113 and 114 go to foreground, and only 113 carries categoryType.
	        BackGroundConnectManager.getInstance().handleNativeAppReqEvent(nativeGetAppCategoryListReq);
	        BackGroundConnectManager.getInstance().sendRequest(context);
	        break;
		case 113:
			NativeGetAppListEvent nativeGetAppListEvent=(NativeGetAppListEvent)msg;
	        EmpReqEvent      nativeGetAppListReq=new EmpReqEvent(nativeGetAppListEvent.appid_, 
	                                            nativeGetAppListEvent.command_);
	        nativeGetAppListReq.requestData=nativeGetAppListEvent.requestData;
	        nativeGetAppListReq.categoryType=nativeGetAppListEvent.categoryType;
	        ForeGroundConnectManager.getInstance().handleNativeAppReqEvent(nativeGetAppListReq);
	        ForeGroundConnectManager.getInstance().sendRequest(context);
	        break;
		case 114:
			NativeGetOfficeAppListEvent nativeGetOfficeAppListEvent=(NativeGetOfficeAppListEvent)msg;
	        EmpReqEvent      nativeGetOfficeAppList=new EmpReqEvent(nativeGetOfficeAppListEvent.appid_, 
	                                            nativeGetOfficeAppListEvent.command_);
	        nativeGetOfficeAppList.requestData=nativeGetOfficeAppListEvent.requestData;
	        ForeGroundConnectManager.getInstance().handleNativeAppReqEvent(nativeGetOfficeAppList);
	        ForeGroundConnectManager.getInstance().sendRequest(context);
	        break;
		default:
			break;
		}
	}

	// Tracks which apps are currently using the network; a close request (14) removes the app again.
	public boolean isUseNetWork(String appId, int command) {
		// Returns false for a null or empty app id. The home app id always passes and is never
		// recorded. Other apps need the window manager's permission first. Then command 14 removes
		// the app from useNetWorkAppList_ and fails if it was not listed, command 10 passes
		// without being recorded, and any other command records the app once. Example: app A sends
		// 4 (recorded, true), then 14 (removed, true), then 14 again (not found, false).
		boolean isUseNetWork = true;
		if(appId == null || appId.length() <= 0){
			isUseNetWork = false;
		}else if(appId.equalsIgnoreCase("home_exmobi@welmerex")){
			
		}else {
	        int type = -1;
	        WinManagerModule pWinManagerModule = (WinManagerModule)EventManager
					.getInstance().getModule(0);
	        boolean submitEvent = pWinManagerModule.isAppUseNetWork(appId,GaeaMain.getContext());
		    if(submitEvent == false){		    	
		    	isUseNetWork = false;
		    } else{
		    
		      if(command == 14){
	                boolean isExited = false;
	                for(int i=0;i<useNetWorkAppList_.size();i++){
	                    String AppId=useNetWorkAppList_.get(i);
	                    // Matching ignores case, and only the first matching entry is removed.
	                    if(AppId.equalsIgnoreCase(appId)){
	                        isExited=true;
	                        useNetWorkAppList_.remove(i);
	                        break;
	                    }                       
	                }
	                if(isExited == false){
	                	isUseNetWork = false;
	                }
		      } else if(command == 10){
	                type = 10;
		      } else if(type == -1){
	                boolean isExited = false;
	                for(int i=0;i<useNetWorkAppList_.size();i++){
	                    String AppId=useNetWorkAppList_.get(i);
	                    if(AppId.equalsIgnoreCase(appId)){
	                        isExited=true;
	                        break;
	                    }                       
	                }
	                if(isExited == false){
	                	useNetWorkAppList_.add(appId);
	                }
	            }
		    }
		}
		return isUseNetWork;
		
	}
	
    /**
     * App ids recorded by isUseNetWork, one entry per app compared without case;
     * isAnyAppsConnectedSecver clears the list when one window or fewer is open.
     */
    private ArrayList<String> useNetWorkAppList_ = new ArrayList<String>(0);
    
    /**
     * Creates the unbounded queue on first use, queues the event's root view if there is one, and
     * starts a TaskThread when none is running; returns false. A null root view is skipped, yet a
     * thread may still start, and it stops once it finds the queue empty.
     */
    public boolean handleDisposeEvent(EventObj msg, Context context) {
		if(queneviewList_ == null){
			queneviewList_ = new LinkedBlockingQueue<View>();
		}
		DisposeEvent event = (DisposeEvent) msg;
		synchronized(lock){
			if(event.rootView != null){
				queneviewList_.add(event.rootView);
			}
		}
		// isRunThread_ is set before start, so a second dispose event on the same thread does not
		// start another worker while the first is starting.
		if(!isRunThread_){
			hThread_ = new TaskThread();
			isRunThread_ = true;
			hThread_.start();
		}
		return false;
	}
    
    /**
     * Only forces the three manager singletons to be created; returns false.
     */
    public boolean handleInitEvent() {
    	DownLoadConnectManager.getInstance();
    	BackGroundConnectManager.getInstance();
    	ForeGroundConnectManager.getInstance();
    	
    	return false;
    }

	/**
	 * Types 1 and 4 record exitType_. If sendExitClientCommand is set, a command-3 request for the
	 * home app id is queued in background, the exit is scheduled 3000 ms later on the UI handler,
	 * any clientPath_ update file is processed, and false is returned. Otherwise the client exits
	 * at once and true is returned. Type 6 returns true with no action, and other types return
	 * false.
	 */
	public boolean hanldeExitEvent(EventObj msg, final Context context) {
		ExitEvent Event = (ExitEvent) msg;
		switch (Event.exitType_) {
	    case 1:
	    case 4:
	        exitType_ = Event.exitType_;
	        if (sendExitClientCommand) 
	        {
	        GaeaReqEvent ExitEvent = new GaeaReqEvent("home_exmobi@welmerex", 3);
	        BackGroundConnectManager.getInstance().handleGaeaReqEvent(ExitEvent);
	        BackGroundConnectManager.getInstance().sendRequest(context);

		    	Utils.openPageHander.postDelayed(new Runnable() {
		    		public void run() {
		    			EventManager.getInstance().exitClient(context);
		    		}
		    	}, 3000);

	        if (clientPath_.length() > 0) {
	        	Utils.processAppUpdateFile(clientPath_);
	        }
	        } else {
	        	EventManager.getInstance().exitClient(context);
	        	return true;
	        }
	        break;
	    case 6:
	        return true;
		}
		return false;
	}

	/**
	 * Returns the current value, then advances it; on reaching 2000000000 the counter restarts at
	 * 0. Example: a call that returns 1999999999 is followed by one that returns 0.
	 */
	public int getTransactionID() {
		int result = transactionID_;
		transactionID_ += 1;
		if (transactionID_ >= 2000000000) {
			transactionID_ = 0;
		}

		return result;
	}
	
	/**
	 * Tells each manager that the app is exiting. When isNeedSendCloseMsg_ is set, it sends a
	 * command-14 close request with an empty parameter map, no page identifier and dialog id -1
	 * through aSend to module 3. Always returns true.
	 */
	public boolean handleExitAppEvent(EventObj msg, Context context) {
		SendCloseAppMsgEvent event = (SendCloseAppMsgEvent) msg;
		String appid = event.appid_;
		ForeGroundConnectManager.getInstance().handleExitAppEvent(appid, context);
		DownLoadConnectManager.getInstance().handleExitAppEvent(appid, context);
		BackGroundConnectManager.getInstance().handleExitAppEvent(appid, context);
		
		if (event.isNeedSendCloseMsg_) {
			GaeaReqEvent httpReq = new GaeaReqEvent(appid,14);
	        httpReq.hashMap_ = new LinkeHashMap();
			httpReq.dlgid_ = -1;
			httpReq.srcModule_ = 0;
			httpReq.isGetImgReq_ = false;
			httpReq.htmlPageUniqueIdentifier_ = "";
			
	        // The URL from getBcsServerUrl is used when it is non-blank; a null or whitespace-only
	        // value falls back to getMngServerUrl.
	        httpReq.url_ = Global.getGlobal().getBcsServerUrl();
	        if (httpReq.url_ == null || httpReq.url_.trim().length() <= 0) {
	        	httpReq.url_ = Global.getGlobal().getMngServerUrl();
	        }
	        
	        aSend(3, httpReq,context);
		} 
		
		return true;
	}
		
	/**
	 * Offers the interrupt to the foreground manager first and to the download manager only if
	 * foreground returns false; the background manager is never asked.
	 */
	public boolean handleInterruptEvent(EventObj msg, Context context) {
		return (ForeGroundConnectManager.getInstance() != null && ForeGroundConnectManager
				.getInstance().handleInterruptEvent(msg, context))
				|| (DownLoadConnectManager.getInstance() != null && DownLoadConnectManager
						.getInstance().handleInterruptEvent(msg, context))
;
	}
    /**
     * With one window or fewer open, the recorded list is cleared first, so the result is false;
     * otherwise the result is true when any app is recorded.
     */
    public boolean isAnyAppsConnectedSecver() {
        WinManagerModule pWinManagerModule = (WinManagerModule)EventManager
		.getInstance().getModule(0);
        int num = pWinManagerModule.getWindowsCount();
        if (num <= 1){
            useNetWorkAppList_.clear();
        }
        if(useNetWorkAppList_.size() <=0){
        	return false;
        }else{
        	return true;
        }
    }
}
