/*
 * Registers the device with a push server and manages channel subscriptions, keeping the server
 * URLs and push state in static Services fields. isStartPush resolves those URLs from Global or
 * from shared preferences and calls toPushServerRegister, whose asynchronous callback starts or
 * stops background services and alarms according to the push type the server picks. Sub-app
 * register and unregister post to their own endpoints and report back through broadcasts with
 * base64-encoded extras. The script-facing methods set public busy flags and callbacks, can show
 * the one shared progressDialog, and hand the work to ExMobiMessageManager along with this page
 * and that dialog. Starting any operation that shows progress dismisses and replaces the dialog
 * left by the previous one.
 */
package com.welmerex.xpush.ui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.manager.ExMobiMessageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.BGForPushService;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.TCPPushService;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.RepRegpushServerEvt;
import com.welmerex.xpush.manager.RepSubAppRegisterEvt;
import com.welmerex.xpush.manager.RepSubAppUnRegisterEvt;
import com.welmerex.xpush.manager.RspRegPushEvt;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Function;

public class WizardSubscribePage {
	public final static String tag = "WizardSubscribePage---";

	/**
	 * Application context used for preferences, alarms, broadcasts and starting or stopping
	 * services; it is also the fallback owner of the dialog when there is no top activity.
	 */
	private Context context;
	/**
	 * Shared by init, jstoSubscribes, jstoUnSubscribes and jstoRegister; each of them dismisses
	 * the old dialog and creates a new one, so only the latest operation's dialog stays on screen.
	 */
	private CustomDialog progressDialog;

	/**
	 * Filled by the worker thread in init before that thread posts message 0, so the handler's
	 * callback can read the freshly fetched list.
	 */
	public List<ChannelInfo> channelinfos = null;
	/**
	 * Set by the register callback: 1 for UDP or POLL, 0 for an SMS push-type header, 4 for C2DM;
	 * a TCP result or a failure leaves it unchanged.
	 */
	public int pushtype;

	public WizardSubscribePage(Context context) {
		this.context = context;
	}

	/**
	 * Picks the push transport at startup: the EMP case always registers over TCP, otherwise TCP
	 * support wins, then UDP when push is enabled, and otherwise every background push alarm and
	 * service is stopped.
	 */
	public void isStartPush() {
		//启动push
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		ExMobiMessageManager exMobiMessageManager = new ExMobiMessageManager();
		// Outside EMP the manager first fetches the BCS URL and push params, then stored values
		// fill in whatever Services still lacks.
		if(!Global.isEMP){
			exMobiMessageManager.getPushBCSUrl(context);
			exMobiMessageManager.getPushParams(context);
			// A null pushServerVersion marks that the values were never loaded in this process, so
			// the preferences are read once. The key "apnPnsUrl" plus the APN name takes
			// precedence over "pushPNSUrl"; for an APN named "net" the key is "apnPnsUrlnet", and
			// if that entry is empty the general URL is used.
			if(Services.pushServerVersion==null){
				Services.pushServerVersion = settings.getString("pushServerVersion", "");
				String pushPnsStr = "";
				if(Global.apnname != null && Global.apnname.length()>0) 
					pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
				if(pushPnsStr.length()>0) 
					Services.pushPNSUrl = pushPnsStr;
				else
					Services.pushPNSUrl = settings.getString("pushPNSUrl", "");

				// Defaults to false when the preference was never saved.
				Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
			}

			//如果支持TCP推送的话，则直接向服务端获取tcp的连接, 不支持tcp推送跑UDP流程

			if(Services.isSuportTCPPush){
				Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==TCP==");
				toPushServerRegister("TCP",null,false);
			}else if(Global.getOaSetInfo().isUsePush && !Services.isSuportTCPPush){
				Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==UDP==");
				toPushServerRegister("UDP",null,false);
			}else{
				toStopAlarm(context);
			}
		}else{
			// The stored BCS URL is removed and then saved again from Global, so the preference
			// ends up holding Global's current value.
			SharedPreferences.Editor editor =settings.edit();
			editor.remove("pushBCSUrl");
			editor.commit();

			String pushBCSUrl = Global.getGlobal().getPushBCSUrl();
			Log.debugMessagePush( "pushdebug@@@@respose.getPushBCSTCPPNSUrl=="+pushBCSUrl);
			com.welmerex.gaea.client.common.ActivityUtil.savePreference(context,
					"pushBCSUrl", pushBCSUrl);

			// Copies the PNS and TCP PNS URLs into Services and persists them, so the preference
			// fallbacks in the other methods find the same values later.
			Services.pushPNSUrl = Global.getGlobal().getPushPNSUrl();
			String pushPnsTCPUrl = Global.getGlobal().getPushPNSTCPUrl();
			Services.pushPnsTCPUrl = pushPnsTCPUrl;
			Log.debugMessagePush("pushdebug@@@@resposegetPushBCSTCPPNSUrl=Rsp=="+pushPnsTCPUrl);
			com.welmerex.gaea.client.common.ActivityUtil.savePreference(context,
					"pushPnsTCPUrl", pushPnsTCPUrl);
			com.welmerex.gaea.client.common.ActivityUtil.savePreference(context,
					"pushPNSUrl", Services.pushPNSUrl);
			Log.debugMessagePush("xpush---TCPPUSH===toPushServerRegister==TCP==");
			// In the EMP case TCP registration happens without checking isUsePush or
			// isSuportTCPPush.
			toPushServerRegister("TCP",null,false);
		}

	}

