/*
 * Holds the state of one client-server request and drives it from building the request to handing
 * out the response. Once an Http object is attached with setHttp, one of setHttpDatas,
 * setCustomHttpDatas or setStandardHttpDatas fills its headers and body, and sendHttpRequest
 * connects and executes it. After the response arrives, getHttpHeadersSuccess checks the headers
 * for resumable downloads and file names, recvData reads the body into data_ or into a cache file,
 * and recvDataComplete turns the result into events for the connect module (module 3). Most steps
 * communicate only through this object's public fields, chiefly command_, data_, ct_, enc_ and the
 * download counters, so the calls must run in that order.
 */
package com.welmerex.gaea.client.manager;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.conn.BackGroundConnectManager;
import com.welmerex.gaea.client.core.conn.ConnectModule;
import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.core.conn.ForeGroundConnectManager;
import com.welmerex.gaea.client.core.conn.QueryLatestClientRspEvent;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.ExitEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.LogUpLoadRspEvent;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendHttpReqEvent;
import com.welmerex.gaea.client.core.event.SetTimerEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRspEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.emp.EmpManager;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.NetConnentView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.logupload.ums.common.CommonUtil;
import com.welmerex.gaea.client.logupload.ums.common.UmsAgent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.EmpFileBoxInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.net.Http;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.OpenFileManager;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

public class HttpReqInfo {
	public static final String tag="HttpReqInfo";

	/**
	 * The class is a plain mutable record: Http reads it back through pHttpReqInfo_, and the
	 * response handlers copy most of these fields into outgoing events.
	 */
	public EventObj msg;
	public int command_;
	public ArrayList<String> param_=new ArrayList<String>();
	public String appId;
	public int dlgid_;			
	public AppDataInfo appinfo;
	/**
	 * Only meaningful for command 5: setHttpDatas sets 2 for an app package download and 1 for the
	 * app list, and the receive, completion and progress paths branch on it.
	 */
	public int action_;
	/**
	 * Request parameters by name. Commands 15, 26 and 27 copy every entry into headers; custom and
	 * standard requests send all entries verbatim; other commands pick single keys. The map also
	 * travels on GaeaRspEvent.
	 */
	public LinkeHashMap hashMap_;
	/**
	 * Extra form-submit values such as pushidentifier, channelid, formsubmitid and Range;
	 * processResumeSubmit and the submit-status handler read and write these keys.
	 */
	public LinkeHashMap datas_;
	public JSFormResponse jsFormRsp;
	/**
	 * Opaque payload passed through unchanged to each response event.
	 */
	public byte[] pData_;
	/**
	 * For command 10, when the response has content code -1, this stored event is cast to
	 * ConnentURLEvent or OpenLinkEvent (chosen by isHomepageUseNet_) and re-sent, then cleared.
	 */
	public Object pEvent_;
	public int preModule;
	
	/**
	 * Key under which the download managers, the connection view and InterruptEvent identify this
	 * request.
	 */
	public int transactionID_;
	/**
	 * Passed to Http before each build; getHttpHeadersSuccess also maps 1 to the normal download
	 * cache type and 3 to the open-file cache type.
	 */
	public int connectManagerType_;
	/**
	 * Captured once in the constructor from the window manager's ncView_; stays null when module 0
	 * is not registered, which disables the view updates that test it.
	 */
	public NetConnentView pNCView_;
	/**
	 * Becomes true only when postProgressMsgToNcView(boolean) actually shows the view, so
	 * recvDataComplete closes the view only for requests that opened it.
	 */
	public boolean ispostProgressMsgToNcView_;
	public Http http_;
	
	/**
	 * Cache file that a streamed body is appended to; taken from a cached entry, asked from the
	 * download manager when empty, or replaced after a move or rename on completion.
	 */
	public String downloadFilePath_;
	public String downloadFilename_;
	public String tmpFilename_;
	public boolean isNeedMoveToCmm_;			
	public boolean isAjaxShowProgress_;
	/**
	 * Starts at 1. Known values select cache type and completion behaviour: 2 opens the file, 3
	 * keeps an image in memory, 5 reports to script callbacks, 6 hands an app to the service
	 * manager, 9 adds to the local file box.
	 */
	public int downLoadType_;
	public int wParam_;
	public int lParam_;
	
	public String htmlPageUniqueIdentifier_;
	public View ctrlView_;
	public HtmlPage page_;
	public String dstPath;

	/**
	 * For command 9 with download types 2 or 5, progress is pushed to the view only while this
	 * stays true.
	 */
	public boolean isBlock_;
	public String url_;
	public Http.HttpMethod httpMethod_;
	public int httpPort_;
	public HashMap<String,String> headers=new HashMap<String,String>();	
	public SubmitFormEvent subMitFormEvent_;
	/**
	 * Bytes already held in the cache when a download resumes, plus the cached total. Progress
	 * adds this offset to the count read in the current run: 4096 cached and 1000 new shows 5096.
	 */
	public int currentBytes_;		
	public int totalBytes_;
	/**
	 * Set when a Range header is sent for a cached partial file; cleared again when the server's
	 * Content-Range does not match the cache.
	 */
	public boolean isContinueDownLoad_;
	public int reConnectCount_;
	/**
	 * Response body (or, for AJAX, extra request content). Completion handlers consume it and set
	 * it back to null.
	 */
	public byte[] data_;
	public String version_;
	public String pushidentifier_;	
	public Function successCallBack_;
	public Function errorCallBack_;
	/**
	 * Content code from Utils.getContentType, filled in recvData only while still 0; handlers
	 * branch on -1, 1, 5, 6, 9 and 11, and some handlers overwrite it.
	 */
	public int ct_;
	/**
	 * -1 until recvData reads Content-Encoding: then 1 for gzip, else 0. Handlers decode data_
	 * only when it is 1.
	 */
	public int enc_;
	public String charset_;
	/**
	 * Bytes read in the current streaming loop; reset to 0 at the start of every loop.
	 */
	public int recvBytes_;
	public com.welmerex.gaea.client.core.event.Module pCallBack_;
	public EventObj.ShowViewState showNCViewType_;
	public View refreshImg;				
	public int fileTotalSize_;			
	public JSONObject requestData;
	public int retrySendNum_;
	/**
	 * Written in recvDataComplete after error filtering and before dispatch, then copied into each
	 * response event as resultcode_.
	 */
	public int httpResultCode;
	public String loginName;
	public String password;
	public String comment;
	public String email;
	public String phonenumber;
	public String username;	
	public int srcModule_;	
	/**
	 * Set true at the start of recvDataComplete, whether or not the request was cancelled.
	 */
	public boolean isComplete_;
	/**
	 * Only when true does recvQueryLatestClientComplete parse the body; otherwise the response is
	 * just forwarded.
	 */
	public boolean isDefaultQueryLatestClient_;
	public boolean isDefaultLatestClient_;
	public String serverVersion_;
	public LinkeHashMap formdata_;
	public boolean isHomepageUseNet_;
	/**
	 * Marks an image fetch: a failed one produces a GetImageRspEvent with a null image instead of
	 * an error dialog, and a successful URL request keeps its content code -1.
	 */
	public boolean isGetImgReq_;
	/**
	 * Response events carry its negation as isBackgroud.
	 */
	public boolean isNeedCloseNCView_;
	/**
	 * One-shot flag set when a newer client is found: the next recvData or recvDataComplete clears
	 * it and returns without handling anything.
	 */
	public boolean isClientVersion_;
	public boolean isHideProcessBar;
	public boolean isSignaturePrivew;
	public boolean isPreview;
	public String ecid;
	/**
	 * CHECKORG then sends ecid from the field and a serviceip cut from url_, instead of the values
	 * in the saved settings.
	 */
	public boolean isTestNet;
	public String categoryType; 
	public boolean isHtmlGroupReq;
	public String htmlGroupxhtml_;
	public int submitDataLenght;	
	/**
	 * Switches app-download progress to the BGappDataRevc status.
	 */
	public boolean isBgUpdateApp;
	public String mark="";	
	public boolean cancelByUser;
	public boolean isOpenFile;
	public LinkeHashMap specialFormDataMap_;
	public JSResponseInfoValue jsRspInfo;	
	public Object spData_;			
	public String picUrl;

	public ArrayList<String> setList_;
	public boolean bgconn_;			
	public String appVersion_;
	/**
	 * Read by callers to learn whether recvDataComplete has run for this request.
	 */
	public boolean isComplete(){
		return isComplete_;
	}
	
	/**
	 * Sets every field to its "nothing yet" value so that each build method and handler can test
	 * for null, 0 or empty.
	 */
	public HttpReqInfo(){
		hashMap_ = new LinkeHashMap();
		action_ = 0;
		transactionID_ = 0;
		connectManagerType_ = 0;
		ispostProgressMsgToNcView_ = false;
		http_ = null;
		pData_ = null;
		pEvent_ = null;
		preModule = 0;
		// The connection view is picked up only when the window manager (module 0) exists;
		// otherwise pNCView_ stays null.
		WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
		if(pWinManagerModule!=null)		
			pNCView_ = pWinManagerModule.ncView_;
		downloadFilePath_ = "";
		downloadFilename_ = "";
		isNeedMoveToCmm_ = false;
		isAjaxShowProgress_ = false;
		downLoadType_ = 1;
		wParam_ = 0;
		lParam_ = 0;
		
		ctrlView_ = null;
		page_ = null;
		
		// Progress display for blockable downloads starts enabled; see postProgressMsgToNcView.
		isBlock_ = true;
		url_ = "";
		httpMethod_ = Http.HttpMethod.GET;
		httpPort_ = 80;
		subMitFormEvent_ = null;
		currentBytes_ = 0;		
		totalBytes_ = 0;		
		isContinueDownLoad_ = false;
		reConnectCount_ = 0;
	
		data_ = null;
	
		pushidentifier_ = "";
		
		pCallBack_ = null;
		successCallBack_ = null;
		errorCallBack_ = null;
		ct_ = 0;
		// -1 means "encoding not read yet"; decoding checks only for 1, so -1 and 0 leave data_
		// untouched.
		enc_ = -1;
		charset_ = "";
		recvBytes_ = 0;
		
		refreshImg = null;
		
		fileTotalSize_=0;
		
		requestData=null;
		
		retrySendNum_=0;
		
		httpResultCode=0;
		
		isComplete_=false;
		isDefaultQueryLatestClient_=false;
		isDefaultLatestClient_=false;	
		
		isHomepageUseNet_=false;
		isGetImgReq_=false;
		isNeedCloseNCView_=false;
		isClientVersion_=false;
		isSignaturePrivew = false;
		transactionID_=0;
	
		isPreview=false;
		isTestNet=false;
		
		dstPath=null;
		categoryType = null; 
		
		isHtmlGroupReq=false;
		htmlGroupxhtml_="";
		submitDataLenght = 0;	
		isBgUpdateApp = false;
		
		isOpenFile = false;
		specialFormDataMap_ = null;
		jsRspInfo = null;	
		spData_ = null;			
		
		setList_ = null;
		bgconn_ = false;			
	}

	/**
	 * Links both ways: the download loops report progress through http_.pHttpReqInfo_, so this
	 * must be called before any build or receive method, all of which dereference http_.
	 */
	public void setHttp(Http http) {
		http_ = http;
		http_.pHttpReqInfo_ = this;
	}

