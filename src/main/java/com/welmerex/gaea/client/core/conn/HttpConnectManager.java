package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.LogupLoadReqEvent;
import com.welmerex.gaea.client.core.event.QueryFormSubmitStatEvent;
import com.welmerex.gaea.client.core.event.SendHttpReqEvent;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.eventemp.EmpReqEvent;
import com.welmerex.gaea.client.manager.HttpReqInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.net.Http;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * What the three connect managers share. Events become HttpReqInfo requests in requestList_
 * (every request not yet finished, in order) and quenerequestList_ (those not yet sent). The
 * foreground and background managers send one request at a time and take the next when Http
 * reports the end with a SendHttpReqEvent; the download manager starts each request at once.
 * All methods run on module 3's thread, except that HttpReqInfo may clear the lists.
 */
abstract class HttpConnectManager {
	public ArrayList<HttpReqInfo> requestList_ = new ArrayList<HttpReqInfo>();
	public ArrayList<HttpReqInfo> quenerequestList_ = new ArrayList<HttpReqInfo>();
	public boolean isQuit_;
	/** ConnectModule.ConnectManagerType of this manager. */
	private final int type_;
	/** The request on the wire (one-at-a-time managers only). */
	private HttpReqInfo sending_;

	HttpConnectManager(int type) {
		type_ = type;
	}

	/** True when every request is started at once instead of one after the other. */
	boolean isParallel() {
		return false;
	}

	/** Whether req opens the progress view while it is sent. */
	boolean isShowProgress(HttpReqInfo req, boolean showProgress) {
		return false;
	}

	/** Called just before req is sent for the first time. */
	void onStart(HttpReqInfo req, Context context) {
	}

	private HttpReqInfo newRequest(EventObj msg, int command, String appId) {
		HttpReqInfo req = new HttpReqInfo();
		req.msg = msg;
		req.command_ = command;
		req.appId = appId;
		req.transactionID_ = ConnectModule.getInstance().getTransactionID();
		req.connectManagerType_ = type_;
		return req;
	}

	private synchronized void enqueue(HttpReqInfo req) {
		requestList_.add(req);
		quenerequestList_.add(req);
	}

	public void handleGaeaReqEvent(EventObj msg) {
		GaeaReqEvent ev = (GaeaReqEvent) msg;
		HttpReqInfo req = newRequest(msg, ev.command_, ev.appId_);
		req.hashMap_ = ev.hashMap_;
		for (int i = 0; i < ev.headerMaps_.size(); i++)
			req.headers.put(ev.headerMaps_.keyAt(i), ev.headerMaps_.valueAt(i));
		req.url_ = ev.url_;
		req.dlgid_ = ev.dlgid_;
		req.srcModule_ = ev.srcModule_;
		req.downLoadType_ = ev.downLoadType_;
		req.downloadFilename_ = ev.downloadFilename_;
		req.isGetImgReq_ = ev.isGetImgReq_;
		req.isHtmlGroupReq = ev.isHtmlGroupReq;
		req.isHomepageUseNet_ = ev.isHomepageUseNet_;
		req.isDefaultQueryLatestClient_ = ev.isDefaultQueryLatestClient_;
		req.isSignaturePrivew = ev.isSignaturePrivew;
		req.isBgUpdateApp = ev.isBgUpdateApp;
		req.isBlock_ = ev.isBlock || ev.isShowProgress_;
		req.htmlPageUniqueIdentifier_ = ev.htmlPageUniqueIdentifier_;
		req.htmlGroupxhtml_ = ev.htmlGroupxhtml_;
		req.charset_ = ev.charset_;
		req.mark = ev.mark;
		req.wParam_ = ev.wParam_;
		req.lParam_ = ev.lParam_;
		req.ctrlView_ = ev.ctrlView_;
		req.page_ = ev.page_;
		req.pCallBack_ = ev.pCallBack_;
		req.pEvent_ = ev.pEvent_;
		req.subMitFormEvent_ = ev.submitFormEvent_;
		req.requestData = ev.requestData;
		req.data_ = ev.data_;
		req.showNCViewType_ = ev.showNCViewType_;
		if (ev.httpMethod_ != null)
			req.httpMethod_ = ev.httpMethod_;
		req.appinfo = ev.appinfo;
		req.successCallBack_ = ev.suceessCallBack;
		req.errorCallBack_ = ev.errorCallBack;
		req.jsRspInfo = ev.jsRspInfo;
		req.isNeedCloseNCView_ = isShowProgress(req, ev.isShowProgress_);
		enqueue(req);
	}

