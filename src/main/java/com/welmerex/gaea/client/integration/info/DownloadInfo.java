package com.welmerex.gaea.client.integration.info;

/**
 * A download as the integration API reports it; type 0 downloading, 1 done. Sizes are decimal
 * byte counts.
 */
public class DownloadInfo {
	public String url;
	public String fileName;
	public String filePath;
	public String downloadedSize;
	public String totalSize;
	public String updateTime;
	public int type;
}
