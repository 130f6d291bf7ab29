package com.welmerex.xpush.valueobj;

/**
 * A push message ("doc") as kept in the local store. docId is its store id, pushid the same id as
 * text (attachments lie under newpushfile/&lt;pushid&gt;/); docType is "true" when it has attachments.
 */
public class DocInfo {
	public int docId;
	public String pushid;
	public String appid;
	public String channelId;
	public String docType;
	public String addational;
	public String title;
	public String url;
	public String cookie;
	public String updated;
	public String identifier;
	public String operator;
	public String parameter;
	public String rid;
	public boolean readed;
}
