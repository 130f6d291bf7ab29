/*
 * Password-setting screen whose layout and view ids come from the intent extras "layoutid",
 * "passwordeditid", "passwordbtid" and "passworddesid". It shows the length and complexity rule
 * from the loaded config. On a button press, MobiDMAgent.judgePassWordRule checks the entered
 * text: codes 0 to 3 show the matching error, and any other code calls setScreenPasswd, finishing
 * the screen on success.
 */
package com.welmerex.mobiark.mdm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobiark.mdm.os.Global;
import com.welmerex.mobiark.mdm.util.Utils;

/**
 * 密码设置
 * 
 */
public class PassWordEnterActivity extends Activity {
	private EditText passWordEditText;
	private TextView passWordDesText;
	private Button passWordOk;

	private int layoutId;
	private int passWordEditId;
	private int passWordBtId;
	private int passWordDesId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// -1 marks a missing extra; if any of the four is missing, onCreate returns before
		// setContentView, leaving the window empty.
		layoutId = getIntent().getIntExtra("layoutid", -1);
		passWordEditId = getIntent().getIntExtra("passwordeditid", -1);
		passWordBtId = getIntent().getIntExtra("passwordbtid", -1);
		passWordDesId = getIntent().getIntExtra("passworddesid", -1);

		if (layoutId == -1 || passWordBtId == -1 || passWordEditId == -1
				|| passWordDesId == -1) {
			return;
		}

		setContentView(layoutId);

		passWordEditText = (EditText) findViewById(passWordEditId);
		passWordDesText = (TextView) findViewById(passWordDesId);

		// Cleared first so the text stays empty when no config is loaded.
		passWordDesText.setText("");
		if (Global.config_ != null) {

			// The configured length is parsed with 4 as the default value.
			int passWordLength = Utils.parseToInt(Global.config_.length, 4);
			// Complexity "1" means digits, "2" digits and letters, "3" a complex password; any
			// other value shows only the length.
			if (Global.config_.complexity.equals("1")) {
				passWordDesText.setText("密码长度至少为" + passWordLength + ",且必须是数字");
			} else if (Global.config_.complexity.equals("2")) {
				passWordDesText.setText("密码长度至少为" + passWordLength + ",且必须是数字和字母的组合");
			} else if (Global.config_.complexity.equals("3")) {
				passWordDesText.setText("密码长度至少为" + passWordLength + ",且必须是复杂密码");
			} else {
				passWordDesText.setText("密码长度至少为" + passWordLength);
			}

		}

		passWordOk = (Button) findViewById(passWordBtId);

		passWordOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes 0 to 3 are rejection reasons; any other result means the text passed, and
				// the same text is then set as the screen password.
				int res = MobiDMAgent.getMobiDMAgent(PassWordEnterActivity.this)
						.judgePassWordRule(
								passWordEditText.getEditableText().toString());
				switch (res) {

				case 0:
					Toast.makeText(PassWordEnterActivity.this, "密码长度不正确",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(PassWordEnterActivity.this, "密码必须是数字",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(PassWordEnterActivity.this, "密码必须是数字和字母的组合",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(PassWordEnterActivity.this,
							"密码必须是数字,字母和特殊字符的组合", Toast.LENGTH_SHORT).show();
					break;
				default:

					if (MobiDMAgent
							.getMobiDMAgent(PassWordEnterActivity.this)
							.setScreenPasswd(
									passWordEditText.getEditableText()
											.toString())) {
						Toast.makeText(PassWordEnterActivity.this, "密码设置成功",
								Toast.LENGTH_SHORT).show();
						// The screen closes only on success; on failure it stays open for another
						// attempt.
						PassWordEnterActivity.this.finish();
					} else {
						Toast.makeText(PassWordEnterActivity.this, "密码设置不成功",
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles no key itself and returns false without calling Activity's default key handling.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
