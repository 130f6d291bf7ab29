/*
 * Builds the settings form in code inside a scroll view and fills each control from the shared
 * OaSetInfo. The save button runs saveSetting, which requires a server address and port and clears
 * saved user info when the server changes. It then copies every control back into OaSetInfo and
 * writes the settings; the screen closes only when this succeeds. Spinners map to stored values by
 * position: CACHE_DAYS for the cache days, and each enum's ordinal for push style and the
 * animations. The label arrays and enum orders must therefore stay aligned.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * Settings of the (non-EMP) client: management server, cache days, push and the default page
 * switch animations. EmpSettingActivity is the EMP twin and uses the enums declared here.
 */
public class SettingActivity extends Activity {

	/** Push alert style. Stored in setting.xml by name and read back with valueOf. */
	public static enum PushNotiManner {
		/**
		 * The order must match the push labels in onCreate, because the spinner position indexes
		 * values().
		 */
		Ring, Vibrate, Mute, RingAndVibrate
	}

	/**
	 * Default page-open animation. nativeInt is both the position in EmpSwitchAdapter's open grid
	 * and the matching EventObj.SwitchOpenType.nativeInt.
	 */
	public static enum OpenSwitchManner {
		slideleft(0), slideright(1), slidebottom(2), slidetop(3), fadein(4), zoomout(5);
		public final int nativeInt;

		OpenSwitchManner(int ni) {
			nativeInt = ni;
		}
	}

	/** Default page-close animation; nativeInt as for OpenSwitchManner (EventObj.SwitchCloseType). */
	public static enum CloseSwitchManner {
		slideright(0), slideleft(1), slidetop(2), slidebottom(3), fadeout(4), zoomin(5);
		public final int nativeInt;

		CloseSwitchManner(int ni) {
			nativeInt = ni;
		}
	}

	/** Cache days offered, in the order of the labels below; 0 = never clear. */
	private static final int[] CACHE_DAYS = { 3, 7, 30, 0 };

	/**
	 * Every add helper appends to body_ in call order, so the order of calls in onCreate is the
	 * order on screen.
	 */
	private LinearLayout body_;
	private EditText ipEdit_;
	private EditText portEdit_;
	private EditText sslPortEdit_;
	private CheckBox httpsCheck_;
	private Spinner cacheSpinner_;
	private CheckBox pushCheck_;
	private Spinner pushSpinner_;
	private CheckBox openCheck_;
	private Spinner openSpinner_;
	private CheckBox closeCheck_;
	private Spinner closeSpinner_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		setTitle("设置");
		OaSetInfo oaSet = Global.getOaSetInfo();
		body_ = new LinearLayout(this);
		body_.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.changeDipToPx(12);
		body_.setPadding(pad, pad, pad, pad);

		ipEdit_ = addEdit("服务器地址", oaSet.mngIp_, InputType.TYPE_CLASS_TEXT);
		// A port of 0 or less is shown as an empty field.
		portEdit_ = addEdit("端口", oaSet.mngPort_ > 0 ? "" + oaSet.mngPort_ : "", InputType.TYPE_CLASS_NUMBER);
		sslPortEdit_ = addEdit("SSL端口", oaSet.mngSslPort_ > 0 ? "" + oaSet.mngSslPort_ : "", InputType.TYPE_CLASS_NUMBER);
		httpsCheck_ = addCheck("使用HTTPS", oaSet.isUseHttps_);

		cacheSpinner_ = addSpinner("缓存天数", new String[] {
				getString(R.string.exmobi_cache_threshold_day_3), getString(R.string.exmobi_cache_threshold_day_7),
				getString(R.string.exmobi_cache_threshold_day_30), getString(R.string.exmobi_cache_threshold_day_never) });
		// The unit text is stripped from the stored value before parsing, with 3 passed as the
		// default. Example: a stored 7 plus unit gives 7 and selects index 1. A value that is not
		// in CACHE_DAYS leaves the spinner at index 0.
		int days = Utils.parseToInt(oaSet.saveCacheDays_.replace(getString(R.string.exmobi_cache_threshold_unit), ""), 3);
		for (int i = 0; i < CACHE_DAYS.length; i++) {
			if (CACHE_DAYS[i] == days) {
				cacheSpinner_.setSelection(i);
			}
		}