	/**
	 * Rebuilds the whole request for the client protocol. It clears old data, then adds shared
	 * headers: commands from 1000 up are EMP requests with keep-alive, Host and Secretflag
	 * headers, while lower commands get identity headers. The switch then adds the cmd header and
	 * body for command_. Values not listed get only the shared headers.
	 */
	public void setHttpDatas() {
		http_.clearAllDatas();
		http_.setConnectManagerType(connectManagerType_);
		int screenwidth = 0;
		int screenheight = 0;
		// Screen size comes from the phone model info when present, else from the live display;
		// the same numbers feed the screen headers and the registration resolution.
		OaSetInfo oa = Global.getOaSetInfo();
		if(Global.getGlobal().phoneModleInfo_ != null){
			screenwidth = Global.getGlobal().phoneModleInfo_.screenWidth_;
			screenheight = Global.getGlobal().phoneModleInfo_.screenHeight_;
		}else{
			screenwidth = Global.getGlobal().getScreenWidth();
			screenheight = Global.getGlobal().getRealScreenHeight();
		}
		String imsi =Global.getGlobal().imsi_;
		String esn = Global.getGlobal().imei_;
		String ClientID= Utils.getClientID();
		http_.putHttpHead("User-Agent","GAEA-Client");
		if(command_>=1000){
			http_.putHttpHead("Connection","keep-alive");
			http_.putHttpHead("Host", oa.mngIp_+":"+oa.mngPort_);
			http_.putHttpHead("Accept-Encoding", "gzip");
			// Same condition as setEmpReqBody, so Secretflag is 1 exactly when EMP bodies built
			// there are encrypted with the secret key.
			if(Global.getGlobal().empSecretflag && Global.getOaSetInfo().secretkey.length() > 0){
				http_.putHttpHead("Secretflag", "1");
			}else{
				http_.putHttpHead("Secretflag", "0");
			}	
		}else{
			// Client-protocol requests close the connection after each exchange and carry the
			// user, device and screen identity below.
			http_.putHttpHead("Connection","close");		
			boolean acceptGzip = true;
			// Accept-Encoding is left out for app package downloads (command 5, action 2) and for
			// commands 4, 9 and 1009, the requests that can resume a cached file with Range; every
			// other command here asks for gzip.
			if(command_ == 5){
				String action = hashMap_.get("action");
				if(action != null){
					if(action.equals("2"))
						acceptGzip = false;
				}
			}
			else if(command_ == 4 ||command_==9||command_==1009){
				acceptGzip = false;
			}
			if(acceptGzip)
				http_.putHttpHead("Accept-Encoding", "gzip");
			// Demo mode sends an empty name header; otherwise the user name goes out
			// base64-encoded under both "$name" and "encname", or an empty "name" when no user
			// name is set.
			if(Global.getGlobal().isDemo){
				http_.putHttpHead("name", "");
			}else{
				if(oa.userName_ != null && oa.userName_.length() > 0){
					http_.putHttpHead("$name", Utils.base64Encode(oa.userName_));
					http_.putHttpHead("encname",Utils.base64Encode(oa.userName_));
				}else{
					http_.putHttpHead("name", "");
				}
			}		
			http_.putHttpHead("msisdn", oa.userPhoneNum_);
			// The organisation code follows the same pattern as the name: a fixed literal in demo
			// mode, both "$ec" and "encec" when set, else an empty "ec".
			if(Global.getGlobal().isDemo){
				http_.putHttpHead("$ec", Utils.base64Encode("fiberhomedemo"));
			}else{
				if(oa.ec_ != null && oa.ec_.length() >0){
					http_.putHttpHead("$ec", Utils.base64Encode(oa.ec_));
					http_.putHttpHead("encec",Utils.base64Encode(oa.ec_));
				}
				else
					http_.putHttpHead("ec", "");
			}
			if(oa.pin_ != null && oa.pin_.length() > 0){
				http_.putHttpHead("pin", oa.pin_);
				
			}
			// On an emulator (model containing "sdk") with no IMSI, a fixed placeholder IMSI is
			// sent instead of an empty one.
			if(imsi.length()==0 && Global.getGlobal().phoneModel_.toLowerCase().contains("sdk")){
				imsi = "100000000000004";
			}
			http_.putHttpHead("imsi", imsi);
			// An empty or null IMEI is replaced by a fixed placeholder so the esn header is never
			// empty.
			if(esn == null || esn.length() ==0)
				esn = "s00000000000004";
			http_.putHttpHead("esn", esn);
			http_.putHttpHead("os", Global.getGlobal().os_);
			String temp = Global.getGlobal().phoneModel_.toLowerCase();
			
			http_.putHttpHead("platformid", temp);
			http_.putHttpHead("clientversion", Utils.getVersion(GaeaMain.context_));
			http_.putHttpHead("osversion",Global.getGlobal().getSdkVersion());
			http_.putHttpHead("dpi",Global.getGlobal().getDeviceDPI());
			http_.putHttpHead("devicetype",Global.getGlobal().getDeviceType());
			// Globally configured default headers are added after the built-in identity headers,
			// in their stored order.
			if(Global.getGlobal().httpDefaultHeader_.size() > 0)
			{
				for(int i=0;i<Global.getGlobal().httpDefaultHeader_.size();i++)
				{
					String key = Global.getGlobal().httpDefaultHeader_.keyAt(i);
					String value = Global.getGlobal().httpDefaultHeader_.valueAt(i);
					http_.putHttpHead(key, value);
				}
			}
			http_.putHttpHead("clientid", ClientID);
			http_.putHttpHead("screenwidth",String.valueOf(screenwidth));
			http_.putHttpHead("screenheight",String.valueOf(screenheight));
			
			
			// The saved session cookie is sent only when non-empty.
			if(Global.getGlobal().cookie_!=null&&Global.getGlobal().cookie_.length()>0){
				http_.putHttpHead("Cookie",Global.getGlobal().cookie_);
			}
		}
		// Preview and signature requests carry their map (url, pagenum, type, md5, ...) as headers;
		// Http sends url and filename base64-encoded as $url.
		if(command_ == 15 || command_ == 26 || command_ == 27)
			for(int i=0;i<hashMap_.size();i++)
				http_.putHttpHead(hashMap_.keyAt(i), hashMap_.valueAt(i));
		
		// Each case adds the server command name and its parameters; several cases also set url_
		// and the resume counters that later progress and completion steps read.
		switch (command_) {
		case 3:{
			http_.putHttpHead("cmd", "EXITCLIENT");
		}
		break;
		case 4:{
			http_.putHttpHead("cmd", "DOWNLOAD");
			String version = hashMap_.get("version");
			String type = "1";
			StringBuffer url = new StringBuffer();
			OaSetInfo oaset = Global.getOaSetInfo();
			url.append(oaset.mngIp_).append('_')
			.append(oaset.mngPort_)
			.append("gaeaclientdownload").append('_');
			url.append(version);
			url_ = url.toString();
			String urlKey = url_;
			DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(urlKey,type);
			if (data != null) {
				StringBuffer s = new StringBuffer();
				s.append("bytes=");
				s.append(data.downloadedSize_).append('-');
				http_.putHttpHead("Range", s.toString());
				isContinueDownLoad_ = true;
				currentBytes_ = data.downloadedSize_;
				totalBytes_ = data.totalSize_;
			}else{
				type = "1";
				String path = DownLoadManager.getInstance(null).getCacheFilePath(url_,transactionID_,type);
				File fi = new File(path);
				if(fi.exists())
					fi.delete();
			}
			
			// Bodies in this protocol are "key:value" pairs, each ended by a NUL character; here a
			// single url pair.
			StringBuffer body = new StringBuffer();
			body.append("url");
			body.append(":").append(hashMap_.get("url"))
			.append("\0");
			
			ByteArrayEntity httpentity = null;
			if(body!=null) 
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			http_.setHttpBody(httpentity);
		}
		break;
		// With action "2" this downloads an app package and sets action_ to 2; any other action
		// asks for the full app list (page size and number -1) and sets action_ to 1. Without an
		// action key, no cmd header is added.
		case 5:{
			String action=hashMap_.get("action");
			if(action != null)
			{
				if(action.equalsIgnoreCase("2"))
				{
					String version = hashMap_.get("version");
					String appid = hashMap_.get("appid");
					String nativeApp = hashMap_.get("native");
					// Expects the map to hold a "native" entry; when it ends in "1", the native
					// flag and its nativeurl are forwarded.
					if(nativeApp.endsWith("1")){
						http_.putHttpHead("native", nativeApp);
						http_.putHttpHead("nativeurl",  hashMap_.get("nativeurl"));
					}
					String type = "2";
					StringBuffer url = new StringBuffer();
					OaSetInfo oaset = Global.getOaSetInfo();
					url.append(oaset.mngIp_).append('_')
					.append(oaset.mngPort_)
					.append(appid).append('_');
					url.append(version);
					url_ = url.toString();
					DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(url_,type);
					if (data != null) {
						StringBuffer s = new StringBuffer();
						s.append("bytes=");
						s.append(data.downloadedSize_).append('-');
						http_.putHttpHead("Range", s.toString());
						isContinueDownLoad_ = true;
						totalBytes_ = data.totalSize_;
						currentBytes_ = data.downloadedSize_;
					}
					action_=2;
					
					http_.putHttpHead("cmd", "GETAPP");
					String StringAppID = "home_exmobi@welmerex";
					// The fixed app id literal is never sent as an appid header; every other
					// non-null id is.
					if(appid != null && !appid.equals(StringAppID))
						http_.putHttpHead("appid", appid);
					// Removes an earlier appinfo.dat from the download folder before the new
					// package arrives.
					String path = Utils.getSysFilePath("download","appinfo.dat");
					File fi = new File(path);
					if(fi.exists())
						fi.delete();
					// Expects gettype and manifes.data.path entries; an empty value skips the
					// header, and a non-empty manifest path sends that file's bytes as the body.
					String gettype = hashMap_.get("gettype");
					if(gettype.length() > 0)
						http_.putHttpHead("gettype",gettype);
					String manifestpath = hashMap_.get("manifes.data.path");
					if(manifestpath.length() > 0){
						ByteArrayEntity httpentity = null;
						byte[] filedata = FileUtils.readFileBytes(manifestpath, GaeaMain.getContext());
						if(filedata!=null) httpentity =new ByteArrayEntity(filedata);
						http_.setHttpBody(httpentity);
					}
				}
				else
				{
					action_=1;
					http_.putHttpHead("cmd", "GETAPPLIST");
					http_.putHttpHead("pagesize", "-1");
					http_.putHttpHead("pagenumber", "-1");
				}
			}
		}
		break;
		// Page fetch through the server: url, charset (GB2312 when none is given) and method 1 go
		// in the NUL-separated body, and appid, pushidentifier and channelid go in headers when
		// present.
		case 6:{
			http_.putHttpHead("cmd", "URLREQ");
			String url = hashMap_.get("url");
			String appid=hashMap_.get("appid");
			String charset=hashMap_.get("charset");
			String StringAppID = "home_exmobi@welmerex";
			if(appid != null && !appid.equalsIgnoreCase(StringAppID))
			{
				appid = appid.toLowerCase();
				http_.putHttpHead("appid", appid);
			}
			String pushid = hashMap_.get("pushidentifier");
			if(pushid != null && pushid.length()>0)
				http_.putHttpHead("pushidentifier", pushid);
			String channelid = hashMap_.get("channelid");
			if(channelid != null && channelid.length()>0)
				http_.putHttpHead("channelid", channelid);
			
			StringBuffer body=new StringBuffer();
			body.append("url");
			body.append(":").append(url)
			.append("\0");
			if (charset != null && charset.length() > 0) {
				body.append("charset").append(':').append(charset)
						.append("\0");
			} else {
				body.append("charset").append(':').append("GB2312")
						.append("\0");
			}		
			body.append("method").append(':').append("1")
					.append("\0");
			ByteArrayEntity httpentity = null;
			if(body!=null) 
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			http_.setHttpBody(httpentity);
		}
		break;
		// Form submit. Push and channel ids come from datas_, and formdata_ is scanned only to
		// pick the appid header; no body is set here, and processResumeSubmit may add resume
		// headers.
		case 7:{
			http_.putHttpHead("cmd", "FORMSUBMIT");
			if(datas_ != null){
				String value = datas_.get("pushidentifier");
				if(value != null && value.length()>0)
					http_.putHttpHead("pushidentifier", value);
				String channelid = datas_.get("channelid");
				if(channelid != null && channelid.length()>0)
					http_.putHttpHead("channelid", channelid);
			}
			for(int i=0;i<formdata_.size();i++)
			{
				String key=formdata_.keyAt(i);
				String value=formdata_.valueAt(i);
				// '$' is escaped before ':' so the '$' inserted by "$colon" is not escaped again:
				// "a:b$" becomes "a:b$dollar" and then "a$colonb$dollar".
				if(key.indexOf('$') >= 0){
					key = key.replace("$", "$dollar");
				}
				if(key.indexOf(':') >= 0){
					key = key.replace(":", "$colon");
				}
				if(key.equals("appid"))
				{
					String StringAppID = "home_exmobi@welmerex";
					if(value != null && !value.equalsIgnoreCase(StringAppID))
					{
						value = value.toLowerCase();
						http_.putHttpHead("appid", value);
					}
				}
			}
			processResumeSubmit();
		}
		break;
		// File download. The file name falls back to downloadFilename_, and the cache is looked up
		// under type "0", or "3" when downLoadType_ is 2. A cached partial file sets the Range
		// header and restores counters and path. The body names the url, charset and, unless it is
		// "temp.data", the file name.
		case 9:{			
			http_.putHttpHead("cmd", "DOWNLOAD");
			String url=hashMap_.get("url");
			String appid=hashMap_.get("appid");
			String charset=hashMap_.get("charset");
			String filename=hashMap_.get("filename");
			if(filename.length() <= 0)
				filename = downloadFilename_;

			if(url != null&&url.length()>0)
			{
				String type="0";
				if(downLoadType_==2){
					type="3";
				}
				String urlKey = url.toString();
				DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(urlKey,type);
				if (data != null) {
					StringBuffer s = new StringBuffer();
					s.append("bytes=");
					s.append(data.downloadedSize_).append('-');
					http_.putHttpHead("Range", s.toString());			
					currentBytes_ = data.downloadedSize_;
					totalBytes_ = data.totalSize_;
					downloadFilePath_ = data.fileCachePath_;
					isContinueDownLoad_ = true;
				}
				url_ = url;
			}
			String StringAppID = "home_exmobi@welmerex";
			if(appid != null && !appid.equals(StringAppID))
				http_.putHttpHead("appid", appid);

			StringBuffer body=new StringBuffer();
			body.append("url");
			body.append(":").append(url)
			.append("\0");
			if(charset!=null&&charset.length()>0){
				body.append("charset").append(':').append(charset)
				.append("\0");
			}else{
				body.append("charset").append(':').append("GB2312")
				.append("\0");
			}
			if(filename!=null&&filename.length()>0&&!filename.equals("temp.data")){
				body.append("filename").append(':').append(filename)
				.append("\0");
			}
			
			ByteArrayEntity httpentity = null;
			if(body!=null) 
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			http_.setHttpBody(httpentity);
		}
		break;
		// AJAX request: every hashMap_ entry except appid becomes a NUL-ended "key:value" body
		// line, then any data_ bytes are appended as a "content" line; appid goes in a header,
		// lowercased.
		case 8:{
			http_.putHttpHead("cmd", "AJAXREQ");
			String pushid = hashMap_.get("pushidentifier");
			if(pushid != null && pushid.length()>0)
				http_.putHttpHead("pushidentifier", pushid);
			String channelid = hashMap_.get("channelid");
			if(channelid != null && channelid.length()>0)
				http_.putHttpHead("channelid", channelid);
			StringBuffer body=new StringBuffer();
			for(int i=0;i<hashMap_.size();i++)
			{
				String key=hashMap_.keyAt(i);
				String value=hashMap_.valueAt(i);
				if(key.equals("appid")){
					String StringAppID = "home_exmobi@welmerex";
					if(value != null && !value.equals(StringAppID))
					{
						value = value.toLowerCase();
						http_.putHttpHead("appid", value);
					}
				}else{
					body.append(key).append(":").append(value)
					.append("\0");
				}
			}
			if(data_ != null && data_.length>0)
			{
				body.append("content").append(":").append(new String(data_))
				.append("\0");
			}
			ByteArrayEntity httpentity = null;
			if(body!=null)  
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			if(httpentity!=null)
				http_.setHttpBody(httpentity);
		}
		break;
		// Asks for the latest version of appId, sending the version from the map; the fixed app id
		// literal is again left out.
		case 10:{
			http_.putHttpHead("cmd", "QUERYLATESTAPP");
			String StringAppID = "home_exmobi@welmerex";
			if(appId != null && !appId.equalsIgnoreCase(StringAppID))
				http_.putHttpHead("appid", appId.toLowerCase());
			String appversion = hashMap_.get("appversion");
			http_.putHttpHead("appversion",appversion);
		}
		break;
		// Commands 22 and 12 send the same query; they differ only in how the response is handled.
		case 22:
		case 12:{
			http_.putHttpHead("cmd", "QUERYLATESTCLIENT");
			http_.putHttpHead("clientconfigurl", Global.getOaSetInfo().mngIp_);		
		}
		break;
		case 14:{
			http_.putHttpHead("cmd", "EXITAPP");
			String StringAppID = "home_exmobi@welmerex";
			if(appId != null && !appId.equalsIgnoreCase(StringAppID))
				http_.putHttpHead("appid", appId.toLowerCase());
		}
		break;
		case 17:{
			http_.putHttpHead("cmd", "EXITPUSHPROCESS");
			http_.putHttpHead("appid", appId);
		}
		break;
		// Preview request. The request map was already copied into headers above, and the form
		// data is scanned only to replace the appid header.
		case 15:{
			http_.putHttpHead("cmd", "PREVIEW");
			http_.putHttpHead("appid", appId);
			String pushid = hashMap_.get("pushidentifier");
			if(pushid != null && pushid.length()>0)
				http_.putHttpHead("pushidentifier", pushid);
			String channelid = hashMap_.get("channelid");
			if(channelid != null && channelid.length()>0)
				http_.putHttpHead("channelid", channelid);
			if(subMitFormEvent_ != null)
			{
				LinkeHashMap formData=subMitFormEvent_.formData_;
				for(int i=0;i<formData.size();i++)
				{
					String key=formData.keyAt(i);
					String value=formData.valueAt(i);
					if(key.indexOf('$') >= 0){
						key = key.replace("$", "$dollar");
					}
					if(key.indexOf(':') >= 0){
						key = key.replace("$", "$colon");
					}
					if(key.equals("appid"))
					{
						String StringAppID = "home_exmobi@welmerex";
						if(value != null && !value.equals(StringAppID))
							http_.putHttpHead("appid", value);
					}
				}
			}
		}
		break;
		case 23:{
			http_.putHttpHead("cmd", "USERREGISTER");
		}
		break;
		// Asks how much of an earlier form submit the server holds; expects datas_ to contain
		// formsubmitid.
		case 24:{
			http_.putHttpHead("cmd", "QUERYFORMSUBMITSTAT");
			String submitId = datas_.get("formsubmitid");
			Log.e("trace@@@##", "submitId====Command_QueryFormSubmitStat=="+submitId);
			http_.putHttpHead("formsubmitid", submitId);
		}
		break;
		case 25:{
			http_.putHttpHead("cmd", "GETCLIENTSTARTUPIMAGE");
		}
		break;
		case 26:{
			http_.putHttpHead("cmd", "SIGNATURE");
			http_.putHttpHead("appid", appId);
			if(subMitFormEvent_ != null)
			{
				LinkeHashMap formData=subMitFormEvent_.formData_;	
				for(int i=0;i<formData.size();i++)
				{
					String key=formData.keyAt(i);
					String value=formData.valueAt(i);
					if(key.indexOf('$') >= 0){
						key = key.replace("$", "$dollar");
					}
					if(key.indexOf(':') >= 0){
						key = key.replace("$", "$colon");
					}
					if(key.equals("appid"))
					{
						String StringAppID = "home_exmobi@welmerex";
						if(value != null && !value.equals(StringAppID))
							http_.putHttpHead("appid", value);
					}
				}
			}
		}
		break;
		case 27:{
			http_.putHttpHead("cmd", "SIGNATURESUBMIT");
			http_.putHttpHead("appid", appId);
			if(subMitFormEvent_ != null)
			{
				LinkeHashMap formData=subMitFormEvent_.formData_;	
				for(int i=0;i<formData.size();i++)
				{
					String key=formData.keyAt(i);
					String value=formData.valueAt(i);
					if(key.indexOf('$') >= 0){
						key = key.replace("$", "$dollar");
					}
					if(key.indexOf(':') >= 0){
						key = key.replace("$", "$colon");
					}
					if(key.equals("appid"))
					{
						String StringAppID = "home_exmobi@welmerex";
						if(value != null && !value.equals(StringAppID))
							http_.putHttpHead("appid", value);
					}
				}
			}
		}break;
		// Log upload sends requestData as raw JSON, without the EMP encryption of setEmpReqBody.
		case 28:{
			http_.putHttpHead("cmd", "NORMALLOGUPLOAD");
			if(requestData != null){
				String body = requestData.toString();
				ByteArrayEntity httpentity =new ByteArrayEntity(body.toString().getBytes());
				http_.setHttpBody(httpentity);
			}
		}
		break;
		// Category and app-list commands below 1000 also send requestData unencrypted, and nothing
		// when it is null.
		case 100:{
			http_.putHttpHead("cmd", "GETAPPCATEGORYLIST");
			if(requestData != null){
				String body = requestData.toString();
				ByteArrayEntity httpentity = new ByteArrayEntity(body.getBytes());
				http_.setHttpBody(httpentity);
			}
		}
		break;
		case 101:{
			http_.putHttpHead("cmd", "GETCATEGORYAPPLIST");
			if(requestData != null){
				String body = requestData.toString();
				ByteArrayEntity httpentity = new ByteArrayEntity(body.getBytes());
				http_.setHttpBody(httpentity);
			}
		}
		break;
		case 102:{
			http_.putHttpHead("cmd", "GETOFFICEAPPLIST");
			if(requestData != null){
				String body = requestData.toString();
				ByteArrayEntity httpentity = new ByteArrayEntity(body.getBytes());
				http_.setHttpBody(httpentity);
			}
		}
		break;
		case 529:case 1023:
			http_.putHttpHead("cmd", "ERRORLOGUPLOAD");
			if(requestData != null){
				String body = requestData.toString();
				ByteArrayEntity httpentity =new ByteArrayEntity(body.toString().getBytes());
				http_.setHttpBody(httpentity);
			}
			break;
		case 1000:{
			http_.putHttpHead("cmd", "CHECKORG");
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				json.put("version",Global.getGlobal().empVersion);
				if(isTestNet)
				{
					String url = url_.substring(0, url_.lastIndexOf(":"));
					json.put("ecid",ecid);
					json.put("serviceip",url);
				}
				else
				{
					json.put("ecid",Global.getOaSetInfo().ec_);	
					json.put("serviceip",url_);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body.append(json.toString());
			ByteArrayEntity httpentity = null;
			if(body!=null)  
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			http_.setHttpBody(httpentity);
		}
		break;
		// Login body: version, credentials, device ids, server, network type, traffic totals and a
		// root flag, encrypted through setEmpReqBody when the secret flag is on.
		case 1001:{
			http_.putHttpHead("cmd", "LOGIN");
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				String netType = "";
				// Casts the global context to Activity; checks mode 0 first and takes its network
				// type name, else reports "wifi" when mode 1 is available, else leaves it empty.
				if (NetworkUtil.isNetworkAvailable((Activity) GaeaMain.context_, true, 0)) {
					netType = CommonUtil.getNetworkType(GaeaMain.context_);
				} else if (NetworkUtil.isNetworkAvailable((Activity) GaeaMain.context_, true, 1)) {
					netType = "wifi";
				}
				
				json.put("version",Global.getGlobal().empVersion);	
				json.put("loginname",loginName);	
				json.put("password",password);	
				json.put("imsi", imsi);
				json.put("clientid", ClientID);
				json.put("clientversion", Utils.getVersion(GaeaMain.context_));
				json.put("serverip", Global.getOaSetInfo().mngIp_);
				json.put("network", netType);
				json.put("wifimac", Global.getGlobal().deviceMac_);
				
				// App traffic is the stored byte count divided by 1000 twice and rounded to two
				// decimals: 2,500,000 bytes gives "2.5".
				float mobilearkDownFloat = ((Long)ActivityUtil.getPreference(GaeaMain.context_, "incUidRTbytes",Long.valueOf(0L)))/(float)1000/(float)1000;
				mobilearkDownFloat = Utils.decimalDigits(2, mobilearkDownFloat);
				json.put("appgprsflow",mobilearkDownFloat+"");
				
				// Device traffic adds the live mobile receive and send counters to the stored
				// count and divides by 1024 twice: 3,145,728 bytes gives "3.0".
				Long myUidRTbytes = TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes();
				Long incMobileByte = (Long) ActivityUtil.getPreference(GaeaMain.context_.getApplicationContext(), "incMobileRTbytes", Long.valueOf(0L));
				float totalMobileBytes = (float)(myUidRTbytes + incMobileByte)/(float)1024/(float)1024;
				totalMobileBytes =Utils.decimalDigits(2, totalMobileBytes);
				json.put("devicegprsflow",totalMobileBytes+"");
				String isroot = "0";
				if(Utils.isSystemRoot())
					isroot = "1";
				json.put("isroot", isroot);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body.append(json.toString());
			
			setEmpReqBody(body.toString());
			MobArkAgent.onEvent(GaeaMain.context_, "loginin", "用户点击登录按钮");
		}
		break;
		case 1002:{
			http_.putHttpHead("cmd", "GETAPPLIST");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "appshopsortname", "点击应用超市界面—分类列表");
		}
		break;
		case 1003:{
			http_.putHttpHead("cmd", "GETAPPUPDATELIST");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "appmanagerupdate", "点击应用管理界面—更新标签");
		}
		break;
		// First-run check sends version, ecid and esn as plain JSON, without setEmpReqBody.
		case 1004:{
			http_.putHttpHead("cmd", "CHECKFIRST");
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				json.put("version",Global.getGlobal().empVersion);	
				json.put("ecid",Global.getOaSetInfo().ec_);	
				json.put("esn",esn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body.append(json.toString());		
			ByteArrayEntity httpentity = null;
			if(body!=null)  
				httpentity =new ByteArrayEntity(body.toString().getBytes());
			http_.setHttpBody(httpentity);
		}
		break;
		case 1005:{
			http_.putHttpHead("cmd", "REGISTERCHECKUSER");
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				json.put("version",Global.getGlobal().empVersion);	
				json.put("loginname",loginName);	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body.append(json.toString());
			setEmpReqBody(body.toString());
			MobArkAgent.onEvent(GaeaMain.context_, "registercheckuser", "用户点击注册策略—输入用户名界面确定按钮");
		}
		break;
		// Three registration steps share one body; only the cmd header and analytics event differ,
		// and email and username are added only for command 1007.
		case 1006:
		case 1007:
		case 1008:{
			if(command_ == 1007){
				http_.putHttpHead("cmd", "REGISTERUSER");
				MobArkAgent.onEvent(GaeaMain.context_, "registeruser", "用户点击注册策略—输入详细界面确定按钮");
			}
			else if(command_ == 1008){
				http_.putHttpHead("cmd", "REGISTERDEVICE");
				MobArkAgent.onEvent(GaeaMain.context_, "registerdevice", "用户点击绑定策略界面确定按钮");
			}
			else{
				http_.putHttpHead("cmd", "REGISTERCHECKPASSWD");
				MobArkAgent.onEvent(GaeaMain.context_, "registercheckpassword", "用户点击注册策略—校验密码界面确定按钮");
			}
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				new Build();
				
				json.put("version",Global.getGlobal().empVersion);
				json.put("loginname",loginName);
				json.put("password",password);
				json.put("description",comment);
				json.put("phonenumber",phonenumber);
				if(command_ == 1007){
					json.put("email",email);
					
					json.put("username",username);
				}
				json.put("imsi",imsi);
				json.put("ostype", Global.getGlobal().os_);
				String phoneType = Global.getGlobal().getDeviceType();
				// A device type of "pad" (any case) sets ispad to "1"; anything else sends "0".
				if(phoneType.equalsIgnoreCase("pad"))
					json.put("ispad", "1");
				else
					json.put("ispad", "0");
				json.put("hsetname", Build.MANUFACTURER);
				json.put("hsetmodel", Global.getGlobal().phoneModel_);
				// Resolution is width and height joined by '*', for example "1080*1920".
				json.put("resolution",screenwidth+"*"+screenheight);
				json.put("havewifi", "1");
				json.put("havegps", "1");
				json.put("wifimac",Global.getGlobal().deviceMac_);
				json.put("clientversion", Utils.getVersion(GaeaMain.context_));
				json.put("osversion", Global.getGlobal().getSdkVersion());
				json.put("dpi", Global.getGlobal().getDeviceDPI());
				json.put("clientid", ClientID);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			body.append(json.toString());
			setEmpReqBody(body.toString());
		}
		break;
		// EMP file download sets no cmd header. The cache lookup uses EMPDownLoadManager with type
		// "2", or "3" when downLoadType_ is 2, and gettype and manifest handling match command 5.
		case 1009:{
			String url=hashMap_.get("url");
			if(url != null&&url.length()>0)
			{
				String type="2";
				if(downLoadType_==2){
					type="3";
				}
				String urlKey = url.toString();
				DownLoadDataInfo data = EMPDownLoadManager.getInstance(null).getCacheFile(urlKey,type);
				if (data != null) {
					StringBuffer s = new StringBuffer();
					s.append("bytes=");
					s.append(data.downloadedSize_).append('-');
					http_.putHttpHead("Range", s.toString());			
					currentBytes_ = data.downloadedSize_;
					totalBytes_ = data.totalSize_;
					downloadFilePath_ = data.fileCachePath_;
					isContinueDownLoad_ = true;
				}
				url_ = url;
				String gettype = hashMap_.get("gettype");
				if(gettype.length() > 0)
					http_.putHttpHead("gettype",gettype);
				String manifestpath = hashMap_.get("manifes.data.path");
				if(manifestpath.length() > 0){
					ByteArrayEntity httpentity = null;
					byte[] filedata = FileUtils.readFileBytes(manifestpath, GaeaMain.getContext());
					if(filedata!=null) httpentity =new ByteArrayEntity(filedata);
					http_.setHttpBody(httpentity);
				}
			}
		}
		break;
		case 1010:{
			http_.putHttpHead("cmd", "CHECKAPPINFO");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
		}		
		break;
		case 1012:{
			http_.putHttpHead("cmd", "GETAPPCATEGORYLIST");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "appshop", "点击进入应用超市界面按钮");
		}
		break;
		case 1013:{
			http_.putHttpHead("cmd", "LOGOUT");
			StringBuffer body=new StringBuffer();
			JSONObject json = new JSONObject();
			try {
				json.put("version",Global.getGlobal().empVersion);	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body.append(json.toString());
			setEmpReqBody(body.toString());
			MobArkAgent.onEvent(GaeaMain.context_, "loginout", "用户点击登出按钮");
		}
		break;
		case 1015:{
			http_.putHttpHead("cmd", "APPEVALUATION");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
		}
		break;
		case 1016:{
			http_.putHttpHead("cmd", "GETAPPEVALUATION");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
		}
		break;
		case 1017:{
			http_.putHttpHead("cmd", "GETLATESTCLIENT");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "updateconfirm", "点击更新界面确定按钮");
		}
		break;
		case 1019:{
			http_.putHttpHead("cmd", "PROPOSALREPORT");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "replyconfirm", "点击意见反馈界面确定按钮");
		}
		break;
		case 1021:{
			http_.putHttpHead("cmd", "UNBINDING");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "unbindconfirm", "点击设备解绑界面确定按钮");
		}
		break;
		case 1022:{
			http_.putHttpHead("cmd", "MODIFYPASSWD");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "modifyconfirm", "点击修改密码界面确定按钮");
		}
		break;
		case 1026:{
			http_.putHttpHead("cmd", "GETFILECATEGORYLIST");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "file", "点击进入文件柜界面按钮");
		}
		break;
		case 1025:{
			http_.putHttpHead("cmd", "GETFILELIST");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
			MobArkAgent.onEvent(GaeaMain.context_, "filesort", "点击文件柜界面—网络文件分类");
		}
		break;
		case 1028:{
			http_.putHttpHead("cmd", "GETAPPDOWNLOADURL");
			if(requestData != null){
				String body=requestData.toString();
				setEmpReqBody(body);
			}
		}
		break;
	// Unknown commands get only the shared headers and no body.
	default:
			break;
		}
	}
	
	/**
	 * EMP bodies are AES-encrypted with the configured secret key when the secret flag is on and
	 * the key is non-empty, matching the Secretflag header. If encryption throws one of the caught
	 * exceptions, only a stack trace is printed and no body is set.
	 */
	public void setEmpReqBody(String body)
	{
		if(Global.getGlobal().empSecretflag && Global.getOaSetInfo().secretkey.length() > 0)
		{
			try {
				String empReqbody = KAesUtil.encrypt(body, Global.getOaSetInfo().secretkey);
				ByteArrayEntity httpentity =new ByteArrayEntity(empReqbody.getBytes());
				http_.setHttpBody(httpentity);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else{
			ByteArrayEntity httpentity =new ByteArrayEntity(body.getBytes());
			http_.setHttpBody(httpentity);
		}
	}
	
	/**
	 * Shows the connection view only when pNCView_ exists and the window manager reports
	 * isCloseInitializationMap. It binds the view to this transaction and clears its cancel state,
	 * so a cancel from the view targets this request, and marks the request so completion closes
	 * the view.
	 */
	public void postProgressMsgToNcView(boolean isWhirligig) {
		WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
		if(pNCView_!=null&&pWinManagerModule.isCloseInitializationMap()){
			NetConnentView pView = pWinManagerModule.ncView_;
			pView.iswhirling_ =  isWhirligig;
			ispostProgressMsgToNcView_ = true;
			pView.transactionID_ = transactionID_;
			pView.isCancel_ = false;
			pWinManagerModule.showView_= EventObj.ShowViewState.ShowNcView;
			pView.showProgress(0, 0, EventObj.NetStatus.ConnectServer, GaeaMain.getContext());
		}
	}
	
	/**
	 * Closes the view on the UI handler, then posts an InterruptEvent for this transaction to the
	 * connect module. When the view exists but the window manager is not ready, it returns before
	 * posting the interrupt.
	 */
	public void closeProgressMsgToNcView() {
		WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
		if(pNCView_!=null){
			if(!pWinManagerModule.isCloseInitializationMap())
				return;
			final NetConnentView pView = pWinManagerModule.ncView_;
			pWinManagerModule.showView_= EventObj.ShowViewState.ShowNormal;
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					pView.close();
				}
			});
		}
		InterruptEvent event = new InterruptEvent(transactionID_);
		EventManager.getInstance().postEvent(3, event,GaeaMain.getContext());
	}

	/**
	 * Runs the exchange on a new thread, so the caller does not block and the execute result is
	 * not returned.
	 */
	public void sendDownHttpRequest(final Context context) {
		new Thread() {
			public void run() {
				http_.connectServer();
				http_.execute(context);
			}
		}.start();
}
	/**
	 * Blocking form: returns whatever Http.execute returns.
	 */
	public int sendHttpRequest(Context context) {
		http_.connectServer();
		return http_.execute(context);
	}
	
	/**
	 * Sends hashMap_ entries verbatim as headers. The body is data_ when set, otherwise
	 * requestData's JSON text; no cmd header or identity headers are added.
	 */
	public void setCustomHttpDatas() {
		http_.clearAllDatas();
		http_.setConnectManagerType(connectManagerType_);
		for(int i=0;i<hashMap_.size();i++)
		{
			String key=hashMap_.keyAt(i);
			String value=hashMap_.valueAt(i);
			http_.putHttpHead(key, value);
		}
		
		if(data_!=null)
		{
			ByteArrayEntity reqEntity = new ByteArrayEntity(data_);
			http_.setHttpBody(reqEntity);
		}
		else
		{
			if(requestData != null){
				ByteArrayEntity reqEntity = new ByteArrayEntity(requestData.toString().getBytes());
				http_.setHttpBody(reqEntity);
			}
		}
	}

	/**
	 * Builds a sibling name by replacing the last extension with ".gzip" ("/dl/a.dat" gives
	 * "/dl/a.gzip"), runs FileUtils.gzipFile from the original into it, and on success moves the
	 * result back under the original name, copying when rename fails. A name with no dot leaves
	 * both names equal.
	 */
	private void decompression(String FileName) {
		StringBuffer gzipfilename = new StringBuffer();
		gzipfilename.append(FileName);
		int index = gzipfilename.toString().lastIndexOf('.');
		if(index >= 0){
			String gzipfile = gzipfilename.substring(0, index);
			gzipfilename.delete(0, gzipfilename.length());
			gzipfilename.append(gzipfile);
			gzipfilename.append(".gzip");
		}
		if(FileUtils.gzipFile(FileName,gzipfilename.toString(),GaeaMain.context_))
		{
			if(!(new File(gzipfilename.toString())).renameTo(new File(FileName)))
			{
				FileUtils.copyFile(new File(gzipfilename.toString()),new File(FileName));
			}
		}
	}

	/**
	 * Builds a GaeaRspEvent from this request's fields and the response headers and sends it to
	 * srcModule_ through the connect module. A cancelled request sends nothing.
	 */
	public void processRspEvent(Context context) {
		if(http_==null||!http_.isCancel_){
			GaeaRspEvent event = new GaeaRspEvent();
			event.isSignaturePrivew = isSignaturePrivew;
			event.dlgid_ = dlgid_;
			event.appid_ = appId;
			event.command_ = command_;
			event.srcModule_ = srcModule_;
			event.pData_ = pData_;
			event.ct_ = ct_;
			event.charset_ = charset_;
			event.tmpFilename_ = tmpFilename_;
			event.wParam_ = wParam_;
			event.lParam_ = lParam_;
			event.resultcode_ = httpResultCode;
			event.pCallBack_ = pCallBack_;
			event.page = page_;
			event.successFunction = successCallBack_;
			event.failFunction = errorCallBack_;
			event.jsRspInfo = jsRspInfo;
			event.mark = mark;
			event.isHtmlGroupReq = isHtmlGroupReq;
			event.htmlGroupxhtml_ = htmlGroupxhtml_;
			event.isBgUpdateApp = isBgUpdateApp;
			event.hashMap_ = hashMap_;
			LinkeHashMap rHeaders;
			if(http_ != null)
				rHeaders = http_.getHeaders();
			else 
				rHeaders = new LinkeHashMap();
			for (int i = 0; i < rHeaders.size(); i++) {
				String key = rHeaders.keyAt(i);
				String value = rHeaders.valueAt(i);
				event.hmHeader_.put(key, value);
			}
			// The request's "native" value is added on top of the response headers, so a
			// same-named response header is replaced.
			if(hashMap_.containsKey("native"))
				event.hmHeader_.put("native", hashMap_.get("native"));
			// The event gets a decoded copy of a gzip body while data_ and enc_ stay as they are;
			// data_ is dropped right after sending.
			if(enc_ == 1 && data_ != null && data_.length > 0){
				event.body_ = FileUtils.gzipDecode(data_);
			}else{
				event.body_ = data_;
			}
			ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(3);
			pConnectModule.aSend(event.srcModule_, event, context);
			data_ = null;
		}
	}
	
	/**
	 * Same pattern as processRspEvent, but for EMP responses, carrying login name, category,
	 * test-net flag and background state; the request map and the native header are not passed.
	 */
	public void processEmpRspEvent(Context context) {
		if(http_==null||!http_.isCancel_){
			EmpRspEvent event = new EmpRspEvent();
			event.dlgid_ = dlgid_;
			event.appid_ = appId;
			event.command_ = command_;
			event.srcModule_ = srcModule_;
			event.pData_ = pData_;
			event.ct_ = ct_;
			event.tmpFilename_ = tmpFilename_;
			event.resultcode_ = httpResultCode;
			event.pCallBack_ = pCallBack_;
			event.page = page_;
			event.successFunction = successCallBack_;
			event.failFunction = errorCallBack_;
			event.jsRspInfo = jsRspInfo;
			event.loginName = loginName;
			event.categoryType=categoryType;
			event.isTestNet = isTestNet;
			event.isBackgroud = !isNeedCloseNCView_;
			LinkeHashMap rHeaders;
			if(http_ != null)
				rHeaders = http_.getHeaders();
			else 
				rHeaders = new LinkeHashMap();
			for (int i = 0; i < rHeaders.size(); i++) {
				String key = rHeaders.keyAt(i);
				String value = rHeaders.valueAt(i);
				event.hmHeader_.put(key, value);
			}
			if(enc_ == 1 && data_ != null && data_.length > 0){
				event.body_ = FileUtils.gzipDecode(data_);
			}else{
				event.body_ = data_;
			}
			ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(3);
			pConnectModule.aSend(event.srcModule_, event, context);
			data_ = null;
		}
	}

	/**
	 * App package (action 2): the streamed file is decompressed when needed, moved to
	 * tmp/appinfo.dat, and its cache record removed. Content code becomes 9 and tmpFilename_ is
	 * set only if the move succeeded. App list (action 1) takes content code 11 with the body
	 * still in data_.
	 */
	public void recvSrvmngListRspComplete(Context context) {
		if (action_ == 2) {
			ct_ = 9;
			if (enc_ == 1)
				decompression(downloadFilePath_);
			// The target file is created and deleted again so that the move later finds no
			// existing file at that path.
			String path = Utils.getSysFilePath("tmp","appinfo.dat");
			File outFile = new File(path);
			if (!outFile.exists())
				FileUtils.createFile(path);
			File fi = new File(path);
			if (fi.exists())
				fi.delete();
			File newFile = new File(downloadFilePath_);
			boolean isOK=false;
			if (newFile.exists())
				isOK=Utils.moveTo(downloadFilePath_, path);	
			DownLoadManager.getInstance(null).deleteData(url_);			
			if(isOK)tmpFilename_ = path;
			processRspEvent(context);
		} else if (action_ == 1){
			ct_ = 11;
			processRspEvent(context);
		}
	}

	/**
	 * For the default client-version query, the XML body is parsed, server addresses are saved,
	 * and timer 1005 is scheduled once after 1000 ms. A newer server version cancels all queued
	 * requests and forwards the response, then a license alert may follow. Other queries are just
	 * forwarded. Both paths clear data_ and start a log upload.
	 */
	public void recvQueryLatestClientComplete() {
		if(isDefaultQueryLatestClient_){
			if (data_ != null && data_.length >= 0) {
				gunzipData();
				srcModule_ = 2;
				String xml = "";
				try {
					xml = new String(data_, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(tag, "recvQueryLatestClientComplete(): "
							+ e.getMessage());
				}
				ConnectModule pModule = (ConnectModule)EventManager.getInstance().getModule(3);
				pModule.isSendDefaultGetClientVersionReq_=true;
				QueryLatestClientRspEvent respose=new QueryLatestClientRspEvent();
				com.welmerex.xloc.location.Log.debugMessage(xml);
				// The server's interface version from the response headers decides how Utils
				// parses the XML.
				String serVersion = http_.getHeaders().get("interfaceversion");
				if(Utils.parseQueryLatestClientRsp(serVersion,xml,respose))
				{
					Global.getGlobal().setGetServerInfo(true);
					OaSetInfo oaSet_ =Global.getOaSetInfo();
					// A new-style server supplies the business and push URLs (and, when given, a
					// client download URL); otherwise all these push settings are reset to empty
					// or zero.
					if(respose.isNewServer){
						oaSet_.bcsUrl_ = respose.bcsUrl;
						oaSet_.bcsSslUrl_ = respose.bcsSslUrl;
						oaSet_.pnsUrl_ = respose.pnsUrl;
						oaSet_.pnsSslUrl_ = respose.pnsSslUrl;	
						oaSet_.isNewServer_ = true;
						
						if(respose.clientdownloadurl.length() > 0)
							Global.getGlobal().clientdownloadurl = respose.clientdownloadurl;
					}
					else{
						oaSet_.bcsUrl_ = "";
						oaSet_.bcsSslUrl_ = "";
						oaSet_.pnsUrl_ = "";	
						oaSet_.pnsSslUrl_ = "";
						oaSet_.isNewServer_ = false;
						oaSet_.pnsPushIp_ =  "";
						oaSet_.pnsPollPort_ =  0;
						oaSet_.isPnsRegister_ = false;
						oaSet_.isPnsNeedPoll_ = false;
						oaSet_.pnsUrlParam_ = "";
						oaSet_.pnsServiceUrl_ = "";
						oaSet_.pnsMaxDocid_ =  0;				
					}
					Global.setOaSetInfo(oaSet_);
					SetTimerEvent Event = new SetTimerEvent();
					Event.timerID_ = 1005;
					Event.isLoop_ = false;
					Event.timeinterval_ = 1000;
					EventManager.getInstance().postEvent(0, Event, GaeaMain.getContext());			
				}				
				String localversion = Global.getGlobal().getSoftwareVersion(GaeaMain.context_);
				// A negative comparison of local version against the reported version triggers the
				// update path below.
				int ret = Utils.compareVersion(localversion, respose.version);
				if(ret < 0)
				{
					// Pending requests in every connection manager are dropped, and
					// isClientVersion_ is set before forwarding, so the next recvData or
					// recvDataComplete call returns once without work.
					BackGroundConnectManager.getInstance().clearAllReqs();
					DownLoadConnectManager.getInstance().clearAllReqs();
					if (ForeGroundConnectManager.getInstance().requestList_ != null){
						ForeGroundConnectManager.getInstance().requestList_.clear();
						ForeGroundConnectManager.getInstance().quenerequestList_.clear();
					}
					isClientVersion_ = true;
					processRspEvent(GaeaMain.getContext());
				}
				processLicenseAlert(respose);
			}
		}else{
			processRspEvent(GaeaMain.getContext());
		}
		data_ = null;
		UmsAgent.uploadLog(GaeaMain.getContext(), true);	
	}

	private void processLicenseAlert(QueryLatestClientRspEvent respose) {
		if(respose.type != null && (respose.type.equals("0") || respose.type.equals("2") ))
		{
			AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, ResMng.getResString("EXMOBI_RES_MSG_TIP"),respose.msg,null,"",null);
			event.isSysAlert=true;	
			event.appId = appId;
			EventManager.getInstance().getModule(3).aSend(0, event, GaeaMain.getContext());
		}
		else if(respose.type.equals("1") && respose.licenseserveraddress != null){
			OaSetInfo oaSet_ =Global.getOaSetInfo();
			if(oaSet_ != null)
			{
				String settingAddress = "";
				if(oaSet_.isUseHttps_)
					settingAddress = oaSet_.mngIp_+":"+oaSet_.mngSslPort_;
				else
					settingAddress = oaSet_.mngIp_+":"+oaSet_.mngPort_;
				int index = respose.licenseserveraddress.indexOf(settingAddress);
				if(index < 0)
				{
					AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, ResMng.getResString("EXMOBI_RES_MSG_TIP"),respose.msg,null,"",null);
					event.isSysAlert=true;	
					event.appId = appId;
					EventManager.getInstance().getModule(3).aSend(0, event, GaeaMain.getContext());
				}
			}
			
		}
	}

	/**
	 * Refreshes server URLs from a query response, overwriting only the fields the server sent
	 * non-empty, then saves the settings; no response event is sent.
	 */
	public void recvQueryLatestUrlComplete() {
		if (data_ != null && data_.length >= 0) {
			String xml = "";
			if (enc_ == 1 && data_.length > 0)
				data_ = FileUtils.gzipDecode(data_);
			try {
				xml = new String(data_, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(tag, "recvQueryLatestClientComplete(): "
						+ e.getMessage());
			}
			QueryLatestClientRspEvent respose=new QueryLatestClientRspEvent();
			String serVersion = http_.getHeaders().get("interfaceversion");
			if(Utils.parseQueryLatestClientRsp(serVersion,xml,respose))
			{
				if(respose.isNewServer){
					OaSetInfo oaSet_ =Global.getOaSetInfo();
					if(respose.bcsUrl.length() > 0)
						oaSet_.bcsUrl_ = respose.bcsUrl;
					if(respose.bcsSslUrl.length() > 0)
						oaSet_.bcsSslUrl_ = respose.bcsSslUrl;
					if(respose.pnsUrl.length() > 0)
						oaSet_.pnsUrl_ = respose.pnsUrl;
					if(respose.pnsSslUrl.length() > 0)
						oaSet_.pnsSslUrl_ = respose.pnsSslUrl;					
					oaSet_.isNewServer_ = true;
					Global.setOaSetInfo(oaSet_);
					Global.getGlobal().saveSetting();
				}
			}
			data_ = null;
		}
	}	
	
	/**
	 * Reads receivedlength from the status XML, keeping "-1" when the body cannot be parsed. It
	 * rebuilds the original submit as a SubmitFormEvent with that value under "Range" and posts it
	 * to module 1, so the resubmit passes through processResumeSubmit. It expects datas_ to be
	 * non-null.
	 */
	public void recvQueryFormSubmitStatComplete() {
		if(data_ != null && data_.length >= 0){
			String range = "-1";//还没有上传的话，就返回0，如果网络出现了错误，就是-1;
			String xml = "";
			if (enc_ == 1 && data_.length > 0)
				data_ = FileUtils.gzipDecode(data_);
			try{
				xml = new String(data_, "utf-8");
			}catch (UnsupportedEncodingException e) {
				Log.e(tag, "recvQueryLatestClientComplete(): " + e.getMessage());
			}
			DomElement Root = DomParser.parseXmlText(xml);
			if(Root != null){
				DomElement rangeDom = Root.selectChildNode("receivedlength");
				if(rangeDom != null){
					range = rangeDom.getText();
					Log.e("trace---===recvQueryFormSubmitStatComplete===range", range);
				}
			}
			SubmitFormEvent event = new SubmitFormEvent();
			event.datas_ = datas_;
			event.formData_ = formdata_;
			event.specialFormData_ = specialFormDataMap_;
			event.isHideProcessBar = isHideProcessBar;
			event.jsFormRsp = jsFormRsp;
			
			event.datas_.put("Range", range);
			EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
			data_ = null;
		}
	}
	
	/**
	 * A page response with unknown content code -1 is treated as code 1, except for image
	 * requests.
	 */
	public void recvOpenUrlComplete() {
		if (!isGetImgReq_ && ct_ == -1) {
			ct_ = 1;
		}
		processRspEvent(GaeaMain.getContext());
	}

	/**
	 * When the form's JavaScript set a success handler, as a function or a name string, the
	 * response is handled in the page: the view closes, the decoded body and status 200 go into
	 * jsFormRsp, and the form's handler runs. Otherwise the response is forwarded as an event.
	 */
	public void recvSubmitComplete() {
		if(http_==null||!http_.isCancel_){
			if (-1 == ct_) {
				ct_ = 1;
			}
			if ((jsFormRsp != null && jsFormRsp.getSuccess() != null)
					|| (jsFormRsp != null && jsFormRsp.getSuccessStr() != null && jsFormRsp.getSuccessStr().length() > 0)) {
				pNCView_.close();
				if (enc_ == 1 && data_ != null && data_.length > 0)
					data_ = FileUtils.gzipDecode(data_);
				if (data_ != null && data_.length > 0)
					jsFormRsp.setResponseText(new String(data_));

				jsFormRsp.setStatus(200);
				FormView form = jsFormRsp.getForm();
				if(jsFormRsp.getSuccess() != null){
					if (form != null) {
						JScript jscript = form.getPage().getJS();
						if(jscript != null)
							jscript.callJSFunction(form.getSuccess(),
								new Object[] { jsFormRsp });
					}
				}else{
					if (form != null) {
						JScript jscript = form.getPage().getJS();
						if(jscript != null)
							jscript.callJSFunction(form.getSuccessStr(),
								new Object[] { jsFormRsp });
					}
				}
			} else {
				processRspEvent(GaeaMain.getContext());
			}
		}
	}

	/**
	 * App package bodies stream to the app cache file; app list bodies are read into memory.
	 */
	private void processSrvmngListRsp() throws Exception{
		try {
			if(action_ == 2) {
				downLoadRsp(DownLoadManager.DOWNLOADCACHETYPE_APP);
			}else if(action_ == 1){
				processData();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Reads the whole body into memory in 4096-byte chunks, reporting progress after each chunk. A
	 * 10000-byte body takes reads of 4096, 4096 and 1808, and the next read of zero or less ends
	 * the loop. It returns 200 when data_ is filled, 17 on cancel, and 16 after an IOException
	 * with the stream closed.
	 */
	private int processData() {
		try {			
			byte[] data = new byte[4096];
			ByteArrayBuffer buf=new ByteArrayBuffer(4096);
			recvBytes_ = 0;
			while (true) {
				int n = http_.is.read(data);
				if (n <= 0) {
					break;
				}
				buf.append(data, 0, n);
				recvBytes_ += n;
				http_.pHttpReqInfo_.postProgressMsgToNcView(recvBytes_,http_.recvContentLength_ , EventObj.NetStatus.RevcData, GaeaMain.getContext());	
				// On cancel it returns without closing the stream or touching data_.
				if(http_.isCancel_)
					return 17;				
			}
			byte[] strByte=buf.toByteArray();
			if(strByte != null)data_ = strByte;
			http_.is.close();
			http_.is = null;
			return 200;
		} catch (IOException e) {
			Utils.isAvaiableSpace(10,GaeaMain.getContext());
			try {
				http_.is.close();
				http_.is = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return 16;						
	}
	
	/**
	 * Reads the response body after the headers. It returns at once when a newer client was just
	 * found, marks the connection as working, fixes content code and encoding from the headers
	 * when still unknown, and then picks the reader for command_: in memory, client cache file,
	 * download file or EMP download file.
	 */
	public void recvData(int resultCode) throws Exception {
		try {
			if (isClientVersion_) {
				isClientVersion_ = false;
				return;
			} else {
				ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(3);
				pConnectModule.sendExitClientCommand = true;
				pConnectModule.isConnectFailed_ = false;
				if (ct_ == 0) {
					LinkeHashMap httpHeaders = http_.getHeaders();
					// Response header names are stored lowercased, so lookups use lowercase keys.
					String contentType = httpHeaders.get("Content-Type".toLowerCase());
					String contentcoding = httpHeaders.get("Content-Encoding".toLowerCase());
					ct_ = Utils.getContentType(contentType);
					if (contentcoding != null && contentcoding.equals("gzip")) {
						enc_ = 1;
					} else {
						enc_ = 0;
					}
				}
				// These commands always read into memory regardless of content code; 4, 5, 9 and
				// 1009 may stream to files instead.
				switch (command_) {					
					case 8:
					case 10:
					case 12:
					case 15:
					case 18:
					case 22:
					case 23:
					case 24:
					case 25:
					case 26:
					case 27:
					case 100:
					case 101:
					case 102:
					case 1000:
					case 1001:
					case 1002:
					case 1003:
					case 1004:
					case 1005:
					case 1006:
					case 1007:
					case 1008:
					case 1010:
					case 1012:
					case 1013:
					case 1014:
					case 1015:
					case 1016:
					case 1017:
					case 1019:
					case 1021:
					case 1022:
					case 1025:
					case 1026:
					case 1028:
						processData();
						break;			
					case 4:
					case 1018:{
						processDownLoadClientRsp();
					}
					break;
					case 9:
					processDownLoadFileRsp();
					break;
					case 1009:
						processEmpDownLoadFileRsp();
						break;
					case 529:
					case 1023:
						processData();
					break;	
					case 5: {
						processSrvmngListRsp();
						break;
					}
					case 6: {
						processOpenUrlRsp();
						break;
					}
					case 7: {
						processSubmitRsp();
						break;
					}
					default:
						break;
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * In EMP mode the content code is forced to 5, so the client package always streams to the
	 * client cache. Code -1 is read into memory; other codes read nothing here.
	 */
	private void processDownLoadClientRsp() throws Exception{
		try {
			if(Global.isEMP)
				 ct_ = 5;
			if (ct_ == -1) {
				processData();
			} else if (ct_ == 5) {
				/* 下载更新包 */
				downLoadRsp(DownLoadManager.DOWNLOADCACHETYPE_CLIENT);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Content codes -1, 1 and any code other than 5 read into memory. Code 5 streams to a cache
	 * file chosen by downLoadType_, except images (type 3), which stay in memory.
	 */
	private void processDownLoadFileRsp() throws Exception{
		try {
			if(ct_ == -1|| ct_ == 1)
				processData();
			else if (ct_ == 5) {
				if(downLoadType_ == 3){
					processData();
				}else{
					String type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
					if(downLoadType_ == 2){
						type = DownLoadManager.DOWNLOADCACHETYPE_OPENFILE;
					}else if(downLoadType_ == 1){
						type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
						// Type 1 downloads open the download manager screen from a task posted to
						// the UI handler, which itself posts the call once more.
						Utils.openPageHander.post(new Runnable(){
							@Override
							public void run() {
								Utils.openPageHander.post(new Runnable(){
									public void run() {
										Utils.gotoDownloadManager(GaeaMain.context_, true);
									}});
							}});
					}
					else if(downLoadType_ == 5){
						type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
					}
					else{
						// Other download types use their number as the cache type string.
						type = String.valueOf(downLoadType_);
					}
					downLoadRsp(type);
				}
			}
			else
				processData();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void processEmpDownLoadFileRsp() throws Exception{
		try {
			// The content code is forced to 5, so every EMP download streams to a file, and
			// recvEmpDownLoadFileComplete later takes its code 5 branch. Type 6 maps to the app
			// cache, type 2 to the open-file cache, and others to their number.
			ct_ = 5;
			if(ct_ == -1|| ct_ == 1)
				processData();
			else if (ct_ == 5) {
				String type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
				if(downLoadType_ == 6){
					type = DownLoadManager.DOWNLOADCACHETYPE_APP;
				}else if(downLoadType_ == 2){
					type = DownLoadManager.DOWNLOADCACHETYPE_OPENFILE;
				}else{
					type = String.valueOf(downLoadType_);
				}
				downEmpLoadRsp(type);
			}
			else
				processData();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Streams the body into the cache file for type, in append mode, so a resumed download
	 * continues after the bytes already on disk. A missing file is created. An existing file
	 * without a cache record is emptied by recreating it. If a file cannot be created, the method
	 * returns without reading.
	 */
	private void downLoadRsp(String type)  throws Exception{
		if(downloadFilePath_ == null || downloadFilePath_.length() <= 0)
			downloadFilePath_ = DownLoadManager.getInstance(null).getCacheFilePath(url_,transactionID_,type);
		File fi = new File(downloadFilePath_);
		try {
			if (!fi.exists()) {
				if (!fi.createNewFile()){
					return;
				}
			} else {
				// With a matching record, the expected length comes from the cached total rather
				// than from this partial response.
				DownLoadDataInfo dataInfo = DownLoadManager.getInstance(null).getCacheFile(url_,type);
				if (dataInfo != null){
					http_.recvContentLength_ = dataInfo.totalSize_;
					recvBytes_ = (int) fi.length();
				} else {
					fi.delete();
					if (!fi.createNewFile()){
						return;
					}
				}
			}
			try {
				FileOutputStream os = new FileOutputStream(fi, true);
				try {
					byte[] data=new byte[4096];
					// recvBytes_ counts only this run; postProgressMsgToNcView adds the cached
					// offset when resuming.
					recvBytes_=0;
					int n=0;
					while(true){
						n= http_.is.read(data);
						if(n <= 0) break;
						recvBytes_+= n;						
						os.write(data, 0, n);
						if(isBgUpdateApp){
							http_.pHttpReqInfo_.postProgressMsgToNcView(recvBytes_,http_.recvContentLength_ , EventObj.NetStatus.BGappDataRevc, GaeaMain.getContext());
						}else{
							http_.pHttpReqInfo_.postProgressMsgToNcView(recvBytes_,http_.recvContentLength_ , EventObj.NetStatus.RevcData, GaeaMain.getContext());
						}
					}		
				} catch (IOException e) {
					// On a read failure the stream is closed, storage is checked, the view is
					// closed with an interrupt posted, and script downloads (command 9, type 5)
					// get their error callback before the exception is rethrown.
					Utils.isAvaiableSpace(10,GaeaMain.getContext());
					os.close();
					http_.is.close();
					closeProgressMsgToNcView();	
					if(command_ == 9 && downLoadType_ == 5){
						callBackDownload(true);
					}
					throw e;
				}finally{
					// Both streams are closed and the input stream is dropped on every exit, so a
					// later call sees http_.is as null.
					if(os!=null)
					{
						os.close();
						http_.is.close();
						http_.is=null;
					}
				}
			} catch (Exception e) {
				// Any failure closes the input stream if still open and passes the exception to
				// the caller.
				try {
					if(http_.is!=null){
						http_.is.close();
						http_.is=null;
					}
				} catch (IOException e2) {
					
				}
				throw e;
			}				
		}catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Same streaming as downLoadRsp for EMP downloads, using EMPDownLoadManager for cache paths
	 * and records and reading 8192-byte chunks.
	 */
	private void downEmpLoadRsp(String type)  throws Exception{
		if(downloadFilePath_ == null || downloadFilePath_.length() <= 0)
			downloadFilePath_ = EMPDownLoadManager.getInstance(null).getCacheFilePath(url_,transactionID_,type);
		File fi = new File(downloadFilePath_);
		try {
			if (!fi.exists()) {
				if (!fi.createNewFile()){
					return;
				}
			} else {
				DownLoadDataInfo dataInfo = EMPDownLoadManager.getInstance(null).getCacheFile(url_,type);
				if (dataInfo != null){
					http_.recvContentLength_ = dataInfo.totalSize_;
					recvBytes_ = (int) fi.length();
				} else {
					fi.delete();
					if (!fi.createNewFile()){
						return;
					}
				}
			}
			try {
				FileOutputStream os = new FileOutputStream(fi, true);
				try {
					byte[] data=new byte[8192];
					recvBytes_=0;
					int n=0;
					long lastTime = System.currentTimeMillis();
					while(true){
						n= http_.is.read(data);
						if(n <= 0) break;
						recvBytes_+= n;						
						os.write(data, 0, n);
						long currentTime = System.currentTimeMillis();
						// Progress is reported at most once per 300 ms: chunks arriving 100 ms
						// apart post roughly every fourth chunk, and the last chunks may not be
						// reported.
						if(currentTime - lastTime > 300){
							lastTime = currentTime;
							http_.pHttpReqInfo_.postProgressMsgToNcView(recvBytes_,http_.recvContentLength_ , EventObj.NetStatus.RevcData, GaeaMain.getContext());
						}
					}		
				} catch (IOException e) {
					Utils.isAvaiableSpace(10,GaeaMain.getContext());
					os.close();
					http_.is.close();
					closeProgressMsgToNcView();	
					throw e;
				}finally{
					if(os!=null)
					{
						os.close();
						http_.is.close();
						http_.is=null;
					}
				}
			} catch (Exception e) {
				try {
					if(http_.is!=null){
						http_.is.close();
						http_.is=null;
					}
				} catch (IOException e2) {
					
				}
				throw e;
			}				
		}catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * Submit and page responses are both read fully into memory.
	 */
	private void processSubmitRsp() {
		processData();
	}
	private void processOpenUrlRsp() {
		processData();
	}

	/**
	 * Runs after the body is read. It marks the request complete, ignores cancelled requests,
	 * closes a view this request opened, and filters failed results. Then it stores the result
	 * code and dispatches on command_ to a completion handler.
	 */
	public void recvDataComplete(int resultCode, Context context)
	{		
		setComplete(true);
		if(http_==null||!http_.isCancel_){
			if(ispostProgressMsgToNcView_)
				pNCView_.close();
			// Non-200 results take the error path, except for commands 23, 25, 28, 529 and 1023,
			// which go straight to normal handling.
			if(resultCode!=200&&
					command_!=23&&
					command_!=25&&
					command_!=529&&
					command_!=1023&&
					command_ != 28){
				// A failed submit whose form has a JavaScript fail handler (a function or a name
				// string) gets the decoded body and the real status, and the request ends without
				// any event.
				if(jsFormRsp!=null&&command_==7){
					if(jsFormRsp.getFail() != null ||
							(jsFormRsp.getFailStr() != null && jsFormRsp.getFailStr().length() > 0)){
						pNCView_.close();
						if (data_ == null || data_.length < 0) 
							return;
						if (enc_ == 1 && data_.length>0)
							data_ = FileUtils.gzipDecode(data_);
						jsFormRsp.setResponseText(new String(data_));
						jsFormRsp.setStatus(resultCode);
						FormView form = jsFormRsp.getForm();
						if(jsFormRsp.getFail() != null){
							if(form != null){
								if(form.getPage() !=null&&form.getPage().getJS()!=null){
									JScript jscript = form.getPage().getJS();
									jscript.callJSFunction(form.getFail(), new Object[]{jsFormRsp});
								}
							}
						}else{
							if(form != null){
								if(form.getPage() !=null&&form.getPage().getJS()!=null){
									JScript jscript = form.getPage().getJS();
									jscript.callJSFunction(form.getFailStr(), new Object[]{jsFormRsp});
								}
							}
						}
						return;
					}
				}else if(command_==9 && downLoadType_ == 5 && errorCallBack_!= null){
					// Script-driven downloads with an error callback call it with an empty string
					// on the current page, skipping alert pages.
					HtmlPage page = Utils.getPageButAlertPage();
						JScript jscript = page.getJS();	
						if(jscript!=null)
							jscript.callJSFunction(errorCallBack_,new Object[]{""});
						return;
				}else if (isGetImgReq_) {
					// 获取图片返回失败，并没有出提示
					GetImageRspEvent Event = new GetImageRspEvent();
					// A failed image request answers the view with a null image and no dialog.
					Event.ctrlView_ = ctrlView_;
					Event.HtmlPage_ = page_;
					Event.htmlPageUniqueIdentifier_ = htmlPageUniqueIdentifier_;
					Event.image_ = null;
					Event.appid_ = appId;
					EventManager.getInstance().postEvent(
							0, Event, context);
					return;
				}else if(command_==8){	
					// A failed AJAX call is still returned to module 2, with content code -1 and
					// the failing result code, so the script can see it.
					gunzipData();
					GaeaRspEvent event = new GaeaRspEvent();
					event.dlgid_ = dlgid_;
					event.command_=command_;
					event.pData_=data_;
					if(enc_==1&&data_!=null&&data_.length>0){
						event.body_ = FileUtils.gzipDecode(data_);
					}else{					
						event.body_=data_;
					}
					event.ct_=-1;
					event.resultcode_=resultCode;		
					event.wParam_=wParam_;
					ConnectModule.getInstance().aSend(2, event, context);
					return;
				}
				// Other failures are parsed as a server fault page; a body that is not a fault
				// page falls through to normal handling despite the non-200 code.
				if (data_ != null && data_.length >= 0) {
					gunzipData();
					String htmlBody=new String(data_);										
					StringBuffer code = new StringBuffer("-1");
					StringBuffer sbmsg = new StringBuffer();
					StringBuffer faultactor = new StringBuffer();
					StringBuffer detail = new StringBuffer();
					boolean flag = Utils.isHtmlFault(htmlBody, code, sbmsg,faultactor,detail);
					if (flag) {
						// Preview faults with codes 5013, 5014 or 5015 use the preview fault
						// display, which also receives the request map.
						if(command_==15&&
								(code.toString().equals("5013")||
								code.toString().equals("5014")||
								code.toString().equals("5015"))){
							Utils.showPreviewHtmlFault(sbmsg.toString(),code.toString(),appId, GaeaMain.getContext(),hashMap_);		
						}else{
							// Image requests and app version queries show no fault dialog.
							if(!isGetImgReq_ && command_!=10){
								Utils.showHtmlFault(sbmsg.toString(), code.toString(),appId, GaeaMain.getContext());
							}
							// A fault on the client version query resets the business URL to the
							// management server URL and saves the settings.
							if(command_==12){
								OaSetInfo oaSet_ =Global.getOaSetInfo();
								oaSet_.bcsUrl_ = Global.getGlobal().getMngServerUrl();
								Global.setOaSetInfo(oaSet_);
								Global.getGlobal().saveSetting();
							}
						}
						return;
					} 
				}
			}
			// Only results that passed the error filter reach this point, so handlers see either
			// 200 or an exempt command's code.
			httpResultCode=resultCode;
			// A second check of the one-shot flag, in case it was set while the body was handled.
			if (isClientVersion_) {
				isClientVersion_ = false;
				return;
			}else{
				switch (command_) {
					case 3:{
						recvExitComplete(context);
					}
					return;
					case 4:{
						recvDownLoadClientComplete(context);
					}
					break;
					case 5: {
						recvSrvmngListRspComplete(context);
						break;
					}
					case 6: {
						recvOpenUrlComplete();
						break;
					}
					case 7: {
						recvSubmitComplete();
						break;
					}
					case 8: {
						recvAjaxRspComplete(context);
						break;
					}
					case 9:{
						recvDownLoadFileComplete(context);
					}
					break;
					case 10:{
						recvQueryLatestAppComplete(context);
					}
					break;
					case 12:{
						recvQueryLatestClientComplete();
					}
					break;
					case 15:
					case 26:
					case 27:{
						recvPreviewFileComplete();
					}
					break;
					case 18:{
						recvUserCustomComplete();
					}
					break;
					case 22: {
						recvQueryLatestUrlComplete();
						break;
					}
					case 23:{
						processRspEvent(context);
					}
					break;
					case 24:{
						recvQueryFormSubmitStatComplete();
					}break;
					case 25:{
						recvGetClientStartupImageComplete(context);	
					}break;
					case 28:case 529:case 1023:{
						recvLogUploadDataComplete(context);
					}
					break;
					case 100:
					case 101:
					case 102:{
						recvNativeAppDataComplete(context);
					}
					break;
					case 1000:
					case 1001:
					case 1002:
					case 1003:
					case 1004:
					case 1005:
					case 1006:
					case 1007:
					case 1008:
					case 1010:
					case 1012:
					case 1013:
					case 1014:
					case 1015:
					case 1016:
					case 1017:
					case 1019:
					case 1021:
					case 1022:
					case 1025:
					case 1026:
					case 1028:
						recvEmpDataComplete(context);
						break;					
					case 1009 :{
						recvEmpDownLoadFileComplete(context);
					}
					break;
					default:
						break;
				}	
				// Posts transport state 17 for this transaction to the connect module; case 3
				// returns earlier, so in practice only command 14 reaches this.
				if(command_==3||command_==14)
				{
					SendHttpReqEvent event = new SendHttpReqEvent(connectManagerType_);
					event.httpState_=17;
					event.transID_=transactionID_;
					EventManager.getInstance().postEvent(3, event,context);					
				}
			}			
		}
	}

	/**
	 * Category and office-app list responses go to module 1 as an EmpRspEvent of type 112, with
	 * the same copying, decoding and clearing as processEmpRspEvent.
	 */
	public void recvNativeAppDataComplete(Context context) {
		srcModule_ = 1;
		if(http_==null||!http_.isCancel_){
			EmpRspEvent event = new EmpRspEvent();
			event.eventType = 112;
			event.dlgid_ = dlgid_;
			event.appid_ = appId;
			event.command_ = command_;
			event.srcModule_ = srcModule_;
			event.pData_ = pData_;
			event.ct_ = ct_;
			event.tmpFilename_ = tmpFilename_;
			event.resultcode_ = httpResultCode;
			event.pCallBack_ = pCallBack_;
			event.page = page_;
			event.successFunction = successCallBack_;
			event.failFunction = errorCallBack_;
			event.jsRspInfo = jsRspInfo;
			event.categoryType=categoryType;
			event.isBackgroud = !isNeedCloseNCView_;
			LinkeHashMap rHeaders;
			if(http_ != null)
				rHeaders = http_.getHeaders();
			else 
				rHeaders = new LinkeHashMap();
			for (int i = 0; i < rHeaders.size(); i++) {
				String key = rHeaders.keyAt(i);
				String value = rHeaders.valueAt(i);
				event.hmHeader_.put(key, value);
			}
			if(enc_ == 1 && data_ != null && data_.length > 0){
				event.body_ = FileUtils.gzipDecode(data_);
			}else{
				event.body_ = data_;
			}
			ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(3);
			pConnectModule.aSend(event.srcModule_, event, context);
			data_ = null;
		}
	}

	/**
	 * EMP, log and native-app responses are always delivered to module 1.
	 */
	public void recvEmpDataComplete(Context context) {
		srcModule_ = 1;
		processEmpRspEvent(context);
		
	}
	public void recvLogUploadDataComplete(Context context) {
		srcModule_ = 1;
		processLogUpLoadRspEvent(context);
	}
	
	/**
	 * Log upload results go back as a LogUpLoadRspEvent to module 1 (set by
	 * recvLogUploadDataComplete), with the same field copy and decoding as the other response
	 * events.
	 */
	public void processLogUpLoadRspEvent(Context context) {
		if(http_==null||!http_.isCancel_){
			LogUpLoadRspEvent event = new LogUpLoadRspEvent();
			event.dlgid_ = dlgid_;
			event.appid_ = appId;
			event.command_ = command_;
			event.srcModule_ = srcModule_;
			event.pData_ = pData_;
			event.ct_ = ct_;
			event.tmpFilename_ = tmpFilename_;
			event.resultcode_ = httpResultCode;
			event.pCallBack_ = pCallBack_;
			event.page = page_;
			event.successFunction = successCallBack_;
			event.failFunction = errorCallBack_;
			event.jsRspInfo = jsRspInfo;
			LinkeHashMap rHeaders;
			if(http_ != null)
				rHeaders = http_.getHeaders();
			else 
				rHeaders = new LinkeHashMap();
			for (int i = 0; i < rHeaders.size(); i++) {
				String key = rHeaders.keyAt(i);
				String value = rHeaders.valueAt(i);
				event.hmHeader_.put(key, value);
			}
			if(enc_ == 1 && data_ != null && data_.length > 0){
				event.body_ = FileUtils.gzipDecode(data_);
			}else{
				event.body_ = data_;
			}
			ConnectModule pConnectModule = (ConnectModule)EventManager.getInstance().getModule(3);
			pConnectModule.aSend(event.srcModule_,event,context );
			data_ = null;
		}
	}
	
	private void recvUserCustomComplete() {
		processRspEvent(GaeaMain.getContext());
	}	
	
	/** Unzips a gzip-encoded body in place, once: enc_ is cleared, so later handlers take data_ as it is. */
	private void gunzipData() {
		if (enc_ == 1 && data_ != null && data_.length > 0) {
			data_ = FileUtils.gzipDecode(data_);
			enc_ = 0;
		}
	}

	private void recvPreviewFileComplete() {
		processRspEvent(GaeaMain.getContext());
	}

	/**
	 * Handles the app version query. With content code 6, it compares the server's latestversion
	 * against the version in the app's config.xml and, when the server is newer, starts or offers
	 * an update. With code -1 and a stored link event, it resends that event so the original
	 * navigation continues.
	 */
	private void recvQueryLatestAppComplete(Context context) {		
		if (enc_ == 1 && data_ != null && data_.length > 0)
			data_ = FileUtils.gzipDecode(data_);
		if(ct_==6){
			String xml = new String(data_);
			DomElement Root = DomParser.parseXmlText(xml);
			if (Root != null) {
				DomElement DomLatestversion = Root.selectChildNode("latestversion");
				DomElement DomMsg = Root.selectChildNode("msg");
				if(DomLatestversion != null && DomMsg != null) {
					String version = DomLatestversion.getText();
					String msg = DomMsg.getText();	
					String configXmlFilePath = Utils.getAppIdFilePath(appId,"config.xml");
					DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath, context);
					if(appDomElement != null) {
						DomElement tmp = appDomElement.selectChildNode("version");
						String Appversion =tmp.getText();
						// Only a positive comparison with a non-empty server version counts as an
						// update.
						int ret = Utils.compareVersion(version,Appversion);
						if(ret > 0 && (version == null || version.length() > 0))						
						{
							// Update policy "2" runs the update script at once in the background,
							// with no alert.
							DomElement domShowAlert = Root.selectChildNode("updatepolicy");
							if(domShowAlert!=null&&domShowAlert.getText()!=null&&domShowAlert.getText().equals("2")){
								// The update script joins a fixed prefix, the app id, a separator
								// and the version: app "demo", version "1.2" gives
								// "script:srvmng.update?id=demo.@%#*1.2".
								StringBuffer s = new StringBuffer();
								s.append("script:srvmng.update?id=");
								s.append(appId);
								s.append(".@%#*");
								s.append(version);
								String script = s.toString();
								ExecuteScriptEvent Event = new ExecuteScriptEvent();
								Event.script_ = script;
								Event.appId = appId;
								Event.isBgUpdateApp = true;
								EventManager.getInstance().getModule(3).aSend(2, Event, GaeaMain.context_);
								return;
							}
							StringBuffer sb = new StringBuffer();
							if(msg != null && msg.length() > 0)
							{
								sb.append(msg);
								sb.append("\r\n");
							}
							sb.append(ResMng.getResString("EXMOBI_RES_MSG_NEWINFOTIP")).append("\r\n");
							String info = sb.toString();
							StringBuffer s = new StringBuffer();
							s.append("script:srvmng.update?id=");
							s.append(appId);
							s.append(".@%#*");
							s.append(version);
							String script = s.toString();
							UIbase.AlertType itype = UIbase.AlertType.ALERT_INFO;
							// Policy "3" turns the alert into a question, so the user can decline;
							// other policies show an information alert that carries the same
							// script.
							if(domShowAlert!=null&&domShowAlert.getText()!=null&&domShowAlert.getText().equals("3")){
								itype = UIbase.AlertType.ALERT_ASK;
							}
							AlertShowEvent event = new AlertShowEvent(itype, ResMng.getResString("EXMOBI_RES_MSG_TIP"),
									info, script,"",null);
							event.isSysAlert=true;	
							event.appId = appId;
							EventManager.getInstance().getModule(3).aSend(0, event, context);
							return;
						}
					}
				}
			}
		}
		else if (pEvent_ != null && ct_ == -1){
			if(isHomepageUseNet_){
				ConnentURLEvent Event = (ConnentURLEvent)pEvent_;
				EventManager.getInstance().getModule(3).aSend(1, Event, context);
			} else{
				OpenLinkEvent Event = (OpenLinkEvent)pEvent_;
				EventManager.getInstance().getModule(3).aSend(1, Event, context);				
			}
			pEvent_ = null;
		}
		// A pending log upload request ("1") is served once here and then cleared.
		if(Global.getGlobal().logupload != null && Global.getGlobal().logupload.equals("1"))
		{
			UmsAgent.uploadLog(GaeaMain.getContext(), false);
			Global.getGlobal().logupload = "";
		}
	}

	/**
	 * A text response (content code -1 or 6) is shown as a page and the partial file removed. A
	 * package (code 5) is decompressed if needed, its cache record dropped, and renamed, then an
	 * ExitEvent(4) starts the shutdown, which installs it.
	 */
	private void recvDownLoadClientComplete(Context context) {
		if(ct_==-1||ct_ == 6)
		{
			String xml = new String(data_);
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_ = xml;
			event.target_ = 1;
			event.isNewWindow_ = false;
			EventManager.getInstance().getModule(3).aSend(0, event, context);
			DownLoadManager.getInstance(null).removeFile(transactionID_,context);
		}
		else if (ct_==5) {
			if(enc_==1) 
				decompression(downloadFilePath_);
			DownLoadManager.getInstance(null).deleteData(url_);
			// The rename runs only when the path has a backslash after its first character:
			// "a\b\c.tmp" becomes "a\b/ExMobi_version_2.1.apk" for version 2.1.
			int index = downloadFilePath_.lastIndexOf('\\');
			if(index > 0){
				String version = hashMap_.get("version");
				StringBuffer tempname = new StringBuffer();
				tempname.append("ExMobi_version_").append(version);
				tempname.append(".apk");
				downloadFilename_ = tempname.toString();
				String path = downloadFilePath_.substring(0, index);
				StringBuffer s = new StringBuffer();
				s.append(path).append("/").append(downloadFilename_);
				String fullPath = s.toString();
				s.delete(0, s.length());
				s.append(fullPath.replace("\\\\", "/"));
				path = s.toString();
				File cab = new File(path);
				if(cab.exists())
					cab.delete();
				File fi = new File(downloadFilePath_);
				if(fi.exists() && fi.renameTo(cab)){
					downloadFilePath_ = path;
				}
			}
			// recvExitComplete finds this path on the connect module and runs the update from it.
			ConnectModule pModule = (ConnectModule) EventManager.getInstance().getModule(3);
			pModule.clientPath_ = downloadFilePath_;
			ExitEvent event = new ExitEvent(4);
			EventManager.getInstance().getModule(3)
					.aSend(3, event, context);	
		}
	}

	private void recvAjaxRspComplete(Context context) {
		processRspEvent(context);
	}

	/**
	 * With a downloaded client package waiting, it stops all three connection managers, applies
	 * the package and exits the client. Otherwise it posts ExitEvent(2) or ExitEvent(1), depending
	 * on the connect module's exitType_.
	 */
	private void recvExitComplete(Context context) {	
		ConnectModule pConnectModule = (ConnectModule) EventManager.getInstance().getModule(3);
		pConnectModule.sendExitClientCommand=false;
		if (pConnectModule.clientPath_ != null && pConnectModule.clientPath_.length() > 0) {
			BackGroundConnectManager.getInstance().exitClient();
			ForeGroundConnectManager.getInstance().exitClient();
			DownLoadConnectManager.getInstance().exitClient();
			BackGroundConnectManager.getInstance().isQuit_ = true;
			ForeGroundConnectManager.getInstance().isQuit_ = true;
			DownLoadConnectManager.getInstance().isQuit_ = true;
			Utils.processAppUpdateFile(pConnectModule.clientPath_);
			pConnectModule.clientPath_ = "";
			EventManager.getInstance().exitClient(context);
		} else {
			if(pConnectModule.exitType_ == 2)
			{
				ExitEvent event = new ExitEvent(2);
				EventManager.getInstance().postEvent(3,event,GaeaMain.getContext());
			}
			else{
				ExitEvent event = new ExitEvent(1);
				EventManager.getInstance().postEvent(3,event,GaeaMain.getContext());
			}
		}
	}
	
	
	/**
	 * Completes a file download by content code. Text (-1 or 6) is shown as a page, or sent to a
	 * script error callback for type 5. A file (5) is opened, passed as an image, or marked
	 * complete. Code 1 removes the partial file and shows the body.
	 */
	private void recvDownLoadFileComplete(Context context) {
		if(ct_==-1||ct_ == 6)
		{
			if(data_==null)	
				return;
			String xml=new String(data_);	
			if(downLoadType_ == 5){
				if(errorCallBack_ !=null){
					HtmlPage page = Utils.getPageButAlertPage();
					JScript jscript = page.getJS();
					jscript.callJSFunction(errorCallBack_,new Object[]{""});
				}else{
					OpenPageEvent event = new OpenPageEvent();
					event.xhtml_ = xml;
					event.target_ = 1;
					event.isNewWindow_ = false;
					EventManager.getInstance().getModule(3).aSend(0, event, context);
				}
			}else{
				// For non-script downloads an empty text body shows a "response failed" alert and
				// keeps the partial file.
				if(xml == null || xml.length() <= 0){
					String info = ResMng.getResString("exmobi_res_msg_responsefail");
					AlertShowEvent event = new AlertShowEvent(UIbase.AlertType.ALERT_INFO, ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							info, "","",null);
					event.isSysAlert=true;
					EventManager.getInstance().getModule(3).aSend(0, event, context);
					return;
				}
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = xml;
				event.target_ = 1;
				event.isNewWindow_ = false;
				EventManager.getInstance().getModule(3).aSend(0, event, context);
			}
			DownLoadManager.getInstance(null).removeFile(transactionID_,context);
			data_=null;
		}
		else if (ct_==5) {
			// A gzip file is decompressed in place before any use.
			if(enc_==1)
				decompression(downloadFilePath_);
			// Open-file downloads move into the open-file folder, are recorded under url_ and
			// opened; if the moved file is missing, the table is cleared and a retry alert shown.
			if(downLoadType_==2){
				String filename=downloadFilename_.toString();
				downloadFilePath_=OpenFileManager.getInstance(context).moveFileToOpenFileDir(downloadFilePath_,filename);
				OpenFileManager.getInstance(context).insertDataBase(url_.toString(), downloadFilePath_);
				DownLoadManager.getInstance(null).deleteData(url_);
				downloadFilename_ = filename;
				if(!(new File(downloadFilePath_)).exists()) {
					OpenFileManager.getInstance(context).clearCacheTable();
					Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "打开失败，请重试", "",null,0,context);
					return;
				}				
				Utils.openFile(downloadFilePath_,context);		
			}
			else if(downLoadType_ == 3){
				// Images were read into memory by processDownLoadFileRsp, so data_ is handed over
				// as the image bytes.
				GetImageRspEvent Event = new GetImageRspEvent();
				Event.ctrlView_ = ctrlView_;
				Event.HtmlPage_ = page_;
				Event.htmlPageUniqueIdentifier_ = htmlPageUniqueIdentifier_;
				Event.image_ = data_;
				Event.appid_ = appId;
				EventManager.getInstance().postEvent(0,Event,context);
			}
			else{
				// Other types are reported complete to the download manager; script downloads also
				// drop their cache record and report the file through callBackDownload.
				DownLoadManager.getInstance(null).downloadComplete(transactionID_,context);
				if(downLoadType_ == 5){
					DownLoadManager.getInstance(null).deleteData(url_);
					callBackDownload(false);
				}
			}
		}
		else if (ct_==1) {
			// Code 1 removes the cached file before the body is shown or reported.
			DownLoadManager.getInstance(null).removeFile(transactionID_,context);
			if(downLoadType_ == 5){
				if(errorCallBack_ != null){
					JScript jscript = Utils.getPageButAlertPage().getJS();
					jscript.callJSFunction(errorCallBack_,new Object[]{""});
				}else{
					OpenPageEvent event = new OpenPageEvent();
					event.xhtml_ = new String(data_);
					event.target_ = 1;
					event.isNewWindow_ = false;
					EventManager.getInstance().getModule(3).aSend(0, event, context);
				}
			}else{
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = new String(data_);
				event.target_ = 1;
				event.isNewWindow_ = false;
				EventManager.getInstance().getModule(3).aSend(0, event, context);
			}
			data_=null;
		}
	}
	
	/**
	 * EMP download completion. Text is shown as a page and the file removed. A file (always code 5
	 * here) is reported complete, then handed to the service manager (type 6), opened (type 2) or
	 * added to the local file box (type 9).
	 */
	private void recvEmpDownLoadFileComplete(Context context) {
		if(ct_==-1||ct_ == 6)
		{
			if(data_==null)	
				return;
			String xml=new String(data_);	
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_ = xml;
			event.target_ = 1;
			event.isNewWindow_ = false;
			EventManager.getInstance().getModule(3).aSend(0, event, context);
			EMPDownLoadManager.getInstance(null).removeFile(transactionID_,context);
			data_=null;
		}
		else if (ct_==5) {
			EMPDownLoadManager.getInstance(null).downloadComplete(transactionID_,context);
			if(downLoadType_ == 6){
				Log.e("processEmpGetServiceRsp===", ""+downLoadType_);
				LogicManagerModule logic = (LogicManagerModule)EventManager.getInstance().getModule(2);
				logic.srvManager_.processEmpGetServiceRsp(hashMap_.get("downloadappid"), hashMap_.get("gettype"), downloadFilePath_, url_);	
			}else if(downLoadType_==2){
				String filename=downloadFilename_.toString();
				downloadFilePath_=OpenFileManager.getInstance(context).moveFileToOpenFileDir(downloadFilePath_,filename);
				// Names starting with "AES_Encrypt" are decrypted to the same path without that
				// marker: ".../AES_Encryptreport.pdf" gives ".../report.pdf". A failed decryption
				// shows a retry alert and opens nothing.
				if(filename.startsWith("AES_Encrypt")){
					String fipath = downloadFilePath_.replace("AES_Encrypt", "");
					if(!KAesUtil.fileDecrypt(downloadFilePath_, fipath)){
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "打开失败，请重试", "",null,0,context);
						return;
					}
					OpenFileManager.getInstance(context).insertDataBase(url_.toString(), fipath);
					DownLoadManager.getInstance(null).deleteData(url_);
					downloadFilename_ = fipath;
					Utils.openFile(fipath,context);	
				}else{
					OpenFileManager.getInstance(context).insertDataBase(url_.toString(), downloadFilePath_);
					DownLoadManager.getInstance(null).deleteData(url_);
					downloadFilename_ = filename;
					Utils.openFile(downloadFilePath_,context);
				}
			}
			else if(downLoadType_==9){
				String filename=downloadFilename_.toString();
				String path=PreviewManager.getInstance().moveFileToFileBoxDir(downloadFilePath_, filename);
				// In the file box, a successful decryption deletes the encrypted copy; if
				// decryption fails, the encrypted file is listed instead.
				if(filename.startsWith("AES_Encrypt")){
					String fipath = path.replace("AES_Encrypt", "");
					if(KAesUtil.fileDecrypt(path, fipath)){
						File down = new File(path);
						if(down.exists() ){
							down.delete();
						}
						path = fipath;
					}
				}
				EmpFileBoxInfo info = new EmpFileBoxInfo();
				File subfile = new File(path);
				String p = subfile.getPath();
				String filename1 = p.substring(p.lastIndexOf('/')+1, p.length());
				String Jsfilename=filename1;
				// The list entry holds the icon for the extension, the file name, and a
				// description such as "2024-05-01  14:30   1.2M": modification time (hours 1 to
				// 24), then the size text.
				if (subfile.exists()&&!subfile.isHidden()) {
					StringBuffer s = new StringBuffer(100);
					Date dNow = new Date(subfile.lastModified());
					SimpleDateFormat ft = new SimpleDateFormat(
							"yyyy-MM-dd  kk:mm");
					s.append(ft.format(dNow));
					String iconPath  = Utils.getEMPIcoName(Utils.getFileExt(Jsfilename));
					String text =  Utils.getFileSizeDescription(subfile.length());
					s.append("   ").append(text);
					String Description = s.toString();					
					info.fileotype = iconPath;
					info.filename = subfile.getName();
					info.filecreatetime = Description;
					
					EmpManager.getInstance().addFileLocalList(info);
					Toast.makeText(GaeaMain.context_, "已下载"+info.filename+",请到本地文件柜查看", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Reports a script-driven download to its JavaScript callbacks. Cancel calls the error
	 * callback with "". On success the file is looked for under data/download/ by
	 * downloadFilename_. With dstPath it is copied there (replacing any existing file), the source
	 * deleted and dstPath passed to the success callback; without dstPath the source path is
	 * passed. Any miss falls to the error callback.
	 */
	public void callBackDownload(boolean isCancel){
		if(isCancel){
			if(errorCallBack_ != null)
				errorCallBack_.call(new Object[]{""});
		}else{
			if(dstPath != null && dstPath.length() > 0){
				File destFile = new File(dstPath);
				String srcFilePath = Global.getFileRootPath()+"data/download/"+downloadFilename_;
				File srcFile = new File(srcFilePath);
				if(srcFile.exists()){
					if(destFile.exists())
						destFile.delete();
					boolean ret = FileUtils.copyFile(srcFile, destFile);
					if(ret){
						if(successCallBack_ != null)
							successCallBack_.call(new Object[]{dstPath});
						srcFile.delete();
						return;
					}
				}
			}else{
				String srcFilePath = Global.getFileRootPath()+"data/download/"+downloadFilename_;
				File srcFile = new File(srcFilePath);
				if(srcFile.exists()){
					if(successCallBack_ != null)
						successCallBack_.call(new Object[]{srcFilePath});
					return;
				}
			}
			if(errorCallBack_ != null)
				errorCallBack_.call(new Object[]{""});
		}
	}

	public void setComplete(boolean flag) {
		isComplete_=flag;
	}

	/**
	 * Keeps only the part after the last '/' or '\': "../x/y.txt" gives "y.txt". A result of "."
	 * or ".." becomes "", and null is returned unchanged.
	 */
	private static String baseFileName(String name) {
		if(name == null)
			return name;
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sep + 1);
		if(base.equals(".") || base.equals(".."))
			return "";
		return base;
	}

	/**
	 * Plain holder for one view progress update: target view, status and byte counts.
	 */
	public static class NetConnentRsp{
		public NetConnentView pNCView;
		public EventObj.NetStatus status;
		public int currentLen;
		public int totalLen;
	}
	
	/**
	 * Routes a progress report by command. File downloads (9, 1009) update the view and/or store
	 * the counts with the download manager, depending on downLoadType_. Other commands update a
	 * view this request opened. View updates are posted to the UI handler because this runs on the
	 * network thread.
	 */
	public void postProgressMsgToNcView(int currentBytes, int totalBytes,
			final EventObj.NetStatus status,final Context context) {
		LinkeHashMap headers=http_.getHeaders();
		int totalLen = totalBytes;
		int currentLen = currentBytes;
		
		String cr=headers.get("content-range".toLowerCase());
		if(cr != null && cr.length() > 0){
			int cb = 0;
			DownLoadManager.getInstance(null).parseContentRange(cr, cb, totalBytes);
		}
		
		if(command_==9){
			if(downLoadType_==2||downLoadType_==5){	
				// && binds tighter than ||, so script downloads (type 5) always pass, while
				// open-file downloads pass only when this request's view is showing and not
				// spinning.
				if(ispostProgressMsgToNcView_ && !pNCView_.iswhirling_ || downLoadType_ == 5)		
				{
					if(isBlock_){
						// When resuming, the cached offset is added for display (4096 cached plus
						// 1000 read shows 5096); a fresh download records the run's counts as the
						// new baseline.
						if(isContinueDownLoad_ && status == EventObj.NetStatus.RevcData){	
							currentBytes +=  currentBytes_;	
						}
						else if(status == EventObj.NetStatus.RevcData){					
							currentBytes_ = currentBytes;
							totalBytes_ = totalBytes;
						}
						WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
						if(pWinManagerModule.isCloseInitializationMap()){
							final int current = currentBytes;
							final int total = totalBytes;
							Utils.openPageHander.post(new Runnable() {
								@Override
								public void run() {
									pNCView_.showProgress(current, total, status, context);
								}
							});
						}
					}
					// The download manager gets the counts as passed in, captured before the
					// resume offset was added.
					if(downLoadType_ == 5 && status == EventObj.NetStatus.RevcData){					
						DownLoadManager.getInstance(null).setTransactionInfo(transactionID_,currentLen,totalLen,context);
					}
				}
			}			
			else if(downLoadType_==3){
				
			}
			else if(status == EventObj.NetStatus.RevcData){
				DownLoadManager.getInstance(null).setTransactionInfo(transactionID_,currentLen,totalLen,context);
			}
		} 
		else if(command_==1009){
			// EMP downloads show progress in the view only for types 2 and 9; type 6, or a visible
			// non-spinning view, stores counts with EMPDownLoadManager instead.
			if(downLoadType_==6 || downLoadType_==2 ||downLoadType_ == 9){		
				if(isContinueDownLoad_ && status == EventObj.NetStatus.RevcData){	
					currentBytes = currentBytes_ + currentBytes;	
				}
				else if(status == EventObj.NetStatus.RevcData){					
					currentBytes_ = currentBytes;
					totalBytes_ = totalBytes;
				}
				if(ispostProgressMsgToNcView_ && !pNCView_.iswhirling_ && (downLoadType_ == 2 || downLoadType_==9)){
					WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
					if(pWinManagerModule.isCloseInitializationMap()){
						final int current = currentBytes;
						final int total = totalBytes;
						Utils.openPageHander.post(new Runnable() {
							@Override
							public void run() {
								pNCView_.showProgress(current, total, status, context);
							}
						});
					}
				}else if((ispostProgressMsgToNcView_ && !pNCView_.iswhirling_ || downLoadType_ == 6) && status == EventObj.NetStatus.RevcData){
					EMPDownLoadManager.getInstance(null).setTransactionInfo(transactionID_,currentLen,totalLen,context);
				}
			}		
			else if(downLoadType_==3){
				
			}
			else if(status == EventObj.NetStatus.RevcData){
				DownLoadManager.getInstance(null).setTransactionInfo(transactionID_,currentLen,totalLen,context);
			}
		} else{
			// App package and client downloads also take the cached total as the total, so a
			// resumed run reports against the full size instead of the remaining part.
			if(ispostProgressMsgToNcView_ && !pNCView_.iswhirling_){
				if((command_ == 5 && action_ == 2) || 
						command_ == 4 ){
					if(isContinueDownLoad_ && (status == EventObj.NetStatus.RevcData || status == EventObj.NetStatus.BGappDataRevc)){
						totalBytes = totalBytes_;
						currentBytes +=  currentBytes_;						
					}
					else if(status == EventObj.NetStatus.RevcData || status == EventObj.NetStatus.BGappDataRevc){
						currentBytes_ = currentBytes;
						totalBytes_ = totalBytes;
					}
				}
				WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
				if(pWinManagerModule.isCloseInitializationMap()){
					final int current = currentBytes;
					final int total = totalBytes;
					Utils.openPageHander.post(new Runnable() {
						@Override
						public void run() {
							pNCView_.showProgress(current, total, status, context);
						}
					});
				}
			}			
		}
	}
	
	/**
	 * Checks response headers before the body is read and returns a transport code: 200 to go on,
	 * 20 when a partial response does not match the cached file (the resume state is cleared
	 * first), and 18 when a page request (6) returned a binary stream that is not an image. It
	 * also takes download file names from Content-Disposition.
	 */
	public int getHttpHeadersSuccess() {
		if(command_ == 9){
			LinkeHashMap headers=http_.getHeaders();
			String ct=headers.get("Content-Type".toLowerCase());
			String cd=headers.get("Content-Disposition".toLowerCase());
			String cr=headers.get("content-range");
			// Only a binary stream with a Content-Disposition header is treated as a file
			// download; other responses skip the cache and name handling.
			if(ct != null && cd != null)
			if(ct.indexOf("application/octet-stream")>=0 && cd.length()>0) {
				if(cr != null && cr.length()>0)
				{
					String type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
					if(downLoadType_ == 2)
							type = DownLoadManager.DOWNLOADCACHETYPE_OPENFILE;
					int cb = 0;
					int tb = 0;
					// parseContentRange returns the range start and total as a two-element array;
					// cb and tb are only placeholders passed in.
					int[] tmpbytes = DownLoadManager.getInstance(null).parseContentRange(cr, cb, tb);
					cb = tmpbytes[0];
					tb = tmpbytes[1];
					boolean flag = DownLoadManager.getInstance(null).checkFile(url_,type,cb,tb,9);
					if(!flag){
						currentBytes_ = 0;
						totalBytes_ = 0;						
						isContinueDownLoad_ = false;
						return 20;
					}
				}
				else{
					// A full, not partial, response means any cached partial file for this URL is
					// stale, so the file and its record are deleted and the counters reset.
					String url = hashMap_.get("url");
					String type = "";
					if(connectManagerType_ == 1)
							type = DownLoadManager.DOWNLOADCACHETYPE_NORMAL;
					else if(connectManagerType_ == 3)
							type = DownLoadManager.DOWNLOADCACHETYPE_OPENFILE;
					if(type != null){
						String urlKey = url;
						DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(urlKey,type);
						if (data != null) {
							File fi = new File(data.fileCachePath_);
							if (fi.exists())
								fi.delete();
							currentBytes_ = 0;
							totalBytes_ = 0;
							isContinueDownLoad_ = false;
							DownLoadManager.getInstance(null).deleteData(url);
						}
					}
				}
				// The name is everything after "filename=", base64-decoded, cleaned by
				// Utils.getEffectFileName and cut to its last path part, so a decoded
				// "../../x.apk" is stored as "x.apk".
				int index = cd.indexOf("filename=");
				if(index >= 0){
					index += "filename=".length();
					String filename = cd.substring(index);
					String filenameStr = filename.toString();
					filenameStr = baseFileName(Utils.getEffectFileName(Utils.base64Decode(filenameStr)));
					filename = filenameStr;
					// Image downloads keep their generated cache path; other types rename the
					// cached file to the server's name.
					if(downLoadType_!=3){
						downloadFilename_ = filename;
						downloadFilePath_ = DownLoadManager.getInstance(null).changeFileName(transactionID_,url_,filename);
					}
				}
			}
		}
		else if(command_ == 6){
			LinkeHashMap headers=http_.getHeaders();
			String ct=headers.get("Content-Type".toLowerCase());
			if(ct != null)
			if(ct.indexOf("application/octet-stream")>=0 && !isGetImgReq_) {
				return 18;
			}
		}
		else if(command_ == 4)
		{
			// Client package download: without a Content-Range, a cached copy for this version is
			// deleted and the counters reset; with one, a mismatch against the cache returns 20.
			LinkeHashMap headers=http_.getHeaders();
			String ct=headers.get("Content-Type".toLowerCase());
			String cd=headers.get("Content-Disposition".toLowerCase());
			String cr=headers.get("content-range");
			if(cr == null || cr.length() <= 0){
				String version = hashMap_.get("version");
				String type = DownLoadManager.DOWNLOADCACHETYPE_CLIENT;
				StringBuffer url = new StringBuffer();
				OaSetInfo oaset = Global.getOaSetInfo();
				url.append(oaset.mngIp_).append('_')
				.append(oaset.mngPort_)
				.append("gaeaclientdownload").append('_');
				url.append(version);
				String urlKey =url.toString();
				DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(urlKey,type);
				if (data != null) {
					File fi = new File(data.fileCachePath_);
					if (fi.exists())
						fi.delete();
					currentBytes_ = 0;
					totalBytes_ = 0;						
					downLoadType_=1;
					isContinueDownLoad_ = false;
					DownLoadManager.getInstance(null).deleteData(url.toString());
				}
			}
			if(cr != null && cr.length()>0)
			{
				String type = DownLoadManager.DOWNLOADCACHETYPE_CLIENT;
				int cb = 0;
				int tb = 0;
				int[] tmpbytes = DownLoadManager.getInstance(null).parseContentRange(cr, cb, tb);
				cb = tmpbytes[0];
				tb = tmpbytes[1];
				boolean flag = DownLoadManager.getInstance(null).checkFile(url_,type,cb,tb,9);
				if(!flag){
					currentBytes_ = 0;
					totalBytes_ = 0;						
					downLoadType_=1;
					isContinueDownLoad_ = false;
					return 20;
				}
			}
			// The client package name is decoded and cut to its base, but the cache path is looked
			// up again for the client cache type rather than renamed.
			if (ct != null && cd != null && ct.indexOf("application/octet-stream")>=0 && cd.length()>0) {
				int index = cd.indexOf("filename=");
				if(index >= 0){
					index += "filename=".length();
					String filename = cd.substring(index);
					String filenameStr = filename.toString();
					filenameStr = baseFileName(Utils.base64Decode(filenameStr));
					downloadFilename_ = filenameStr;					
					String type = DownLoadManager.DOWNLOADCACHETYPE_CLIENT;
					downloadFilePath_ = DownLoadManager.getInstance(null).getCacheFilePath(url_,transactionID_,type);				
				}
			}
		}
		else if(command_ == 5 && action_ == 2) {			//下载应用
			// App package download follows the same rule: a mismatched range returns 20, and a
			// full response discards any cached copy for this app id and version.
			LinkeHashMap headers=http_.getHeaders();
			String cr=headers.get("content-range");
			if(cr != null && cr.length()>0)
			{
				String type = DownLoadManager.DOWNLOADCACHETYPE_APP;
				int cb = 0;
				int tb = 0;
				int[] tmpbytes = DownLoadManager.getInstance(null).parseContentRange(cr, cb, tb);
				cb = tmpbytes[0];
				tb = tmpbytes[1];
				boolean flag = DownLoadManager.getInstance(null).checkFile(url_,type,cb,tb,5);
				if(!flag){
					currentBytes_ = 0;
					totalBytes_ = 0;						
					isContinueDownLoad_ = false;
					downLoadType_=1;
					return 20;
				}
			}
			else{
				String version = hashMap_.get("version");
				String appid = hashMap_.get("appid");
				String type = DownLoadManager.DOWNLOADCACHETYPE_APP;
				StringBuffer url = new StringBuffer();
				OaSetInfo oaset = Global.getOaSetInfo();
				url.append(oaset.mngIp_).append('_')
				.append(oaset.mngPort_)
				.append(appid).append('_');
				url.append(version);
				String urlKey = url.toString();
				DownLoadDataInfo data = DownLoadManager.getInstance(null).getCacheFile(urlKey,type);
				if (data != null) {
					File fi = new File(data.fileCachePath_);
					if (fi.exists())
						fi.delete();
					currentBytes_ = 0;
					totalBytes_ = 0;						
					downLoadType_=1;
					isContinueDownLoad_ = false;
					DownLoadManager.getInstance(null).deleteData(url.toString());
				}
			}
		}
		return 200;
	}
	/**
	 * Builds an ordinary HTTP request instead of a client-protocol one: method and URL from this
	 * object, headers verbatim from hashMap_, and data_ as the body only when non-empty.
	 */
	public void setStandardHttpDatas() {
		http_.clearAllDatas();
		http_.setReqMethod(httpMethod_);
		for(int i =0;i<hashMap_.size();i++)
		{
			String key=hashMap_.keyAt(i);
			String value=hashMap_.valueAt(i);
			http_.putHttpHead(key, value);
		}
		if(data_!=null && data_.length > 0){
			ByteArrayEntity httpentity = null;
			if(data_!=null) 
				httpentity =new ByteArrayEntity(data_);
			http_.setHttpBody(httpentity);
		}
		http_.setUrl(url_);
	}
	/**
	 * Lets an interrupted form submit continue. The Range value in datas_ is parsed, defaulting to
	 * 0. When it is non-negative and the upload file data/tmp/<formsubmitid> exists, the form id
	 * and a Content-Range go out. Range 4096 with a 10000-byte file gives "bytes 4096-9999/10000",
	 * while "-1" from the status query adds nothing. It expects datas_ to hold both keys.
	 */
	public void processResumeSubmit() {
		String rangeText = datas_.get("Range");
		if(rangeText.length()>=0)
		{
			int range = Utils.parseToInt(rangeText, 0);
			if(range >= 0)
			{
				String submitId = datas_.get("formsubmitid");
				if(submitId.length() > 0)
				{					
					String uploadpath = Global.getFileRootPath()+ "data/tmp/"+ submitId;
					File fi = new File(uploadpath);
					if(fi.exists())
					{
						long totalLen = fi.length();
						Log.e("trace222333###@@==processResumeSubmit= submitId==", "submitId=="+submitId+"time!!"+System.currentTimeMillis());
						StringBuffer tmp = new StringBuffer();
						tmp.append("bytes ").append(range).append('-').append(totalLen -1).append('/').append(totalLen);
						http_.putHttpHead("formsubmitid", submitId);
						http_.putHttpHead("Content-Range", tmp.toString());
						Log.e("trace222333###@@==processResumeSubmit= tmp==", "tmp=="+tmp.toString()+"time!!"+System.currentTimeMillis());
					}
				}
			}
		}
	}
	/**
	 * Startup image responses are forwarded unchanged as a regular response event.
	 */
	public void recvGetClientStartupImageComplete(Context context) {
		processRspEvent(context);
	}
}
