package com.welmerex.gaea.client.setting;

import com.welmerex.gaea.client.html.activity.SettingActivity;

/**
 * Server and client settings, one shared instance held by Global (Global.getOaSetInfo()). Global
 * loads and saves them: setting.xml (loadSettingInfo/saveSetting) and register.xml
 * (loadRegisterInfo/saveRegister). Text fields default to "" because callers use them unchecked.
 */
public class OaSetInfo {

	// Management server
	public String mngIp_ = "";
	public int mngPort_ = 8001;
	public int mngSslPort_ = 8443;
	public boolean isUseHttps_;
	public boolean isNewServer_;
	public String bcsUrl_ = "";
	public String bcsSslUrl_ = "";
	public String pnsUrl_ = "";
	public String pnsSslUrl_ = "";
	public String pnstcpurl = "";
	public String title = "";
	public String homeUrl_ = "";
	public String language_ = "";
	public boolean isprintlog_;

	// Push
	public String puship_ = "";
	public int pushport_ = 8001;
	public String pushdocid_ = "0";
	public String xpushNotificationStyle_ = "1";
	public boolean isUsePush;
	public boolean isUsePushNightMode;
	public long pushFrequency_ = 30L;
	public int pushTimeout = 5;
	public SettingActivity.PushNotiManner pushManner = SettingActivity.PushNotiManner.Ring;
	public String pnsServiceUrl_ = "";
	public String pnsPushIp_ = "";
	public int pnsPollPort_;
	public String pnsUrlParam_ = "";
	public boolean isPNSPush_;
	public String pnspushType_ = "UDP";
	public boolean isPnsNeedPoll_;
	public boolean isPnsRegister_;
	public int pnsMaxDocid_;

	// Page switching
	public boolean isUseOpenSwitch;
	public boolean isUseCloseSwitch;
	public SettingActivity.OpenSwitchManner openSwitchManner = SettingActivity.OpenSwitchManner.slideleft;
	public SettingActivity.CloseSwitchManner closeSwitchManner = SettingActivity.CloseSwitchManner.slideright;

	// APN and proxy
	public String apn_ = "";
	public String apnTime_ = "";
	public boolean apnIsshow_;
	public String apnType_ = "";
	public String apnSelected = "";
	public String apnName_ = "";
	public String apnApn_ = "";
	public String apnUser_ = "";
	public String apnPassword_ = "";
	public boolean apntypeIsshow;
	public boolean proxyenable;
	public String proxyip = "";
	public int proxyport = 80;

	// User and registration
	public String userName_ = "";
	public String userPhoneNum_ = "";
	public String ec_ = "";
	public String pin_ = "";
	public boolean isPasswordProtect_;
	public String userEncryptPassWord_ = "";
	/** 0 login, 1 or 3 and 2 run the check script; 2 until the server says otherwise. */
	public int registeredstatus = 2;
	/** 1 = the register screen requires the field. */
	public int checkemail;
	public int checkusername;
	public int checkphonenumber;
	public int checkimsi;
	public int checkdescription;
	public String registerid = "";
	/** Key of the EMP body encryption; "" = none. */
	public String secretkey = "";
	public String account = "";
	public String password = "";
	/** "1" = remembering the password is not allowed. */
	public String isallowrememberpasswd = "";
	public String isallowrememberuser = "";
	public String isrememberpasswd = "";
	public String isautologin = "";
	/** "0" ask, "1" forced client update. */
	public String isupdateclient = "";
	public String updateurl = "";
	public String mobileconfigurl = "";
	public String mobileconfigmd5 = "";
	/** "1" or "2" = device management active. */
	public String mdmstatus = "";
	public String clientoldversion = "";

	// Client options
	public String delayTime = "";
	public String fontsize = "";
	public String imageCacheMode_ = "";
	/** Days to keep the download cache, as text (may carry the unit or be "never"). */
	public String saveCacheDays_ = "";
	public boolean isOrientation_;
	public boolean usecustomcamera;
	public boolean savealbum;
	public boolean isfullscreen_ = true;
	public boolean isSupportShortcut = true;
	public boolean isSupportScreenCapture;
	public boolean isOpenLbs;
	public int maxDownloadNum = 2;
	public boolean rootInstall;
	public boolean isDownloadUseWifiTip;
}