		pushCheck_ = addCheck("接收推送消息", oaSet.isUsePush);
		pushSpinner_ = addSpinner("推送提醒方式", new String[] {
				getString(R.string.exmobi_setting_push_noti_ring), getString(R.string.exmobi_setting_push_noti_vibrate),
				getString(R.string.exmobi_setting_push_noti_mute), getString(R.string.exmobi_setting_push_noti_ringandvibrate) });
		// A missing push style selects index 0, Ring.
		pushSpinner_.setSelection(oaSet.pushManner != null ? oaSet.pushManner.ordinal() : 0);
		// Toggling only shows a hint; the value is stored when saving.
		pushCheck_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// The push service follows this setting on the next start.
				Toast.makeText(SettingActivity.this, R.string.exmobi_res_msg_restartclient, Toast.LENGTH_SHORT).show();
			}
		});

		openCheck_ = addCheck("打开页面动画", oaSet.isUseOpenSwitch);
		// The empty label adds no text view, and the spinner shows the enum constants' names as
		// its items.
		openSpinner_ = addSpinner("", OpenSwitchManner.values());
		openSpinner_.setSelection(oaSet.openSwitchManner != null ? oaSet.openSwitchManner.ordinal() : 0);
		closeCheck_ = addCheck("关闭页面动画", oaSet.isUseCloseSwitch);
		closeSpinner_ = addSpinner("", CloseSwitchManner.values());
		closeSpinner_.setSelection(oaSet.closeSwitchManner != null ? oaSet.closeSwitchManner.ordinal() : 0);

		Button save = new Button(this);
		save.setText(R.string.exmobi_ok);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (saveSetting()) {
					finish();
				}
			}
		});
		body_.addView(save);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(body_);
		setContentView(scroll);
	}

	/** Copies the screen into OaSetInfo and writes setting.xml; false when the server is missing. */
	private boolean saveSetting() {
		String ip = ipEdit_.getText().toString().trim();
		String port = portEdit_.getText().toString().trim();
		// The SSL port may be left empty; only the address and port are checked.
		if (ip.length() <= 0 || port.length() <= 0) {
			Toast.makeText(this, R.string.res_msg_input_isnull, Toast.LENGTH_SHORT).show();
			return false;
		}
		// 8001 and 8443 are passed to parseToInt as the defaults for the port and the SSL port.
		int newPort = Utils.parseToInt(port, 8001);
		int newSslPort = Utils.parseToInt(sslPortEdit_.getText().toString().trim(), 8443);
		boolean https = httpsCheck_.isChecked();
		OaSetInfo oaSet = Global.getOaSetInfo();
		// Runs while oaSet still holds the old server, as in ExMobiObject.setSetting.
		if (!oaSet.mngIp_.equals(ip) || oaSet.isUseHttps_ != https || oaSet.mngPort_ != newPort
				|| oaSet.mngSslPort_ != newSslPort) {
			// Example: ticking only the HTTPS box triggers this, while the same address, ports and
			// scheme skip it.
			Utils.processSaveUserInfo(oaSet, true);
		}
		oaSet.mngIp_ = ip;
		oaSet.mngPort_ = newPort;
		oaSet.mngSslPort_ = newSslPort;
		oaSet.isUseHttps_ = https;
		// Stored as the bare number of days, without the unit that onCreate strips when reading.
		oaSet.saveCacheDays_ = "" + CACHE_DAYS[cacheSpinner_.getSelectedItemPosition()];
		oaSet.isUsePush = pushCheck_.isChecked();
		// Spinner positions index values() directly, which holds because onCreate fills these
		// spinners in the same label or declaration order.
		oaSet.pushManner = PushNotiManner.values()[pushSpinner_.getSelectedItemPosition()];
		oaSet.isUseOpenSwitch = openCheck_.isChecked();
		oaSet.openSwitchManner = OpenSwitchManner.values()[openSpinner_.getSelectedItemPosition()];
		oaSet.isUseCloseSwitch = closeCheck_.isChecked();
		oaSet.closeSwitchManner = CloseSwitchManner.values()[closeSpinner_.getSelectedItemPosition()];
		// Written once after every field is set, so setting.xml receives the complete new state in
		// one save.
		Global.getGlobal().saveSetting();
		return true;
	}

	private void addLabel(String label) {
		addLabel(body_, label);
	}

	private static void addLabel(LinearLayout body, String label) {
		// An empty label adds no view, which the animation spinners rely on.
		if (label.length() > 0) {
			TextView tv = new TextView(body.getContext());
			tv.setText(label);
			body.addView(tv);
		}
	}

	private EditText addEdit(String label, String value, int inputType) {
		return addEdit(body_, label, value, inputType);
	}

	/** A labelled one-line field added to body; the register screen builds its form with it too. */
	static EditText addEdit(LinearLayout body, String label, String value, int inputType) {
		addLabel(body, label);
		EditText edit = new EditText(body.getContext());
		edit.setSingleLine(true);
		edit.setInputType(inputType);
		edit.setText(value);
		body.addView(edit);
		return edit;
	}

	private CheckBox addCheck(String label, boolean checked) {
		CheckBox check = new CheckBox(this);
		check.setText(label);
		check.setChecked(checked);
		body_.addView(check);
		return check;
	}

	private <T> Spinner addSpinner(String label, T[] items) {
		addLabel(label);
		Spinner spinner = new Spinner(this);
		// ArrayAdapter shows each item's toString, so the enum spinners display the constant
		// names.
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		body_.addView(spinner);
		return spinner;
	}

	@Override
	protected void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