	public void handleEmpReqEvent(EmpReqEvent ev) {
		HttpReqInfo req = newRequest(ev, ev.command_, ev.appId_);
		req.hashMap_ = ev.hashMap_;
		for (int i = 0; i < ev.headerMaps_.size(); i++)
			req.headers.put(ev.headerMaps_.keyAt(i), ev.headerMaps_.valueAt(i));
		req.url_ = ev.url_;
		req.htmlPageUniqueIdentifier_ = ev.htmlPageUniqueIdentifier_;
		req.dlgid_ = ev.dlgid_;
		req.srcModule_ = ev.srcModule_;
		req.data_ = ev.data_;
		req.pData_ = ev.pData_;
		req.requestData = ev.requestData;
		req.loginName = ev.loginName;
		req.password = ev.password;
		req.comment = ev.comment;
		req.username = ev.username;
		req.phonenumber = ev.phonenumber;
		req.email = ev.email;
		req.ecid = ev.ecId;
		req.isTestNet = ev.isTestNet;
		req.categoryType = ev.categoryType;
		req.isNeedCloseNCView_ = isShowProgress(req, ev.isShowProgress_);
		enqueue(req);
	}

	/** Native-app list requests (commands 100-102) are built like EMP requests. */
	public void handleNativeAppReqEvent(EmpReqEvent ev) {
		handleEmpReqEvent(ev);
	}

	/**
	 * A form submit (command 7). Without a byte range from an earlier status query, "Range" is
	 * set to "-1" so that the request carries no resume headers.
	 */
	public void handleSubmitReqEvent(EventObj msg) {
		SubmitFormEvent ev = (SubmitFormEvent) msg;
		String appId = "";
		if (Global.getGlobal().breakpointupload_)
			appId = ev.datas_.get("appid");
		if (appId == null || appId.length() <= 0)
			appId = ev.appId_;
		HttpReqInfo req = newRequest(msg, 7, appId);
		req.formdata_ = ev.formData_;
		req.datas_ = ev.datas_;
		String range = req.datas_.get("Range");
		if (range == null || range.length() <= 0)
			req.datas_.put("Range", "-1");
		req.specialFormDataMap_ = ev.specialFormData_;
		req.jsFormRsp = ev.jsFormRsp;
		req.isHideProcessBar = ev.isHideProcessBar;
		req.dlgid_ = ev.dlgid_;
		req.srcModule_ = ev.srcModule_;
		req.url_ = ev.url_;
		req.charset_ = ev.charset_;
		req.isNeedCloseNCView_ = isShowProgress(req, !ev.isHideProcessBar);
		enqueue(req);
	}

	/** Asks how much of a resumable upload arrived (command 24). */
	public void handleQueryFormSubmitStatEvent(EventObj msg) {
		QueryFormSubmitStatEvent ev = (QueryFormSubmitStatEvent) msg;
		HttpReqInfo req = newRequest(msg, 24, ev.params_.get("appid"));
		req.datas_ = ev.params_;
		req.formdata_ = ev.formData_;
		req.specialFormDataMap_ = ev.specialFormData_;
		req.jsFormRsp = ev.pCallBack_;
		req.isHideProcessBar = ev.isHideProcessBar;
		req.srcModule_ = ev.srcModule_;
		req.isNeedCloseNCView_ = isShowProgress(req, !ev.isHideProcessBar);
		enqueue(req);
	}

	/** Log uploads (commands 28, 529, 1023). */
	public void handleLoguploadEvent(LogupLoadReqEvent ev) {
		HttpReqInfo req = newRequest(ev, ev.command_, ev.appId_);
		req.requestData = ev.requestData;
		req.isNeedCloseNCView_ = isShowProgress(req, ev.isShowProgress_);
		enqueue(req);
	}

	/** Drops the waiting requests of a closed page. */
	public synchronized void handleClosePageEvent(String appid, String htmlPageUniqueIdentifier) {
		for (int i = quenerequestList_.size() - 1; i >= 0; i--) {
			HttpReqInfo req = quenerequestList_.get(i);
			if (htmlPageUniqueIdentifier != null && htmlPageUniqueIdentifier.length() > 0
					&& htmlPageUniqueIdentifier.equals(req.htmlPageUniqueIdentifier_)
					&& (appid == null || appid.equalsIgnoreCase(req.appId)))
				remove(req);
		}
	}

