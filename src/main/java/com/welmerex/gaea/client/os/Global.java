/*
 * Holds the client's process-wide state as a lazily created singleton plus static fields: device
 * and screen metrics, storage paths, cookies, and the OaSetInfo settings object that every URL
 * builder reads. init does its work once per process, guarded by is_ready_. In order, it sets up
 * the root path, probes the device, loads settings and log config, creates directories, then sets
 * up APN, font and skin. Settings flow from setting.xml through loadSettingInfo into oaSet_, and
 * saveSetting writes most of them back under the same tag names. The server URL getters combine
 * oaSet_'s host, ports and https flag, several of them under a shared lock.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.manager.PhoneModleInfo;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.LogInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Global {

	public static final String tag = "Global";

	/**
	 * Singleton instance, created lazily by getGlobal and cleared by exit; setOaSetInfo
	 * dereferences it directly, so getGlobal must have run before that call.
	 */
	private static Global gInstance_;

	public String key = "KEY_PLACEHOLDER_";

	public String empIntasllAppParams = "";

	/**
	 * Static app id taken from the userdefinedhome setting, with its sys:apps prefix and all
	 * slashes removed; saveSetting writes it back unless it is empty or the built-in home id, and
	 * init hands it to loadFont.
	 */
	public static String homeappid_ = "";
	/**
	 * App id taken from the home setting when it starts with sys:apps, lowercased; init resets it
	 * to empty before settings are loaded.
	 */
	public String specifiedAppid_= "";
	
	public static final String HOMEPAGEURL = "sys:data/sys/homepage.uixml";

	public static String cameraSavepath = "";
	
	/**
	 * Cache for getmSdCardPath; once non-empty it is returned without checking storage again.
	 */
	public static String mSdCardPath_ = "";

	/**
	 * Assigned at the top of every init call, before the is_ready_ guard, so later init calls
	 * still replace it; getFileRootPath reads it to obtain the project name.
	 */
	public static Context context_;
	public static String apnname = "";
	public static String softVersion_ = "";
	// EMP
	public static String empSSOsecrettoken_ = "";
	public static String empSSOtokentimeout_ = "";
	public String empCookie_;
	public boolean isGetServerInfo_;
	public static String empsubappid_ = "";
	// Exmobi信息
	public String currentApp_;
	public String serviceId_;
	public String os_;
	public String phoneModel_;
	public String imei_;
	public String phoneNum_;
	public String imsi_;
	public String seriesNum_;// 系列号
	public String cookie_;
	public int fontSize_;
	public String deviceMac_;
	public int pageBarHeight_;
	public int apnTime_;
	public int delayTime_;

	public PhoneModleInfo phoneModleInfo_;

	public boolean isFullScreen_;
	public boolean isRotate;
	public boolean supportLandscape;

	public String license_ = "";
	public boolean isLicAlertShow_;
	// 路径等信息
	public static String fileRootPath_ = "";
	public static String downloadDirectory_ = "";
	public static String databaseDirectory_ = "";

	// 服务版本
	public static String interFaceVersion = "";

	// 拍摄的照片存储的uri
	public static Uri photoUri = null;

	/**
	 * Assigned the value "storage" by the only constructor and not read anywhere in this class.
	 */
	final String STORAGE_SERVICE;

	public Global() {
		STORAGE_SERVICE = "storage";
	}

	public static OaSetInfo getOaSetInfo() {
		return oaSet_;
	}

	public static boolean isLegalIpV4(String ipAddress) {
		String regular = "([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])"
				+ "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

		Pattern pattern = Pattern.compile(regular);
		Matcher matcher = pattern.matcher(ipAddress);

		return matcher.matches();
	}

	/**
	 * Builds the root path on the first call, or whenever the cached value is blank. It appends
	 * the project name to the storage path from getmSdCardPath and tries to create the directory.
	 * A failed mkdirs is only logged, and the path is returned anyway.
	 */
	public static String getFileRootPath() {
		if (fileRootPath_ == null || fileRootPath_ .trim().length() == 0) {
			Log.e(tag, "getfileRootPath(): ." + fileRootPath_);
			// For example, a storage path /storage/emulated/0 and project name app give
			// /storage/emulated/0/app/ (the file separator on Android is "/").
			fileRootPath_ = getmSdCardPath() + System.getProperty("file.separator")+ AppConstant.getProjectName(context_) + "/";
			// Backslashes are turned into "/" so the cached root stays in one separator style for
			// the string concatenation done elsewhere.
			fileRootPath_ = fileRootPath_.replace("\\", "/");
			File dc = new File(fileRootPath_);
			if (!dc.exists()) {
				// 目录不存在,创建目录
				if (!dc.mkdirs()) {
					Log.e(tag, "getfileRootPath(): Can NOT make dirtory.");
				}
			}
			Log.e(tag, "getfileRootPath(): ." + fileRootPath_);
		}
		return fileRootPath_;
	}
	
	/**
	 * 外部存储不可读时，在其父目录下查找名称含"sd"的可读目录
	 * @return
	 */
	public static String getmSdCardPath() {
		// The empty branch means a cached non-empty path is returned as is; only an empty cache
		// triggers the storage lookup below.
		if (mSdCardPath_ != null && mSdCardPath_.length() > 0) {
		} else {
			mSdCardPath_ = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			// The primary external storage path is kept when it is non-empty and readable;
			// otherwise its siblings are searched.
			if (!TextUtils.isEmpty(mSdCardPath_)
					&& new File(mSdCardPath_).canRead()) {
			} else {
				File sdCardFile = new File(mSdCardPath_);
				File parentFile = sdCardFile.getParentFile();
				// Keeps only sibling entries whose name contains "sd" in any letter case, such as
				// sdcard0 or extSdCard.
				File[] files = parentFile.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.toLowerCase().indexOf("sd") >= 0;
					}
				});
				// listFiles returns null when the parent cannot be listed; the unreadable primary
				// path, already cached, is then returned.
				if (files == null) return mSdCardPath_;
				// The first readable match in listing order wins and is cached. If no candidate is
				// readable, the loop ends and the unreadable primary path stays cached.
				for (File f : files) {
					String sdPath = f.getAbsolutePath();
					if (null != sdPath && !TextUtils.isEmpty(sdPath)
							&& f.canRead()) {
						mSdCardPath_ = sdPath;
						return mSdCardPath_;
					}
				}

			}
		}
		return mSdCardPath_;
	}

	/**
	 * 下载设备APK地址
	 */
	public String clientdownloadurl = "";
	public String empVersion = "1.0.0";
	public boolean rootInstall = false;

	/**
	 * Zero-length array used only as the monitor for the synchronized URL getters and isNewServer,
	 * so those reads of oaSet_ do not interleave with each other.
	 */
	private byte[] lock = new byte[0];
	// 设备信息
	public int screenAllWidth_;
	public int screenAllHeight_;
	// 实际的屏幕的像素
	public int screenRealHeight;

	public float screenDensity_;

	/**
	 * Scale factors relative to a 240-pixel reference; loadMobileInfo finally sets both to the
	 * shorter screen side divided by 240, and loadOtherRc multiplies by the height factor.
	 */
	public double screenWidthNumber_;
	public double screenHeightNumber_;

	// dpi相关
	public float density = 1.0f;
	public int densityDpi;
	public float densityXdpi;
	public float densityYdpi;
	/**
	 * Screen diagonal in inches, computed by getDisplayInfo; getDeviceType treats 6 or more as a
	 * pad.
	 */
	public double deviceInc;
	public float statusBarHeight = 0f;

	// 手机屏幕是否可以横向显示
	public boolean isLandscape;
	public boolean isLandscapeOpen = false;
	
	public String getEmpDownloadUrl(String path) {
		synchronized (lock) {
			StringBuffer url = new StringBuffer();
			url.append("http://").append(oaSet_.mngIp_).append(":")
					.append(oaSet_.mngPort_)
					.append("/clientdownload?").append(path);

			return url.toString();
		}
	}

	/**
	 * Replaces the shared settings and immediately persists them through the singleton.
	 * saveSetting skips the write when the new object has an empty mngIp_.
	 */
	public static void setOaSetInfo(OaSetInfo oaset) {
		oaSet_ = oaset;
		gInstance_.saveSetting();
	}

	/**
	 * Resets the skin to normal, then adopts the push cookie when it is non-empty and its stored
	 * time is within the 30 window that Utils.isInAreaTime checks against the current time. It
	 * then reruns the full settings load.
	 */
	public void reLoad(Context context) {
		skinStyle_ = "normal";
		if (Services.docMng != null) {
			String pushCookie = Services.docMng.getPushCookie();
			String strPushCookieTime = Services.docMng.getPushCookieTime();
			// A missing or unparsable stored time becomes 0, the epoch, which the window check
			// compares against the current time.
			long pushCookieTime = Utils.parseToLong(strPushCookieTime, (long)0);
			long currentSysTime = System.currentTimeMillis();

			boolean res = Utils.isInAreaTime(pushCookieTime, currentSysTime,
					30);
			if (pushCookie != null && pushCookie.length() > 0 && res) {
				getGlobal().setCookie(pushCookie);
				Log.e("Global", "reLoad(): cookie is set.");
			}
		}
		loadSetting(context);

	}
	
	/**
	 * 版本更新或首次运行时用assets中的setting.xml初始化并保存，
	 * 否则加载sd卡上的setting.xml，加载失败时再用assets中的setting.xml
	 * @param context
	 */
	public void loadSetting(Context context) {
		
		// Empty string is the default, so a device that never stored a version takes the first-run
		// branch below.
		String oldversion = ActivityUtil.getPreference(context, "softversion","");
		// Versions are compared part by part, numerically where both parts are numbers. An empty
		// stored value means first run. In either case settings are rebuilt from the bundled assets copy.
		if(Utils.compareVersion(softVersion_, oldversion)>0 || oldversion.length()==0) {
			// Flags the update for the rest of the app, then builds oaSet_ solely from the bundled
			// assets copy, ignoring the setting.xml already on storage.
			GaeaMain.isAppUpdate = true;
			oaSet_ = new OaSetInfo();
			DomElement setting = DomParser.parseXmlFile("assets:/data/sys/setting.xml", context);
			loadSettingInfo(oaSet_, setting, context);
			if (isEMP) {
				loadRegister(context);
			}
			if (oaSet_ != null) {
				saveSetting();
				// The version is recorded even when saveSetting declines to write because mngIp_
				// is empty; the next start then takes the storage path and falls back to assets if
				// that file is missing.
				ActivityUtil.savePreference(context, "softversion", softVersion_);
				return;
			} else {
				ActivityUtil.savePreference(context, "softversion", softVersion_);
			}
		}
		// Normal start: a fresh OaSetInfo is filled from the storage copy, so fields absent from
		// that file keep OaSetInfo's defaults rather than earlier values.
		oaSet_ = new OaSetInfo();
		String path = Utils.getSysFilePath("sys", "setting.xml");
		DomElement setting = DomParser.parseXmlFile(path, context);
		boolean ret = loadSettingInfo(oaSet_, setting, context);
		// loadSettingInfo returns false only when parsing produced no document, so a missing or
		// malformed storage file falls back to the assets copy.
		if (!ret) {
			setting = DomParser.parseXmlFile("assets:/data/sys/setting.xml", context);
			loadSettingInfo(oaSet_, setting, context);
		}
		if (isEMP) {
			loadRegister(context);
		}
		// Writing back on every load keeps the storage file in saveSetting's layout, including any
		// defaults filled in during parsing.
		saveSetting();
	}

	/**
	 * Probes the device in a fixed order. getDisplayInfo must run before the screen factors and
	 * loadOtherRc, since both read the width and height it stores. The telephony and Wi-Fi lookups
	 * fill imei_, imsi_, phoneNum_ and deviceMac_.
	 */
	private void loadMobileInfo(Context context) {
		loadPlatformOS();
		phoneModel_ = loadPhoneModel();
		// 获得设备信息
		osVersion_ = this.getSdkVersion();
		// The series number comes from the string resource named R.string.exmobi_seriesnum, looked
		// up by name through Utils.
		seriesNum_ = context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_seriesnum"));

		// 获取分辨率
		getDisplayInfo(context);
		// 获取设备ID，设备手机号，IMSI
		getDeviceInfo(context);
		// 获取手机ESN
		loadESN(context);
		// 获取手机IMSI
		loadIMSI(context);
		// 获得手机MAC地址
		getDeviceMac(context);
		loadScreenWidth();
		loadScreenHeight();

		// Overrides the factors just set by loadScreenWidth and loadScreenHeight, using the
		// shorter side for both. For example, 1080x1920 gives 1080 / 240 = 4.5 for width and
		// height alike.
		int minLength = Math.min(screenAllWidth_, screenAllHeight_);

		screenWidthNumber_ = (double) minLength / 240;
		screenHeightNumber_ = (double) minLength / 240;

		// 加载其他
		loadOtherRc();
	}

	// 手机相关信息
	public String osVersion_;

	private static OaSetInfo oaSet_;

	/**
	 * Prefers the log config under the root path when that file exists and parses. Otherwise it
	 * loads sys/logconfig.xml and saves it, which places a copy for later runs. If the file exists
	 * but does not parse, logInfo_ keeps its previous value.
	 */
	private void loadLogConfig(Context context) {
		// 加载日志配置信息
		String path = fileRootPath_ + "data/sys/logconfig.xml";
		File fif = new File(path);
		if (fif.exists()) {
			DomElement logconfig = DomParser.parseXmlFile(path, context);
			if (logconfig != null) {
				logInfo_ = LogInfo.loadLogConfig(path, context);
			}
		} else {
			if (!fif.exists()) {
				logInfo_ = LogInfo.loadLogConfig(
						"sys/logconfig.xml", context);
				if (logInfo_ != null)
					logInfo_.saveLogConfig();
			}
		}
	}

	/**
	 * Sets the width factor against a 240 reference; loadMobileInfo overwrites it right after with
	 * the min-side value.
	 */
	private int loadScreenWidth() {
		screenWidthNumber_ = (double) screenAllWidth_ / 240;

		return screenAllWidth_;
	}

	/**
	 * Uses a 320 reference for height, for example 1920 / 320 = 6.0, but loadMobileInfo replaces
	 * this with the min-side value as well.
	 */
	private int loadScreenHeight() {
		screenHeightNumber_ = (double) screenAllHeight_ / 320;
		return screenAllHeight_;
	}

	private String loadPlatformOS() {
		return "android";
	}

	private String loadPhoneModel() {
		return Build.MODEL.toLowerCase();
	}

	/**
	 * Copies the display metrics into fields. deviceInc is the pixel diagonal divided by
	 * densityDpi: for 1080x1920 at 480 dpi it is sqrt(1166400 + 3686400) / 480, about 4.59. With
	 * densityDpi 0 the double division gives infinity, which getDeviceType treats as a pad.
	 */
	public void getDisplayInfo(Context context) {
		DisplayMetrics displayMetric = context.getResources()
				.getDisplayMetrics();
		screenAllWidth_ = displayMetric.widthPixels;
		screenAllHeight_ = displayMetric.heightPixels;

		// Kept separately because setScreenHeight may later change screenAllHeight_, while this
		// value stays at the measured pixel height.
		screenRealHeight = displayMetric.heightPixels;
		density = displayMetric.density;

		densityDpi = displayMetric.densityDpi;
		densityXdpi = displayMetric.xdpi;
		densityYdpi = displayMetric.ydpi;

		// 屏幕对角线英寸数
		deviceInc = Math.sqrt(screenAllWidth_ * screenAllWidth_ + screenRealHeight * screenRealHeight) / densityDpi;
	}

	public int getDPI() {
		return densityDpi;
	}

	/**
	 * Maps densityDpi to a bucket name, for example 160 gives mdpi, 240 gives hdpi and 320 gives
	 * xhdpi. Only a negative value falls through to the empty string.
	 */
	public String getDeviceDPI() {
		if (densityDpi >= 0 && densityDpi <= 120) {
			return "ldpi";

		} else if (densityDpi >= 121 && densityDpi <= 187) {
			return "mdpi";

		} else if (densityDpi >= 188 && densityDpi <= 299) {
			return "hdpi";

		} else if (densityDpi >= 300) {
			return "xhdpi";

		}
		return "";
	}

	/**
	 * Uses the 6-inch diagonal threshold: 4.59 gives phone, 7.0 gives pad.
	 */
	public String getDeviceType() {
		String deviceType = "phone";
		if (deviceInc >= 6) { 
			deviceType = "pad";
		} 
		return deviceType;
	}

	/**
	 * For an existing app, measures a throwaway TextView's default text size in pixels and rounds
	 * it to the nearest integer. For a new app, uses a fixed 20. The result is stored in fontSize_
	 * and returned.
	 */
	public int loadFont(Context context, boolean isNewApp, String appid) {
		// 非新应用时按系统默认字号计算
		if (!isNewApp) {
			TextView t = new TextView(context);
			t.setText("Exmobi");
			// Adding 0.5 before truncation rounds to nearest: 14.7 becomes 15, 14.2 becomes 14.
			fontSize_ = (int) (t.getTextSize() + 0.5);
		} else {
			fontSize_ = 20;
		}
		return fontSize_;
	}

	/**
	 * imei_ and imsi_ are normalized from null to empty so later string use does not see null;
	 * phoneNum_ is stored exactly as the telephony service returns it, null included.
	 */
	private void getDeviceInfo(Context context) {

		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);

		imei_ = tmManager.getDeviceId();
		if (imei_ == null) {
			imei_ = "";
		}
		phoneNum_ = tmManager.getLine1Number();
		imsi_ = tmManager.getSubscriberId();
		if (imsi_ == null) {
			imsi_ = "";
		}

	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info and turns a null address into an empty
	 * string.
	 */
	private void getDeviceMac(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		deviceMac_ = info.getMacAddress();
		if (deviceMac_ == null) {
			deviceMac_ = "";
		}
	}

	/**
	 * Zero or negative heights are ignored, so the value from getDisplayInfo or the last positive
	 * call stays.
	 */
	public void setScreenHeight(int height) {
		if (height > 0) {
			screenAllHeight_ = height;
		}
	}

	/**
	 * Derives UI bar sizes from the screen. The page bar is 35 scaled by the height factor. The
	 * menu height uses reference pair 480 and 31 in landscape, or 240 and 30 otherwise, with the
	 * current width. The task bar is 48 dip converted to pixels.
	 */
	private void loadOtherRc() {
		// With a factor of 4.5, 35 * 4.5 = 157.5, and the int cast gives 157.
		pageBarHeight_ = (int) (35 * screenHeightNumber_);
		if (isLandscape) {
			menuHeight_ = Utils.getProportionalHegiht(480, 31, screenAllWidth_);
		} else {
			menuHeight_ = Utils.getProportionalHegiht(240, 30, screenAllWidth_);
		}

		taskBarHeight_ = Utils.changeDipToPx(48);
	}

	public String acceptFeature = "";
	public String logupload = "";

	/**
	 * 是否断点上传
	 */
	public boolean breakpointupload_ = false;

	/**
	 * 是否客户端差量更新
	 */
	public boolean appdiffupdate_ = false;

	public boolean tcppush = false;
	/**
	 * Lazily creates the singleton on first call; after exit the next call builds a fresh instance
	 * with field defaults.
	 */
	public static Global getGlobal() {
		if (gInstance_ == null) {
			gInstance_ = new Global();
		}
		return gInstance_;
	}

	/**
	 * Clears only the instance reference. Static fields such as oaSet_, is_ready_, homeappid_ and
	 * the path caches keep their values, so init on a new instance returns right after storing the
	 * context.
	 */
	public static void exit() {
		gInstance_ = null;
	}

	/**
	 * Fetches the version through Utils only when the cached static is null or empty, then keeps
	 * returning the cached string.
	 */
	public String getSoftwareVersion(Context context) {
		if (softVersion_ == null || softVersion_.length() <= 0) {
			softVersion_ = Utils.getVersion(context);
		}
		return softVersion_;
	}

	/**
	 * Builds the file preview endpoint. When the server is new, it takes host and port from the
	 * parsed BCS URL, the SSL one when https is on. Otherwise it uses the management host with the
	 * SSL or plain port. A BCS URL that parseUrl cannot read leaves the buffer empty, and the
	 * method falls back to getMngSslServerUrl.
	 */
	public String getPreviewServer() {
		StringBuffer url = new StringBuffer();
		if (oaSet_.isNewServer_) {
			if (oaSet_.isUseHttps_) {
				Utils.URLInfo myUrl = Utils.parseUrl(oaSet_.bcsSslUrl_);
				if (myUrl != null) {
					url.append("https://")
					.append(myUrl.ip).append(":").append(myUrl.port)
					.append("/process/filepreview");
				}
			} else {
				Utils.URLInfo myUrl = Utils.parseUrl(oaSet_.bcsUrl_);
				if (myUrl != null) {
				url.append("http://")
						.append(myUrl.ip).append(":")
						.append(myUrl.port).append("/process/filepreview");
				}
			}
		} else {
			if (oaSet_.isUseHttps_) {
				url.append("https://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngSslPort_)
						.append("/process/filepreview");
			} else {
				url.append("http://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngPort_).append("/process/filepreview");
			}
		}
		if (url == null || url.length() <= 0) {
			return getMngSslServerUrl();
		}
		return url.toString();
	}

	/**
	 * Returns the management file preview URL. Demo mode always uses the fixed demo host on port
	 * 8194, with only the scheme following isUseHttps_. Otherwise the management host is paired
	 * with mngSslPort_ under https or mngPort_ under http.
	 */
	public String getMngSslServerUrl() {
		synchronized (lock) {
			StringBuffer url = new StringBuffer();
			if (this.isDemo) {
				if (oaSet_.isUseHttps_) {
					url.append("https://").append("demo.example")
							.append(":").append(8194)
							.append("/process/filepreview");
				} else {
					url.append("http://").append("demo.example")
							.append(":").append(8194)
							.append("/process/filepreview");
				}
				return url.toString();
			}
			if (oaSet_.isUseHttps_) {
				url.append("https://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngSslPort_)
						.append("/process/filepreview");
			} else {
				url.append("http://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngPort_)
						.append("/process/filepreview");
			}

			return url.toString();
		}
	}

	public int getScreenWidth() {
		return screenAllWidth_;
	}

	public int getScreenHeight() {
		return screenAllHeight_;
	}

	public int getRealScreenHeight() {
		return screenRealHeight;
	}

	public boolean isMbuilderServer;

	public boolean isEnterSpecialApp;
	public boolean isShowpushlist = false;

	/**
	 * Built once as the app system path followed by data/download and cached in a static; the
	 * empty-string check means it is rebuilt after init resets the cache.
	 */
	public String getDownLoadDirectory() {
		if (downloadDirectory_.length() <= 0) {
			StringBuffer path = new StringBuffer();
			path.append(Utils.getAppSysPath()).append("data").append('/')
					.append("download");
			downloadDirectory_ = path.toString();
		}
		return downloadDirectory_;
	}

	/**
	 * Same caching as the download directory, with data/db as the suffix; unlike the download
	 * cache, init does not reset this one.
	 */
	public String getDataBaseDirectory() {
		if (databaseDirectory_.length() <= 0) {
			StringBuffer path = new StringBuffer();
			path.append(Utils.getAppSysPath()).append("data").append('/')
					.append("db");
			databaseDirectory_ = path.toString();
		}
		return databaseDirectory_;
	}

	/**
	 * Rereads the device id into imei_. When the id is null, imei_ is left null and the method
	 * returns "123456" instead of the id.
	 */
	public String loadESN(Context context) {

		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		imei_ = tmManager.getDeviceId();
		if (imei_ == null) {
			return "123456";
		}
		return imei_;
	}

	/**
	 * Rereads the subscriber id into imsi_, normalizing null to empty so the return value is never
	 * null.
	 */
	public String loadIMSI(Context context) {
		TelephonyManager tmManager = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		imsi_ = tmManager.getSubscriberId();
		if (imsi_ == null) {
			imsi_ = "";
		}
		return imsi_;
	}

	public String getSdkVersion() {
		String sdkVersion = Build.VERSION.RELEASE;
		return sdkVersion;
	}

	public String getClientModel() {

		return "0";
	}

	public String getPhoneModel() {
		return phoneModel_;
	}

	/**
	 * Chooses a base URL by command. With the new server, listed ids go to management, other ids
	 * of 1000 or more go to EMP, and the rest go to BCS. For example, 1023 is in the list, so it
	 * goes to management despite being over 1000. Without the new server, EMP mode serves only ids
	 * of 1000 or more, and other modes always use management.
	 */
	public String getServerUrl(int commandID) {
		String url = "";
		// 如果是新服务器网络连接
		if (oaSet_.isNewServer_) {
			// 或者应用中心网络连接
			if (10 == commandID
					|| 4 == commandID
					|| 12 == commandID
					|| 5 == commandID
					|| 22 == commandID
					|| 23 == commandID
					|| 25 == commandID
					|| 529 == commandID
					|| 1023 == commandID
					|| 28 == commandID
					|| 101 == commandID
					|| 100 == commandID
					|| 102 == commandID) {
				url = getMngServerUrl();
			} else if (commandID >= 1000) {
				// EMP
				url = getEmpServerUrl(commandID);
			} else {
				// BCS
				url = getBcsServerUrl();
			}
		} else {
			if (isEMP) {
				// EMP
				if (commandID >= 1000) {
					url = getEmpServerUrl(commandID);
				}
			} else {
				url = this.getMngServerUrl();
			}
		}
		// Any branch that produced nothing, such as EMP mode without the new server and commandID
		// 5, or a BCS URL left empty, ends on the management URL.
		if (url == null || url.length() <= 0) {			
			url = this.getMngServerUrl();
		}

		Log.e(tag, "getServerUrl(): commandID = " + commandID);
		Log.e(tag, "getServerUrl(): url = " + url);

		return url;
	}	

	public boolean isDemo = false;

	/**
	 * Returns the SSL PNS URL when https is enabled and the plain one otherwise, exactly as loaded
	 * from settings.
	 */
	public String getPnsServerUrl() {
		synchronized (lock) {
			if (oaSet_.isUseHttps_) {
				return oaSet_.pnsSslUrl_;
			}
			return oaSet_.pnsUrl_;
		}
	}

	/**
	 * Same https switch as the PNS getter, applied to the BCS URLs.
	 */
	public String getBcsServerUrl() {
		synchronized (lock) {
			if (oaSet_.isUseHttps_) {
				return oaSet_.bcsSslUrl_;
			}
			return oaSet_.bcsUrl_;
		}
	}

	/**
	 * Command endpoint under /process/c. Demo mode uses the fixed demo host on port 8194.
	 * Otherwise it uses the management host with the SSL or plain port chosen by isUseHttps_.
	 */
	public String getMngServerUrl() {
		synchronized (lock) {
			StringBuffer url = new StringBuffer();
			if (this.isDemo) {
				if (oaSet_.isUseHttps_) {
					url.append("https://").append("demo.example")
							.append(":").append(8194)
							.append("/process/c");
				} else {
					url.append("http://").append("demo.example")
							.append(":").append(8194)
							.append("/process/c");
				}
				return url.toString();
			}
			if (oaSet_.isUseHttps_) {
				url.append("https://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngSslPort_).append("/process/c");
			} else {
				url.append("http://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngPort_).append("/process/c");
			}

			return url.toString();
		}
	}

	/**
	 * These push getters return the stored URL when it is non-empty and an empty string otherwise;
	 * they do not consult the https flag.
	 */
	public String getPushBCSUrl() {
		if (oaSet_.bcsUrl_.length() > 0) {
			return oaSet_.bcsUrl_;
		}

		return "";
	}

	public String getPushPNSTCPUrl() {
		if (oaSet_.pnstcpurl.length() > 0) {
			return oaSet_.pnstcpurl;
		}

		return "";
	}

	public String getPushPNSUrl() {
		if (oaSet_.pnsUrl_.length() > 0) {
			return oaSet_.pnsUrl_;
		}

		return "";
	}

	/**
	 * EMP endpoint under /client on the management host. Command 1000 always uses https and the
	 * SSL port, even when isUseHttps_ is off.
	 */
	public String getEmpServerUrl(int commandID) {
		synchronized (lock) {
			StringBuffer url = new StringBuffer();
			if (oaSet_.isUseHttps_
					|| commandID == 1000) {
				url.append("https://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngSslPort_).append("/client");
			} else {
				url.append("http://").append(oaSet_.mngIp_).append(":")
						.append(oaSet_.mngPort_).append("/client");
			}
			return url.toString();
		}
	}

	public boolean isGetServerInfo() {
		return isGetServerInfo_;
	}

	public void setGetServerInfo(boolean flag) {
		isGetServerInfo_ = flag;
	}

	public static boolean isPAD = false;
	public static boolean isEMP = false;
	public boolean empSecretflag = true;

	public static boolean is_ready_ = false;


	/**
	 * Does its work only once: after is_ready_ is set, later calls only replace context_. The
	 * sequence resets session fields, adopts a recent push cookie, then sets up the root path,
	 * device info, settings, log config and version. It then sizes the task bar, creates
	 * directories, marks itself ready, and finishes with font, APN and skin setup.
	 */
	public void init(Context context, int screenH, boolean isPushInit) {
		context_ = context;
		if (is_ready_) {
			return;
		}

		isGetServerInfo_ = false;
		specifiedAppid_ = "";
		skinStyle_ = "normal";
		serviceId_ = "";
		isEnterSpecialApp = false;
		license_ = "1";

		currentApp_ = "";
		os_ = "android";
		cookie_ = "";
		imsi_ = "";
		isFullScreen_ = true; // 默认全屏
		supportLandscape = true; // 默认支持横屏
		isRotate = false; // 默认不旋转
		isLicAlertShow_ = false; // 默认不显示授权提示框
		downloadDirectory_ = "";

		// The push cookie is skipped when init is driven by push setup. It is taken only when it
		// is non-empty and its stored time falls inside the 30 window checked by
		// Utils.isInAreaTime.
		if (Services.docMng != null && !isPushInit) {
			String pushCookie = Services.docMng.getPushCookie();
			String strPushCookieTime = Services.docMng.getPushCookieTime();
			long pushCookieTime = Utils.parseToLong(strPushCookieTime, (long)0);
			long currentSysTime = System.currentTimeMillis();

			boolean res = Utils.isInAreaTime(pushCookieTime, currentSysTime,
					30);
			if (pushCookie != null && pushCookie.length() > 0 && res) {
				cookie_ = pushCookie;
			}
		}
		// Must precede loadMobileInfo and loadSetting, since the log config and directory steps
		// build paths from this static root.
		fileRootPath_ = getFileRootPath();
		loadMobileInfo(context);
		// 加载setting信息
		loadSetting(context);
		// 加载日志
		loadLogConfig(context);
		softVersion_ = getSoftwareVersion(context);
		// 加载底边菜单
		if (screenH > 0) {
			// The task bar takes the gap between the full display height and the caller's usable
			// height, plus one; 1920 - 1776 + 1 = 145. A non-positive screenH keeps the default,
			// or the value set by loadOtherRc.
			taskBarHeight_ = (screenAllHeight_ - screenH) + 1;
		}

		checkAndCreateFiles(context);
		// Set before the APN, font and skin steps, so an exception in those steps still leaves
		// init marked as done.
		is_ready_ = true;
		// 加载字号
		if (null != oaSet_ && null != oaSet_.fontsize
				&& oaSet_.fontsize.length() > 0) {
			// Integer.valueOf throws NumberFormatException on non-numeric text such as "large";
			// the loadFont call below then sets fontSize_ to 20 because it passes true.
			fontSize_ = Integer.valueOf(oaSet_.fontsize);
		}
		// Runs after loadSetting, so this 500 replaces any delaytime value parsed from the
		// settings file.
		delayTime_ = 500;
		this.loadApn(context);
		// The preferred APN id is read before insertVPDN, which keeps the order in which
		// ApnAdapter receives them.
		ApnAdapter.preferId = ApnAdapter.getPreferVpnId(context);
		ApnAdapter.insertVPDN(context);
		loadFont(context, true, homeappid_);		
		SkinManager.getInstance().loadSkin();
	}

	public String skinStyle_;

	public void loadApn(Context context) {
		apnname = ApnAdapter.getApnName(context);
	}

	public int menuHeight_ = 40;

	public int taskBarHeight_ = 30;

	/**
	 * Fills the given object from a parsed setting element and returns false only when that
	 * element is null. The parameter shadows the static field, so every oaSet_ in this body means
	 * the passed object. When null is passed, a new object is filled and discarded. Missing
	 * optional elements leave the object's fields unchanged.
	 */
	public boolean loadSettingInfo(OaSetInfo oaSet_, DomElement setting,Context context) {

		if (setting == null) {
			return false;
		}
		if (oaSet_ == null) {
			oaSet_ = new OaSetInfo();
		}
		DomElement ipDom = setting.selectChildNode("ip");
		if (ipDom != null) {
			oaSet_.mngIp_ = ipDom.getText();
		}
		DomElement isprintlogDom = setting.selectChildNode("isprintlog");
		if (isprintlogDom != null) {
			oaSet_.isprintlog_ = "true".equalsIgnoreCase(isprintlogDom.getText());
		}

		DomElement newServerDom = null;

		newServerDom = setting.selectChildNode("bcsurl");
		if (newServerDom != null) {
			oaSet_.bcsUrl_ = newServerDom.getText();
		}

		newServerDom = setting.selectChildNode("pnstcpurl");
		if (newServerDom != null) {
			oaSet_.pnstcpurl = newServerDom.getText();
		}
		newServerDom = setting.selectChildNode("bcssslurl");
		if (newServerDom != null) {
			oaSet_.bcsSslUrl_ = newServerDom.getText();
		}
		newServerDom = setting.selectChildNode("isnewserver");
		if (newServerDom != null) {
			oaSet_.isNewServer_ = "true".equalsIgnoreCase(newServerDom
					.getText());
		}
		newServerDom = setting.selectChildNode("pnsurl");
		if (newServerDom != null) {

			oaSet_.pnsUrl_ = newServerDom.getText();
		}
		newServerDom = setting.selectChildNode("pnssslurl");
		if (newServerDom != null) {

			oaSet_.pnsSslUrl_ = newServerDom.getText();
		}
		// 加载推送开关设置
		DomElement xpushnotificationstyleDom = setting.selectChildNode("xpushnotificationstyle");
		if (xpushnotificationstyleDom != null) {
			oaSet_.xpushNotificationStyle_ = xpushnotificationstyleDom.getText();
			if(oaSet_.xpushNotificationStyle_.equals("")){
				oaSet_.xpushNotificationStyle_ = "1";
			} 
		} else {
			oaSet_.xpushNotificationStyle_ = "1";
		}
		DomElement titleDom = setting.selectChildNode("title");
		if (titleDom != null) {
			oaSet_.title = titleDom.getText();
		}
		// normalport and sslport are read without null checks, so a port element must contain
		// both. Unparsable text falls back to 8001 or 8443 through parseToInt.
		DomElement portDom = setting.selectChildNode("port");
		if (portDom != null) {
			String _str = portDom.getAttribute("ishttps");
			oaSet_.isUseHttps_ = _str.equalsIgnoreCase("true");

			DomElement normalportDom = portDom.selectChildNode("normalport");
			oaSet_.mngPort_ = Utils.parseToInt(normalportDom.getText(),
					8001);

			DomElement sslportDom = portDom.selectChildNode("sslport");
			oaSet_.mngSslPort_ = Utils.parseToInt(sslportDom.getText(),
					8443);

		}

		// The value is in seconds and is stored in milliseconds: "3" gives 3000, unparsable text
		// gives 1000, and empty text gives 500.
		DomElement delayTime = setting.selectChildNode("delaytime");
		if (delayTime != null) {
			oaSet_.delayTime = delayTime.getText();
			if (oaSet_.delayTime.length() > 0) {
				delayTime_ = Utils.parseToInt(oaSet_.delayTime, 1) * 1000;
			} else {
				delayTime_ = 500;
			}
		}

		DomElement apnTime = setting.selectChildNode("apntime");
		if (apnTime != null) {
			oaSet_.apnTime_ = apnTime.getText();
			if (oaSet_.apnTime_.length() > 0) {
				apnTime_ = Utils.parseToInt(oaSet_.apnTime_, 15);
			} else {
				apnTime_ = 15;
			}
		}
		// Reads after ip and port, so a missing puship or pushport copies the management host and
		// port parsed earlier in this method.
		DomElement pushipDom = setting.selectChildNode("puship");
		if (pushipDom != null)
			oaSet_.puship_ = pushipDom.getText();
		else
			oaSet_.puship_ = oaSet_.mngIp_;
		DomElement pushportDom = setting.selectChildNode("pushport");
		if (pushportDom != null)
			oaSet_.pushport_ = Utils.parseToInt(pushportDom.getText(),
					8001);
		else
			oaSet_.pushport_ = oaSet_.mngPort_;

		pushportDom = setting.selectChildNode("isusepush");
		if (pushportDom != null)
			oaSet_.isUsePush = Boolean.valueOf(pushportDom.getText()).booleanValue();

		// EMP mode forces push on regardless of the isusepush element.
		if(isEMP){
			oaSet_.isUsePush = true;
			
		}
		
		pushportDom = setting.selectChildNode("isusepushnightmode");
		if (pushportDom != null)
			oaSet_.isUsePushNightMode = Boolean.valueOf(pushportDom.getText());
		
		
		pushportDom = setting.selectChildNode("isusepushnightmode");
		if (pushportDom != null)
			oaSet_.isUsePushNightMode = Boolean.valueOf(pushportDom.getText()).booleanValue();

		
		// 推送心跳间隔
		DomElement element = setting.selectChildNode("pushfrequency");
		// A missing element or non-numeric text throws inside the try, and the catch applies the
		// default of 30. The same pattern below gives pushtimeout a default of 5.
		try {
			oaSet_.pushFrequency_ = Integer.valueOf(element.getText().trim()).intValue();
		} catch (Exception e) {
			oaSet_.pushFrequency_ = 30L;
		}
		DomElement element1 = setting.selectChildNode("pushtimeout");
		try {
			oaSet_.pushTimeout =Integer.valueOf(element1.getText().trim()).intValue();
		} catch (Exception e) {
			oaSet_.pushTimeout = 5;
		}
		// 推送消息通知方式
		pushportDom = setting.selectChildNode("pushnotimanner");
		// Enum lookup by exact constant name. Unlike the open and close manners below, an unknown
		// name is not caught here, and the IllegalArgumentException leaves this method.
		if (pushportDom != null) {
			String value = pushportDom.getText();
			if (value != null && value.length() > 0) {
				oaSet_.pushManner = SettingActivity.PushNotiManner.valueOf(value);
			}
		}

		// A missing or empty pushdocid becomes "0", so saveSetting always writes a value.
		DomElement pushdocDom = setting.selectChildNode("pushdocid");
		if (pushdocDom != null) 
		{
			oaSet_.pushdocid_ = pushdocDom.getText();
			if (oaSet_.pushdocid_.length() <= 0) oaSet_.pushdocid_ = "0";
		} else 
		{
			oaSet_.pushdocid_ = "0";
		}

		// 加载是否需要自定义打开开关设置
		DomElement openpageDom = setting.selectChildNode("isuseopenswitch");
		if (openpageDom != null) {
			oaSet_.isUseOpenSwitch = Boolean.valueOf(openpageDom.getText());
		}

		// 加载打开界面方式
		openpageDom = setting.selectChildNode("openpagemanner");
		// An unknown name falls back to slideleft, and a missing element also gives slideleft. An
		// element that is present but empty leaves the current manner unchanged.
		if (openpageDom != null) {
			String value = openpageDom.getText();
			if (value != null && value.length() > 0) {
				try {
					oaSet_.openSwitchManner = SettingActivity.OpenSwitchManner.valueOf(value);
				} catch (Exception e) {
					oaSet_.openSwitchManner = SettingActivity.OpenSwitchManner.slideleft;
				}
			}
		} else { // 目前默认向左方式
			oaSet_.openSwitchManner = SettingActivity.OpenSwitchManner.slideleft;
		}

		// 加载是否需要自定义关闭界面开关设置
		DomElement closepageDom = setting.selectChildNode("isusecloseswitch");
		if (closepageDom != null) {
			oaSet_.isUseCloseSwitch = Boolean.valueOf(closepageDom.getText());
		}

		// 加载关闭界面方式
		closepageDom = setting.selectChildNode("closepagemanner");
		if (closepageDom != null) {
			String value = closepageDom.getText();
			if (value != null && value.length() > 0) {
				try {
					oaSet_.closeSwitchManner = SettingActivity.CloseSwitchManner.valueOf(value);
				} catch (Exception e) {
					oaSet_.closeSwitchManner = SettingActivity.CloseSwitchManner.slideright;
				}
			}
		} else { // 目前默认向右方式
			oaSet_.closeSwitchManner = SettingActivity.CloseSwitchManner.slideright;
		}

		DomElement apnDom = setting.selectChildNode("apn");
		if (apnDom != null) {
			oaSet_.apn_ = apnDom.getText();
		}
		// For example, "sys:apps\myapp" becomes homeappid_ "myapp" after the prefix and all back
		// and forward slashes are removed; text without the prefix leaves homeappid_ as it was.
		DomElement homepageDom = setting.selectChildNode("userdefinedhome");
		if (homepageDom != null) {
			// sys:apps\xx
			String homePage = homepageDom.getText();
			if (homePage.length() > 0 && homePage.startsWith("sys:apps")) {
				String sPath = homePage.substring("sys:apps".length());
				homeappid_ = sPath.replace("\\", "").replace("/", "");
			}
		}
		// "sys:apps/MyApp" yields specifiedAppid_ "myapp". The full text is kept in homeUrl_
		// either way, and a missing home element sets homeUrl_ to empty.
		DomElement homeDom = setting.selectChildNode("home");
		if (homeDom != null) {
			// sys:apps\xx
			oaSet_.homeUrl_ = homeDom.getText();
			if (oaSet_.homeUrl_.length() > 0
					&& oaSet_.homeUrl_.startsWith("sys:apps")) {
				String str = oaSet_.homeUrl_;
				str = str.substring("sys:apps".length());
				str = str.replace("\\", "");
				specifiedAppid_ = str.replace("/", "").toLowerCase();
			}
		} else {
			oaSet_.homeUrl_ = "";
		}

		DomElement languageDom = setting.selectChildNode("language");
		if (languageDom != null) {
			oaSet_.language_ = languageDom.getText();
		}

		// name, phone and ec are each required inside register, since they are dereferenced
		// without null checks; their text is unescaped from XML entities.
		DomElement registerDom = setting.selectChildNode("register");
		if (registerDom != null) {
			DomElement nameDom = registerDom.selectChildNode("name");
			oaSet_.userName_ = Utils.unescapeXml(nameDom.getText());
			DomElement phoneDom = registerDom.selectChildNode("phone");
			oaSet_.userPhoneNum_ = Utils.unescapeXml(phoneDom.getText());
			DomElement ecDom = registerDom.selectChildNode("ec");
			oaSet_.ec_ = Utils.unescapeXml(ecDom.getText());
		}
		// The password child is required; its text is stored as is in userEncryptPassWord_.
		DomElement protectDom = setting.selectChildNode("protect");
		if (protectDom != null) {
			String _str = protectDom.getAttribute("isshow");
			oaSet_.isPasswordProtect_ = _str.equalsIgnoreCase("true");
			DomElement passwordDom = protectDom.selectChildNode("password");
			oaSet_.userEncryptPassWord_ = passwordDom.getText();
		}
		DomElement imageCacheModeDom = setting
				.selectChildNode("imgcachemode");
		// Only "page", in any letter case, is kept; any other value is stored as "window".
		if (imageCacheModeDom != null) {
			oaSet_.imageCacheMode_ = imageCacheModeDom.getText();
			if (!oaSet_.imageCacheMode_
					.equalsIgnoreCase("page")) {
				oaSet_.imageCacheMode_ = "window";
			}
		}

		DomElement fontsizeDom = setting.selectChildNode("fontsize");
		if (fontsizeDom != null) {
			oaSet_.fontsize = fontsizeDom.getText();
		}

		DomElement saveCacheDom = setting
				.selectChildNode("savecachedays");
		if (saveCacheDom != null) {
			String Text = saveCacheDom.getText();
			if (Text.length() > 0) {
				oaSet_.saveCacheDays_ = Text;
			}
		}

		DomElement mdmstatus = setting
				.selectChildNode("mdmstatus");
		if (mdmstatus != null) {
			String Text = mdmstatus.getText();
			if (Text.length() > 0) {
				oaSet_.mdmstatus = Text;
			}
		}

		DomElement clientoldversion = setting
				.selectChildNode("clientoldversion");
		if (clientoldversion != null) {
			String Text = clientoldversion.getText();
			if (Text.length() > 0) {
				oaSet_.clientoldversion = Text;
			}
		}

		DomElement saveOrientation = setting
				.selectChildNode("isorientation");
		if (saveOrientation != null) {
			String Text = saveOrientation.getText();
			if (Text.length() > 0 && Text.equalsIgnoreCase("true")) {
				oaSet_.isOrientation_ = true;
			} else {
				oaSet_.isOrientation_ = false;
			}
		}
		
		DomElement usecustomcameraDom = setting
				.selectChildNode("usecustomcamera");
		if (usecustomcameraDom != null) {
			String Text = usecustomcameraDom.getText();
			if (Text.length() > 0 && Text.equalsIgnoreCase("true")) {
				oaSet_.usecustomcamera = true;
			} else {
				oaSet_.usecustomcamera = false;
			}
		}
		
		DomElement savealbumDom = setting
				.selectChildNode("savealbum");
		if (savealbumDom != null) {
			String Text = savealbumDom.getText();
			if (Text.length() > 0 && Text.equalsIgnoreCase("true")) {
				oaSet_.savealbum = true;
			} else {
				oaSet_.savealbum = false;
			}
		}
		
		// Copies the object's isfullscreen_ value without reading any element for it, so it
		// reflects whatever that field already holds.
		isFullScreen_ = oaSet_.isfullscreen_;
		DomElement apnsettingDom = setting.selectChildNode("apnsetting");
		if (apnsettingDom != null) {
			String aIsshow = apnsettingDom.getAttribute("isshow");
			oaSet_.apnIsshow_ = "true".equalsIgnoreCase(aIsshow);

			oaSet_.apnType_ = apnsettingDom.getAttribute("type");

			oaSet_.apnSelected = apnsettingDom.getAttribute("selected");

			DomElement apnNameDom = apnsettingDom.selectChildNode("name");
			if (apnNameDom != null) {
				oaSet_.apnName_ = apnNameDom.getText();
			}
			DomElement apnApnDom = apnsettingDom.selectChildNode("apn");
			if (apnApnDom != null) {
				oaSet_.apnApn_ = apnApnDom.getText();
			}
			DomElement apnUserDom = apnsettingDom.selectChildNode("user");
			if (apnUserDom != null) {
				oaSet_.apnUser_ = apnUserDom.getText();
			}
			DomElement apnPasswordDom = apnsettingDom
					.selectChildNode("password");
			if (apnPasswordDom != null) {
				oaSet_.apnPassword_ = apnPasswordDom.getText();
			}
		}

		// 加载ApnSetting的Setting接口
		DomElement apntype = setting.selectChildNode("apntype");
		// Proxy settings: proxyenable and isshow accept only "true", in any letter case, and an
		// unparsable proxyport falls back to 80.
		if (apntype != null) {
			String aIsshow = apntype.getAttribute("isshow");
			oaSet_.apntypeIsshow = "true".equalsIgnoreCase(aIsshow);

			oaSet_.proxyenable = "true"
					.equalsIgnoreCase(apntype.getAttribute("proxyenable"));
			DomElement proxyIpDom = apntype.selectChildNode("proxyip");
			if (proxyIpDom != null) {
				oaSet_.proxyip = proxyIpDom.getText();
			}
			DomElement proxyPortDom = apntype.selectChildNode("proxyport");
			if (proxyPortDom != null) {
				oaSet_.proxyport = Utils.parseToInt(proxyPortDom.getText(),
						80);
			}
		}

		// 加载新的推送平台配置
		DomElement newPushDom = setting.selectChildNode("newpush");
		String text;
		if (newPushDom != null) {
			DomElement paramDom = newPushDom.selectChildNode("param");
			if (paramDom != null) {
				oaSet_.pnsServiceUrl_ = paramDom.getText();
				text = oaSet_.pnsServiceUrl_;
				int pos = text.indexOf("://");
				if (pos > 0) {
					pos += "://".length();
					int pos2 = text.indexOf(':', pos);
					if (pos2 > 0) {
						oaSet_.pnsPushIp_ = text.substring(pos, pos2);

						pos = pos2 + 1;
						pos2 = text.indexOf('/', pos);
						// With no "/" after the port, the substring throws, the port falls back to
						// 0, and pnsUrlParam_ then receives the entire text from index 0.
						try {
							oaSet_.pnsPollPort_ = Integer.valueOf(text
									.substring(pos, pos2));
						} catch (Exception e) {
							Log.e(tag, "loadSetting(): " + e.getMessage());
							oaSet_.pnsPollPort_ = 0;
						}
						pos = pos2 + 1;
						oaSet_.pnsUrlParam_ = text.substring(pos);

						oaSet_.isPNSPush_ = true;
						oaSet_.isNewServer_ = true;
					}
				}

			} else {
				// A newpush element without param clears all PNS fields and switches the
				// new-server flag off, overriding any isnewserver value read earlier.
				oaSet_.pnsUrlParam_ = "";
				oaSet_.pnsPushIp_ = "";
				oaSet_.pnsPollPort_ = 0;
				oaSet_.pnsServiceUrl_ = "";

				oaSet_.isPNSPush_ = false;
				oaSet_.isNewServer_ = false;
			}

			// The two attributes accept only "true", ignoring letter case; anything else,
			// including an absent attribute read through getAttribute, becomes false.
			DomElement typeDom = newPushDom.selectChildNode("pushtype");
			if (typeDom != null) {
				oaSet_.pnspushType_ = typeDom.getText();
				// 订阅
				text = typeDom.getAttribute("issubscribe");
				if (text.equalsIgnoreCase("true")) {
					oaSet_.isPnsNeedPoll_ = true;
				} else {
					oaSet_.isPnsNeedPoll_ = false;
				}
				// 注册
				text = typeDom.getAttribute("isregister");
				if (text.equalsIgnoreCase("true")) {
					oaSet_.isPnsRegister_ = true;
				} else {
					oaSet_.isPnsRegister_ = false;
				}
			} else {
				oaSet_.pnspushType_ = new String();
				oaSet_.isPnsRegister_ = false;
				oaSet_.isPnsNeedPoll_ = false;
			}
			DomElement maxDocDom = newPushDom.selectChildNode("maxdocid");
			if (maxDocDom != null) {

				text = maxDocDom.getText();
				try {
					oaSet_.pnsMaxDocid_ = Integer.valueOf(text.trim())
							.intValue();
				} catch (Exception e) {
					oaSet_.pnsMaxDocid_ = 0;
				}
			} else {
				oaSet_.pnsMaxDocid_ = 0;
			}
		}
		// UDP is the default push type whenever none was given, including when the newpush element
		// is absent entirely.
		if (oaSet_.pnspushType_.length() <= 0)
			oaSet_.pnspushType_ = "UDP";
		// 加载是否支持快捷方式
		DomElement shortcut = setting.selectChildNode("issupportshortcut");
		if (shortcut != null) {
			String issupport = shortcut.getText();
			// Shortcut support is on for any text except "false", ignoring letter case, so an
			// empty element enables it.
			oaSet_.isSupportShortcut = !issupport.equalsIgnoreCase("false");
		}

		// 截屏设置
		DomElement screencapture = setting.selectChildNode("screencapture");
		if (screencapture != null) {
			String issupport = screencapture.getAttribute("issupport");
			oaSet_.isSupportScreenCapture = issupport.equalsIgnoreCase("true");
		}

		// 是否开启lbs设置  
		DomElement openLbs = setting.selectChildNode("isopenlbs");
		if (openLbs != null) {
			String isopenLbs = openLbs.getText();
			oaSet_.isOpenLbs =  isopenLbs.equalsIgnoreCase("true");
		}
		
		
		DomElement encryptDom = setting.selectChildNode("encrypt");
		if (encryptDom != null) {
			// Encryption stays on unless the text is exactly "false"; "False" still enables it.
			empSecretflag = !encryptDom.getText().equals("false");
		}
		
		DomElement maxdownloadDom = setting.selectChildNode("maxdownload");
		if (maxdownloadDom != null) {
			// parseInt throws NumberFormatException on empty or non-numeric text, and that
			// exception leaves this method.
			oaSet_.maxDownloadNum = Integer.parseInt(maxdownloadDom.getText());
		}
		
		DomElement rootinstall = setting.selectChildNode("rootinstall");
		if (rootinstall != null) {
			oaSet_.rootInstall = rootinstall.getText().equals("true");
		}
		
		DomElement isDownloadUseWifiTip = setting.selectChildNode("isdownloadusewifitip");
		if (isDownloadUseWifiTip != null) {
			//WIFI下载时弹出提示,待你确认是否要下载
			oaSet_.isDownloadUseWifiTip = isDownloadUseWifiTip.getText().equals("true");
		}
		
		return true;
	}

	public String getEmpPreviewUrl(String path) {
		synchronized (lock) {
			StringBuffer url = new StringBuffer();
			url.append("https://").append(oaSet_.mngIp_).append(":")
					.append(oaSet_.mngSslPort_)
					.append("/filepreview/").append(path);

			return url.toString();
		}
	}

	/**
	 * 获取EMP的SettingInfo，并重新读取IP，SSL端口，是否https，ec
	 */
	public boolean loadEmpSettingInfo(Context context) {

		// Runs the full parse into the current oaSet_ first, then reapplies ip, https flag, SSL
		// port and ec from the same file. A missing file or a null oaSet_ returns false.
		String path = Utils.getSysFilePath("sys", "setting.xml");
		DomElement setting = DomParser.parseXmlFile(path,context);
		loadSettingInfo(oaSet_, setting, context);
		if (setting == null || oaSet_ == null) {
			return false;
		}
		DomElement ipDom = setting.selectChildNode("ip");
		if (ipDom != null) {
			oaSet_.mngIp_ = ipDom.getText();
		}

		DomElement portDom = setting.selectChildNode("port");
		if (portDom != null) {
			String _str = portDom.getAttribute("ishttps");
			oaSet_.isUseHttps_ = _str.equalsIgnoreCase("true");

			DomElement sslportDom = portDom.selectChildNode("sslport");
			oaSet_.mngSslPort_ = Utils.parseToInt(sslportDom.getText(),
					8443);
		}
		DomElement registerDom = setting.selectChildNode("register");
		if (registerDom != null) {
			DomElement ecDom = registerDom.selectChildNode("ec");
			oaSet_.ec_ = Utils.unescapeXml(ecDom.getText());
		}

		return true;
	}

	/**
	 * Fills registration fields from a decrypted register element; each child is optional and left
	 * unchanged when absent. Like loadSettingInfo, the parameter shadows the static field.
	 */
	public boolean loadRegisterInfo(OaSetInfo oaSet_, DomElement register,
			Context context) {

		if (register == null) {
			return false;
		}
		if (oaSet_ == null) {
			oaSet_ = new OaSetInfo();
		}
		DomElement ec = register.selectChildNode("ec");
		if (ec != null) {
			oaSet_.ec_ = ec.getText();
		}
		DomElement registeredstatus = register.selectChildNode("registeredstatus");
		if (registeredstatus != null) {
			// Unparsable status text falls back to 2, while the check flags below fall back to 0.
			oaSet_.registeredstatus = Utils.parseToInt(registeredstatus.getText(), 2);
		}
		DomElement checkemail = register.selectChildNode("checkemail");
		if (checkemail != null) {
			oaSet_.checkemail = Utils.parseToInt(checkemail.getText(), 0);
		}
		DomElement checkusername = register.selectChildNode("checkusername");
		if (checkusername != null) {
			oaSet_.checkusername = Utils.parseToInt(checkusername.getText(), 0);
		}

		DomElement checkphonenumber = register.selectChildNode("checkphonenumber");
		if (checkphonenumber != null) {
			oaSet_.checkphonenumber = Utils.parseToInt(checkphonenumber.getText(), 0);
		}
		
		DomElement checkimsi = register.selectChildNode("checkimsi");
		if (checkimsi != null) {
			oaSet_.checkimsi = Utils.parseToInt(checkimsi.getText(), 0);
		}

		DomElement checkdescription = register.selectChildNode("checkdescription");
		if (checkdescription != null) {
			oaSet_.checkdescription = Utils.parseToInt(checkdescription.getText(), 0);
		}
		DomElement registerid = register.selectChildNode("registerid");
		if (registerid != null) {
			oaSet_.registerid = registerid.getText();
		}

		DomElement account = register.selectChildNode("account");
		if (account != null) {
			oaSet_.account = account.getText();
		}
		
		DomElement password = register.selectChildNode("password");
		if (password != null) {
			oaSet_.password = password.getText();
		}
		
		DomElement isallowrememberpasswd = register.selectChildNode("isallowrememberpasswd");
		if (isallowrememberpasswd != null) {
			oaSet_.isallowrememberpasswd = isallowrememberpasswd.getText();
		}

		DomElement isupdateclient = register.selectChildNode("isupdateclient");
		if (isupdateclient != null) {
			oaSet_.isupdateclient = isupdateclient.getText();
		}
		DomElement updateurl = register.selectChildNode("updateurl");
		if (updateurl != null) {
			oaSet_.updateurl = updateurl.getText();
		}
		DomElement mobileconfigmd5 = register.selectChildNode("mobileconfigmd5");
		if (mobileconfigmd5 != null) {
			oaSet_.mobileconfigmd5 = mobileconfigmd5.getText();
		}
		DomElement mobileconfigurl = register.selectChildNode("mobileconfigurl");
		if (mobileconfigurl != null) {
			oaSet_.mobileconfigurl = mobileconfigurl.getText();
		}
		DomElement isallowrememberuser = register.selectChildNode("isallowrememberuser");
		if (isallowrememberuser != null) {
			oaSet_.isallowrememberuser = isallowrememberuser.getText();
		}

		DomElement isrememberpasswd = register.selectChildNode("isrememberpasswd");
		if (isrememberpasswd != null) {
			oaSet_.isrememberpasswd = isrememberpasswd.getText();
		}
		DomElement isautologin = register.selectChildNode("isautologin");
		if (isautologin != null) {
			oaSet_.isautologin = isautologin.getText();
		}
		DomElement secretkey = register.selectChildNode("secretkey");
		if (secretkey != null) {
			oaSet_.secretkey = secretkey.getText();
		}
		return true;
	}

	/**
	 * Reads register.xml as text, decrypts it with KAesUtil and parses the result into oaSet_. A
	 * missing file does nothing; a decryption failure prints the stack trace and returns before
	 * parsing.
	 */
	public void loadRegister(Context context) {
		String xhtml = FileUtils.readFile("data/sys/register.xml", context);
		String s = null;
		if (xhtml == null) {
		} else {
			try {
				s = KAesUtil.decrypt(xhtml);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			DomElement register = DomParser.parseXmlText(s);
			loadRegisterInfo(oaSet_, register,context);
		}
	}
	
	

	/**
	 * Serializes oaSet_ and a few instance fields into setting.xml using the tag names
	 * loadSettingInfo reads, so a save followed by a load keeps those values. Nothing is written,
	 * and false is returned, when there are no settings or mngIp_ is empty. Most text values pass
	 * through Utils.escapexml.
	 */
	public boolean saveSetting() {
		if (oaSet_ == null || oaSet_.mngIp_.length() <= 0) {
			return false;
		}
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		xml.append("<setting>\r\n");
		xml.append("<ip>").append(Utils.escapexml(oaSet_.mngIp_)).append("</ip>\r\n");
		xml.append("<port ishttps=\"").append(oaSet_.isUseHttps_ ? "true" : "false").append("\">\r\n");
		// Negative ports are written as empty elements; on the next load the empty text goes
		// through parseToInt with the 8001 or 8443 fallback.
		if (oaSet_.mngPort_ < 0) {
			xml.append("<normalport>").append("</normalport>\r\n");
		} else {
			xml.append("<normalport>").append(oaSet_.mngPort_).append("</normalport>\r\n");
		}

		if (oaSet_.mngSslPort_ < 0) {
			xml.append("<sslport>").append("</sslport>\r\n");
		} else {
			xml.append("<sslport>").append(oaSet_.mngSslPort_).append("</sslport>\r\n");
		}
		xml.append("</port>\r\n");

		xml.append("<bcsurl>").append(Utils.escapexml(oaSet_.bcsUrl_)).append("</bcsurl>\r\n");
		xml.append("<pnstcpurl>").append(Utils.escapexml(oaSet_.pnstcpurl)).append("</pnstcpurl>\r\n");
		xml.append("<bcssslurl>").append(Utils.escapexml(oaSet_.bcsSslUrl_)).append("</bcssslurl>\r\n");
		xml.append("<pnsurl>").append(Utils.escapexml(oaSet_.pnsUrl_)).append("</pnsurl>\r\n");
		xml.append("<pnssslurl>").append(Utils.escapexml(oaSet_.pnsSslUrl_)).append("</pnssslurl>\r\n");
		xml.append("<isnewserver>").append(oaSet_.isNewServer_).append("</isnewserver>\r\n");
		xml.append("<puship>").append(Utils.escapexml(oaSet_.puship_)).append("</puship>\r\n");
		xml.append("<pushport>").append(oaSet_.pushport_).append("</pushport>\r\n");
		xml.append("<pushdocid>").append(Utils.escapexml(oaSet_.pushdocid_)).append("</pushdocid>\r\n");
		xml.append("<xpushnotificationstyle>").append(Utils.escapexml(oaSet_.xpushNotificationStyle_)).append("</xpushnotificationstyle>\r\n");
		xml.append("<title>").append(Utils.escapexml(oaSet_.title)).append("</title>\r\n");
		xml.append("<apn>").append(Utils.escapexml(oaSet_.apn_)).append("</apn>\r\n");
		xml.append("<home>").append(Utils.escapexml(oaSet_.homeUrl_)).append("</home>\r\n");
		xml.append("<language>").append(Utils.escapexml(oaSet_.language_)).append("</language>\r\n");
		// Written from the live isFullScreen_ field rather than from oaSet_.
		xml.append("<isfullscreen>").append(isFullScreen_ ? "true" : "false").append("</isfullscreen>\r\n");
		xml.append("<isorientation>").append(oaSet_.isOrientation_ ? "true" : "false").append("</isorientation>\r\n");
		xml.append("<usecustomcamera>").append(oaSet_.usecustomcamera ? "true" : "false").append("</usecustomcamera>\r\n");
		xml.append("<savealbum>").append(oaSet_.savealbum ? "true" : "false").append("</savealbum>\r\n");
		xml.append("<register>\r\n");
		xml.append("<name>").append(Utils.escapexml(oaSet_.userName_)).append("</name>\r\n");
		xml.append("<phone>").append(Utils.escapexml(oaSet_.userPhoneNum_)).append("</phone>\r\n");
		xml.append("<ec>").append(Utils.escapexml(oaSet_.ec_)).append("</ec>\r\n");
		xml.append("</register>\r\n");
		xml.append("<pin>").append(Utils.escapexml(oaSet_.pin_)).append("</pin>\r\n");
		xml.append("<protect isshow=\"").append(oaSet_.isPasswordProtect_ ? "true" : "false").append("\">\r\n");
		xml.append("<password>").append(Utils.escapexml(oaSet_.userEncryptPassWord_)).append("</password>\r\n");
		xml.append("</protect>\r\n");
		xml.append("<savecachedays>").append(Utils.escapexml(oaSet_.saveCacheDays_)).append("</savecachedays>\r\n");
		xml.append("<mdmstatus>").append(Utils.escapexml(oaSet_.mdmstatus)).append("</mdmstatus>\r\n");
		xml.append("<clientoldversion>").append(oaSet_.clientoldversion).append("</clientoldversion>\r\n");
		xml.append("<os>").append(Utils.escapexml(os_)).append("</os>\r\n");
		xml.append("<phonemodel>").append(Utils.escapexml(phoneModel_)).append("</phonemodel>\r\n");
		// Writes "sys:apps\" plus the id, for example "sys:apps\myapp", which loadSettingInfo
		// strips back to "myapp". The built-in home id and an empty id produce an empty element
		// instead.
		if (homeappid_.length() > 0
				&& !homeappid_.equalsIgnoreCase("home_exmobi@welmerex")) {
			xml.append("<userdefinedhome>").append("sys:apps\\").append(Utils.escapexml(homeappid_)).append("</userdefinedhome>\r\n");
		} else {
			xml.append("<userdefinedhome>").append("</userdefinedhome>\r\n");
		}
		
		// Each header becomes an element named by its key, in the map's index order, for example
		// referer as <referer>value</referer>.
		if (httpDefaultHeader_.size() > 0) {
			xml.append("<httpheader>\r\n");
			for (int i = 0; i < httpDefaultHeader_.size(); i++) {
				String key = httpDefaultHeader_.keyAt(i);
				String value = httpDefaultHeader_.valueAt(i);
				xml.append("<").append(Utils.escapexml(key)).append(">");
				xml.append(Utils.escapexml(value));
				xml.append("</").append(Utils.escapexml(key)).append(">\r\n");
			}
			xml.append("</httpheader>\r\n");
		}
		
		// APN attributes and children mirror the apnsetting element loadSettingInfo parses.
		xml.append("<apnsetting isshow=\"")
		.append(oaSet_.apnIsshow_ ? "true" : "false").append("\"")
		.append(" type=\"").append(Utils.escapexml(oaSet_.apnType_)).append("\"")
		.append(" selected=\"").append(Utils.escapexml(oaSet_.apnSelected))
		.append("\">\r\n");
		xml.append("<name>").append(Utils.escapexml(oaSet_.apnName_)).append("</name>\r\n");
		xml.append("<apn>").append(Utils.escapexml(oaSet_.apnApn_)).append("</apn>\r\n");
		xml.append("<user>").append(Utils.escapexml(oaSet_.apnUser_)).append("</user>\r\n");
		xml.append("<password>").append(Utils.escapexml(oaSet_.apnPassword_))
				.append("</password>\r\n");

		xml.append("</apnsetting>\r\n");
		// proxyip				
		xml.append("<apntype isshow=\"")
				.append(oaSet_.apntypeIsshow ? "true" : "false").append("\"")
				.append(" proxyenable=\"")
				.append(oaSet_.proxyenable).append("\">\r\n");
		xml.append("<proxyip>").append(Utils.escapexml(oaSet_.proxyip))
				.append("</proxyip>\r\n");
		if (oaSet_.proxyport < 0) {
			xml.append("<proxyport>").append("</proxyport>\r\n");
		} else {
			xml.append("<proxyport>").append(oaSet_.proxyport)
					.append("</proxyport>\r\n");
		}
		xml.append("</apntype>\r\n");
		
		// 保存推送方式
		xml.append("<pushnotimanner>").append(oaSet_.pushManner).append("</pushnotimanner>\r\n");

		// 是否启用推送
		xml.append("<isusepush>").append(String.valueOf(oaSet_.isUsePush)).append("</isusepush>\r\n");
		
		//是否开启lbs
		xml.append("<isopenlbs>").append(String.valueOf(oaSet_.isOpenLbs)).append("</isopenlbs>\r\n");
		
		//是否开启夜间模式
		xml.append("<isusepushnightmode>").append(String.valueOf(oaSet_.isUsePushNightMode)).append("</isusepushnightmode>\r\n");

		// 保存推送心跳间隔和超时
		xml.append("<pushfrequency>").append(oaSet_.pushFrequency_).append("</pushfrequency>\r\n");
		xml.append("<pushtimeout>").append(oaSet_.pushTimeout).append("</pushtimeout>\r\n");
		// 是否为自定义打开方式
		xml.append("<isuseopenswitch>").append(String.valueOf(oaSet_.isUseOpenSwitch)).append("</isuseopenswitch>\r\n");
		// The enum manners are written only when set, by their constant names, which is the form
		// that valueOf reads back.
		if (oaSet_.openSwitchManner != null) {
			xml.append("<openpagemanner>").append(oaSet_.openSwitchManner).append("</openpagemanner>\r\n");
		}

		// 是否为自定义关闭方式
		xml.append("<isusecloseswitch>").append(String.valueOf(oaSet_.isUseCloseSwitch)).append("</isusecloseswitch>\r\n");

		xml.append("<issupportshortcut>").append(String.valueOf(oaSet_.isSupportShortcut)).append("</issupportshortcut>\r\n");
		if (oaSet_.closeSwitchManner != null) {
			xml.append("<closepagemanner>").append(oaSet_.closeSwitchManner).append("</closepagemanner>\r\n");
		}

		// Only the raw param URL is saved. Host, port and URL parameter are derived again from it
		// on load, so they cannot drift from the URL.
		xml.append("<newpush>\r\n");
		xml.append("<param>").append(Utils.escapexml(oaSet_.pnsServiceUrl_)).append("</param>\r\n");

		xml.append("<pushtype ");
		xml.append("issubscribe=\"");
		if (oaSet_.isPnsNeedPoll_) {
			xml.append("true");
		} else {
			xml.append("false");
		}

		xml.append("\" ");
		xml.append("isregister=\"");
		if (oaSet_.isPnsRegister_) {
			xml.append("true");
		} else {
			xml.append("false");
		}
		xml.append("\"");

		xml.append(">");
		xml.append(oaSet_.pnspushType_);
		xml.append("</pushtype>\r\n");

		xml.append("<maxdocid>").append(oaSet_.pnsMaxDocid_).append("</maxdocid>\r\n");
		xml.append("</newpush>\r\n");
		
		xml.append("<screencapture issupport=\"");
		if (oaSet_.isSupportScreenCapture) {
			xml.append("true");
		} else {
			xml.append("false");
		}
		xml.append("\"/>");
		xml.append("<maxdownload>").append(String.valueOf(oaSet_.maxDownloadNum)).append("</maxdownload>\r\n");
		xml.append("<rootinstall>").append(String.valueOf(oaSet_.rootInstall)).append("</rootinstall>\r\n");
		xml.append("<isdownloadusewifitip>").append(String.valueOf(oaSet_.isDownloadUseWifiTip)).append("</isdownloadusewifitip>\r\n");
		
		xml.append("</setting>");

		// The same system path that loadSetting reads, so the next start picks up this file.
		String path = Utils.getSysFilePath("sys", "setting.xml");

		String Xml = xml.toString();
		FileUtils.writeFile(path, Xml);
		return true;

	}

	/**
	 * Builds the registration XML, encrypts it with KAesUtil and writes it to register.xml for
	 * loadRegister to decrypt. Only ec and isrememberpasswd are XML-escaped. Returns true even
	 * when encryption fails.
	 */
	public boolean saveRegister() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		xml.append("<register>\r\n");
		xml.append("<ec>").append(Utils.escapexml(oaSet_.ec_)).append("</ec>\r\n");
		xml.append("<registeredstatus>").append(oaSet_.registeredstatus).append("</registeredstatus>\r\n");
		xml.append("<checkemail>").append(oaSet_.checkemail).append("</checkemail>\r\n");
		xml.append("<checkusername>").append(oaSet_.checkusername).append("</checkusername>\r\n");
		xml.append("<checkimsi>").append(oaSet_.checkimsi).append("</checkimsi>\r\n");
		xml.append("<checkdescription>").append(oaSet_.checkdescription).append("</checkdescription>\r\n");
		xml.append("<checkphonenumber>").append(oaSet_.checkphonenumber).append("</checkphonenumber>\r\n");
		xml.append("<registerid>").append(oaSet_.registerid).append("</registerid>\r\n");
		xml.append("<secretkey>").append(oaSet_.secretkey).append("</secretkey>\r\n");
		xml.append("<account>").append(oaSet_.account).append("</account>\r\n");
		xml.append("<password>").append(oaSet_.password).append("</password>\r\n");
		xml.append("<isallowrememberpasswd>").append(oaSet_.isallowrememberpasswd).append("</isallowrememberpasswd>\r\n");
		xml.append("<isallowrememberuser>").append(oaSet_.isallowrememberuser).append("</isallowrememberuser>\r\n");
		xml.append("<isupdateclient>").append(oaSet_.isupdateclient).append("</isupdateclient>\r\n");
		xml.append("<updateurl>").append(oaSet_.updateurl).append("</updateurl>\r\n");
		xml.append("<mobileconfigmd5>").append(oaSet_.mobileconfigmd5).append("</mobileconfigmd5>\r\n");
		xml.append("<mobileconfigurl>").append(oaSet_.mobileconfigurl).append("</mobileconfigurl>\r\n");
		xml.append("<isrememberpasswd>").append(Utils.escapexml(oaSet_.isrememberpasswd)).append("</isrememberpasswd>\r\n");
		xml.append("<isautologin>").append(oaSet_.isautologin).append("</isautologin>\r\n");

		String path = Utils.getSysFilePath("sys", "register.xml");
		String Xml = "";
		// If encryption throws, the empty Xml string is what gets written over register.xml.
		try {
			Xml = KAesUtil.encrypt(xml.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.writeFile(path, Xml);
		return true;
	}

	// 创建相关目录
	public void checkAndCreateFiles(Context context) {
		// Parents are listed before their children, such as res before res/i18n, because each
		// entry is created with mkdir, which does not create missing parents.
		String[] path = { "res", "res/i18n", "res/theme", "data", "data/db",
				"data/download", "data/sys", "data/tmp", "apps", "wrapper", "nativeapps" };
		File root = new File(getFileRootPath());
		if (!root.exists()) {
			root.mkdirs();
		}
		
		// An empty .nomedia file in the root is the Android convention that keeps media scanners
		// from indexing the app's files; a failure to create it is only logged.
		String nomediapath = getFileRootPath() +".nomedia";
		File nomedia = new File(nomediapath);
		try {
			if(!nomedia.exists()){
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			Log.e(tag, "checkAndCreateFiles(): " + e.getMessage());
		}
		
		for (String x : path) {
			String filePath = FileUtils.getFilePath(x);
			File fi = new File(filePath + "/");
			if (!fi.exists()) {
				fi.mkdir();
			}
		}
	}

	/**
	 * Log configuration loaded by loadLogConfig, either from the root path or from the sys copy.
	 */
	public static LogInfo logInfo_;

	/**
	 * Replaces the session cookie; init and reLoad call it, directly or through the field, with a
	 * recent push cookie.
	 */
	public void setCookie(String cookie) {
		cookie_ = cookie;
	}

	public void setEmpCookie(String cookie) {
		empCookie_ = cookie;
	}

	public static String padClientID = "000005";
	public static int defaultsmartBarHeight = 0;
	public static int smartBarHeight = 0;

	/**
	 * Reads the new-server flag under the same lock as the URL getters; oaSet_ must already be
	 * loaded.
	 */
	public boolean isNewServer() {
		synchronized (lock) {
			return oaSet_.isNewServer_;
		}
	}

	/**
	 * save Http Header, referer e.g. 
	 */
	public LinkeHashMap httpDefaultHeader_ = new LinkeHashMap();

	/**
	 * Like setScreenHeight, ignores zero or negative widths so the measured or last positive width
	 * remains.
	 */
	public void setScreenWidth(int width) {
		if (width > 0) {
			this.screenAllWidth_ = width;
		}

	}

}
