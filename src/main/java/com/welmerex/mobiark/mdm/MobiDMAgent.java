package com.welmerex.mobiark.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobiark.mdm.database.MDMDbManager;
import com.welmerex.mobiark.mdm.http.HttpThread;
import com.welmerex.mobiark.mdm.http.event.ReqCommandResultEvt;
import com.welmerex.mobiark.mdm.http.event.ReqDownConfigEvt;
import com.welmerex.mobiark.mdm.http.event.RspDownConfigEvt;
import com.welmerex.mobiark.mdm.http.event.RspReportStatusEvt;
import com.welmerex.mobiark.mdm.model.ConfigInfo;
import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.ApnUtils;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.Utils;

import java.io.File;

/**
 * The device agent: installs, reloads and removes the policy from the management server, applies
 * it through the device-admin API (component MDMAdminReceiver) and reports status and command
 * results. One shared instance on the application context.
 */
public class MobiDMAgent {

	private static MobiDMAgent agent_;
	private Context context_;
	private DevicePolicyManager dpm_;
	private ComponentName admin_;
	private Handler handler_;

	private MobiDMAgent(Context context) {
		context_ = context.getApplicationContext();
		dpm_ = (DevicePolicyManager) context_.getSystemService(Context.DEVICE_POLICY_SERVICE);
		admin_ = new ComponentName(context_, MDMAdminReceiver.class);
		Global.init(context_);
		// The heartbeat (MDMService) runs while a policy is in force: started here for one installed
		// earlier, and on each install below.
		if (Global.config_ != null) {
			context_.startService(new Intent(context_, MDMService.class));
		}
		// Results of the HttpThreads: what = command type, arg1 = HttpThread.SUCC/FAIL_OPERATE.
		handler_ = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				boolean ok = msg.arg1 == HttpThread.SUCC_OPERATE;
				LogMDM.debugMessage("MDM cmd " + msg.what + (ok ? " ok" : " failed"));
				if (msg.what == 1) {
					RspDownConfigEvt rsp = (RspDownConfigEvt) msg.obj;
					String cmd = rsp == null ? "configInstall" : rsp.commandId;
					if (ok) {
						Global.config_ = rsp.config;
						context_.startService(new Intent(context_, MDMService.class));
					}
					// Applied now if the device admin is active, else on MDMAdminReceiver.onEnabled.
					if (ok && dpm_.isAdminActive(admin_)) {
						setHandWareByConfig();
						mobiUploadResult(cmd, "0");
					} else {
						mobiUploadResult(cmd, "1");
					}
				} else if (msg.what == 2 && msg.obj != null) {
					RspReportStatusEvt rsp = (RspReportStatusEvt) msg.obj;
					MDMDbManager db = MDMDbManager.getInstance(context_);
					if (ok) {
						db.deleteStatus(rsp.handsetStatus, rsp.appStatus);
					} else {
						db.saveStatus(rsp.handsetStatus, rsp.appStatus);
					}
					db.closeDataBase();
				}
			}
		};
	}

	public static synchronized MobiDMAgent getMobiDMAgent(Context context) {
		if (agent_ == null) {
			agent_ = new MobiDMAgent(context);
		}
		return agent_;
	}

	public Handler getHandler() {
		return handler_;
	}

	/** Keys "ecid", "url" (https back address), "configdownloadurl". */
	public void mobiSetParam(String key, String value) {
		Utils.savePreference(context_, key, value);
		Global.loadEcid(context_);
		Global.loadUrl(context_);
	}

	public boolean mobiFileExist() {
		return new File(Global.getFileRootPath() + Global.configname).exists();
	}

	/** Downloads the policy from url, installs and applies it, and reports the result for cmd. */
	public void mobiReloadconf(String cmd, String url) {
		new HttpThread(handler_, new ReqDownConfigEvt(cmd, url)).start();
	}

	/** Drops the policy (device admin disabled) and reports cmd done. */
	public void mobiRemoveconf(String cmd) {
		mobiUploadResult(cmd, "0");
		new File(Global.getFileRootPath() + Global.configname).delete();
		Global.config_ = null;
	}

	public void mobiUploadResult(String cmd, String result) {
		new HttpThread(handler_, new ReqCommandResultEvt(cmd, result)).start();
	}

	/** "0" forbids the camera. */
	public void setCameraDisabled(String camera) {
		dpm_.setCameraDisabled(admin_, "0".equals(camera));
	}

	/**
	 * Applies the camera, password and APN rules of Global.config_. GPS, mobile data, wifi and
	 * bluetooth rules are watched by MDMReceiver, which reports them when turned on.
	 */
	public void setHandWareByConfig() {
		ConfigInfo c = Global.config_;
		setCameraDisabled(c.camera);
		int quality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
		if ("1".equals(c.complexity)) {
			quality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
		} else if ("2".equals(c.complexity)) {
			quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
		} else if ("3".equals(c.complexity)) {
			quality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
		}
		dpm_.setPasswordQuality(admin_, quality);
		dpm_.setPasswordMinimumLength(admin_, Utils.parseToInt(c.length, 4));
		if (c.apnMaps != null) {
			ApnUtils.addApninfo(context_, c.apnMaps);
		}
	}

	/**
	 * 0 too short, 1 must be digits, 2 must mix digits and letters, 3 must mix digits, letters and
	 * symbols, 4 passes.
	 */
	public int judgePassWordRule(String pwd) {
		ConfigInfo c = Global.config_;
		if (pwd.length() < Utils.parseToInt(c == null ? null : c.length, 4)) {
			return 0;
		}
		String complexity = c == null ? "" : c.complexity;
		boolean digit = false, letter = false, other = false;
		for (int i = 0; i < pwd.length(); i++) {
			char ch = pwd.charAt(i);
			if (ch >= '0' && ch <= '9') {
				digit = true;
			} else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
				letter = true;
			} else {
				other = true;
			}
		}
		if ("1".equals(complexity) && (letter || other)) {
			return 1;
		} else if ("2".equals(complexity) && !(digit && letter)) {
			return 2;
		} else if ("3".equals(complexity) && !(digit && letter && other)) {
			return 3;
		}
		return 4;
	}

	/** Sets the screen-lock password; false when the system refuses it. */
	public boolean setScreenPasswd(String pwd) {
		try {
			return dpm_.resetPassword(pwd, 0);
		} catch (SecurityException e) {
			LogMDM.e("setScreenPasswd:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Opens PassWordEnterActivity with the host app's layout mdm_password_enter (EditText
	 * mdm_password_edit, Button mdm_password_ok, TextView mdm_password_des), unless the current
	 * screen password already meets the policy.
	 */
	public void openEnterPassWordPage(Activity activity) {
		if (dpm_.isAdminActive(admin_) && dpm_.isActivePasswordSufficient()) {
			return;
		}
		Resources res = activity.getResources();
		String pkg = activity.getPackageName();
		Intent intent = new Intent(activity, PassWordEnterActivity.class);
		intent.putExtra("layoutid", res.getIdentifier("mdm_password_enter", "layout", pkg));
		intent.putExtra("passwordeditid", res.getIdentifier("mdm_password_edit", "id", pkg));
		intent.putExtra("passwordbtid", res.getIdentifier("mdm_password_ok", "id", pkg));
		intent.putExtra("passworddesid", res.getIdentifier("mdm_password_des", "id", pkg));
		activity.startActivity(intent);
	}
}
