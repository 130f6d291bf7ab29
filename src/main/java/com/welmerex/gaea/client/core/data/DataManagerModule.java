/*
 * Turns page, form, preview, signature, registration and raw HTTP request events into request
 * events sent to module 3, and records most of them as an HttpSession keyed by a fresh dialog id.
 * When a GaeaRspEvent reply comes back, handleGaeaRsp finds the session by dlgid_, opens a page,
 * delivers image or preview bytes, or calls a callback, and then drops the session. Replies from
 * the EMP server (event type 110) are routed by command number. They may be decrypted first, then
 * their JSON is parsed, the shared OaSetInfo settings are updated, and the code starts activities,
 * shows alerts and toasts, or sets up device management. Startup images are requested, downloaded
 * to files and pruned by their dates. handleInitEvent (event type 1) has to run before any request
 * handler, because those handlers append to httpSessions_.
 */
package com.welmerex.gaea.client.core.data;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.CloseSpecialPageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.GetClientStartupImageEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.LogUpLoadRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryFormSubmitStatEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.SetTimerEvent;
import com.welmerex.gaea.client.core.event.SignatureFileEvent;
import com.welmerex.gaea.client.core.event.SignatureSubmitEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckFirstReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRspEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.emp.EmpAppDetialActivity;
import com.welmerex.gaea.client.html.emp.EmpLoginActivity;
import com.welmerex.gaea.client.html.emp.EmpManager;
import com.welmerex.gaea.client.html.emp.EmpRegisterActivity;
import com.welmerex.gaea.client.html.emp.EmpWorkSpaceActivity;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppCommentInfo;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.EmpLoginPolicy;
import com.welmerex.gaea.client.os.EmpLogoInfo;
import com.welmerex.gaea.client.os.EmpPolicy;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every event through handleEvent. State lives in httpSessions_, updateurl and progress,
 * plus the static Global and OaSetInfo settings that many handlers read and rewrite.
 */
public class DataManagerModule extends Module {

	/**
	 * Log tag used by the startup-image response logging.
	 */
	public static final String tag = "DataManagerModule";

	public static int SendMail = 0;
	public static int RecvMail = 1;
	public static int UpLoadFile = 2;
	public static int SendNormalMail = 3;

	/**
	 * Pending requests. handleInitEvent creates the list, request handlers append to it,
	 * findSession searches it from the newest entry, and handleGaeaRsp removes the matched entry
	 * after dispatching the reply.
	 */
	public ArrayList<HttpSession> httpSessions_;

	/**
	 * Instance field rather than a local because the update dialog's click listener reads it
	 * later, so the listener sees whatever value the most recent response left here.
	 */
	String updateurl = "";

	/**
	 * a http session instance
	 *
	 */
	public static class HttpSession {
		/**
		 * Matching key between a request and its reply: it is copied into the request's dlgid_ and
		 * later compared with the reply's dlgid_ in findSession.
		 */
		public int dlgId_;
		public int wndId_;
		public String id_ = "";
		/**
		 * Fully qualified because android.view.View is imported as well; this is the framework's
		 * own view type.
		 */
		public com.welmerex.gaea.client.html.view.View ctrlView_ = null;
		public HtmlPage htmlPage_ = null;
		public boolean isNewWindow_ = false;
		/**
		 * Identifies the page that issued the request; it is passed back in GetImageRspEvent so
		 * the image reaches that page.
		 */
		public String htmlPageUniqueIdentifier_ = "";
		/**
		 * Starts as an empty list. handleHttpRequsetEvent replaces it with the event's own list
		 * reference, and handleHttpresponseEvent echoes it back in relayed responses.
		 */
		public ArrayList<String> changlist_ = new ArrayList<String>();

		/**
		 * Copied into OpenPageEvent.target_ when a page is opened. handleHttpRequsetEvent sets it
		 * to -1, and processSubmitFormEvent derives it from the "target" form entry.
		 */
		public int target_ = 0;

		/**
		 * Module id that handleHttpresponseEvent sends the relayed body to; -1 until a raw HTTP
		 * request sets it.
		 */
		public int srcMode_ = -1;

		/**
		 * Command number the request was sent with; reply handling switches on the reply's own
		 * command_.
		 */
		public int command_;
		public String appId_ = "";
		public String pageLocation_ = "";

		/**
		 * Selects the image branch in handleGaeaRsp, where the raw body goes to GetImageRspEvent
		 * instead of being opened as a page.
		 */
		public boolean isGetImgReq_ = false;
		public boolean isPreview_ = false;
		public boolean isHomepageUseNet_ = false;
		/**
		 * For image requests, holds the "url" post parameter; it is returned as imgFilePath_.
		 * Preview and signature requests store the event's path here.
		 */
		public String path_ = "";
		public String pageNum_ = "";
		public String type_ = "";
		public String previewType_ = "";
		public String url_;
		/**
		 * MD5 computed when the request was made, kept so the preview response handler has it.
		 */
		public String fileMd5_;
		public boolean isNeedOpenNewPage_ = true;
		public boolean isTextToImg_ = false;

		public boolean isSignaturePrivew = true;
		/**
		 * lParam_ and wParam_ travel back unchanged on image replies. A wParam_ of 2 or 3 also
		 * selects the relay in handleHttpresponseEvent, and 3 additionally passes lParam_ on.
		 */
		public int lParam_ = -1;
		public int wParam_ = -1;
		public String text_;
		/**
		 * Push identifier and channel id keep the empty default unless the request carried
		 * non-empty values, and only non-empty ones are copied onto the opened page.
		 */
		public String pushidentifier_ = "";
		public String channelid_ = "";
		public Module pCallBack_;
		/**
		 * Taken from the request's "url" post parameter and used as hrefFilename_ of the page
		 * opened from the reply.
		 */
		public String jsErrorUrl_ = "";
		public String parentUrl;
		public static final int ACTION_SUBMITFORM = 1;
		public static final int ACTION_GETIMAGE = 2;
		public static final int ACTION_REFLASH = 3;
		public int action_;

		/**
		 * Package-private, so only classes in this package can create sessions.
		 */
		HttpSession() {

		}

	}

	/**
	 * init
	 *
	 */
	public boolean handleInitEvent(EventObj msg, Context context) {
		if (this.httpSessions_ == null) {
			this.httpSessions_ = new ArrayList<HttpSession>();
		}

		return true;
	}

    /**
     * get module id
     */
	@Override
	public short getModuleId() {
		// The same id 1 is written into srcModule_ of outgoing requests as their source module.
		return 1;
	}

	/**
	 * handle event
	 */
	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		int eventType = msg.getEventType();

		// Stays true for event types that have no case, so unknown events return true without any
		// work.
		boolean isDestroy = true;

