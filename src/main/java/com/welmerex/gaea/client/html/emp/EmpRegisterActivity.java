/*
 * Collects input for one of several employee registration modes, checks it against the policy
 * flags in the shared OaSetInfo, and posts a request event through EventManager. onCreate reads
 * the registertype and loginname extras, wires one of four submit buttons and shows the matching
 * panel. onClick then tells the modes apart by the button's label, together with registerType.
 * Each accepted request copies the account and password into OaSetInfo and calls saveRegister,
 * while each rejected one shows a short toast. The activity registers itself with GaeaMain, keeps
 * a static handle to itself, and handles the back key through a timed two-press exit.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckPasswordEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterCheckUserReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterDeviceReqEvent;
import com.welmerex.gaea.client.core.eventemp.EmpRegisterUserReq;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpRegisterActivity extends Activity implements View.OnClickListener{
	/**
	 * Static handle to the live instance. onDestroy clears it only while it still points at this
	 * object, so destroying an older instance never wipes a newer one.
	 */
	public static EmpRegisterActivity EmpRegisterActivityInstance;
	
	private Button mLoginBtn = null;
	private Button mLogoutBtn = null;
	private Button mTestBtn = null;
	
	private EditText emailEditText=null;
	private EditText phoneNumEditText=null;
	private EditText userNameEditText=null;
	private EditText repasswordEditText=null;
	private EditText loginNameEditText=null;
	private EditText passwordEditText=null;
	private EditText emp_register_comment=null;
	private ImageView empToSettingImg=null;
	
	private RelativeLayout Relativelayout03_name=null;
	private RelativeLayout Relativelayout03_password=null;
	private RelativeLayout Relativelayout03_nouser=null;
	private RelativeLayout Relativelayout03_bangding=null;
	
	/**
	 * Account name sent in every request. It stays "" when there are no extras and otherwise comes
	 * from the loginname extra. The binding and next-step branches overwrite it with the typed
	 * account.
	 */
	private String loginname="";
	/**
	 * Mode string from the registertype extra. An absent or empty extra leaves it "", which
	 * selects the default button in onCreate.
	 */
	private String registerType="";

	/**
	 * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
	 * 0, the first press always shows the hint.
	 */
	private long exitTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Tablets are locked to landscape before the layout is inflated, so the pad layout chosen
		// below always shows in landscape.
		if (Global.isPAD){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		}
		
		EmpRegisterActivityInstance=this;
		ActivityUtil.setNoTitle(this);
		// GaeaMain.context_ is the context later passed to postEvent, so it must refer to this
		// activity before any click can post.
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		if (Global.isPAD) {
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_register_pad"));
		} else {
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_register"));
		}
		
		Bundle extras =getIntent().getExtras();
		if (extras != null) {
			String str = extras.getString("registertype");
			if(str!=null&&str.length()>0){
				registerType=str;
			}
			loginname=extras.getString("loginname");
		}

		// Panels are looked up by name through Utils.getResourcesIdentifier rather than R
		// constants. All four must exist in whichever layout was inflated, because the mode
		// branches below set their visibility.
		Relativelayout03_name=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.Relativelayout03_name"));
		Relativelayout03_password=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.Relativelayout03_password"));
		Relativelayout03_nouser=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.Relativelayout03_nouser"));
		Relativelayout03_bangding=(RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.Relativelayout03_bangding"));

		empToSettingImg=(ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_register_tosetting_img"));
		loginNameEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.LoginID"));
				
		// Matching is case-insensitive. Each mode wires a different submit button and shows only
		// its own panel. register_hasuser and register_bangding set the same label, so onClick
		// must also check registerType to tell them apart. The default branch leaves the button's
		// label as the layout defines it.
		if(registerType.equalsIgnoreCase("register_nouser")){
			mLoginBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.ex_emp_ok1"));
			mLoginBtn.setOnClickListener(this);
			mLoginBtn.setText("\u767b\u5f55");
			Relativelayout03_name.setVisibility(View.GONE);
			Relativelayout03_password.setVisibility(View.GONE);
			Relativelayout03_nouser.setVisibility(View.VISIBLE);
		}else if(registerType.equalsIgnoreCase("register_hasuser")){
			mLoginBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.ex_emp_ok2"));
			mLoginBtn.setOnClickListener(this);
			mLoginBtn.setText("\u767b\u8bb0");
			Relativelayout03_name.setVisibility(View.GONE);
			Relativelayout03_password.setVisibility(View.VISIBLE);
			Relativelayout03_nouser.setVisibility(View.GONE);
		}else if(registerType.equalsIgnoreCase("register_bangding")){
			mLoginBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.ex_emp_ok3"));
			mLoginBtn.setOnClickListener(this);
			mLoginBtn.setText("\u767b\u8bb0");
			Relativelayout03_name.setVisibility(View.GONE);
			Relativelayout03_password.setVisibility(View.GONE);
			Relativelayout03_nouser.setVisibility(View.GONE);
			Relativelayout03_bangding.setVisibility(View.VISIBLE);
		}else{
			mLoginBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.ex_emp_ok"));
			mLoginBtn.setOnClickListener(this);			
		}
		
				// The welcome screen is dropped from GaeaMain's list and its static reference is
				// cleared. Then removeAllActivityButMe is called with this activity, after the
				// settings image listener has been wired.
				if(WelcomActivity.welcomeActivityInstance != null){
					GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
					WelcomActivity.welcomeActivityInstance = null;
				}
				
				empToSettingImg.setOnClickListener(this);
				GaeaMain.removeAllActivityButMe(this);
	}
	
	/**
	 * The submit button runs one of four branches, chosen by its current label and, for the shared
	 * label, by registerType. The settings image opens EmpSettingActivity, but only on phones.
	 */
	public void onClick(View v) {
		if (v.equals(mLoginBtn)) {
			if(((String)(mLoginBtn.getText())).equalsIgnoreCase("\u767b\u8bb0")&&registerType.equalsIgnoreCase("register_hasuser")){//登记的按钮
				
				// In this hasuser branch the account comes from the loginname extra, not from the
				// form; only the password, phone and comment fields are read. Each setSelection
				// moves the cursor to the end of the trimmed text, and a trimmed length never
				// exceeds the field's length, so the index is always in range.
				passwordEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.PassWord"));
				emp_register_comment=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_register_comment_input"));
				phoneNumEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord4_1"));
				String newphonenumber=phoneNumEditText.getText().toString().trim();
				phoneNumEditText.setSelection(newphonenumber.length());
				String comment=emp_register_comment.getText().toString().trim();
				emp_register_comment.setSelection(comment.length());
				String password=passwordEditText.getText().toString().trim();
				passwordEditText.setSelection(password.length());
				EmpCheckPasswordEvent event = new EmpCheckPasswordEvent();
				event.appid_ = "YOUR_APP_ID";
				event.loginname=loginname;
				event.password=password;
				event.comment=comment;
				event.phonenumber=newphonenumber;
				// Checks run in a fixed order and stop at the first failure: an empty account or
				// password, then the SIM (IMSI), phone and comment checks. Each policy check
				// passes when the field is filled or when its OaSetInfo flag is anything other
				// than 1. For example, with checkphonenumber 1 an empty phone shows a toast, while
				// with checkphonenumber 0 it passes.
				if(loginname.length()>0&&password.length()>0){
					//校验用户
					OaSetInfo oaSet_=Global.getOaSetInfo();
					String imsiStr=Global.getGlobal().imsi_;
					// Since && binds tighter than ||, this reads as (IMSI present) or (checkimsi
					// != 1). A null or empty IMSI blocks only when checkimsi is 1.
					if((imsiStr!=null)&&(imsiStr.length()>0)||oaSet_.checkimsi!=1){
						if(newphonenumber.length()>0||oaSet_.checkphonenumber!=1){
							if((comment!=null)&&(comment.length()>0)||oaSet_.checkdescription!=1){
								// The request is posted first. Then the entered account and
								// password are copied into the shared OaSetInfo, isautologin is
								// cleared, isallowrememberuser is set to "true" and saveRegister
								// is called. All of this uses the form's values and happens
								// without waiting for any reply to the event.
								EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
								oaSet_.password=password;
								oaSet_.account=loginname;
								oaSet_.isautologin="";
								oaSet_.isallowrememberuser="true";
								Global.getGlobal().saveRegister();
							}else{
								Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u586b\u5199\u5907\u6ce8\u4fe1\u606f", 0).show();
							}
						}else{
							Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u8f93\u5165\u624b\u673a\u53f7\u7801", 0).show();
						}
					}else{
						Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u63d2\u5165\u624b\u673a\u5361", 0).show();
					}							
				}else{
					Toast.makeText(this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
				}
			}else if(((String)(mLoginBtn.getText())).equalsIgnoreCase("\u767b\u8bb0")&&registerType.equalsIgnoreCase("register_bangding")){//立即绑定的按钮
	
				// The binding branch reads its own field ids and overwrites the loginname field
				// with the typed account, so any later request from this activity uses that
				// account.
				passwordEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.PassWord_bangding"));
				loginNameEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.LoginID_bangding"));
				phoneNumEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord4_bangding"));
				String newphonenumber=phoneNumEditText.getText().toString().trim();
				phoneNumEditText.setSelection(newphonenumber.length());
				String password=passwordEditText.getText().toString().trim();
				passwordEditText.setSelection(password.length());
				emp_register_comment=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_register_comment_input1"));
				String comment=emp_register_comment.getText().toString().trim();
				emp_register_comment.setSelection(comment.length());
				loginname = loginNameEditText.getText().toString().trim();
				loginNameEditText.setSelection(loginname.length());


				// Same validation chain as the hasuser branch, with two differences. The event is
				// built only after every check passes, and the empty-input toast is a different
				// message.
				if(loginname.length()>0&&password.length()>0){
					//校验用户
					OaSetInfo oaSet_=Global.getOaSetInfo();
					String imsiStr=Global.getGlobal().imsi_;
					if((imsiStr!=null)&&(imsiStr.length()>0)||oaSet_.checkimsi!=1){
						if(newphonenumber.length()>0||oaSet_.checkphonenumber!=1){
							if((comment!=null)&&(comment.length()>0)||oaSet_.checkdescription!=1){
								EmpRegisterDeviceReqEvent event = new EmpRegisterDeviceReqEvent();
								event.appid_ = "YOUR_APP_ID";
								event.loginname=loginname;
								event.password=password;
								event.comment=comment;
								event.phonenumber=newphonenumber;
								EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
								oaSet_.password=password;
								oaSet_.account=loginname;
								oaSet_.isautologin="";
								oaSet_.isallowrememberuser="true";
								Global.getGlobal().saveRegister();
							}else{
								Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u586b\u5199\u5907\u6ce8\u4fe1\u606f", 0).show();
							}
						}else{
							Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u8f93\u5165\u624b\u673a\u53f7\u7801", 0).show();
						}
					}else{
						Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u63d2\u5165\u624b\u673a\u5361", 0).show();
					}							
				}else{
					Toast.makeText(this, "\u8d26\u53f7\u6216\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
				}
			}else if(((String)(mLoginBtn.getText())).equalsIgnoreCase("\u767b\u5f55")){//新注册用户的登录按钮				
				
				// New-user branch, reached in register_nouser mode. It reads six fields, while
				// loginname still holds the value from the intent extras.
				passwordEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord"));
				String password=passwordEditText.getText().toString().trim();
				passwordEditText.setSelection(password.length());
				
				repasswordEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord1"));
				String repassword=repasswordEditText.getText().toString().trim();
				repasswordEditText.setSelection(repassword.length());
				
				emailEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord2"));
				String email=emailEditText.getText().toString().trim();
				emailEditText.setSelection(email.length());
				
				userNameEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord3"));
				String username=userNameEditText.getText().toString().trim();
				userNameEditText.setSelection(username.length());
				
				phoneNumEditText=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.nouserPassWord4"));
				String newphonenumber=phoneNumEditText.getText().toString().trim();
				phoneNumEditText.setSelection(newphonenumber.length());
				
				emp_register_comment=(EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_register_comment_input2"));
				String comment=emp_register_comment.getText().toString().trim();
				emp_register_comment.setSelection(comment.length());
				
				// The event is filled before validation. It is posted only if every check below
				// passes; otherwise it is simply discarded.
				EmpRegisterUserReq event = new EmpRegisterUserReq();
				event.appid_ = "YOUR_APP_ID";
				event.loginname=loginname;
				event.password=password;
				event.email=email;
				event.comment=comment;
				event.phonenumber=newphonenumber;
				event.username=username;
				
				if(loginname.length()>0&&password.length()>0){
					//校验用户
					OaSetInfo oaSet_=Global.getOaSetInfo();
					String imsiStr=Global.getGlobal().imsi_;
					if((imsiStr!=null)&&(imsiStr.length()>0)||oaSet_.checkimsi!=1){
						// The email and user-name policy checks follow the same rule as the
						// others: the field must be filled, or its flag must differ from 1.
						if(email.length()>0||oaSet_.checkemail!=1){
							if(username.length()>0||oaSet_.checkusername!=1){
								if(newphonenumber.length()>0||oaSet_.checkphonenumber!=1){
									if((comment!=null)&&(comment.length()>0)||oaSet_.checkdescription!=1){
										// After the policy checks, the trimmed password must equal
										// its trimmed repeat exactly. Format checks then apply
										// only to filled fields: the email must pass Utils.isMail
										// and the phone must pass Utils.isNumber. For example, an
										// empty email with a phone "abc" that isNumber rejects
										// shows a toast and returns without posting or saving.
										if(password.equals(repassword)){
											if(email.length()>0){
												boolean ifemail=Utils.isMail(email);
												if(ifemail){
													if(newphonenumber.length()>0){
														boolean ifnewphonenumber=Utils.isNumber(newphonenumber);
														// Only the failing case acts. It shows a toast and
														// returns before anything is posted or saved.
														if(ifnewphonenumber){
														}else{
															Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u6709\u8bef", 0).show();
															return;
														}
													}
													EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
													oaSet_.password=password;
													oaSet_.account=loginname;
													oaSet_.isautologin="";
													oaSet_.isallowrememberuser="true";
													Global.getGlobal().saveRegister();
												}else{
													Toast.makeText(this, "\u90ae\u4ef6\u5730\u5740\u683c\u5f0f\u6709\u8bef", 0).show();
												}
											}else{
												// This path has no email. It runs the same phone
												// check and the same post-and-save steps as the
												// email path above.
												if(newphonenumber.length()>0){
													boolean ifnewphonenumber=Utils.isNumber(newphonenumber);
													if(ifnewphonenumber){
														
													}else{
														Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u6709\u8bef", 0).show();
														return;
													}
												}
												EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
												oaSet_.password=password;
												oaSet_.account=loginname;
												oaSet_.isautologin="";
												oaSet_.isallowrememberuser="true";
												Global.getGlobal().saveRegister();
											}
											
										}else{
											Toast.makeText(this, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u6709\u8bef", 0).show();
										}
									}else{
										Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u586b\u5199\u5907\u6ce8\u4fe1\u606f", 0).show();
									}
								}else{
									Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u8f93\u5165\u624b\u673a\u53f7\u7801", 0).show();
								}
							}else{
								Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u8f93\u5165\u7528\u6237\u59d3\u540d", 0).show();
							}
						}else{
							Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u8f93\u5165\u90ae\u4ef6\u5730\u5740", 0).show();
						}
					}else{
						Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u63d2\u5165\u624b\u673a\u5361", 0).show();
					}							
				}else{
					Toast.makeText(this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
				}
			}
			else if(((String)(mLoginBtn.getText())).equalsIgnoreCase("\u4e0b\u4e00\u6b65")){//注册用户的下一步按钮

				// onCreate never sets this label, so this branch runs only when the button's own
				// text from the layout matches it. It reads the account from the LoginID field
				// found in onCreate. It applies only the SIM policy check, posts a user-check
				// event and saves nothing.
				loginname = loginNameEditText.getText().toString().trim();
				loginNameEditText.setSelection(loginname.length());
				
				if (loginname.length() <= 0) {
					Toast.makeText(this, "\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a", 0).show();
				}else{
					//校验用户
					OaSetInfo oaSet_=Global.getOaSetInfo();
					String imsiStr=Global.getGlobal().imsi_;
					if((imsiStr!=null)&&(imsiStr.length()>0)||oaSet_.checkimsi!=1){
								EmpRegisterCheckUserReqEvent event = new EmpRegisterCheckUserReqEvent();
								event.appid_ = "YOUR_APP_ID";
								event.loginname=loginname;
								EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
					}else{
						Toast.makeText(this, "\u5b89\u5168\u7b56\u7565\u8981\u6c42\u5fc5\u987b\u63d2\u5165\u624b\u673a\u5361", 0).show();
					}
				}
			}
		}else if(v.equals(empToSettingImg)){
			// On tablets the settings image does nothing. On phones it opens EmpSettingActivity
			// with entryPolicy true and entryType naming EmpLoginActivity.
			if(!Global.isPAD){
				Intent it = new Intent(this, EmpSettingActivity.class);
				it.putExtra("entryPolicy", true);
				it.putExtra("entryType", "EmpLoginActivity");
				this.startActivity(it);
			}
		}
	}
	

@Override
public void onDestroy(){
	// GaeaMain stops tracking this activity before the static handle is cleared and the superclass
	// teardown runs.
	GaeaMain.removeActivity(this);
	if(EmpRegisterActivityInstance == this){
		EmpRegisterActivityInstance = null;
	}
	super.onDestroy();
}

@Override
public void onResume(){
	// Points GaeaMain's context back at this activity whenever it returns to the foreground, since
	// later posts use GaeaMain.context_. MobArkAgent.onResume here pairs with MobArkAgent.onPause
	// below.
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
	switch(keyCode)
	{
		// Back is always consumed. Suppose the hint was shown at time T. A press at T+2500 ms
		// sends the exit script event, while a press at T+3500 ms shows the hint again and
		// restarts the window. A gap of exactly 3000 ms still counts as inside the window, because
		// only a gap greater than 3000 shows the hint.
		case KeyEvent.KEYCODE_BACK:
			// a second back press within 3 seconds exits the app
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), R.string.exmobi_desktop_press_exit, Toast.LENGTH_SHORT).show();
				// exitTime is updated only when the hint shows, so an exit press does not move the
				// window.
				exitTime = System.currentTimeMillis();
			} else {
				ExecuteScriptEvent exit = new ExecuteScriptEvent();
				exit.script_ = "script:exit_";
				EventManager.getInstance().sendEvent((short) 2, exit, this);
			}
			
			return true;
	}
	// Other keys return false without calling super.onKeyDown.
	return false;
}
}