	/** Drops the waiting requests of an app that was closed. */
	public synchronized void handleExitAppEvent(String appid, Context context) {
		for (int i = quenerequestList_.size() - 1; i >= 0; i--) {
			HttpReqInfo req = quenerequestList_.get(i);
			if (appid != null && appid.equalsIgnoreCase(req.appId))
				remove(req);
		}
	}

	private void remove(HttpReqInfo req) {
		requestList_.remove(req);
		quenerequestList_.remove(req);
	}

	/** Number of requests not finished yet. */
	public synchronized int getHttpRequestCount() {
		int n = 0;
		for (HttpReqInfo req : requestList_)
			if (!req.isComplete())
				n++;
		return n;
	}

	/**
	 * Cancels the request with the interrupt's transaction id: a waiting one is dropped, a
	 * running one is aborted (Http then reports it with state 17). False when none matches.
	 */
	public synchronized boolean handleInterruptEvent(EventObj msg, Context context) {
		int transId = ((InterruptEvent) msg).transID_;
		for (int i = 0; i < requestList_.size(); i++) {
			HttpReqInfo req = requestList_.get(i);
			if (req.transactionID_ != transId)
				continue;
			if (quenerequestList_.contains(req)) {
				remove(req);
			} else if (req.http_ != null) {
				req.cancelByUser = true;
				req.http_.cancel();
			}
			return true;
		}
		return false;
	}

	/** Forgets every request; one still on the wire ends normally but starts no retry. */
	public synchronized void clearAllReqs() {
		requestList_.clear();
		quenerequestList_.clear();
	}

	/**
	 * The network changed. Every request opens its own connection (a new Http each time), so no
	 * connection is kept here to renew.
	 */
	public void changeConnect() {
	}

	/** Aborts the running requests and forgets the rest, before the client exits. */
	public synchronized void exitClient() {
		for (int i = 0; i < requestList_.size(); i++) {
			HttpReqInfo req = requestList_.get(i);
			if (req.http_ != null && !quenerequestList_.contains(req))
				req.http_.cancel();
		}
		clearAllReqs();
	}

