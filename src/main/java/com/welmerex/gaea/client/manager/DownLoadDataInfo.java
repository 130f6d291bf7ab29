package com.welmerex.gaea.client.manager;

/**
 * One row of the DownloadCaches table: a partial or cached download kept for resuming.
 */
public class DownLoadDataInfo {

	public String url_;
	/** Cache type: DOWNLOADCACHETYPE_* or a download type number as text. */
	public String downloadtype_;
	public String fileName_;
	public int downloadedSize_;
	public int totalSize_;
	public String fileCachePath_;
	/** Epoch seconds as text. */
	public String updatetime_;
}
