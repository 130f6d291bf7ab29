package com.welmerex.gaea.client.integration.info;

/**
 * Server and push settings as the integration API exchanges them; cachetime in days.
 */
public class SettingInfo {
	public String ip = "";
	public int port;
	public int sslport;
	public boolean isssl;
	public boolean isPushOpen;
	public int cachetime = 3;
}
