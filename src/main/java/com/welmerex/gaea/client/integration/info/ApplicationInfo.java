package com.welmerex.gaea.client.integration.info;

/**
 * An app as the integration API reports it. status: "unsetup", "update", "local" or "setup".
 */
public class ApplicationInfo {
	public String appId;
	public String appName;
	public String date;
	public String description;
	public String homepageSrc;
	public String iconLogo;
	public String iconMain;
	public String iconSelectedLogo;
	public String size;
	public String localVersion;
	public String serverVersion;
	public String status;
	public boolean isLand;
}
