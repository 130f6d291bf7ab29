/*
 * Builds a form of three fields prefilled from the shared OaSetInfo, using SettingActivity's
 * static addEdit so both screens lay out fields the same way. On OK, register trims the entries
 * and stops with a toast if any is empty. Otherwise it writes the entries into OaSetInfo, saves
 * the settings, posts a UserRegisterEvent and closes the screen.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * User registration of the (non-EMP) client: enterprise code, user name and phone number. A
 * change is saved and sent to the server, as ExMobiObject.setRegister does.
 */
public class RegisterActivity extends Activity {

	private LinearLayout body_;
	private EditText ecEdit_;
	private EditText nameEdit_;
	private EditText phoneEdit_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		setTitle("用户登记");
		OaSetInfo oaSet = Global.getOaSetInfo();
		body_ = new LinearLayout(this);
		body_.setOrientation(LinearLayout.VERTICAL);
		// 12 dp converted to pixels, the same padding the settings screen uses.
		int pad = Utils.changeDipToPx(12);
		body_.setPadding(pad, pad, pad, pad);
		ecEdit_ = addEdit("企业编码", oaSet.ec_, InputType.TYPE_CLASS_TEXT);
		nameEdit_ = addEdit("用户名", oaSet.userName_, InputType.TYPE_CLASS_TEXT);
		phoneEdit_ = addEdit("手机号码", oaSet.userPhoneNum_, InputType.TYPE_CLASS_PHONE);
		Button ok = new Button(this);
		ok.setText(R.string.exmobi_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
		body_.addView(ok);
		setContentView(body_);
	}

	private void register() {
		String ec = ecEdit_.getText().toString().trim();
		String name = nameEdit_.getText().toString().trim();
		String phone = phoneEdit_.getText().toString().trim();
		// All three fields are required, and whitespace-only input counts as empty because of the
		// trim.
		if (ec.length() <= 0 || name.length() <= 0 || phone.length() <= 0) {
			Toast.makeText(this, R.string.res_msg_input_isnull, Toast.LENGTH_SHORT).show();
			return;
		}
		OaSetInfo oaSet = Global.getOaSetInfo();
		oaSet.ec_ = ec;
		oaSet.userName_ = name;
		oaSet.userPhoneNum_ = phone;
		// The settings are saved before the event is posted, so the new values stay stored
		// whatever the server answers.
		Global.getGlobal().saveSetting();
		UserRegisterEvent event = new UserRegisterEvent();
		event.userEc = ec;
		event.userName = name;
		event.userPhone = phone;
		// No progress bar is shown for this request.
		event.isShowProcessBar = false;
		// Uses GaeaMain's current context; this screen finishes right after posting and does not
		// wait for a reply.
		EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
		finish();
	}

	private EditText addEdit(String label, String value, int inputType) {
		// Appends to body_, so body_ must already exist, as onCreate ensures before its first
		// call.
		return SettingActivity.addEdit(body_, label, value, inputType);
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
