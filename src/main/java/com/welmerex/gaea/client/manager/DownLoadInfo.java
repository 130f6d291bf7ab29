package com.welmerex.gaea.client.manager;

import com.welmerex.gaea.client.os.AppDataInfo;

/**
 * One download task of DownLoadManager or EMPDownLoadManager. type_: 0 downloading, 1 done,
 * 2 paused with a partial file, 4 waiting in the queue.
 */
public class DownLoadInfo {

	public String url_ = "";
	public int type_;
	public int transId_;
	public boolean isPause_;
	/** "<appid>##<name>" for app packages, else the file name. */
	public String fileName_ = "";
	public String filePath_ = "";
	public int totalBytes_;
	public int currentBytes_;
	/** Bytes already in the partial file when the transfer (re)started. */
	public int cacheBytes;
	public AppDataInfo appinfo;
	public long lastMillisecond;
	public long lastSize;
	public double downloadSpeed;
	public String speedStr = "";
	public String updateTime_ = "";

	private boolean isInstalling_;

	public void startDownload() {
		isPause_ = false;
		type_ = 0;
	}

	public void startInstall() {
		isInstalling_ = true;
	}

	public void pausenstall() {
		isPause_ = true;
		type_ = 2;
		lastMillisecond = -1;
	}

	public boolean isInstallIng() {
		return isInstalling_;
	}

	public boolean isWaitToDownload() {
		return type_ == 4;
	}
}
