package com.welmerex.gaea.client.integration.info;

/**
 * A received push message as the integration API reports it.
 */
public class PushInfo {
	public String appid;
	public String channelid;
	public String docid;
	public String identifier;
	public String title;
	public String updated;
	public String nextaction;
	public String operator;
	public String parameter;
	public boolean isAttach;
	public boolean isread;
	public long rid;
}