		switch (eventType) {
		case 1:
			isDestroy = handleInitEvent(msg, context);
			break;

		case 12:
			isDestroy = this
					.handleOpenLinkEvent((OpenLinkEvent) msg, context);
			break;

		case 30:
			isDestroy = this.processSubmitFormEvent((SubmitFormEvent) msg,
					context);
			break;

		case 32:
			isDestroy = handleQueryLatestAppEvent((QueryLatestAppEvent) msg,
					context);
			break;

		case 45:
			isDestroy = this.handleGaeaRsp((GaeaRspEvent) msg, context);
			break;

		case 22:
			isDestroy = handleConnentURLEvent((ConnentURLEvent) msg, context);
			break;
		case 3:
			// Returns true without touching any files.
			isDestroy = clearTmpDir();
			break;
		case 73:
			isDestroy = this.handleUserRegisterEvent(
					(UserRegisterEvent) msg, context);
			break;

		case 47:
			isDestroy = this.handlePreviewFileEvent((PreviewFileEvent) msg,
					context);
			break;

		case 64:
			isDestroy = this.handleHttpRequsetEvent((HttpRequestEvent) msg);
			break;

		case 77:
			isDestroy = this.handleGetClientStartupImage((GetClientStartupImageEvent) msg);
			break;
			
		case 78:
			isDestroy = this.handleSignatureFileEvent(
					(SignatureFileEvent) msg, context);
			break;

		case 79:
			isDestroy = this.handleSignatureSubmitFileEvent(
					(SignatureSubmitEvent) msg, context);
			break;
		// Types 112 to 114 are cast to EmpRspEvent and forwarded unchanged to module 2, and the
		// switch then returns false; type 110 is handled locally by handleEmpRsp.
		case 112:
		case 113:
		case 114:

			EmpRspEvent empevent = (EmpRspEvent) msg;
			aSend(2, empevent, context);
			isDestroy = false;
			break;

		case 110:
			isDestroy = this.handleEmpRsp((EmpRspEvent) msg, context);
			break;
		case 83:
			isDestroy = this.handleLogUpLoadRsp((LogUpLoadRspEvent) msg,
					context);
			break;
		}
		return isDestroy;
	}


	/**
	 * Only the two command values 0x0211 (529) and 0x03ff (1023) are processed; replies with any
	 * other command are ignored. The method always returns true.
	 */
	private boolean handleLogUpLoadRsp(LogUpLoadRspEvent response, Context context) {
		if (response.command_ == 0x0211 || response.command_ == 0x03ff) {
			this.handleEmpLogUpLoadRsp(response);
		}
		return true;
	}

	/**
	 * Unlike the EmpRspEvent overload further down, success here is judged from the HTTP result
	 * code 200 rather than a JSON resultcode. An empty body skips everything, so even a 200 reply
	 * with no body keeps the local log file.
	 */
	private void handleEmpLogUpLoadRsp(LogUpLoadRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if(response.resultcode_==200){//日志上传服务器成功，删除本地日志
				String path = Utils.getSysFilePath("data",
						"emperrorlog_");
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}else{
				if (recdata != null && recdata.length() > 0) {
					String htmlBody = new String(recdata);
					StringBuffer code = new StringBuffer("-1");
					StringBuffer sbmsg = new StringBuffer();
					StringBuffer faultactor = new StringBuffer();
					StringBuffer detail = new StringBuffer();

					// On a non-200 reply the body is run through isHtmlFault, which fills the four
					// buffers with the fault fields.
					Utils.isHtmlFault(htmlBody, code, sbmsg, faultactor,
							detail);
				}
			}
		}
	}


	/**
	 * Sends a registration request with command 23. The reply comes back through handleGaeaRsp,
	 * which calls handleUserRegisterRspEvent for command 23 and then drops this session. The
	 * session carries only the dialog id, which is all findSession needs to match the reply.
	 */
	private boolean handleUserRegisterEvent(UserRegisterEvent event,
			Context context) {
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();

		this.httpSessions_.add(session);

		String appid = "";
		// App id resolution: use Global.homeappid_ when it is non-empty, otherwise the fixed home
		// id. Either one is overridden by the page's own appid_ while CallBackManager still knows
		// that page.
		if(Global.homeappid_!=null&&Global.homeappid_.length()>0) {
			appid = Global.homeappid_;
		} else {
			appid = "home_exmobi@welmerex";
		}
		if(CallBackManager.getInstance().isExist(event.page)) {
			appid = event.page.appid_;
		}
		GaeaReqEvent ev = new GaeaReqEvent(appid, 23);
		ev.dlgid_ = session.dlgId_;
		ev.isShowProgress_ = event.isShowProcessBar;
		// The user's ec, name and phone number travel as the request parameters "ec", "name" and
		// "msisdn".
		ev.hashMap_.put("ec", event.userEc);
		ev.hashMap_.put("name", event.userName);
		ev.hashMap_.put("msisdn", event.userPhone);
		ev.srcModule_ = 1;
		ev.page_ = event.page;
		// The JS success and failure functions and jsRspInfo ride along with the request, so the
		// response handler can call back into the page.
		ev.suceessCallBack = event.successFunction;
		ev.errorCallBack = event.fileFailFunction;
		ev.jsRspInfo = event.jsRspInfo;
		this.aSend(3, ev, context);

		return true;
	}


	/**
	 * Records a session with command 18, which handleGaeaRsp routes to handleHttpresponseEvent. It
	 * keeps the source module, wParam_, lParam_, changlist_ and callback from the event so the
	 * reply can be relayed back to the caller.
	 */
	private boolean handleHttpRequsetEvent(HttpRequestEvent event) {
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		session.htmlPage_ = null;
		session.ctrlView_ = null;
		session.isNewWindow_ = false;
		session.isPreview_ = false;
		session.target_ = -1;
		session.command_ = 18;
		session.appId_ = event.appid_;
		session.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
		session.pageLocation_ = "";
		session.isGetImgReq_ = false;
		session.wParam_ = event.wParam_;
		session.lParam_ = event.lParam_;
		session.srcMode_ = event.srcModule_;
		// Stores the event's list reference, so the later reply carries this same list object.
		session.changlist_ = event.changlist_;
		session.pCallBack_ = event.pCallBack_;
		this.httpSessions_.add(session);

		// A new event built from the incoming one, carrying the session's dlgid_, is what actually
		// goes to module 3.
		HttpRequestEvent req = new HttpRequestEvent(event);
		req.dlgid_ = session.dlgId_;

		aSend(3, req, GaeaMain.getContext());
		return true;
	}


	/**
	 * Asks PreviewManager to serve the preview first. Only when processPreviewFileEvent returns
	 * false is a network request with command 15 sent. The method returns false whichever path
	 * runs.
	 */
	private boolean handlePreviewFileEvent(PreviewFileEvent event,
			Context context) {
		// A missing or empty page number defaults to "1", before the MD5 lookup and the request
		// both use it.
		if (event.pageNum_ == null || event.pageNum_.length() <= 0) {
			event.pageNum_ = "1";
		}
		// The MD5 is computed from the whole event by PreviewManager and reused as the cache key
		// here, in the session and in the "md5" parameter.
		String md5 = PreviewManager.getInstance().getMd5(event);
		boolean flag = PreviewManager.getInstance().processPreviewFileEvent(
				event, md5, context);
		if (!flag) {
			HttpSession session = new HttpSession();
			session.dlgId_ = Utils.getDlgId();
			session.htmlPage_ = null;
			session.ctrlView_ = null;
			session.isNewWindow_ = false;
			session.isPreview_ = false;
			session.target_ = event.target_;
			session.command_ = 15;
			session.appId_ = new String(event.appid_);
			session.htmlPageUniqueIdentifier_ = new String(
					event.htmlPageUniqueIdentifier_);
			session.pageLocation_ = "";
			session.isGetImgReq_ = false;
			session.type_ = event.type_;
			session.path_ = event.path_;
			session.pageNum_ = event.pageNum_;
			session.url_ = event.url_;
			session.fileMd5_ = md5;

			session.isNeedOpenNewPage_ = event.isNeedOpenNewPage_;
			session.isTextToImg_ = event.isTextToImg_;
			session.parentUrl = event.parentUrl;

			this.httpSessions_.add(session);

			GaeaReqEvent httpReq = new GaeaReqEvent(event.appid_, 15);
			httpReq.downLoadType_ = 4;
			httpReq.hashMap_.put("url", event.url_);
			httpReq.hashMap_.put("pagenum", event.pageNum_);
			httpReq.hashMap_.put("type", event.type_);
			httpReq.hashMap_.put("method", event.method_);
			httpReq.hashMap_.put("charset", event.charset_);
			httpReq.hashMap_.put("md5", md5);
			httpReq.hashMap_.put("datatype", "1");
			// The "srcfileurl" and "srcfilemd5" parameters, the latter being the MD5 of the parent
			// URL, are added only when a non-empty parentUrl exists.
			if (event.parentUrl != null && event.parentUrl.length() > 0) {
				httpReq.hashMap_.put("srcfileurl", event.parentUrl);
				String srcMd5 = Utils.md5(event.parentUrl);
				httpReq.hashMap_.put("srcfilemd5", srcMd5);
			}
			if (event.fileName_ != null && event.fileName_.length() > 0) {
				httpReq.hashMap_.put("filename", event.fileName_);
			}
			if (event.path_ != null && event.path_.length() > 0) {
				httpReq.hashMap_.put("path", event.path_);
			}
			httpReq.charset_ = event.charset_;
			httpReq.dlgid_ = session.dlgId_;
			httpReq.srcModule_ = 1;
			httpReq.isGetImgReq_ = false;
			httpReq.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
			// The submit-form event is moved onto the request and cleared on the source event, so
			// it is attached only once. Without one, the static FormView.previewSubmit is used if
			// it is set.
			if (event.subMitFormEvent_ != null) {
				httpReq.submitFormEvent_ = event.subMitFormEvent_;
				event.subMitFormEvent_ = null;
			} else {
				if (FormView.previewSubmit != null) {
					httpReq.submitFormEvent_ = FormView.previewSubmit;
				}
			}

			// The progress bar is shown exactly when the event asks for the NC view.
			if (event.isShowNCView_) {
				httpReq.isShowProgress_ = true;
			} else {
				httpReq.isShowProgress_ = false;
			}
			this.aSend(3, httpReq, context);
		}
		return false;
	}


	/**
	 * Like handlePreviewFileEvent but with command 27, no local PreviewManager lookup, the MD5
	 * taken straight from the URL, and no parentUrl parameters or FormView fallback. handleGaeaRsp
	 * has no branch for command 27, so its reply only removes the session there. Returns false.
	 */
	private boolean handleSignatureSubmitFileEvent(
			SignatureSubmitEvent event, Context context) {
		if (event.pageNum_ == null || event.pageNum_.length() <= 0) {
			event.pageNum_ = "1";
		}
		// Unlike the preview path, the cache key here is the MD5 of the URL alone.
		String md5 = Utils.md5(event.url_);

		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		session.htmlPage_ = null;
		session.ctrlView_ = null;
		session.isNewWindow_ = false;
		session.isPreview_ = false;
		session.target_ = event.target_;
		session.command_ = 27;
		session.appId_ = new String(event.appid_);
		session.htmlPageUniqueIdentifier_ = new String(
				event.htmlPageUniqueIdentifier_);
		session.pageLocation_ = "";
		session.isGetImgReq_ = false;
		session.type_ = event.type_;
		session.path_ = event.path_;
		session.pageNum_ = event.pageNum_;
		session.url_ = event.url_;
		session.fileMd5_ = md5;

		session.isNeedOpenNewPage_ = event.isNeedOpenNewPage_;
		session.isTextToImg_ = event.isTextToImg_;

		this.httpSessions_.add(session);

		GaeaReqEvent httpReq = new GaeaReqEvent(event.appid_, 27);
		httpReq.downLoadType_ = 4;
		httpReq.hashMap_.put("url", event.url_);
		httpReq.hashMap_.put("pagenum", event.pageNum_);
		httpReq.hashMap_.put("type", event.type_);
		httpReq.hashMap_.put("method", event.method_);
		httpReq.hashMap_.put("charset", event.charset_);
		httpReq.hashMap_.put("md5", md5);
		if (event.fileName_ != null && event.fileName_.length() > 0) {
			httpReq.hashMap_.put("filename", event.fileName_);
		}
		if (event.path_ != null && event.path_.length() > 0) {
			httpReq.hashMap_.put("path", event.path_);
		}
		httpReq.dlgid_ = session.dlgId_;
		httpReq.srcModule_ = 1;
		httpReq.isGetImgReq_ = false;
		httpReq.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;

		// Handed over once: the request takes the submit event and the source event's reference is
		// cleared.
		if (event.subMitFormEvent_ != null) {
			httpReq.submitFormEvent_ = event.subMitFormEvent_;
			event.subMitFormEvent_ = null;
		}
		if (event.isShowNCView_) {
			httpReq.isShowProgress_ = true;
		} else {
			httpReq.isShowProgress_ = false;
		}
		this.aSend(3, httpReq, context);
		return false;
	}


	/**
	 * Sends command 26 with only url, pagenum, charset, md5 and an optional path, and passes
	 * isSignaturePrivew along. The command-26 branch of handleGaeaRsp hands the reply to
	 * processSignatureFileRsp. Returns false.
	 */
	private boolean handleSignatureFileEvent(SignatureFileEvent event,
			Context context) {
		if (event.pageNum_ == null || event.pageNum_.length() <= 0) {
			event.pageNum_ = "1";
		}
		String md5 = Utils.md5(event.url_);
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		session.htmlPage_ = null;
		session.ctrlView_ = null;
		session.isNewWindow_ = false;
		session.isPreview_ = false;
		session.target_ = event.target_;
		session.command_ = 26;
		session.appId_ = new String(event.appid_);
		session.htmlPageUniqueIdentifier_ = new String(
				event.htmlPageUniqueIdentifier_);
		session.pageLocation_ = "";
		session.isGetImgReq_ = false;
		session.type_ = event.type_;
		session.path_ = event.path_;
		session.pageNum_ = event.pageNum_;
		session.url_ = event.url_;
		session.fileMd5_ = md5;

		session.isNeedOpenNewPage_ = event.isNeedOpenNewPage_;
		session.isTextToImg_ = event.isTextToImg_;

		this.httpSessions_.add(session);

		GaeaReqEvent httpReq = new GaeaReqEvent(event.appid_, 26);
		httpReq.downLoadType_ = 4;
		httpReq.hashMap_.put("url", event.url_);
		httpReq.hashMap_.put("pagenum", event.pageNum_);
		httpReq.hashMap_.put("charset", event.charset_);
		httpReq.hashMap_.put("md5", md5);
		if (event.path_ != null && event.path_.length() > 0) {
			httpReq.hashMap_.put("path", event.path_);
		}
		httpReq.dlgid_ = session.dlgId_;
		httpReq.srcModule_ = 1;
		httpReq.isGetImgReq_ = false;
		httpReq.isSignaturePrivew = event.isSignaturePrivew;
		httpReq.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
		if (event.subMitFormEvent_ != null) {
			httpReq.submitFormEvent_ = event.subMitFormEvent_;
			event.subMitFormEvent_ = null;
		}

		if (event.isShowNCView_) {
			httpReq.isShowProgress_ = true;
		} else {
			httpReq.isShowProgress_ = false;
		}
		this.aSend(3, httpReq, context);
		return false;
	}


	/**
	 * General request path. The command number comes from the event, and the event's postParam_
	 * map becomes the request's hashMap_ as the same object. The session keeps page, view, window
	 * and target data so handleGaeaRsp can open the resulting page or deliver an image.
	 */
	private boolean handleConnentURLEvent(ConnentURLEvent event, Context context) {
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		session.htmlPage_ = event.htmlPage_;
		session.url_ = event.url;
		session.ctrlView_ = event.ctrlView_;
		session.isNewWindow_ = event.isNewWindow_;
		session.isPreview_ = event.isPreview_;
		session.target_ = event.target_;
		session.command_ = event.command_;
		session.appId_ = event.appId_;
		session.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
		session.pageLocation_ = event.pageLocation_;
		session.isGetImgReq_ = event.isGetImgReq_;
		session.lParam_ = event.lParam_;
		session.wParam_ = event.wParam_;
		// Image requests remember the "url" parameter as path_; it is later returned as
		// imgFilePath_.
		if (session.isGetImgReq_) {
			session.path_ = event.postParam_.get("url");
		}
		// The push identifier and channel id are kept only when non-empty, so the session defaults
		// of "" stay otherwise.
		if (event.postParam_ != null) {
			String pushid = event.postParam_
					.get("pushidentifier");
			String channelId = event.postParam_
					.get("channelid");
			session.jsErrorUrl_ = event.postParam_.get("url");
			if (pushid != null && pushid.length() > 0) {
				session.pushidentifier_ = pushid;
			}

			if (channelId != null && channelId.length() > 0) {
				session.channelid_ = channelId;
			}
		}

		this.httpSessions_.add(session);

		GaeaReqEvent httpReq = new GaeaReqEvent(event.appId_, event.command_);
		httpReq.hashMap_ = event.postParam_;
		httpReq.dlgid_ = session.dlgId_;
		httpReq.isHtmlGroupReq = event.isHtmlGroupReq;
		httpReq.htmlGroupxhtml_ = event.htmlGroupxhtml_;
		httpReq.srcModule_ = 1;
		httpReq.isGetImgReq_ = event.isGetImgReq_;
		httpReq.lParam_ = event.lParam_;
		httpReq.wParam_ = event.wParam_;
		httpReq.url_ = event.url;
		httpReq.ctrlView_ = event.ctrlView_;
		httpReq.page_ = event.htmlPage_;
		// mark is copied onto the request, and image replies return response.mark to the page
		// unchanged.
		httpReq.mark = event.mark;
		httpReq.pCallBack_ = event.pCallBack_;
		httpReq.isHomepageUseNet_ = event.isHomepageUseNet_;
		httpReq.htmlPageUniqueIdentifier_ = event.htmlPageUniqueIdentifier_;
		
		aSend(3, httpReq, context);
		return true;

	}

	/**
	 * Returns true without doing any work.
	 */
	private boolean clearTmpDir() {
		return true;
	}


	/**
	 * Two-phase submit for breakpoint upload. When special form data exists, Global
	 * breakpointupload_ is on and datas_ has no non-empty "Range", the method sends a
	 * QueryFormSubmitStatEvent carrying a formsubmitid and returns. Otherwise it records a session
	 * and sends the submit itself.
	 */
	private boolean processSubmitFormEvent(SubmitFormEvent event, Context context) {
		// datas_ is made non-null first because both branches read from it.
		if (event.datas_ == null) {
			event.datas_ = new LinkeHashMap();
		}

		if (event.specialFormData_ != null && event.specialFormData_.size() > 0
				&& Global.getGlobal().breakpointupload_) {
			String range = event.datas_.get("Range");
			if (range == null || range.length() <= 0) {
				QueryFormSubmitStatEvent queryEv = new QueryFormSubmitStatEvent();

				// Must run before the fields are moved off the event, because getFormsubmitid
				// reads formData_ and specialFormData_.
				String md5 = getFormsubmitid(event);

				// datas_, formData_ and specialFormData_ are handed to the query event and nulled
				// on the original, so the data belongs only to the query afterwards.
				queryEv.params_ = event.datas_;
				event.datas_ = null;

				queryEv.params_.put("formsubmitid", md5);

				queryEv.params_.put("appid", event.appId_);

				queryEv.formData_ = event.formData_;
				event.formData_ = null;

				queryEv.specialFormData_ = event.specialFormData_;
				event.specialFormData_ = null;

				queryEv.pCallBack_ = event.jsFormRsp;
				queryEv.isHideProcessBar = event.isHideProcessBar;
				this.aSend(3, queryEv, context);

				return true;
			}
		}

		String url = event.formData_.get("url");

		String appid = "";
		// The "appid" form entry is consulted only with breakpoint upload on. For example, with it
		// off appid stays "" and falls back to event.appId_; with it on but the entry missing, the
		// fallback also applies.
		if (Global.getGlobal().breakpointupload_) {
			appid = event.datas_.get("appid");
		}
		String target = event.datas_.get("target");
		if (appid == null || appid.length() <= 0) {
			appid = event.appId_;
		}
		HttpSession session = new HttpSession();
		session.dlgId_ = Utils.getDlgId();
		// Page location and target come from the form's "url" and "target" entries, and are used
		// when the reply opens a page.
		session.pageLocation_ = Utils.getpageLocation(url);
		session.appId_ = appid;
		session.target_ = Utils.getTargetTypebyString(target);
		if (event.datas_ != null) {
			String pushid = event.datas_
					.get("pushidentifier");
			if (pushid != null && pushid.length() > 0) {
				session.pushidentifier_ = pushid;
			}
			String channelid = event.datas_.get("channelid");
			if (channelid != null && channelid.length() > 0) {
				session.channelid_ = channelid;
			}
		}

		this.httpSessions_.add(session);

		// A copy of the event with this session's dlgid_ is sent, so the reply can be matched to
		// the session.
		SubmitFormEvent subevent = new SubmitFormEvent(event);
		subevent.dlgid_ = session.dlgId_;
		subevent.isHideProcessBar = event.isHideProcessBar;
		this.aSend(3, subevent, context);

		return true;
	}

	/**
	 * Skipped entirely when Global.isEMP is set. Otherwise sends command 10 with "appid" and
	 * "appversion". No session is recorded for this request.
	 */
	private boolean handleQueryLatestAppEvent(QueryLatestAppEvent event,
			Context context) {
		if(!Global.isEMP) {
		GaeaReqEvent Reqevent = new GaeaReqEvent(event.appId_, 10);

		Reqevent.appId_ = event.appId_;
		Reqevent.hashMap_.put("appid", Reqevent.appId_);
		Reqevent.hashMap_.put("appversion", event.version_);
		Reqevent.pEvent_ = event.pEvent_;
		Reqevent.isHomepageUseNet_ = event.isHomepageUseNet_;
		// pEvent_ is moved onto the request and cleared on the source event.
		event.pEvent_ = null;

		this.aSend(3, Reqevent, context);
		}
		return true;
	}


	/**
	 * Searches from the newest entry to the oldest and returns the index, or -1. With duplicate
	 * dialog ids the most recent session wins, and null entries are skipped.
	 */
	private int findSession(int dlgId) {
		HttpSession session;
		for (int i = this.httpSessions_.size() - 1; i >= 0; --i) {
			session = this.httpSessions_.get(i);
			if (session != null && session.dlgId_ == dlgId) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Decrypts the body when the Secretflag header is "1" and the body is non-empty, except for
	 * commands 1000 and 1004. The 1004 reply is the one whose handler stores secretkey. The method
	 * then routes on command_ and always returns true.
	 */
	private boolean handleEmpRsp(EmpRspEvent response, Context context) {
		if(response.hmHeader_!=null&&"1".equals(response.hmHeader_.get("Secretflag"))
				&&response.body_!=null &&response.body_.length>0&&response.command_!=1000&&response.command_!=1004){
			try {
				String recdata = "";
				try {
					recdata = new String(response.body_, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The body is decoded as UTF-8 text, decrypted with the stored secret key, and
				// turned back into bytes with the platform default charset. If any crypto
				// exception occurs, the body stays as received.
				response.body_ = KAesUtil.decrypt(recdata, Global.getOaSetInfo().secretkey).getBytes();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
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
			}
		}
		// Commands 1002, 1003, 1012, 1025 and 1026 are forwarded unchanged to module 2. Commands
		// 1006 and 1008 share a handler. Any other command is ignored.
		if (response.command_ == 1000) {
			this.handleEmpCheckOrgRsp(response);
		} else if (response.command_ == 1004) {
			this.handleEmpCheckFirstReqRsp(response);
		} else if (response.command_ == 1005) {
			this.handleEmpCheckUserReqRsp(response);
		} else if (response.command_ == 1007) {
			this.handleEmpUserReqRsp(response);
		} else if (response.command_ == 1006
				|| response.command_ == 1008) {
			this.handleEmpCheckPasswordReqRsp(response);
		} else if (response.command_ == 1001) {
			this.handleEmpLoginRsp(response);
		} else if (response.command_ == 1013) {
			this.handleEmpLogoutRsp(response);
		} else if (response.command_ == 1003) {
			this.aSend(2, response, context);
		} else if (response.command_ == 1002) {
			this.aSend(2, response, context);
		} else if (response.command_ == 1025) {
			this.aSend(2, response, context);
		} else if (response.command_ == 1012) {
			this.aSend(2, response, context);
		} else if (response.command_ == 1026) {
			this.aSend(2, response, context);
		} else if (response.command_ == 1014) {
			this.handleEmpLogUpLoadRsp(response);
		} else if (response.command_ == 1028) {
			this.handleEmpGetAppDownloadUrlRsp(response);
		} else if (response.command_ == 1015) {
			this.handleEmpAppEvaluationRsp(response);
		} else if (response.command_ == 1016) {
			this.handleEmpGetAppEvaluationRsp(response);
		} else if (response.command_ == 1017) {
			this.handleEmpGetLatestClientRsp(response);
		} else if (response.command_ == 1021) {
			this.handleEmpHandsetUnbindingRsp(response);
		} else if (response.command_ == 1022) {
			this.handleEmpModifyPasswordRsp(response);
		} else if (response.command_ == 1019) {
			this.handleEmpProposaReportRsp(response);
		} else if (response.command_ == 1010) {
			this.handleEmpCheckAppInfoRsp(response);
		}

		return true;
	}

	/**
	 * Matches the reply to its session by dlgid_; an unknown id returns false with nothing done.
	 * It handles commands 6, 7 and 11 by content type ct_, then 15, 18, 25 and 26. Every matched
	 * reply ends by removing its session, so a second reply with the same dialog id finds nothing.
	 */
	@SuppressWarnings("deprecation")
	private boolean handleGaeaRsp(GaeaRspEvent response, Context context) {
		int index = this.findSession(response.dlgid_);
		if (index < 0) {
			return false;
		}
		
		// Command 23 is handled before the session is read, and it still reaches the removal at
		// the end.
		if (23 == response.command_) {
			this.handleUserRegisterRspEvent(response, context);
		}

		HttpSession session = this.httpSessions_.get(index);

		if (response.command_ == 6
				|| response.command_ == 7
				|| response.command_ == 11) {
			int CT = response.ct_;
			// With ct_ 1 and no image request, the body is decoded as page markup. Group requests
			// take the two-document path in handleHtmlGruopPageResponse.
			if (CT == 1) {
				if (!session.isGetImgReq_) {
					if (response.isHtmlGroupReq) {
						this.handleHtmlGruopPageResponse(response, session,
								context);
					} else {
						String xml = new String(response.body_);
						String pageid = response.hmHeader_
								.get("pageid");
						OpenPageEvent event = new OpenPageEvent();
						event.hrefFilename_ = session.jsErrorUrl_;
						event.xhtml_ = xml;
						event.appId_ = session.appId_;
						event.isNewWindow_ = session.isNewWindow_;
						event.target_ = session.target_;
						if (pageid != null && pageid.length() > 0) {
							event.pageId_ = pageid;
						}
						if (session.pushidentifier_ != null
								&& session.pushidentifier_.length() > 0) {
							event.pushidentifier_ = session.pushidentifier_;
						}

						if (session.channelid_ != null
								&& session.channelid_.length() > 0) {
							event.channelid_ = session.channelid_;
						}

						event.pageLocation_ = session.pageLocation_;
						// The page opens through module 0 unless it needs a new window while the
						// main context is not a GaeaAndroid; in that case Utils.enterApp opens it.
						if (!session.isNewWindow_
								|| (GaeaMain.context_ instanceof GaeaAndroid)) {
							this.aSend(0, event, context);
						} else {
							Utils.enterApp(event, context);
						}
					}

				} else {
					// Reached only when isGetImgReq_ is true, so image requests with ct_ 1 get the
					// raw bytes as an image event.
					if (session.isGetImgReq_) {
						GetImageRspEvent imageRsp = new GetImageRspEvent();
						imageRsp.ctrlView_ = session.ctrlView_;
						imageRsp.HtmlPage_ = session.htmlPage_;
						imageRsp.htmlPageUniqueIdentifier_ = session.htmlPageUniqueIdentifier_;
						imageRsp.image_ = response.body_;
						imageRsp.appid_ = session.appId_;
						imageRsp.wParam_ = session.wParam_;
						imageRsp.lParam_ =session.lParam_;
						imageRsp.imgFilePath_ = session.path_;
						imageRsp.mark = response.mark;
						this.aSend(0, imageRsp, context);
					} else {
						if (session.isPreview_) {
							String xml = new String(response.body_);

							String pageid = response.hmHeader_
									.get("pageid");

							OpenPageEvent event = new OpenPageEvent();
							event.xhtml_ = xml;
							event.appId_ = session.appId_;
							event.isNewWindow_ = session.isNewWindow_;
							event.target_ = 0;
							if (pageid != null && pageid.length() > 0) {
								event.pageId_ = pageid.toString();
							}
							event.pageLocation_ = session.pageLocation_;

							this.aSend(0, event, context);
						}
					}
				}
			} else {
				if (session.isGetImgReq_ || session.isPreview_) {
					GetImageRspEvent imageRsp = new GetImageRspEvent();
					imageRsp.ctrlView_ = session.ctrlView_;
					imageRsp.HtmlPage_ = session.htmlPage_;
					imageRsp.htmlPageUniqueIdentifier_ = session.htmlPageUniqueIdentifier_;
					imageRsp.image_ = response.body_;
					imageRsp.appid_ = session.appId_;
					imageRsp.wParam_ = session.wParam_;
					imageRsp.lParam_ =session.lParam_;
					imageRsp.imgFilePath_ = session.path_;
					imageRsp.mark = response.mark;
					this.aSend(0, imageRsp, context);
				} else if ((CT == 2 || CT == 3 || CT == 4)&&!session.isGetImgReq_) {
					int len = response.body_.length;
					if (len > 0) {
						String httphead = null;
						String ContentTpye = null;
						String[] headValue = null;
						httphead = (String) response.hmHeader_
								.get("filepreview");
						// Headers are looked up under lower-case names, so "Content-Type" becomes
						// "content-type" here.
						ContentTpye = response.hmHeader_.get(
								"Content-Type".toLowerCase());
						headValue = PreviewManager.getInstance().parseDataInfo(
								httphead);
						if (ContentTpye != null && (ContentTpye
								.indexOf("text/plain") >= 0
								|| ContentTpye.startsWith("image") 
								|| ContentTpye.indexOf("text/xml") >= 0 || ContentTpye.indexOf("text/html") >= 0)){
							PreviewManager.getInstance().processPreviewFileRsp(
									session, response.body_, headValue, context,response.charset_);
						} 
					}
					
				} 
			}

		} else if (response.command_ == 15) {
			String httphead = null;
			String ContentTpye = null;
			String headValue[] = null;
			httphead = (String) response.hmHeader_.get("filepreview");
			ContentTpye = response.hmHeader_.get("Content-Type".toLowerCase());
			// The "filepreview" header is parsed into a value array that is passed to the preview
			// handler.
			headValue = PreviewManager.getInstance().parseDataInfo(httphead);
			if(ContentTpye!=null&&(ContentTpye.indexOf("text/plain")>=0||ContentTpye.startsWith("image")||ContentTpye.indexOf("text/xml")>=0 ||ContentTpye.indexOf("text/html")>=0)) {
				PreviewManager.getInstance().processPreviewFileRsp(session, response.body_, headValue, context,response.charset_);
			} else if(ContentTpye!=null&&ContentTpye.indexOf("application/uixml+xml")>=0) {
					String xml = new String(response.body_);
					String pageid = response.hmHeader_.get("pageid");
					OpenPageEvent event = new OpenPageEvent();
					event.xhtml_ = xml;
					event.appId_ = session.appId_;
					event.isNewWindow_ = session.isNewWindow_;
					event.target_ = session.target_;
					if (pageid != null && pageid.length() > 0) {
						event.pageId_ = pageid;
					}
					event.pageLocation_ = session.pageLocation_;
					this.aSend(0, event, context);
			} 
		} else if (response.command_ == 18) {
			this.handleHttpresponseEvent(response, session);
		} else if (response.command_ == 25) {
			// Command 25 is the startup-image list requested by handleGetClientStartupImage.
			this.handleGetClientStartupImageRsp(response);
		} else if(response.command_ == 26) {
			String httphead = null;
			String ContentTpye = null;
			String headValue[] = null;
			httphead = (String) response.hmHeader_.get("filepreview");
			ContentTpye = response.hmHeader_.get("Content-Type".toLowerCase());
			headValue = PreviewManager.getInstance().parseDataInfo(httphead);
			if(ContentTpye!=null&&(ContentTpye.indexOf("text/plain")>=0||ContentTpye.startsWith("image")||ContentTpye.indexOf("text/xml")>=0 ||ContentTpye.indexOf("text/html")>=0)) {
				// Signature replies go to processSignatureFileRsp with the preview flag carried on
				// the response, and are filtered by the same content types.
				PreviewManager.getInstance().processSignatureFileRsp(session, response.body_, headValue,response.isSignaturePrivew, context,response.charset_);	
			}
		}
		// Removal uses the index found at the start of this call.
		this.httpSessions_.remove(index);
		return true;
	}


	/**
	 * When the reply carries group markup, it opens a page with the group markup as xhtml_ and the
	 * reply body as mainPageXhtml. Without group markup, the whole response goes to pCallBack_,
	 * but only while CallBackManager still knows that callback.
	 */
	@SuppressWarnings("deprecation")
	private void handleHtmlGruopPageResponse(GaeaRspEvent response,
			HttpSession session, Context context) {
		if (response.htmlGroupxhtml_ != null
				&& response.htmlGroupxhtml_.length() > 0) {
			String xml = new String(response.body_);

			String pageid = response.hmHeader_
					.get("pageid");

			OpenPageEvent event = new OpenPageEvent();
			event.hrefFilename_ = session.jsErrorUrl_;
			event.xhtml_ = response.htmlGroupxhtml_;
			event.mainPageXhtml = xml;
			event.appId_ = session.appId_;
			event.isNewWindow_ = session.isNewWindow_;
			event.target_ = session.target_;
			if (pageid != null && pageid.length() > 0) {
				event.pageId_ = pageid;
			}
			if (session.pushidentifier_ != null
					&& session.pushidentifier_.length() > 0) {
				event.pushidentifier_ = session.pushidentifier_;
			}

			if (session.channelid_ != null && session.channelid_.length() > 0) {
				event.channelid_ = session.channelid_;
			}

			event.pageLocation_ = session.pageLocation_;

			if (!session.isNewWindow_
					|| (GaeaMain.context_ instanceof GaeaAndroid)) {
				this.aSend(0, event, context);
			} else {
				Utils.enterApp(event, context);
			}
		}else {
			if (CallBackManager.getInstance().isExist(response.pCallBack_)) {
				response.pCallBack_.handleEvent(response,GaeaMain.getContext());
			}
		}
	
	}


	/**
	 * wParam_ 2 or 3 relays the body, app id and change list to the source module, and 3 also
	 * passes lParam_. Independently of that, a registered callback receives the raw bytes, so both
	 * may happen for one reply.
	 */
	private boolean handleHttpresponseEvent(GaeaRspEvent response,
			HttpSession session) {
		if(session.wParam_ == 2) {
			GaeaRspEvent event = new GaeaRspEvent();
			event.body_ = response.body_;
			event.appid_ = session.appId_;
			event.changlist_ = session.changlist_;
			event.wParam_ = 2;
			aSend(session.srcMode_, event, GaeaMain.getContext());
		} else if(session.wParam_ == 3) {
			GaeaRspEvent event = new GaeaRspEvent();
			event.body_ = response.body_;
			event.appid_ = session.appId_;
			event.changlist_ = session.changlist_;
			event.wParam_ = 3;
			event. lParam_ = session.lParam_;
			aSend(session.srcMode_, event, GaeaMain.getContext());
		}
		if(session.pCallBack_!=null&&CallBackManager.getInstance().isExist(session.pCallBack_)) {
			EventObj.CallBackEvent event = new EventObj.CallBackEvent();
			event.byteData_ = response.body_;
			session.pCallBack_.handleEvent(event, GaeaMain.getContext());
		}
		return true;
	}

	/**
	 * Reads the link target as a local file. When readFile returns null, no page opens and the
	 * method returns false. Otherwise the file text opens as a page carrying the link's
	 * parameters, push id and channel id.
	 */
	public boolean handleOpenLinkEvent(OpenLinkEvent ev, Context context) {
		String xhtml = FileUtils.readFile(ev.href_, context);

		if (xhtml != null) {
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_ = xhtml;
			event.target_ = ev.target_;
			event.isNewWindow_ = ev.isNewWindow_;
			event.appId_ = ev.appId;
			event.pageLocation_ = ev.pageLocation_;
			event.pageParameters_ = ev.pageParameters_;
			event.hrefFilename_ = ev.href_;
			event.pushidentifier_ = ev.pushidentifier_;
			event.channelid_ = ev.channelid_;

			// Same window rule as handleGaeaRsp: open through module 0 unless a new window is
			// needed outside GaeaAndroid.
			if (!event.isNewWindow_
					|| (GaeaMain.context_ instanceof GaeaAndroid)) {
				this.aSend(0, event, context);
			} else {
				Utils.enterApp(event, context);
			}

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Always returns 0. isHtmlFault fills code and message from the reply. Codes "1011" and "101"
	 * end silently. A fault becomes resultcode_ 500; no fault becomes 200, with "0" appended to
	 * code.
	 */
	private int handleUserRegisterRspEvent(GaeaRspEvent event, Context context) {
		String htmlBody = new String(event.body_);
		StringBuffer code = new StringBuffer();
		StringBuffer sbmsg = new StringBuffer();
		StringBuffer faultactor = new StringBuffer();
		StringBuffer detail = new StringBuffer();

		boolean ret = Utils.isHtmlFault(htmlBody, code, sbmsg, faultactor,
				detail);
		// These two fault codes stop all handling, including JS callbacks and alerts.
		if(code.toString().equals("1011")||code.toString().equals("101")) {
			return 0;
		}
		if (ret) {
			event.resultcode_ = 500;
		} else {
			event.resultcode_ = 200;
			// Example: with no fault and code still empty, code becomes "0", so dv.status parses
			// to 0. A fault code "12" gives status 12, and text that does not parse gives -1.
			code.append("0");
		}
		// JS path: if the page is gone or no response info exists, the method stops. The success
		// or failure function is called with dv, and the method returns. If jscript is null or the
		// matching function is null, it falls through to the native handling below.
		if(event.successFunction!=null||event.failFunction!=null) {
			HtmlPage page = event.page;
			if (!CallBackManager.getInstance().isExist(page)) {
				return 0;
			}
			JScript jscript = page.getJS();
			JSResponseInfoValue dv = event.jsRspInfo;
			if (dv == null) {
				return 0;
			}
			dv.status = Utils.parseObjToInt(code.toString(), -1);
			dv.responseText = new String(event.body_);
			if (jscript !=  null) {
				if(event.resultcode_ == 200) {
					if(event.successFunction!=null) {
						jscript.callJSFunction(event.successFunction,new Object[]{dv});
						return 0;
					}
				} else{
					if(event.failFunction!=null) {
						jscript.callJSFunction(event.failFunction,new Object[]{dv});
						return 0;
					}
				}
			}
		}
		// Native handling: on failure it closes the special page of type 26 and shows the fault;
		// on success it reloads the app.
		if (event.resultcode_ == 500 || event.resultcode_ == 412) {
			CloseSpecialPageEvent ev = new CloseSpecialPageEvent();
			ev.pagetype_ = 26;
			this.aSend(0, ev, context);
			Utils.showHtmlFault(sbmsg.toString(), code.toString(),
					event.appid_, GaeaMain.getContext());
		} else {
			Utils.doReLoadApp(GaeaMain.getContext());
		}

		return 0;
	}


	/**
	 * Builds a repeatable submit id. It concatenates key and value of every form entry, then of
	 * every special entry, appending the file length for odd-index special values that name an
	 * existing file, and hashes the result with MD5. Example: form {a:1} and special {f0:x,
	 * f1:p.jpg} with a 1200-byte file give "a1f0xf1p.jpg1200". Both maps must be non-null.
	 */
	public String getFormsubmitid(SubmitFormEvent event) {
		StringBuffer tmp = new StringBuffer(500);
		for (int i = 0; i < event.formData_.size(); i++) {
			String key = event.formData_.keyAt(i);
			String value = event.formData_.valueAt(i);

			tmp.append(key).append(value);
		}
		for (int i = 0; i < event.specialFormData_.size(); i++) {
			String key = event.specialFormData_.keyAt(i);
			String value = event.specialFormData_.valueAt(i);

			tmp.append(key).append(value);
			if (i % 2 != 0) {
				File fi = new File(value);
				if (fi.exists()) {
					tmp.append(fi.length());
				}
			}
		}
		String md5 = Utils.md5(tmp.toString());
		return md5;
	}


	/**
	 * Instead of requesting, it schedules one-shot timer 1005 after 5*1000 = 5000 ms when the
	 * management IP is empty, the port is at most 0, or server info has not been fetched.
	 * Otherwise it sends command 25 only on a new server that is not the mbuilder server. Returns
	 * true.
	 */
	public boolean handleGetClientStartupImage(GetClientStartupImageEvent event1) {
		OaSetInfo oaset = Global.getOaSetInfo();
		String ip = oaset.mngIp_;
		int port = oaset.mngPort_;
		boolean isNeedStartTime = false;
		if(ip.length()<=0||port<=0) {
			isNeedStartTime = true;
		} 
		if(Global.getGlobal().isGetServerInfo()==false) {
			isNeedStartTime = true;
		} 	
		if(isNeedStartTime==true) {
			SetTimerEvent event = new SetTimerEvent();
			event.timerID_ = 1005;
			event.isLoop_ =false;
			event.timeinterval_ =5*1000;
            this.aSend(0, event, GaeaMain.getContext());
		} else if(Global.getGlobal().isNewServer()&&
				Global.getGlobal().isMbuilderServer==false) {
			Log.e("startupimg","@@@@@@@@@@@startupimg###########=== isNeedStartTime=="+isNeedStartTime);
			// The session exists only so findSession can match the command-25 reply.
			HttpSession Session = new HttpSession();
			Session.dlgId_ = Utils.getDlgId();
			this.httpSessions_.add(Session);
			String appid = Global.getGlobal().currentApp_;
			GaeaReqEvent ev = new GaeaReqEvent(appid, 25);
			ev.dlgid_ = Session.dlgId_;
			this.aSend(3, ev, GaeaMain.getContext());

		}
		return true;

	}


	/**
	 * Acts only on result code 200. Each image element in the XML becomes a StartUpImageInfo. Ids
	 * not yet in the database are inserted, downloaded and updated with their file path. Cached
	 * images missing from the list are deleted, and processStartUpImage then picks the image to
	 * show.
	 */
	public boolean handleGetClientStartupImageRsp(GaeaRspEvent response) {
		if (response.resultcode_ == 200) {
			String xml = new String(response.body_);
			Log.e(tag,"handleGetClientStartupImageRsp@@##==="+xml);
			DomElement root = DomParser.parseXmlText(xml);
			if (root != null) {
				ArrayList<DomElement> list = root.selectChildNodes("image");
				if (list != null && list.size() > 0) {
					OaSetInfo oa = Global.getOaSetInfo();
					String ip = oa.mngIp_;
					int port = oa.mngPort_;

					for (int i = 0; i < list.size(); i++) {
						DomElement el = list.get(i);
						ImageManager.StartUpImageInfo info = new ImageManager.StartUpImageInfo();
						DomElement dom = el.selectChildNode("id");
						if (dom != null) {
							info.id = dom.getText();
						}
						dom = el.selectChildNode("starttime");
						if (dom != null) {
							info.startTime = dom.getText();
						}
						dom = el.selectChildNode("endtime");
						if (dom != null) {
							info.endTime = dom.getText();
						}
						dom = el.selectChildNode("msg");
						if (dom != null) {
							info.msg = dom.getText();
						}
						dom = el.selectChildNode("url");
						if (dom != null) {
							String text = dom.getText();
							StringBuffer tmp = new StringBuffer();
							tmp.append("http://").append(ip).append(":")
									.append(port);
							tmp.append("/");
							tmp.append(text);
							info.url = tmp.toString().replace("\\", "/");
						}

						ImageManager.StartUpImageInfo imageInfo = ImageManager.getInstance()
								.getStartUpImageInfoById(info.id);
						// Only images whose id is not already stored are downloaded; known ids
						// keep their existing file.
						if (imageInfo == null) {
							// The row is inserted before the download. The error branches below
							// delete it again, and a successful download fills in path.
							ImageManager.getInstance()
									.insertStartUpImageToDataBase(info);

							URL url = null;
							String path = "";
							try {
								url = new URL(info.url);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
								ImageManager.getInstance().deleteStartUpImage(info.id);
								continue;
							}
							HttpURLConnection urlConn = null;
							try {
								urlConn = (HttpURLConnection) url
										.openConnection();
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							FileOutputStream file = null;
							InputStream inputStream = null;
							try {
								inputStream = urlConn
										.getInputStream();
								if (inputStream != null) {
									path = Utils.getSysFilePath("sys:data/startupimg");
									File fi = new File(path);
									if (!fi.exists()) {
										fi.mkdirs();
									}

									// Saved as <id>.jpg in sys:data/startupimg, replacing any
									// older file with that name.
									path = path + "/" + info.id + ".jpg";

									File fipath = new File(path);
									if (fipath.exists()) {
										fipath.delete();
									}
									file = new FileOutputStream(path);
										
									byte[] buf = new byte[1024];
									while (true) {
										int n = inputStream.read(buf);
										// Copies until read returns 0 or -1.
										if (n <= 0) {
											break;
										}
										file.write(buf, 0, n);
									}
								}
							} catch (IOException e) {
								// After an IO error the row is gone, so the lookup below returns
								// null and no path is stored.
								ImageManager.getInstance().deleteStartUpImage(
										info.id);
								e.printStackTrace();

							} finally {
								try {
									if (file != null) {
										file.close();
									}
								} catch (IOException e) {
								}
								try {
									if (inputStream != null) {
										inputStream.close();
									}
								} catch (IOException e) {
								}
								if (urlConn != null) {
									urlConn.disconnect();
								}
							}

							ImageManager.StartUpImageInfo info1 = ImageManager.getInstance()
									.getStartUpImageInfoById(info.id);
							if (info1 != null) {
								info1.path = path;
								ImageManager.getInstance()
										.updateStartUpImageToDataBase(info1);
							}
						}
					}

				}
				// Prune pass: a cached image whose id is not in the response has its file deleted,
				// and its database row removed. The welcomeimage copy is deleted only when the
				// cached file still existed.
				ArrayList<ImageManager.StartUpImageInfo> allCahce = ImageManager
						.getInstance().getAllStartUpImages();
				for (int i = 0; i < allCahce.size(); i++) {
					ImageManager.StartUpImageInfo info = allCahce.get(i);
					boolean isFind = false;
					for (int j = 0; j < list.size(); j++) {
						DomElement el = list.get(j);
						DomElement dom = el.selectChildNode("id");
						if (dom == null) {
							break;
						}
						String id = dom.getText();
						if (id != null && id.equalsIgnoreCase(info.id)) {
							isFind = true;
							break;
						}
					}
					if (isFind == false) {
						File fi = new File(info.path);
						if(fi!=null&&fi.exists()) {
							fi.delete();
							String dstPath = Global.getFileRootPath() + "data/welcomeimage/"+info.id+".jpg";
							File dstPathfi = new File(dstPath);
							if(dstPathfi!=null&&dstPathfi.exists()) {
								dstPathfi.delete();
							}
						}
						ImageManager.getInstance().deleteStartUpImage(info.id);
					}
				}
				
				
			}
			
			// Runs after every 200 reply, even when the XML did not parse, so expiry and selection
			// still happen.
			processStartUpImage();

		}
		return true;
	}


	/**
	 * Deletes entries whose end time has passed. Among those whose start-to-end window contains
	 * the current time, it picks the one with the smallest gap since updateTime. That image is
	 * copied into data/welcomeimage/ unless the copy already exists.
	 */
	public void processStartUpImage() {
		ArrayList<ImageManager.StartUpImageInfo> list = ImageManager.getInstance()
				.getAllStartUpImages();
		DateTime time = new DateTime();
		ImageManager.StartUpImageInfo info = null;
		DateTime startDate = null;
		DateTime endDate = null;
		DateTime updatetime = null;
		int n1, n2, n3;
		int currentTime = time.getSeconds();
		int index = -1;
		// min starts at the current time. Example: now 1000, A updated at 900 (gap 100), B updated
		// at 950 (gap 50) gives B. The comparison is strict, so ties keep the earlier entry, and
		// an entry whose update time is 0 is never chosen.
		int min = currentTime;
		for (int i = 0; i < list.size(); i++) {
			info = list.get(i);
			startDate = DateTime.parseDateTime(info.startTime);
			endDate = DateTime.parseDateContineDay(info.endTime);
			updatetime = DateTime.parseDateTime(info.updateTime);

			n1 = startDate.getSeconds();
			n2 = endDate.getSeconds();
			n3 = updatetime.getSeconds();
			if (currentTime > n2) {
				File fi = new File(info.path);
				if(fi!=null&&fi.exists()) {
					fi.delete();
					String dstPath = Global.getFileRootPath() + "data/welcomeimage/"+info.id+".jpg";
					File dstPathfi = new File(dstPath);
					if(dstPathfi!=null&&dstPathfi.exists()) {
						dstPathfi.delete();
					}
				}
				ImageManager.getInstance().deleteStartUpImage(info.id);
				continue;
			} else {
				if (currentTime >= n1 && currentTime <= n2) {
					if (currentTime - n3 < min) {
						index = i;
						min = currentTime - n3;
					}
				}
			}
		}

		// Before copying, the welcomeimage folder is emptied so it holds a single image. The copy
		// keeps the <id>.jpg name, which matches the existence check.
		if (index != -1) {

			info = list.get(index);
			File fi = new File(info.path);
			if(fi!=null&&fi.exists()) {
			String startImgPath = Global.getFileRootPath() + "data/welcomeimage/"+info.id+".jpg";
			File fipath = new File(startImgPath);
			if(fipath!=null&&!fipath.exists()) {
				String dstPath = Global.getFileRootPath() + "data/welcomeimage/";
				File file = new File(dstPath);
				if(file.exists()) {
					File[]subdirs = file.listFiles();
					if(subdirs!=null&&subdirs.length>0) {
						for(int i=0;i<subdirs.length;i++) {
							subdirs[i].delete();
						}
					}  
				}
				fipath = new File(dstPath+fi.getName());
				FileUtils.copyFile(fi,fipath);
			}
			
			}
		}

	}


	/**
	 * Handles command 1000, whose body is never decrypted. Fields are read in order, so a missing
	 * key leaves that field and the later ones empty. For a network test only a toast is shown.
	 * Otherwise resultcode "0" stores the service port and sends EmpCheckFirstReqEvent to module
	 * 3, and "-100" shows an alert whose action is script:exit_.
	 */
	private void handleEmpCheckOrgRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			String serviceport = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
					serviceport = (String) json.get("serviceport");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response.isTestNet) {
					if (resultcode.equalsIgnoreCase("0")) {
						Toast.makeText(GaeaMain.context_, "网络连接成功",
								Toast.LENGTH_SHORT).show();
					} else {
						String msg = "";
						if (resultmessage.length() > 0) {
							msg = "," + resultmessage;
						}
						Toast.makeText(GaeaMain.context_, "网络连接失败" + msg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (resultcode.equalsIgnoreCase("0")) {
						OaSetInfo oaSet_ = Global.getOaSetInfo();
						Global.setOaSetInfo(oaSet_);
						// 8001 is the default passed to parseToInt, used when serviceport was
						// missing or not numeric.
						int port = Utils.parseToInt(serviceport, 8001);
						oaSet_.mngPort_ = port;
						Global.getGlobal().saveSetting();
						EmpCheckFirstReqEvent ev = new EmpCheckFirstReqEvent();
						ev.appid_ = "home_exmobi@welmerex";
						ev.ecId_ = oaSet_.ec_;
						this.aSend(3, ev, GaeaMain.context_);
					} else if (resultcode.equalsIgnoreCase("-100")) {
						Utils.showAlert(UIbase.AlertType.ALERT_INFO,
								ResMng.getResString("EXMOBI_RES_MSG_TIP"),
								resultmessage, "script:exit_", null, 0,
								GaeaMain.context_);
					} else {
						Utils.showAlert(UIbase.AlertType.ALERT_INFO,
								ResMng.getResString("EXMOBI_RES_MSG_TIP"),
								resultmessage, "", null, 0, GaeaMain.context_);
					}
				}
			}
		} else {
			// An empty body on a network test still shows the failure toast; outside a test,
			// nothing happens.
			if (response.isTestNet) {
				Toast.makeText(GaeaMain.context_, "网络连接失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles command 1004. A missing resultcode or resultmessage returns silently. The other
	 * fields are optional, and each policy flag is read on its own, so a missing one keeps
	 * EmpPolicy's value. On "0" it saves the key and flags, then routes on registerflag: 0 goes to
	 * login, 1 and 2 go to registration, and 3 shows an exit alert.
	 */
	private void handleEmpCheckFirstReqRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONObject json;
			JSONObject policies = null;
			String resultcode = "";
			String resultmessage = "";
			String secretkey = "";
			String registerid = "";

			EmpPolicy policy = new EmpPolicy();
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					return;
				}
				try {
					policies = json.getJSONObject("policies");
				} catch (JSONException e) {
					// A missing policies object becomes empty, so every policy read below fails
					// and leaves its default.
					policies = new JSONObject();
				}
				try {
					secretkey = (String) json.get("secretkey");
				} catch (JSONException e) {
				}
				try {
					registerid = (String) json.get("registerid");
				} catch (JSONException e) {
				}

				try {
					policy.registerflag = Utils.parseToInt(
							(String) policies.get("registerflag"), 2);
				} catch (JSONException e) {
				}
				try {
					policy.checkusername = Utils.parseToInt(
							(String) policies.get("checkusername"), 0);
				} catch (JSONException e) {
				}
				try {
					policy.checkphonenumber = Utils.parseToInt(
							(String) policies.get("checkphonenumber"), 0);
				} catch (JSONException e) {
				}
				try {
					policy.checkemail = Utils.parseToInt(
							(String) policies.get("checkemail"), 0);
				} catch (JSONException e) {
				}
				try {
					policy.checkimsi = Utils.parseToInt(
							(String) policies.get("checkimsi"), 0);
				} catch (JSONException e) {
				}
				try {
					policy.checkdescription = Utils.parseToInt(
							(String) policies.get("checkdescription"), 0);
				} catch (JSONException e) {
				}
				if (resultcode.equalsIgnoreCase("0")) {
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					Global.setOaSetInfo(oaSet_);
					oaSet_.secretkey = secretkey;
					oaSet_.registeredstatus = policy.registerflag;
					oaSet_.checkemail = policy.checkemail;
					oaSet_.checkusername = policy.checkusername;
					oaSet_.checkphonenumber = policy.checkphonenumber;
					oaSet_.checkimsi = policy.checkimsi;
					oaSet_.checkdescription = policy.checkdescription;
					oaSet_.registerid = registerid;
					Global.getGlobal().saveRegister();
					if (policy.registerflag == 0) {
						// Any login screen already open is finished before a new one starts.
						if (EmpLoginActivity.EmpLoginActivityInstance != null) {
							EmpLoginActivity.EmpLoginActivityInstance.finish();
							EmpLoginActivity.EmpLoginActivityInstance = null;
						}
						Intent it = new Intent(GaeaMain.context_,
								EmpLoginActivity.class);
						GaeaMain.context_.startActivity(it);
					} else if (policy.registerflag == 1) {
						Intent it = new Intent(GaeaMain.context_,
								EmpRegisterActivity.class);
						it.putExtra("registertype", "register_bangding");
						GaeaMain.context_.startActivity(it);
					} else if (policy.registerflag == 2) {
						Intent it = new Intent(GaeaMain.context_,
								EmpRegisterActivity.class);
						GaeaMain.context_.startActivity(it);
					} else if (policy.registerflag == 3) {// 被踢下
															// 退出客户端
						Utils.showAlert(UIbase.AlertType.ALERT_INFO,
								ResMng.getResString("EXMOBI_RES_MSG_TIP"),
								resultmessage, "script:exit_", null, 0,
								GaeaMain.context_);
					}
				} else if (resultcode.equalsIgnoreCase("-100")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
				}
			}
		}
	}

	/**
	 * Handles command 1005. On "0", usertype "2" and "1" both open registration with different
	 * registertype extras and the login name; any other usertype does nothing. Code "6" shows an
	 * alert whose action is script:doempcheckfirst.
	 */
	private void handleEmpCheckUserReqRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			String usertype = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
					usertype = (String) json.get("usertype");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					if (usertype.equalsIgnoreCase("2")) {
						Intent it = new Intent(GaeaMain.context_,
								EmpRegisterActivity.class);
						it.putExtra("registertype", "register_hasuser");
						it.putExtra("loginname", response.loginName);
						GaeaMain.context_.startActivity(it);

					} else if (usertype.equalsIgnoreCase("1")) {

						Intent it = new Intent(GaeaMain.context_,
								EmpRegisterActivity.class);
						it.putExtra("registertype", "register_nouser");
						it.putExtra("loginname", response.loginName);
						GaeaMain.context_.startActivity(it);

					}

				} else if (resultcode.equalsIgnoreCase("6")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:doempcheckfirst", null, 0,
							GaeaMain.context_);
				} else if (resultcode.equalsIgnoreCase("-100")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
				}
			}
		}
	}

	/**
	 * Handles command 1007. Success here is "1", not "0": it sets registeredstatus to 0, saves and
	 * opens login. Code "2" sets status 3 and shows the exit alert.
	 */
	private void handleEmpUserReqRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("1")) {
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					Global.setOaSetInfo(oaSet_);
					oaSet_.registeredstatus = 0;
					Global.getGlobal().saveRegister();
					Intent it = new Intent(GaeaMain.context_,
							EmpLoginActivity.class);
					GaeaMain.context_.startActivity(it);
				} else if (resultcode.equalsIgnoreCase("6")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:doempcheckfirst", null, 0,
							GaeaMain.context_);
				} else if (resultcode.equalsIgnoreCase("-100")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else if (resultcode.equalsIgnoreCase("2")) {// 被踢下
					// 退出客户端
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					Global.setOaSetInfo(oaSet_);
					oaSet_.registeredstatus = 3;
					Global.getGlobal().saveRegister();

					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
				}
			}
		}
	}


	/**
	 * Shared by commands 1006 and 1008, with the same result codes and outcomes as
	 * handleEmpUserReqRsp.
	 */
	private void handleEmpCheckPasswordReqRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("1")) {
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					Global.setOaSetInfo(oaSet_);
					oaSet_.registeredstatus = 0;
					Global.getGlobal().saveRegister();

					Intent it = new Intent(GaeaMain.context_,
							EmpLoginActivity.class);
					GaeaMain.context_.startActivity(it);

				} else if (resultcode.equalsIgnoreCase("6")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:doempcheckfirst", null, 0,
							GaeaMain.context_);
				} else if (resultcode.equalsIgnoreCase("2")) {// 被踢下
					// 退出客户端
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					Global.setOaSetInfo(oaSet_);
					oaSet_.registeredstatus = 3;
					Global.getGlobal().saveRegister();

					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else if (resultcode.equalsIgnoreCase("-100")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
				}
			}
		}
	}

	/**
	 * Handles command 1016. It acts only when the detail screen has both currentAppInfo and an
	 * adapter. Comments are parsed here and posted to the UI thread as a finished list. The star
	 * rating is written directly on this thread, and any JSON error drops the whole update.
	 */
	private void handleEmpGetAppEvaluationRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					String resultcode = (String) json.get("resultcode");
					if (resultcode.equalsIgnoreCase("0")) {
						if ((EmpAppDetialActivity.currentAppInfo != null && EmpAppDetialActivity.adapter != null)) {
							JSONArray list = json.getJSONArray("commentinfos");
							final String comments = (String) json
									.get("comments");
							EmpAppDetialActivity.currentAppInfo.starnumber = json
									.getString("starnumber");

							final ArrayList<AppCommentInfo> got = new ArrayList<AppCommentInfo>();
							for (int j = 0; j < list.length(); j++) {
								JSONObject app = (JSONObject) list
										.getJSONObject(j);
								AppCommentInfo commentInfo = new AppCommentInfo();
								commentInfo.commentinfo = app
										.getString("commentinfo");
								commentInfo.loginid = app.getString("loginid");
								commentInfo.starnumber = app
										.getString("starnumber");
								commentInfo.commenttime = app
										.getString("commenttime");
								got.add(commentInfo);
							}
							// the list and its view change together on the UI thread (from this module's
							// thread the view's layout request threw and cut the list short)
							Utils.openPageHander.post(new Runnable() {
								public void run() {
									EmpAppDetialActivity.currentAppInfo.commentList = got;
									if (got.size() > 0) {
										EmpAppDetialActivity.currentAppInfo.comments = comments;
										EmpAppDetialActivity.adapter.notifyDataSetChanged();
									}
								}
							});

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles command 1015: on "0" it shows a toast and, when the current context is the detail
	 * screen, reloads its comments.
	 */
	private void handleEmpAppEvaluationRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					Toast.makeText(GaeaMain.context_, "发表评论成功！",
							Toast.LENGTH_SHORT).show();
					if (GaeaMain.context_ instanceof EmpAppDetialActivity) {
						((EmpAppDetialActivity) GaeaMain.context_)
								.getAppComments();
					}
				}
			}
		}
	}

	/**
	 * Handles command 1017. With resultcode "0", isupdateclient "0" or "1" asks through a dialog,
	 * and "2" shows an up-to-date toast; any other value does nothing. A non-zero resultcode shows
	 * the server message.
	 */
	private void handleEmpGetLatestClientRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			String isupdateclient = "";
			// Reset first so a parse failure leaves an empty URL, which the click listener then
			// ignores.
			updateurl = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
					isupdateclient = (String) json
							.get("isupdateclient");
					updateurl = (String) json
							.get("updateurl");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					if (isupdateclient.equalsIgnoreCase("0")|| isupdateclient
							.equalsIgnoreCase("1")) {
						AlertCustomDialog dialog = new AlertCustomDialog(
								GaeaMain.context_, UIbase.AlertType.ALERT_ASK,"有新版本,请更新", "提示",
								response.appid_);
						dialog.okText = "更新";
						dialog.show();
						dialog.setOkClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (updateurl != null && updateurl.length() > 0) {
									Utils.doDownloadEmpClient(updateurl);
								}
							}
						});
					} else if (isupdateclient
							.equalsIgnoreCase("2")) {
						Toast.makeText(GaeaMain.context_,"已是最新版本,无需更新！",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(GaeaMain.context_, resultmessage,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(GaeaMain.context_, resultmessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles command 1021. On "0" it shows a progress dialog, deletes the enterprise folder
	 * <storage>/<project>/apps/<ec>/ on a background thread, and then, through the handler,
	 * dismisses the dialog and shows an alert whose action is script:forceexit.
	 */
	private void handleEmpHandsetUnbindingRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					Activity activity = GaeaMain.getTopActivity();
					if (activity != null) {
						progress = CustomDialog
								.show(GaeaMain.context_,
										activity.getText(R.string.exmobi_res_msg_tip),
										activity.getText(R.string.exmobi_res_msg_deletedata),
										false, false);
					}
					// The Handler binds to the looper of the thread running this method, so
					// handleMessage runs there rather than on the deleting thread.
					final Handler handler = new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							// When no top activity existed, progress stays null and the final
							// alert is not shown.
							if (progress != null) {
								progress.dismiss();
								Utils.showAlert(
										UIbase.AlertType.ALERT_INFO,
										GaeaMain.context_.getResources()
												.getString(
														R.string.exmobi_res_msg_tip),
										GaeaMain.context_
												.getResources()
												.getString(
														R.string.exmobi_message_bombexit),
										"script:forceexit", null, 0,
										GaeaMain.context_);
								progress = null;
							}
							return false;
						}
					});
					new Thread(new Runnable() {
						public void run() {
							AppConstant.init(GaeaMain.context_);
							Log.w("handleEmpHandsetUnbindingRsp","开始删除数据");
							// delete the enterprise's app data folder
							String path = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ System.getProperty("file.separator")
									+ AppConstant
											.getProjectName(GaeaMain.context_)
									+ "/apps/"
									+ Global.getOaSetInfo().ec_ + "/";
							File file = new File(path);
							if (file.exists()) {
								FileUtils.deleteFolder(file);
							}
							Log.w("handleEmpHandsetUnbindingRsp","删除数据结束");
							handler.sendEmptyMessage(0);
						}
					}).start();

				} else {
					Toast.makeText(GaeaMain.context_, resultmessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	/**
	 * Shared by the unbinding method and its handler callback, and set back to null after
	 * dismissal.
	 */
	private CustomDialog progress;
	/**
	 * Handles command 1022 by showing the server message as a toast for any result code.
	 */
	private void handleEmpModifyPasswordRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			updateurl = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					Toast.makeText(GaeaMain.context_, resultmessage,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GaeaMain.context_, resultmessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Handles command 1019: one toast for "0" and another for any other code or an empty body.
	 */
	private void handleEmpProposaReportRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					Toast.makeText(GaeaMain.context_, "反馈意见上传成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(GaeaMain.context_, "反馈意见上传失败，稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(GaeaMain.context_, "反馈意见上传失败，稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Handles command 1010. With "0" and a non-empty latestversion, it stores downloadurl on the
	 * app. updateflag "1" forces the update through an info dialog; "0" lets the user update or
	 * cancel, and cancel opens the app. An empty latestversion opens the app directly, and a JSON
	 * error shows a failure toast.
	 */
	private void handleEmpCheckAppInfoRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String downloadurl = "";
			String resultcode = "";
			String updateflag = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					if (resultcode.equalsIgnoreCase("0")) {
						// toString accepts non-string JSON values, such as a numeric version.
						final String latestversion = json.get("latestversion")
								.toString();
						AppDataInfo appInfo = AppManager.getInstance()
								.getAppinfoByAppId(response.appid_);
						if (latestversion != null && latestversion.length() > 0) {
							downloadurl = json.get("downloadurl").toString();
							appInfo.downloadurl = downloadurl;
							updateflag = json.get("updateflag").toString();//是否强制更新		//0 非强制下载 1 强制下载
							String updatescription = json.get("updatescription").toString();//更新提示语
							if (updateflag.equals("1")) {//强制更新
								AlertCustomDialog dialog = new AlertCustomDialog(
										GaeaMain.context_, UIbase.AlertType.ALERT_INFO, updatescription, "更新提示",response.appid_);
								dialog.okText = "确定";
								dialog.show();
								dialog.setOkClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Toast.makeText(GaeaMain.context_,"开始更新" + appInfo.name_, Toast.LENGTH_SHORT).show();
										SrvManager.processEmpSetupScript(appInfo);
									}
								});
							} else if(updateflag.equals("0")) {
								AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.context_, UIbase.AlertType.ALERT_ASK,updatescription, "更新提示", response.appid_);
								dialog.show();
								dialog.setOkClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialog.cancel();
										Toast.makeText(GaeaMain.context_,"开始更新" + appInfo.name_, Toast.LENGTH_SHORT).show();
										SrvManager.processEmpSetupScript(appInfo);
									}
								});
								dialog.setCancelClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialog.cancel();
										Utils.openEmpApp(appInfo, GaeaMain.context_,true);
									}
								});
							} else {
								Toast.makeText(GaeaMain.context_, "打开应用失败",Toast.LENGTH_SHORT).show();
							}
						} else {
							Utils.openEmpApp(appInfo, GaeaMain.context_, true);
						}
					} else if (resultcode.equalsIgnoreCase("1")) {
						Toast.makeText(GaeaMain.context_, "禁止使用该应用",
								Toast.LENGTH_SHORT).show();
					} else if (resultcode.equalsIgnoreCase("-1")) {
						Toast.makeText(GaeaMain.context_, "系统正忙，请稍后再试", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GaeaMain.context_, "打开应用失败",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(GaeaMain.context_, "打开应用失败",Toast.LENGTH_SHORT).show();
				}} else {
					Toast.makeText(GaeaMain.context_, "反馈意见上传失败，稍后再试",Toast.LENGTH_SHORT).show();
				}
			}
	}

	/**
	 * Handles command 1014: resultcode "0" deletes the local error log file, the same path the
	 * LogUpLoadRspEvent overload uses.
	 */
	private void handleEmpLogUpLoadRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					String path = Utils.getSysFilePath("data",
							"emperrorlog_");
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Handles command 1001. Each field is read in its own try, so missing keys keep the ""
	 * defaults, and only unparsable JSON aborts with a toast. On "0" it updates server URLs,
	 * applies the policies and device management, saves settings, opens the workspace and
	 * broadcasts SSO success. Failures show alerts and mostly broadcast SSO failure.
	 */
	private void handleEmpLoginRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				return;
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			String sessionid = "";
			EmpLoginPolicy policy = new EmpLoginPolicy();
			String bcsurl="";
			String bcssslurl="";
			String pnsurl="";
			String pnssslurl="";
			String pnstcpurl="";
			String secrettoken="";
			String tokentimeout = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					
				} catch (JSONException e) {
					Toast.makeText(GaeaMain.context_, "服务器连接失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				try {
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The Set-Cookie header replaces the JSON session id only when the JSON key
					// exists; without it, sessionid stays "" and no workspace opens.
					sessionid = (String) json.get("sessionid");
					if (response.hmHeader_ != null
							&& response.hmHeader_.containsKey("Set-Cookie")) {
						sessionid = response.hmHeader_
								.get("Set-Cookie");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					json.getJSONArray("serverabilitylist");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// A logo is kept only when it has a non-empty image, and a missing key in one
					// entry stops the remaining entries.
					JSONArray logoInfos = json.getJSONArray("logoInfos");
					for (int i = 0; i < logoInfos.length(); i++) {
						JSONObject logoInfoJson = (JSONObject) logoInfos
								.getJSONObject(i);
						if(logoInfoJson!=null) {
							EmpLogoInfo logoInfo = new EmpLogoInfo();
							logoInfo.logoid = (String) logoInfoJson.get("logoid");
							logoInfo.logoimage = (String) logoInfoJson.get("logoimage");
							logoInfo.logotext = (String) logoInfoJson.get("logotext");
							logoInfo.logoclick = (String) logoInfoJson.get("logoclick");
							if(EmpManager.getInstance()!=null) {
								if(logoInfo.logoimage.length()>0) {
									EmpManager.getInstance().addEmpLogoInfo(logoInfo);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// All six policy values share one try, so the first missing key leaves it and
					// every later value unset. For example, a missing mdmstatus also leaves
					// mobileconfigmd5 and mobileconfigurl unset.
					JSONObject policies = json.getJSONObject("policies");
					policy.rememberpasswd = (String) policies.get("rememberpasswd");
					policy.isupdateclient = (String) policies.get("isupdateclient");
					policy.updateurl = (String) policies.get("updateurl");
					policy.mdmstatus = (String) policies.get("mdmstatus");

					policy.mobileconfigmd5  = (String) policies.get("mobileconfigmd5");		
					policy.mobileconfigurl  = (String) policies.get("mobileconfigurl");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					secrettoken = (String) json.get("secrettoken");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					tokentimeout = (String) json.get("tokentimeout");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
				try {
					bcsurl = (String) json.get("bcsurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					bcssslurl = (String) json.get("bcssslurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					pnsurl = (String) json.get("pnsurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					pnssslurl = (String) json.get("pnssslurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					pnstcpurl = (String) json.get("pnstcpurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					
					String serVersion = response.hmHeader_.get("interfaceversion");
					boolean isNewServer = false;
					// A non-empty bcsurl marks a new server. Failing that, interfaceversion
					// "4.0.0" does too, also sets the mbuilder flag and takes bcsurl from the
					// management server URL.
					if(bcsurl!=null&&bcsurl.length()>0) {
						isNewServer = true;
					} else if(serVersion!=null&&"4.0.0".equalsIgnoreCase(serVersion)) {
						Global.getGlobal().isMbuilderServer = true;
						isNewServer = true;
						bcsurl = Global.getGlobal().getMngServerUrl();
					}
					OaSetInfo oaSet_ = Global.getOaSetInfo();
					
					if(secrettoken.length()>0) {
						Global.empSSOsecrettoken_ = secrettoken;
					}
					if(tokentimeout.length()>0) {
						Global.empSSOtokentimeout_ = tokentimeout;
					}

					// Stored URLs are overwritten only by non-empty values, and the PNS URL is
					// also saved as the preference "pushPNSUrl".
					if (isNewServer) {
						if(bcsurl!=null&&bcsurl.length()>0) {
							oaSet_.bcsUrl_ = bcsurl;
						}
						if(bcssslurl!=null&&bcssslurl.length()>0) {
							oaSet_.bcsSslUrl_ = bcssslurl;
						}
						if(pnsurl!=null&&pnsurl.length()>0) {
							oaSet_.pnsUrl_ = pnsurl;
							
							ActivityUtil.savePreference(GaeaMain.getContext(),
									"pushPNSUrl", pnsurl);
						}
						if(pnssslurl!=null&&pnssslurl.length()>0) {
							oaSet_.pnsSslUrl_ = pnssslurl;
						}
						if(pnstcpurl!=null&&pnstcpurl.length()>0) {
							oaSet_.pnstcpurl = pnstcpurl;
						}
					} 
					if(policy.rememberpasswd!=null&&policy.rememberpasswd.length()>0) {
						oaSet_.isallowrememberpasswd = policy.rememberpasswd;
					}
					if(policy.isupdateclient!=null&&policy.isupdateclient.length()>0) {
						oaSet_.isupdateclient = policy.isupdateclient;
					}
					if(policy.updateurl!=null&&policy.updateurl.length()>0) {
						oaSet_.updateurl = policy.updateurl;
					}

					
					// mdmstatus "1": if the stored MD5 matches and the config file exists, it
					// uploads "1" for configInstall when the app is not device admin; otherwise it
					// reloads the config and stores the new MD5.
					if (policy.mdmstatus!=null&&policy.mdmstatus.equalsIgnoreCase("1")) {
						MobiDMAgent dma = MobiDMAgent.getMobiDMAgent(GaeaMain.context_);

						dma.mobiSetParam("ecid", oaSet_.ec_);		
						StringBuffer url = new StringBuffer();
						url.append("https://").append(Global.getOaSetInfo().mngIp_).append(":").append(Global.getOaSetInfo().mngSslPort_);
						dma.mobiSetParam("url", url.toString());
						String path = Global.getGlobal().getEmpDownloadUrl(policy.mobileconfigurl);
						dma.mobiSetParam("configdownloadurl", path);
						if (oaSet_.mobileconfigmd5.equals(policy.mobileconfigmd5)&&dma.mobiFileExist()) {
							//检查是否绑定过 没有绑定则上传MDM绑定状态1
							if (!isDeviceManaged()) {
								dma.mobiUploadResult("configInstall", "1");
							}
						} else {		
							dma.mobiReloadconf("configInstall", path);
							if(policy.mobileconfigmd5!=null) {
								oaSet_.mobileconfigmd5 = policy.mobileconfigmd5;
							}
						}
						oaSet_.mdmstatus = policy.mdmstatus;
						oaSet_.mobileconfigurl = policy.mobileconfigurl;
					}else if (policy.mdmstatus!=null&&policy.mdmstatus.equalsIgnoreCase("2")) {
						MobiDMAgent dma = MobiDMAgent.getMobiDMAgent(GaeaMain.context_);

						dma.mobiSetParam("ecid", oaSet_.ec_);	
						StringBuffer url = new StringBuffer();
						url.append("https://").append(Global.getOaSetInfo().mngIp_).append(":").append(Global.getOaSetInfo().mngSslPort_);
						dma.mobiSetParam("url", url.toString());
						boolean isMDMconfigExist = dma.mobiFileExist();
						String path = Global.getGlobal().getEmpDownloadUrl(policy.mobileconfigurl);
						dma.mobiSetParam("configdownloadurl", path);
						if (!oaSet_.mobileconfigmd5.equals(policy.mobileconfigmd5)) {
							//直接安装描述文件
							dma.mobiReloadconf("configInstall", path);
							if(policy.mobileconfigmd5!=null) {
								oaSet_.mobileconfigmd5 = policy.mobileconfigmd5;
							}
						} else {
							if (isMDMconfigExist&&isDeviceManaged()) {
								//描述文件存在 并且设备已绑定
								dma.mobiUploadResult("configInstall", "0");
							} else if(!isMDMconfigExist) {
								dma.mobiReloadconf("configInstall", path);
								if(policy.mobileconfigmd5!=null) {
									oaSet_.mobileconfigmd5 = policy.mobileconfigmd5;
								}
							} else {
								dma.mobiUploadResult("configInstall", "1");
							}
						}
						oaSet_.mdmstatus = policy.mdmstatus;
						oaSet_.mobileconfigurl = policy.mobileconfigurl;
					} else {
						oaSet_.mdmstatus = policy.mdmstatus;
						oaSet_.mobileconfigurl = policy.mobileconfigurl;
					}
					StringBuffer url = new StringBuffer();
					url.append("http://").append(
							Global.getOaSetInfo().mngIp_).append(":").append(
									Global.getOaSetInfo().mngPort_);
					MobArkAgent.setReportUrl(url.toString());
					MobArkAgent.setEcid(oaSet_.ec_);
					MobArkAgent.onError(GaeaMain.context_);
					
					oaSet_.isNewServer_ = true;
					Global.setOaSetInfo(oaSet_);
					Global.getGlobal().saveSetting();
					Global.getGlobal().saveRegister();

					// The workspace opens only with a session id, using the pad or phone screen.
					// The SSO success broadcast below is sent either way.
					if (sessionid.length() > 0) {

						Global.getGlobal().setEmpCookie(sessionid);
						Intent it = null;
						if (Global.isPAD) {
							it = new Intent(GaeaMain.context_,
									EmpWorkspecePadActivity.class);
						} else {
							it = new Intent(GaeaMain.context_,
									EmpWorkSpaceActivity.class);
						}
						GaeaMain.context_.startActivity(it);
					}
					sendSSOloginSuccessBroacast();
				} else if (resultcode.equalsIgnoreCase("2") || resultcode.equalsIgnoreCase("1")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:doempcheckfirst", null, 0,
							GaeaMain.context_);
					
					sendSSOloginFailBroacast(resultmessage);
				} else if (resultcode.equalsIgnoreCase("7")) {
					
					Intent derectPushIntent = new Intent(
							GaeaMain.context_.getApplicationInfo().packageName
									+ "com.fh.xpush.derecttcppush.bomb");
					GaeaMain.context_.sendBroadcast(derectPushIntent);
					
				} else if (resultcode.equalsIgnoreCase("-100")) {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "script:exit_", null, 0,
							GaeaMain.context_);
					
					sendSSOloginFailBroacast(resultmessage);
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
					
					sendSSOloginFailBroacast(resultmessage);
				}
			}
		}
	}

	/**
	 * Sent only when a sub-app id is set. It targets that package explicitly, and every value is
	 * Base64-encoded, with resultcode "0" plus the account, token and timeout.
	 */
	private void sendSSOloginSuccessBroacast() {
		if(Global.empsubappid_.length() > 0) {

		String subappid = Global.empsubappid_;

		Intent empintent = new Intent();    
		empintent.setAction("com.welmerex.sdk.sso.connect");
		empintent.setPackage(subappid);
		empintent.putExtra("appid", subappid);    
		empintent.putExtra("resultcode", Utils.base64Encode("0"));
		empintent.putExtra("username", Utils.base64Encode(Global.getOaSetInfo().account));
		empintent.putExtra("token", Utils.base64Encode(Global.empSSOsecrettoken_));
		empintent.putExtra("tokentimeout", Utils.base64Encode(Global.empSSOtokentimeout_));
		GaeaMain.context_.sendBroadcast(empintent);
		
		}
	}

	/**
	 * Same targeting as the success broadcast, with resultcode "1" and the message instead of the
	 * token fields.
	 */
	private void sendSSOloginFailBroacast(String resultmessage) {
		if(Global.empsubappid_.length() > 0) {

		String subappid = Global.empsubappid_;

		Intent empintent = new Intent();    
		empintent.setAction("com.welmerex.sdk.sso.connect");
		empintent.setPackage(subappid);
		empintent.putExtra("appid", subappid);  
		empintent.putExtra("resultcode", Utils.base64Encode("1"));
		empintent.putExtra("resultmessage", Utils.base64Encode(resultmessage));
		empintent.putExtra("username", Utils.base64Encode(Global.getOaSetInfo().account));
		GaeaMain.context_.sendBroadcast(empintent);
		
		}
	}



	/**
	 * Reports whether the MDMAdminReceiver component is an active device admin, as
	 * DevicePolicyManager.isAdminActive sees it.
	 */
	private boolean isDeviceManaged(){
				//是否设置了设备管理
				DevicePolicyManager mDPM = (DevicePolicyManager) GaeaMain.context_.getSystemService(Context.DEVICE_POLICY_SERVICE); 
				ComponentName mComponentName = new ComponentName(GaeaMain.context_, MDMAdminReceiver.class);
				return 	(mDPM.isAdminActive(mComponentName));
	}


	/**
	 * Handles command 1013. On "0" it clears the stored cookie and opens login unless the logout
	 * ran in the background; any other code shows the server message.
	 */
	private void handleEmpLogoutRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json;
			String resultcode = "";
			String resultmessage = "";
			if (recdata != null && recdata.length() > 0) {
				try {
					json = new JSONObject(recdata);
					resultcode = (String) json.get("resultcode");
					resultmessage = (String) json.get("resultmessage");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (resultcode.equalsIgnoreCase("0")) {
					Global.getGlobal().setEmpCookie("");
					if (response.isBackgroud == false) {
						Intent it = new Intent(GaeaMain.context_,
								EmpLoginActivity.class);
						GaeaMain.context_.startActivity(it);
					}
				} else {
					Utils.showAlert(UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("EXMOBI_RES_MSG_TIP"),
							resultmessage, "", null, 0, GaeaMain.context_);
				}
			} else {
				Utils.showAlert(UIbase.AlertType.ALERT_INFO,
						ResMng.getResString("EXMOBI_RES_MSG_TIP"),
						resultmessage, "", null, 0, GaeaMain.context_);
			}
		}
	}

	/**
	 * Handles command 1028. On "0" it builds the app from the JSON, publishes it in the static
	 * currentAppInfo and opens the detail screen with the push-install extra set to true;
	 * otherwise it alerts with the server message.
	 */
	private void handleEmpGetAppDownloadUrlRsp(EmpRspEvent response) {
		if (response.body_ != null && response.body_.length > 0) {
			String recdata = "";
			try {
				recdata = new String(response.body_, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			JSONObject json = null;
            String resultcode = "";
            String resultmessage = "";
           if(recdata!=null&&recdata.length()>0){
 				try {  
           			json = new JSONObject(recdata);
           			resultcode = (String)json.get("resultcode");
           			resultmessage = (String)json.get("resultmessage");
           		} catch (JSONException e) {
           			e.printStackTrace();
           		}		
           		if(resultcode.equalsIgnoreCase("0")){
           			AppDataInfo info = Utils.getAppDataInfo(json);
					EmpAppDetialActivity.currentAppInfo = info;
					Intent	intent = new Intent(GaeaMain.context_, EmpAppDetialActivity.class);
					intent.putExtra("mobilearkPushInstallapp",	true);
					GaeaMain.context_.startActivity(intent);
           		} else {
           			Utils.showAlert(UIbase.AlertType.ALERT_INFO,ResMng.getResString("EXMOBI_RES_MSG_TIP"),resultmessage,"",null,0,GaeaMain.context_); 
           		}
	        } else {
            	Utils.showAlert(UIbase.AlertType.ALERT_INFO,ResMng.getResString("EXMOBI_RES_MSG_TIP"),resultmessage,"",null,0,GaeaMain.context_); 
            }
		}
	}
}
