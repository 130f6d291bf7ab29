/*
 * Holds a general request whose command code comes from the constructor instead of a fixed field
 * value. Besides the code, it carries raw bytes, two ordered maps, a URL, a JSON body, and
 * credential, app and category strings.
 */
package com.welmerex.gaea.client.core.eventemp;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.LinkeHashMap;

import org.json.JSONObject;

public class EmpReqEvent extends EventObj {

	public int command_;
	public byte[] data_;
	public LinkeHashMap hashMap_;
	public LinkeHashMap headerMaps_;
	public String url_;
	public String htmlPageUniqueIdentifier_;
	public int dlgid_;
	public boolean isShowProgress_;
	public byte[] pData_;
	public String appId_;
	public JSONObject requestData=new JSONObject();
	public String ecId;
	public String loginName;
	public String password;
	public String comment;
	public String username;
	public String phonenumber;
	public String email;
	public String appVersion;
	public String version;
	public String categoryType;
	public boolean isTestNet;
	public EmpReqEvent(String appid, int commandType) {
		super(111);
		command_ = commandType;
		hashMap_ = null;
		// Both maps start empty and non-null, so callers can add entries without a null check.
		hashMap_ = new LinkeHashMap();
		headerMaps_ = new LinkeHashMap();
		// data_ and pData_ stay null until a caller supplies bytes; dlgid_ stays 0 and comment
		// stays null because the constructor leaves them unset.
		data_ = null;
		// A null app id is stored as an empty string, so appId_ is never null after construction;
		// for example, EmpReqEvent(null, 1002) yields appId_ "" and command_ 1002.
		appId_ = appid == null ? "" : appid;
		htmlPageUniqueIdentifier_="";
		isShowProgress_=false;
		url_="";
		ecId="";
		loginName="";
		password="";
		username="";
		phonenumber="";
		email="";
		appVersion="";
		version="";
		categoryType="";
		isTestNet=false;
	}
	
}
