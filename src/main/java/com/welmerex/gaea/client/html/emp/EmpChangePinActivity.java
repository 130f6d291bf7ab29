/*
 * Lets the current account change its password. onCreate picks the pad or phone layout, shows the
 * account name from OaSetInfo (or a placeholder), and wires the back image, the submit image and
 * an optional pad button. Both submit controls call submitSaveInfo, which requires all three
 * fields to be filled and the two new entries to match. It then posts an EmpModifyPasswdEvent
 * carrying the version and the old and new passwords through EventManager. onResume and onPause
 * report lifecycle changes to GaeaMain and MobArkAgent.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpModifyPasswdEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.json.JSONException;

public class EmpChangePinActivity extends Activity {

	private String oldpin;
	private String newpin;
	private String checkpin;
	private RelativeLayout emp_changepin_taskbar;
	private ImageView emp_about_taskbar_goback;
	private EditText emp_changpin_oldpin_edit;
	private EditText emp_changpin_newpin_edit;
	private EditText emp_changpin_checkpin_edit;
	private TextView emp_changepin_id_text;
	private ImageView emp_changepin_submit;
	private String usernameText;
	private Button emp_pad_oprator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks the screen to portrait unless the global setting allows landscape.
		if (Global.getGlobal().supportLandscape == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Registers this activity with GaeaMain before the layout is built. onResume does it again
		// so that returning to this screen makes it the current context.
		GaeaMain.setContext(this);
		if (Global.isPAD) {
			setContentView(Utils.getResourcesIdentifier(this,"R.layout.emp_changepin_pad"));
		} else {
			setContentView(Utils.getResourcesIdentifier(this,"R.layout.emp_changepin"));
		}

		emp_about_taskbar_goback = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changepin_back"));
		emp_changepin_submit = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changepin_submit"));
		emp_changpin_oldpin_edit = (EditText) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changpin_oldpin_edit"));
		emp_changpin_newpin_edit = (EditText) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changpin_newpin_edit"));
		emp_changpin_checkpin_edit = (EditText) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changpin_checkpin_edit"));
		emp_changepin_id_text = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changepin_id_text"));
		emp_changepin_taskbar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_changepin_taskbar"));
		emp_pad_oprator = (Button) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_pad_oprator"));

		// Pad layouts hide the phone taskbar and submit through emp_pad_oprator. That button may
		// not exist in the phone layout, which is why it is null-checked below.
		if (Global.isPAD) {
			emp_changepin_taskbar.setVisibility(View.GONE);
		}

		OaSetInfo oaSet_ = Global.getOaSetInfo();
		usernameText = oaSet_.account;
		// A null or empty account name is shown as an "unknown user" placeholder.
		if (null == usernameText || usernameText.length() <= 0) {
			usernameText = "未知用户";
		}
		emp_changepin_id_text.setText(usernameText);

		emp_about_taskbar_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emp_changepin_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSaveInfo();
			}
		});

		if(emp_pad_oprator != null){
			emp_pad_oprator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitSaveInfo();
				}
			});
		}

	}

	private void submitSaveInfo() {
		oldpin = emp_changpin_oldpin_edit.getText().toString();
		newpin = emp_changpin_newpin_edit.getText().toString();
		checkpin = emp_changpin_checkpin_edit.getText().toString();
		// EditText text converted with toString is not null, so the length checks are what reject
		// empty fields. The duration 0 passed to makeText is the value of Toast.LENGTH_SHORT.
		if(oldpin ==null || oldpin.length()<=0 || newpin == null || newpin.length()<=0 || checkpin == null || checkpin.length()<=0){
			Toast.makeText(this, "密码不能为空", 0).show();
			return ;
		}
		// A mismatch between the new password and its confirmation shows a toast and posts
		// nothing.
		if (newpin.equals(checkpin)) {
			EmpModifyPasswdEvent event = new EmpModifyPasswdEvent();
			event.appid_ = "home_exmobi@welmerex";
			// A JSONException while filling requestData is ignored, and the event is still posted
			// with whatever fields were set.
			try {
				event.requestData.put("version", Global.getGlobal().empVersion);
				event.requestData.put("passwd", oldpin);
				event.requestData.put("newpasswd", newpin);
			} catch (JSONException e) {
			}
			// Posts the event with code 3 and this activity as the context argument.
			EventManager.getInstance().postEvent(3, event,
					this);
		} else {
			Toast.makeText(this, "两次输入密码不一致", 0).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		GaeaMain.setContext(this);
		MobArkAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobArkAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}

}
