package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.HttpReqInfo;

/**
 * File downloads, previews and custom requests. Each starts at once on its own thread, so
 * several downloads run side by side; a failed one is retried (resuming from its cache).
 */
public class DownLoadConnectManager extends HttpConnectManager {
	private static DownLoadConnectManager instance_;

	private DownLoadConnectManager() {
		super(ConnectModule.ConnectManagerType.DownLoad);
	}

	public static synchronized DownLoadConnectManager getInstance() {
		if (instance_ == null)
			instance_ = new DownLoadConnectManager();
		return instance_;
	}

	@Override
	boolean isParallel() {
		return true;
	}

	/**
	 * An app package download (command 1009) joins the EMP download list under its transaction id,
	 * a file download (command 9, not opened or shown at once) the download manager's.
	 */
	@Override
	void onStart(HttpReqInfo req, Context context) {
		if (req.command_ == 1009 && req.appinfo != null)
			EMPDownLoadManager.getInstance(null).downLoadNewFile(req.appinfo, req.downloadFilename_,
					req.transactionID_, req.hashMap_.get("url"), context);
		else if (req.command_ == 9 && req.downLoadType_ != 2 && req.downLoadType_ != 3)
			DownLoadManager.getInstance(null).downLoadNewFile(req.downloadFilename_, req.transactionID_, req.hashMap_.get("url"));
	}
}
