package com.welmerex.mobiark.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.LogMDM;
import com.welmerex.mobiark.mdm.util.Utils;

/**
 * 设备管理策略激活，禁用监听.
 *
 */
public class MDMAdminReceiver extends DeviceAdminReceiver {
	//标志设备管理策略曾被禁用
	private static boolean flag = false;

	/**设备管理策略激活处理*/
	@Override
	public void onEnabled(Context context, Intent intent) {
		// If onDisabled was seen earlier in this process and a config is loaded, its camera setting is
		// applied again before the usual enable handling.
		if(flag && Global.config_ != null) {
			MobiDMAgent.getMobiDMAgent(context.getApplicationContext()).setCameraDisabled(Global.config_.camera);
			flag = false;
		}
		MobiDMAgent mdm = MobiDMAgent.getMobiDMAgent(context);
		// With no config loaded, it is fetched again from the stored download URL, or "" if none
		// was saved. Otherwise the hardware rules are applied from the current config and result
		// "0" is reported for configInstall.
		if(Global.config_ == null) {
			String downurl = Utils.getPreference(context, "configdownloadurl", "");
			mdm.mobiReloadconf("configInstall",downurl);
		} else {
			mdm.setHandWareByConfig();			
			mdm.mobiUploadResult("configInstall","0");
		}
		showToast(context, "启用了设备管理员策略");
	}	
	
	/**尝试禁用设备管理策略处理*/
	@Override
	public CharSequence onDisableRequested(Context context, Intent intent )
	{
		showToast(context, "试图停用策略");
		// Returning null adds no warning text to the system's confirm-disable dialog.
		return null;
	}
	
	/**禁用设备管理策略处理*/
	@Override
	public void onDisabled(Context context, Intent intent ) {
		// Lets a later onEnabled in this process reapply the camera setting.
		flag = true;
		MobiDMAgent.getMobiDMAgent(context).mobiRemoveconf("mdm_removeconf");
		showToast(context, "停用了设备管理员策略");
	}
	
	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		LogMDM.d("改变了密码");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		showToast(context, "密码尝试失败");
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		showToast(context, "密码尝试成功");
	}
	
	@Override
	public void onPasswordExpiring(Context context, Intent intent) {
		showToast(context, "密码过期");
	}
	
	void showToast(Context context,String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
