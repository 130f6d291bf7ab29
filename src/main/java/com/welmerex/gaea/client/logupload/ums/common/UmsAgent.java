package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ErrorLogUpLoadEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * Uploads the client's local error log (data/emperrorlog_) as ERRORLOGUPLOAD (command 1023 in the
 * EMP client, 529 otherwise). DataManagerModule deletes the file once the server answers 200.
 */
public class UmsAgent {

	/**
	 * @param routine true for the client's own periodic upload, which is skipped when there is no
	 *            log; false when the server asked for the log, which is answered even when empty.
	 */
	public static void uploadLog(final Context context, final boolean routine) {
		new Thread(new Runnable() {
			public void run() {
				String log = FileUtils.readFile(Utils.getSysFilePath("data", "emperrorlog_"), context);
				if (log == null) {
					log = "";
				}
				if (routine && log.length() <= 0) {
					return;
				}
				ErrorLogUpLoadEvent event = new ErrorLogUpLoadEvent();
				event.appid_ = "home_exmobi@welmerex";
				event.command_ = Global.isEMP ? 1023 : 529;
				try {
					event.requestData.put("version", Global.getGlobal().empVersion);
					event.requestData.put("ecid", Global.getOaSetInfo().ec_);
					event.requestData.put("loginname", Global.getOaSetInfo().account);
					event.requestData.put("clientid", Utils.getClientID());
					event.requestData.put("errorlog", log);
				} catch (Exception e) {
				}
				EventManager.getInstance().postEvent(3, event, context);
			}
		}).start();
	}
}
