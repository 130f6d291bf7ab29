/*
 * Runs one MDM request off the calling thread, tries doPostEvent a second time if the first
 * returns null or an invalid result, then reports the outcome to a Handler. The message's what is
 * the event's command type, its obj is the last response event, which may be null, and arg1 is
 * SUCC_OPERATE or FAIL_OPERATE.
 */
package com.welmerex.mobiark.mdm.http;

import android.os.Handler;
import android.os.Message;

import com.welmerex.mobiark.mdm.http.event.MDMEvent;
import com.welmerex.mobiark.mdm.http.event.RspMDMEvent;
import com.welmerex.mobiark.mdm.util.LogMDM;

public class HttpThread extends Thread {

	private Handler mHandler;
	private MDMEvent event;
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	private RspMDMEvent rspEvent;
	/**
	 * When true, postOperationResult sends no message.
	 */
	private Boolean postresult = false;

	public HttpThread(Handler handler, MDMEvent evt) {
		this.mHandler = handler;
		this.event = evt;
	}

	@Override
	public void run() {
		try {
			rspEvent = HttpManager.doPostEvent(event);
			if (rspEvent != null && rspEvent.isValidResult()) {
				LogMDM.debugMessage("接口通信成功!!!");
				postOperationResult(true);
			} else {
				LogMDM.debugMessage("再次尝试与接口通信!!!");
				rspEvent = HttpManager.doPostEvent(event);
				if (rspEvent != null && rspEvent.isValidResult()) {
					LogMDM.debugMessage("再次连接,接口通信成功!!!");
					postOperationResult(true);
				} else {
					LogMDM.debugMessage("接口通信失败!!!，原因是:" + rspEvent.detail);
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			LogMDM.debugMessage("接口通信异常,原因是：" + e.getMessage());
			postOperationResult(false);
		}
	}

	/**
	 * 
	 * @param isSucc
	 *            是否上报成功
	 */
	private void postOperationResult(boolean isSucc) {
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		if (isSucc) {
			msg.arg1 = SUCC_OPERATE;
		} else {
			msg.arg1 = FAIL_OPERATE;
		}
		// No message is sent when the thread was built without a handler.
		if (mHandler != null) {
			if (!postresult) {
				mHandler.sendMessage(msg);
			}
		}

	}
}
