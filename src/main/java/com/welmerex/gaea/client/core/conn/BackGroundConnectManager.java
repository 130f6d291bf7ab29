package com.welmerex.gaea.client.core.conn;

/** Silent requests (exit, app queries, images, logs, evaluations): one at a time, no progress view. */
public class BackGroundConnectManager extends HttpConnectManager {
	private static BackGroundConnectManager instance_;

	private BackGroundConnectManager() {
		super(ConnectModule.ConnectManagerType.BackGround);
	}

	public static synchronized BackGroundConnectManager getInstance() {
		if (instance_ == null)
			instance_ = new BackGroundConnectManager();
		return instance_;
	}
}
