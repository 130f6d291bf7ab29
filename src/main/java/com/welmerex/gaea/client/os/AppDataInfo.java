/*
 * A data record for one app, filled by other classes. It holds store metadata, download and
 * install flags, setup status, size and comment data, and social-sharing keys. toXml writes a
 * subset of these fields as a config XML document, and toJsonObject writes the id, version and
 * name.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.core.event.EventObj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 这个类只负责存储数据，不负责读取操作，具体操作有各自的类实现
 * 
 */
public class AppDataInfo {

	/**
	 * Unit codes are mutable static ints, not constants; defaultunit starts at UNIT_DP.
	 */
	public static class UNIT {
		public static int UNIT_UNKOWN = 0;
		public static int UNIT_DP = 1;
		public static int UNIT_PX = 2;
	}

	public String sinaWeiboKey_ = "";
	public String sinaWeiboSecret_ = "";
	public String sinaWeiboRedirectUrl_ = "";
	public String tencentWeiboKey_ = "";
	public String tencentWeiboSecret_ = "";
	public String tencentWeiboRedirectUrl_ = "";

	public String artworkurl = "";
	public String apptype = "1";
	public String appactivity;
	public String apprule;
	public String iscomponent;
	public String appentryreg;
	public ArrayList<String> category = new ArrayList<String>();
	//apk downloadUrl
	public String downloadurl;
	public String filesize;
	public String[] screenshoturls;
	public String updateflag;
	public boolean hasInstall;
	public boolean waitInstall;
	//Whether installation failure
	public boolean installFail = false;
	public String apppackage = "";
	public String appid_ = "";
	public String name_ = "";
	public String version_ = "";
	public String description_ = "";
	public String date_ = "";
	public String email_ = "";
	public String href_ = "";
	public String authorText_ = "";

	public String icon_ = "";// default icon
	public String selecticon_ = "";// selected icon
	public String centerImage_ = "";
	public String homeurl_ = "";
	public String type_ = "";

	public String defaultSrc_ = "";
	public String clientversion = "";

	public boolean isPush_ = false;// 是否是推送的应用页面，或者下载的应用//(false说明是应用商店的)
	
	public boolean isLand_ = true;// 是否支持横屏
	public boolean isDemo_;// 是否是演示模式
	public boolean isNewApp = false;// 是新应用（新框架）
	// 文件名
	public String pushfile = "";
	public String pushjsfile = "";

	public long currentBytes_; // 当前下载大小，用于百分比计算等
	public boolean openSystembrowser;//应用外打开新窗口

	// 状态
	public static enum SETUP_STATUS {
		NOTSETUP(3), NEEDUPDATE(5), // 需要更新
		SETUPED(2),
		HIGHVERSION(4), LOCALSETUPED(1), REMOVEED(0);
		public final int value;

		private SETUP_STATUS(int value) {
			this.value = value;
		}

	};

	public SETUP_STATUS setupStatus_ = SETUP_STATUS.NOTSETUP;

	public String serversion_ = "";// 本地小版本

	public int appSize_ = 0; // 本地已下载的应用包大小 单位：byte
	public String appSizeDescription_ = "";

	public ArrayList<AppCommentInfo> commentList;

	public String themeID = "";

	public String starnumber = "0";
	public String comments = "";
	public String totaldowns = "";

	// 故障引导配置文件路径
	public String faulteConfigPath = "";
	public String pagenoexistSrc = ""; // 其他页面失效后跳转页面
	public ArrayList<EventObj.FaultConfigInfo> faultConfigInfos = new ArrayList<EventObj.FaultConfigInfo>();

	public boolean landOrientation_ = false;
	public int defaultunit = UNIT.UNIT_DP;
	public boolean islocal_ = true;

	/**
	 * Reassigns the same defaults as the field initializers and creates an empty comment list.
	 */
	public AppDataInfo() {
		category = new ArrayList<String>();
		starnumber = "0";
		comments = "";
		totaldowns = "";
		currentBytes_ = 0;
		commentList = new ArrayList<AppCommentInfo>();
	}

	/**
	 * Builds the config XML. For example, with isNewApp true, defaultunit PX and isDemo_ false,
	 * the root is <config scope="all" clientversion="4"  defaultunit="px"  >.
	 */
	public String toXml() {
		String info = new String();
		StringBuffer s = new StringBuffer();

		s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		s.append("<config ");
		s.append("scope=\"all\" ");

		if (isNewApp)
			s.append("clientversion=\"4\"  ");
		if (themeID != null && themeID.length() > 0)
			s.append("theme=\"").append(themeID).append("\" ");
		// Any unit other than PX, including UNIT_UNKOWN, writes "dp".
		if (defaultunit == UNIT.UNIT_PX)
			s.append("defaultunit=\"").append("px").append("\" ");
		else
			s.append("defaultunit=\"").append("dp").append("\" ");

		if (isDemo_)
			s.append("isdemo=\"true\" ");

		s.append(" >\r\n");

		s.append("  <appid>").append(appid_).append("</appid>\r\n");
		s.append("  <appname>").append(name_).append("</appname>\r\n");
		s.append("  <description>").append(description_)
				.append("</description>\r\n");
		s.append("  <version>").append(version_).append("</version>\r\n");
		s.append("  <date>").append(date_).append("</date>\r\n");
		s.append("  <homepage src=\"").append(homeurl_).append("\"/>\r\n");
		s.append("  <vendor url=\"").append(href_).append("\"")
				.append(" email=\"").append(email_).append("\" >")
				.append(authorText_).append("</vendor>\r\n");
		s.append("  <access ");

		// The land attribute comes from isLand_, while orientation comes separately from
		// landOrientation_, as "land" or "port".
		s.append("land=\"").append(isLand_ == true ? "true" : "false")
				.append("\" ");
		s.append("orientation=\"")
				.append((landOrientation_ == true) ? "land" : "port")
				.append("\" ");

		s.append("/>\r\n");
		s.append("  <icon ");
		s.append("main=\"").append(centerImage_).append("\" ");
		s.append("logo=\"").append(icon_).append("\" ");
		s.append("selectedlogo=\"").append(selecticon_).append("\" ");
		s.append("  />\r\n");
		
		s.append("  <sinaweibo ");
		s.append("key=\"").append(sinaWeiboKey_).append("\" ");
		s.append("secret=\"").append(sinaWeiboSecret_).append("\" ");
		s.append("redirecturl=\"").append(sinaWeiboRedirectUrl_).append("\" ");
		s.append("  />\r\n");

		s.append("  <tencentweibo ");
		s.append("key=\"").append(tencentWeiboKey_).append("\" ");
		s.append("secret=\"").append(tencentWeiboSecret_).append("\" ");
		s.append("redirecturl=\"").append(tencentWeiboRedirectUrl_).append("\" ");
		s.append("  />\r\n");
		
		
		s.append("</config>\r\n");
		info = s.toString();
		return info;
	}

	/**
	 * Holds only the id, version and name under the keys "applicationid", "applicationversion" and
	 * "applicationname". A JSONException is swallowed, so any keys put before it remain.
	 */
	public JSONObject toJsonObject() {
		JSONObject application = new JSONObject();
		try {
			application.put("applicationid", appid_);
			application.put("applicationversion", version_);
			application.put("applicationname", name_);
		} catch (JSONException e) {

		}
		return application;
	}
}