	/**
	 * Posts a registration request and configures push from the reply in the callback. An empty
	 * polltype is sent as "UDP", onRegisterCallback runs after every reply, and
	 * isRegisterShowProgress decides whether the shared dialog is dismissed.
	 */
	public void toPushServerRegister(final String polltype,final Function onRegisterCallback,final boolean isRegisterShowProgress){
		// Unlike isStartPush, this reload is keyed on an empty URL rather than a null version. If
		// the preferences are empty too, the URL becomes just "/services/register".
		if (Services.pushPNSUrl==null||Services.pushPNSUrl.length()<=0){
			SharedPreferences settings = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			String pushPnsStr = "";
			if(Global.apnname != null && Global.apnname.length()>0) 
				pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
			if(pushPnsStr.length()>0) 
				Services.pushPNSUrl = pushPnsStr;
			else
				Services.pushPNSUrl = settings.getString("pushPNSUrl", "");

			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		String url = Services.pushPNSUrl + "/services/register";
		Log.debugMessagePush("xpush---toPushServerRegister Services.pushPNSUrl====" + url);
		LinkedHashMap  headers = new LinkedHashMap ();
		Common.setCommonHeader(headers);

		RepRegpushServerEvt reqevt = new RepRegpushServerEvt();
		reqevt.pushtype = polltype==null||polltype.length()<=0?"UDP":polltype;

		// The phone number comes from the OA settings; when it is empty and the lowercased phone
		// model contains "sdk", a fixed number is sent instead. On any other device it may stay
		// null or empty.
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		if(msisDn == null || msisDn.length() == 0){
			if(Global.getGlobal().phoneModel_.toLowerCase().contains("sdk"))
				msisDn = "13000000004";
		}
		reqevt.msisdn = msisDn;
		// The device IMEI is sent as the esn field.
		reqevt.esn = Global.getGlobal().imei_;
		Services.ajaxMng.post(url,headers,reqevt.getEventXML(),false,new com.welmerex.xpush.manager.Callback(){
			public void run(int arg1, int arg2, Object param, Context con){
				WebResponse rsp = (WebResponse)param;

				// The dialog is dismissed only when this request asked for progress; init and the
				// subscribe methods dismiss their own dialogs.
				if(isRegisterShowProgress && progressDialog!=null){
					progressDialog.dismiss();
				}
				// Cleared before the status check, so a failed or rejected registration also ends
				// the busy state set by jstoRegister.
				isRegistering = false;
				if (rsp.statusCode==200){
					RspRegPushEvt rspregevt = new RspRegPushEvt();
					Log.debugMessagePush("xpush---rspregevt.rsp.body="+rsp.body);
					rspregevt.parserResponse(rsp.body);
					// The result code "0" means success, and defaulttype from the body picks the
					// transport.
					if ("0".equals(rspregevt.resultcode)){
						//register success

						if ("UDP".equals(rspregevt.defaulttype) || "POLL".equals(rspregevt.defaulttype)) {
							pushtype = 1;
							Log.debugMessagePush("xpush---============> 定时连接创建");
							EventMng.isstartpoll = true;
							if("UDP".equals(rspregevt.defaulttype)){
								// Only UDP sets isUdppoll; POLL leaves whatever value it already
								// had.
								Services.isUdppoll = true;
							}
							//启动定时流量
							Intent it = new Intent();
							it.setAction(context.getPackageName()+"com.fh.xpush.com.welmerex.timer");
							PendingIntent sender = PendingIntent.getBroadcast(context, 999, it, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager alrm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
							alrm.cancel(sender);

							Intent i = new Intent("android.intent.action.RUN");
							// Receivers must read this exact key spelling "relesseWakeLock".
							i.putExtra("relesseWakeLock", true);
							i.setClass(context, BackgroundService.class);
							i.setAction("osboot");
							if(Global.getOaSetInfo().isUsePush){
								context.startService(i);
							}

							// BGForPushService starts whether or not push is enabled, unlike
							// BackgroundService just above.
							Intent ipush = new Intent("android.intent.action.RUN");
							ipush.setClass(context, BGForPushService.class);
							ipush.setAction("osboot");
							//启动push服务，即保活
							context.startService(ipush);
						}else if ("TCP".equals(rspregevt.defaulttype)) {
							//创建定时流量
							Intent i = new Intent("android.intent.action.RUN");
							i.putExtra("relesseWakeLock", true);
							i.setClass(context, BackgroundService.class);
							i.setAction("osboot");
							if(Global.getOaSetInfo().isUsePush){
								context.startService(i);
							}
							//创建tcp推送
							Intent itcpPush = new Intent("android.intent.action.RUN");
							itcpPush.setClass(context, TCPPushService.class);
							itcpPush.setAction("osboot");
							itcpPush.putExtra("com.welmerex.tcppush.net.change", true); //网络状态变化
							if(Global.getOaSetInfo().isUsePush){
								//启动push服务，即保活
								context.startService(itcpPush);
							}
							Log.debugMessagePush("xpush---============> 定时连接创建");
						}else if("SMS".equals(rsp.headers.get("push-type"))){
							pushtype = 0;
						}else if("C2DM".equals(rsp.headers.get("push-type"))){
							pushtype = 4;
						}

					} else if ("1".equals(rspregevt.resultcode) && rspregevt.defaulttype!=null && rspregevt.defaulttype.trim().length()>0){
						//register again with the push type the server asks for
						if(onGetChannelCallback == null){
							toPushServerRegister(rspregevt.defaulttype.trim(),null,false);
						}

					} else {
						// Any other result code is only logged, and the services and alarms stay
						// as they were.
						Log.debugMessagePush("xpush---rspregevt.resultcode="+rspregevt.resultcode+"\n rspregevt.msg====" + rspregevt.msg);
					}
				} else {
					//停止连接
					Intent i = new Intent("android.intent.action.RUN");
					i.putExtra("relesseWakeLock", true);
					i.setClass(context, BackgroundService.class);
					i.setAction("osboot");
					context.stopService(i);

					Intent it = new Intent();
					it.setAction(con.getPackageName()+"com.fh.xpush.com.welmerex.timer");
					PendingIntent sender = PendingIntent.getBroadcast(con, 999, it, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alrm = (AlarmManager) con.getSystemService(Context.ALARM_SERVICE);
					alrm.cancel(sender);
					Log.debugMessagePush("xpush======="+rsp.statusCode);
				}
				// Runs for every reply, including failures. A retry started above is asynchronous,
				// so this fires before the retry's reply arrives.
				if(onRegisterCallback != null){
					onRegisterCallback.call();
				}
			}
		}, 30000);
	}

	/**
	 * Registers a sub-app. subappid and tag arrive base64-encoded and are decoded for the request
	 * body, but the still-encoded subappid is echoed back as the "packagename" extra. The fallback
	 * here reads only "pushPNSUrl" and ignores the APN-specific key.
	 */
	public void toPushServerSubAppRegister(final String subappid, final String tag){
		if (Services.pushPNSUrl==null||Services.pushPNSUrl.length()<=0){
			SharedPreferences settings = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		String url = Services.pushPNSUrl + "/services/subregister";
		Log.debugMessagePush("xpush---toPushServerSubAppRegister Services.pushPNSUrl====" + url);
		LinkedHashMap  headers = new LinkedHashMap ();
		Common.setCommonHeader(headers);

		RepSubAppRegisterEvt reqevt = new RepSubAppRegisterEvt();
		reqevt.subappid = Utils.base64Decode(subappid);
		// A null tag is sent as an empty string.
		reqevt.tag = tag!=null?Utils.base64Decode(tag):"";

		Services.ajaxMng.post(url,headers,reqevt.getEventXML(),false,new com.welmerex.xpush.manager.Callback(){
			public void run(int arg1, int arg2, Object param, Context con){
				WebResponse rsp = (WebResponse)param;
				if (rsp.statusCode==200){

					RspRegPushEvt rspregevt = new RspRegPushEvt();
					Log.debugMessagePush("xpush---rspregevt.rsp.body="+rsp.body);
					rspregevt.parserResponse(rsp.body);
					Intent intent;
					// Every outcome sends one "com.welmerex.sdk.push.register" broadcast whose
					// resultcode is base64 of "0" or "1". On failure resultmessage is base64 of
					// the server msg, or of the fixed network-failure text when the status is not
					// 200.
					if ("0".equals(rspregevt.resultcode)){
						//sub register success
						intent = new Intent();
						intent.setAction( "com.welmerex.sdk.push.register" );
						intent.putExtra("packagename", subappid);
						intent.putExtra("resultcode", Utils.base64Encode("0"));
						con.sendBroadcast(intent);

					} else {
						Log.debugMessagePush("xpush---rspregevt.resultcode="+rspregevt.resultcode+"\n rspregevt.msg====" + rspregevt.msg);
						intent = new Intent();
						intent.setAction( "com.welmerex.sdk.push.register" );
						intent.putExtra("packagename", subappid);
						intent.putExtra("resultcode", Utils.base64Encode("1"));
						intent.putExtra("resultmessage", Utils.base64Encode(rspregevt.msg));
						con.sendBroadcast(intent);

					}
				} else {
					Log.debugMessagePush("xpush======="+rsp.statusCode);
					Intent intent = new Intent();
					intent.setAction( "com.welmerex.sdk.push.register" );
					intent.putExtra("packagename", subappid);
					intent.putExtra("resultcode", Utils.base64Encode("1"));
					intent.putExtra("resultmessage", Utils.base64Encode("网络连接失败"));
					con.sendBroadcast(intent);
				}
			}
		}, 30000);
	}

	/**
	 * Mirrors the sub-app register flow against "/services/subunregister". Results go out as the
	 * "com.welmerex.sdk.push.unregister" broadcast with the same encoding.
	 */
	public void toPushServerSubAppUnRegister(final String subappid, final String tag){
		// Uses the same APN-aware URL fallback as toPushServerRegister.
		if (Services.pushPNSUrl==null||Services.pushPNSUrl.length()<=0){
			SharedPreferences settings = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			String pushPnsStr = "";
			if(Global.apnname != null && Global.apnname.length()>0) 
				pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
			if(pushPnsStr.length()>0) 
				Services.pushPNSUrl = pushPnsStr;
			else
				Services.pushPNSUrl = settings.getString("pushPNSUrl", "");

			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		String url = Services.pushPNSUrl + "/services/subunregister";
		Log.debugMessagePush("xpush---toPushServerSubAppRegister Services.pushPNSUrl====" + url);
		LinkedHashMap  headers = new LinkedHashMap ();
		Common.setCommonHeader(headers);

		// subappid and tag are decoded the same way as in sub-app registration.
		RepSubAppUnRegisterEvt reqevt = new RepSubAppUnRegisterEvt();
		reqevt.subappid = Utils.base64Decode(subappid);
		reqevt.tag = tag!=null?Utils.base64Decode(tag):"";

		Services.ajaxMng.post(url,headers,reqevt.getEventXML(),false,new com.welmerex.xpush.manager.Callback(){
			public void run(int arg1, int arg2, Object param, Context con){
				WebResponse rsp = (WebResponse)param;
				if (rsp.statusCode==200){

					RspRegPushEvt rspregevt = new RspRegPushEvt();
					Log.debugMessagePush("xpush---rspregevt.rsp.body="+rsp.body);
					rspregevt.parserResponse(rsp.body);
					Intent intent;
					// Result codes and messages are encoded exactly as in the register broadcast,
					// so receivers can share their parsing.
					if ("0".equals(rspregevt.resultcode)){
						//sub unregister success
						intent = new Intent();
						intent.setAction("com.welmerex.sdk.push.unregister");
						intent.putExtra("packagename", subappid);
						intent.putExtra("resultcode", Utils.base64Encode("0"));
						con.sendBroadcast(intent);

					} else {
						Log.debugMessagePush("xpush---rspregevt.resultcode="+rspregevt.resultcode+"\n rspregevt.msg====" + rspregevt.msg);
						intent = new Intent();
						intent.setAction("com.welmerex.sdk.push.unregister");
						intent.putExtra("packagename", subappid);
						intent.putExtra("resultcode", Utils.base64Encode("1"));
						intent.putExtra("resultmessage", Utils.base64Encode(rspregevt.msg));
						con.sendBroadcast(intent);

					}
				} else {
					Log.debugMessagePush("xpush======="+rsp.statusCode);
					Intent intent = new Intent();
					intent.setAction("com.welmerex.sdk.push.unregister");
					intent.putExtra("packagename", subappid);
					intent.putExtra("resultcode", Utils.base64Encode("1"));
					intent.putExtra("resultmessage", Utils.base64Encode("网络连接失败"));
					con.sendBroadcast(intent);
				}
			}
		}, 30000);
	}

	//js接口-----------------------------------------------------------------------------------
	public boolean isGetChannelling;
	private boolean isGetChannelShowProgress;
	public Function onGetChannelCallback;
	/**
	 * Does nothing at all when push is disabled, so the callback is never called and no dialog
	 * appears. Otherwise it records the callback and progress choice and fetches the channel list
	 * on a worker thread.
	 */
	public void init(Function onGetChannelCallbackl, boolean isGetChannelShowProgress1){
		if(Global.getOaSetInfo().isUsePush){
			// Same one-time preference load as in isStartPush, keyed on a null pushServerVersion.
			if (Services.pushServerVersion==null){
				SharedPreferences settings = context.getSharedPreferences(
						context.getPackageName(), Context.MODE_PRIVATE);
				Services.pushServerVersion = settings.getString("pushServerVersion", "");
				String pushPnsStr = "";
				if(Global.apnname != null && Global.apnname.length()>0) 
					pushPnsStr = settings.getString("apnPnsUrl"+Global.apnname, "");
				if(pushPnsStr.length()>0) 
					Services.pushPNSUrl = pushPnsStr;
				else
					Services.pushPNSUrl = settings.getString("pushPNSUrl", "");

				Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
			}


			// Final copies let the anonymous Handler and Thread capture the arguments as they were
			// at this call.
			final Function onGetChannelCallbackl1=onGetChannelCallbackl;
			final boolean isGetChannelShowProgress2 = isGetChannelShowProgress1;
			isGetChannelling = true;
			onGetChannelCallback = onGetChannelCallbackl;
			isGetChannelShowProgress = isGetChannelShowProgress1;

			if(isGetChannelShowProgress){
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				// The dialog is attached to the top activity when one exists, and to the stored
				// context otherwise.
				progressDialog = new CustomDialog(GaeaMain.getTopActivity()!=null?GaeaMain.getTopActivity():context);
				progressDialog.show();
			}
			// 创建Handler对象
			Handler handlerShowProgress = new Handler(){
				// 重写handleMessage()方法，此方法在UI线程运行
				public void handleMessage(Message msg) {
					// Message 0 runs the page hook and then the callback; the dialog is dismissed
					// after any message, provided this call asked for progress.
					switch (msg.what) {
					case 0:
						if (onGetChannelCallback!=null){
							Utils.getPageButAlertPage();
							onGetChannelCallback.call();
						}
						break;

					}

					if(isGetChannelShowProgress2 && progressDialog!=null){
						progressDialog.dismiss();
					}
				}
			};
			final WizardSubscribePage page = this;
			// The network fetch runs off the calling thread. appid is taken from the active window
			// of module 0 only when a top activity exists, and is "" otherwise.
			Thread server = new Thread(){
				@Override
				public void run() {
					String appid = "";
					if(GaeaMain.getTopActivity()!=null){
						WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(0);
						appid = wmg.getActiveWindow().appId_;
					}
					channelinfos = new ExMobiMessageManager().getChannelList(page, context, onGetChannelCallbackl1, isGetChannelShowProgress2, appid);
					// Posted after channelinfos is assigned, so the callback sees the new list.
					handlerShowProgress.sendEmptyMessage(0);
				};
			};
			server.start();
		}
	}
	
	//智能订阅
	public void channelsSubscribe(List<ChannelInfo> channelList, boolean istoSubscribe, String appid) {
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		
		for(ChannelInfo channel : channelList){
			SubscribeInfo subscribeInfo = new SubscribeInfo();
			subscribeInfo.channelId = channel.id;
			subscribeInfo.name = channel.name;
			subscribeInfo.logofile = channel.logofile;
			subscribeInfo.channelParams = channel.params;
			subscribeInfo.subParams = new ArrayList<>();
			for (int i=0;i<channel.params.size();i++){
				LinkedHashMap<String,String> param = new LinkedHashMap<String,String> ();
				Iterator<Map.Entry<String , String>> iter = channel.params.get(i).entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String , String> entry = iter.next();
					param.put(entry.getKey().toString(), entry.getValue().toString());
				}
				subscribeInfo.subParams.add(param);
			}
			subscribeInfos.add(subscribeInfo);
		}
		
		new ExMobiMessageManager().Subscribe(istoSubscribe?channelList:null, context, null, false, appid, this, progressDialog);
	}

	//智能反订阅
	public void aotoUnSubscribes(Context mContext, String appid) {
		List<SubscribeInfo> channelslist= Services.channelMng.getSubscribedChannels();
		List<String[]> channelapplist = Services.channelMng.isAppToChannel(appid);
		List<ChannelInfo> chanlist = new ArrayList<ChannelInfo>();
		if(channelapplist != null){
			for(SubscribeInfo subinfo : channelslist){
				for(String[] channel : channelapplist){
					if(channel[0].equals(subinfo.channelId)){
						ChannelInfo channelinfo = new ChannelInfo();
						channelinfo.id = channel[0];
						chanlist.add(channelinfo);
					}
				}
			}
		}

		if(chanlist.size() > 0){
			channelsSubscribe(chanlist, false, appid);
		}
	}

	public boolean isSubscribeing;
	private boolean isSubscribeShowProgress;
	public Function onSubscribeCallback;
	/**
	 * Requires push to be enabled. The busy flag and callback are set even when the list is empty,
	 * but Subscribe is only called when at least one channel was given.
	 */
	public void jstoSubscribes(Context mContext, List<ChannelInfo> channellist, Function onSubscribeCallback, boolean isSubscribeShowProgress1){
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		if(Global.getOaSetInfo().isUsePush){
			isSubscribeing = true;
			this.onSubscribeCallback = onSubscribeCallback;
			isSubscribeShowProgress = isSubscribeShowProgress1;
			// The condition also covers a null list, which simply skips the loop.
			for (int i=0;channellist!=null&&channellist.size()>0&&i<channellist.size();i++){
				SubscribeInfo subinfo = new SubscribeInfo();
				subinfo.channelId = channellist.get(i).id;
				// The params list object is shared with the ChannelInfo rather than copied map by
				// map as in channelsSubscribe.
				subinfo.subParams = channellist.get(i).params;
				subscribeInfos.add(subinfo);
			}

			if (subscribeInfos.size()>0){

				String appid = "";
				if(GaeaMain.getTopActivity()!=null){
					WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(0);
					appid = wmg.getActiveWindow().appId_;
				}
				if(isSubscribeShowProgress){
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog=null;
					}
					progressDialog = new CustomDialog(GaeaMain.getTopActivity()!=null?GaeaMain.getTopActivity():context);
					progressDialog.show();
				}

				// The original channellist is passed on, and the dialog reference is handed over
				// so the manager can deal with it.
				new ExMobiMessageManager().Subscribe(channellist, context, onSubscribeCallback, isSubscribeShowProgress1, appid, this, progressDialog);
			}
		}
	}

	//js接口-----------------------------------------------------------------------------------
	public boolean isUnSubscribeing;
	private boolean isUnSubscribeShowProgress;
	public Function onUnSubscribeCallback;
	/**
	 * There is no isUsePush check here. Subscribe gets null as its list whatever channels were
	 * passed, the same form channelsSubscribe uses for unsubscribing.
	 */
	public void jstoUnSubscribes(Context mContext, List<String> channellist, Function onUnSubscribeCallback, boolean isUnSubscribeShowProgress1){
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		this.onUnSubscribeCallback = onUnSubscribeCallback;
		isUnSubscribeShowProgress = isUnSubscribeShowProgress1;
		for (int i=0;channellist!=null&&channellist.size()>0&&i<channellist.size();i++){
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i);
			subscribeInfos.add(subinfo);
		}

		// The active window's appId_ is used only when a top activity exists, as in
		// jstoSubscribes.
		String appid = "";
		if(GaeaMain.getTopActivity()!=null){
			WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(0);
			appid = wmg.getActiveWindow().appId_;
		}
		if(isUnSubscribeShowProgress){
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			progressDialog = new CustomDialog(GaeaMain.getTopActivity()!=null?GaeaMain.getTopActivity():context);
			progressDialog.show();
		}

		new ExMobiMessageManager().Subscribe(null, context, onUnSubscribeCallback, isUnSubscribeShowProgress1, appid, this, progressDialog);
	}

	public boolean isUnRegistereing;
	/**
	 * Only raises the flag; no request is sent and the callback is not called.
	 */
	public void jstoUnRegister(Context mContext, Function onUnRegisterCallback, boolean isUnRegisterShowProgress){
		isUnRegistereing = true;
	}

	public boolean isRegistering;
	/**
	 * Sets the busy flag, optionally shows the dialog, and delegates to toPushServerRegister with
	 * the chosen type. The flag and dialog are cleared in that method's callback.
	 */
	public void jstoRegister(Context mContext, String selectType,ArrayList<PushTypeInfo> pushTypeInfos, Function onRegisterCallback, boolean isRegisterShowProgress){

		isRegistering = true;
		if(isRegisterShowProgress){
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			progressDialog = new CustomDialog(GaeaMain.getTopActivity()!=null?GaeaMain.getTopActivity():context);
			progressDialog.show();
		}
		toPushServerRegister(selectType,onRegisterCallback,isRegisterShowProgress);
	}

	/**
	 * Cancels the alarm built from "<package>.com.welmerex.xpush.startBackgroundService" with
	 * request code 0. That is a different PendingIntent from the request-code-999 timer alarm,
	 * which is not cancelled here.
	 */
	private void toStopAlarm(Context alramcontext) {

		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName()+".com.welmerex.xpush.startBackgroundService");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);
		SystemClock.elapsedRealtime();
		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
		Log.debugMessagePush("xpush============> toStopAlarm");
		// Marks polling as stopped so the flag matches the cancelled alarm.
		EventMng.isstartpoll = false;

		// stop the push services that are running now, in a single pass
		{
			// Looks at up to 100 running services. A service matches when its component string
			// contains the BackgroundService class, or when its process is this package plus
			// ":push". Because the component string starts with "ComponentInfo{", a real match is
			// never at index 0. For each match BackgroundService is stopped and that process is
			// killed by pid.
			ActivityManager myManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runningService = myManager
					.getRunningServices(100);
			int sz = runningService.size();
			for (int i = 0; i < sz;i++) {
				ActivityManager.RunningServiceInfo rs = runningService.get(i);
				Log.debugMessagePush("xpush----running service name==="
						+ rs.getClass().toString());
				Log.debugMessagePush("xpush----running service name==="
						+ rs.service.toString());
				if (rs.service.toString().indexOf(
						"com.welmerex.xpush.BackgroundService") > 0 || (context.getApplicationInfo().packageName+":push").equals(rs.process)) {
					Intent intents = new Intent("android.intent.action.RUN");
					intents.setClass(context, BackgroundService.class);
					intents.setAction("osboot");
					context.stopService(intents);
					android.os.Process.killProcess(rs.pid);
				} 
			} 
		}
		
	}
}