	/** Sends what is waiting: the next request, or all of them for the download manager. */
	public void sendRequest(Context context) {
		while (true) {
			HttpReqInfo req;
			synchronized (this) {
				if (isQuit_ || quenerequestList_.isEmpty() || (!isParallel() && sending_ != null))
					return;
				req = quenerequestList_.remove(0);
				if (!isParallel())
					sending_ = req;
			}
			onStart(req, context);
			if (req.isNeedCloseNCView_) {
				final HttpReqInfo shown = req;
				final boolean whirl = req.command_ != 9 && req.command_ != 1009 && req.command_ != 4;
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						shown.postProgressMsgToNcView(whirl);
					}
				});
			}
			start(req, context);
		}
	}

	/**
	 * Builds the request's headers and body on a new Http and runs it on a worker thread. A
	 * request that cannot be built (e.g. a form body that cannot be written) is taken off the
	 * queue and reported as failed, so that the queue moves on.
	 */
	private void start(HttpReqInfo req, Context context) {
		try {
			build(req);
		} catch (RuntimeException e) {
			Log.e("ConnectManager", "request " + req.command_ + " dropped", e);
			synchronized (this) {
				remove(req);
				if (req == sending_)
					sending_ = null;
			}
			req.setComplete(true);
			req.http_.sendReqFail(19, context);
			sendRequest(context);
			return;
		}
		req.sendDownHttpRequest(context);
	}

	private void build(HttpReqInfo req) {
		req.setHttp(new Http());
		if (req.command_ == 18 || req.command_ == 1011 || req.command_ == 1020) {
			req.setCustomHttpDatas();
		} else {
			req.setHttpDatas();
			if (req.command_ == 7)
				setSubmitBody(req);
		}
		for (String key : req.headers.keySet())
			req.http_.putHttpHead(key, req.headers.get(key));
	}

	/**
	 * Http reports that a request ended (transID_ is only set when it did not succeed). A
	 * transport failure (19) of a request whose failure was not handled yet is retried
	 * (downloads up to three times, others once), then reported through Http.sendReqFail.
	 */
	public void handleSendHttpReqEvent(SendHttpReqEvent ev, Context context) {
		HttpReqInfo req = null;
		synchronized (this) {
			if (isParallel()) {
				for (int i = requestList_.size() - 1; i >= 0; i--) {
					HttpReqInfo r = requestList_.get(i);
					if (r.isComplete() && !quenerequestList_.contains(r))
						requestList_.remove(i);
					else if (ev.httpState_ != 0 && r.transactionID_ == ev.transID_
							&& !quenerequestList_.contains(r))
						req = r;
				}
			} else {
				// A failed request stays listed until ConnectModule's failure handling (event 49)
				// has seen it; it goes with the next report.
				for (int i = requestList_.size() - 1; i >= 0; i--) {
					HttpReqInfo r = requestList_.get(i);
					if (r != sending_ && r.isComplete() && !quenerequestList_.contains(r))
						requestList_.remove(i);
				}
				if (sending_ != null
						&& (ev.httpState_ == 0 || sending_.transactionID_ == ev.transID_))
					req = sending_;
			}
			// Commands 3 and 14 also report their end from recvDataComplete (state 17); Http's own
			// report follows, so that one is not counted twice.
			if (req == null || (ev.httpState_ == 17 && !req.http_.isCancel_
					&& (req.command_ == 3 || req.command_ == 14)))
				return;
			boolean known = requestList_.contains(req);
			if (ev.httpState_ == 19 && known && !req.isComplete() && !isQuit_
					&& !req.cancelByUser && !req.http_.isCancel_) {
				if (req.retrySendNum_++ < (isParallel() ? 3 : 1)) {
					start(req, context);
					return;
				}
			}
			if (req == sending_)
				sending_ = null;
			if (ev.httpState_ != 19 || !known || req.isComplete()) {
				remove(req);
				return;
			}
			if (isParallel())
				remove(req);
		}
		req.setComplete(true);
		req.http_.sendReqFail(19, context);
		if (req.ispostProgressMsgToNcView_)
			req.closeProgressMsgToNcView();
	}

	/**
	 * The FORMSUBMIT body: one "key:value\0" record per form field (keys escaped as in
	 * setHttpDatas), then the file records, where "@f.data=<size>" is followed by the file's
	 * bytes. With a form submit id (resumable upload) the body is kept in data/tmp/<id>, and
	 * only the part from the server's byte range on is sent.
	 */
	private void setSubmitBody(HttpReqInfo req) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writeRecords(out, req.formdata_, req.charset_);
			writeRecords(out, req.specialFormDataMap_, req.charset_);
			byte[] body = out.toByteArray();
			String submitId = req.datas_.get("formsubmitid");
			int range = Utils.parseToInt(req.datas_.get("Range"), -1);
			if (submitId != null && submitId.length() > 0 && range >= 0) {
				File fi = new File(Global.getFileRootPath() + "data/tmp/" + submitId);
				if (!fi.exists()) {
					fi.getParentFile().mkdirs();
					FileOutputStream fo = new FileOutputStream(fi);
					try {
						fo.write(body);
					} finally {
						fo.close();
					}
				}
				RandomAccessFile rf = new RandomAccessFile(fi, "r");
				long len = rf.length();
				body = new byte[(int) Math.max(0, len - range)];
				rf.seek(Math.min(range, len));
				rf.readFully(body);
				rf.close();
			}
			req.submitDataLenght = body.length;
			req.http_.setHttpBody(new ByteArrayEntity(body));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void writeRecords(ByteArrayOutputStream out, LinkeHashMap map, String charset)
			throws IOException {
		if (map == null)
			return;
		for (int i = 0; i < map.size(); i++) {
			String key = map.keyAt(i).replace("$", "$dollar").replace(":", "$colon");
			String value = map.valueAt(i);
			if (key.startsWith("@") && key.indexOf(".data=") > 0) {
				out.write(bytes(key + ":", charset));
				byte[] data = value == null || value.length() <= 0 ? null
						: FileUtils.readFileBytes(value, GaeaMain.getContext());
				if (data != null)
					out.write(data);
				out.write(0);
			} else {
				out.write(bytes(key + ":" + value + "\0", charset));
			}
		}
	}

	private static byte[] bytes(String s, String charset) {
		try {
			if (charset != null && charset.length() > 0)
				return s.getBytes(charset);
		} catch (IOException e) {
		}
		return s.getBytes();
	}
}
