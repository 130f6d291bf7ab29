package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.manager.HttpReqInfo;

/**
 * Requests the user waits for: sent one at a time, each with the progress view (NetConnentView)
 * when its event asks for it.
 */
public class ForeGroundConnectManager extends HttpConnectManager {
	private static ForeGroundConnectManager instance_;

	private ForeGroundConnectManager() {
		super(ConnectModule.ConnectManagerType.ForeGround);
	}

	public static synchronized ForeGroundConnectManager getInstance() {
		if (instance_ == null)
			instance_ = new ForeGroundConnectManager();
		return instance_;
	}

	@Override
	boolean isShowProgress(HttpReqInfo req, boolean showProgress) {
		return showProgress;
	}
}
