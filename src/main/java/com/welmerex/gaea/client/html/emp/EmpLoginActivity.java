/*
 * Runs the employee login screen. onCreate reads the stored settings from Global.getOaSetInfo(),
 * pre-fills the account and password fields and checkboxes, and clears the other tracked
 * activities. When both auto login and the password policy allow it, onCreate queues a login for
 * 500 ms later. login() posts an EmpLoginEvent through EventManager and then writes the checkbox
 * choices back with saveRegister. On pads the settings screen runs inside this ActivityGroup as a
 * half-width panel, which a rightward fling dismisses; on phones it starts as a separate activity.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLoginEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

/**
 * 
 * 定义EmpLoginActivity 登陆页面
 * 
 */
public class EmpLoginActivity extends ActivityGroup implements View.OnClickListener ,GestureDetector.OnGestureListener{

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so a
	 * newer login screen keeps its reference; onCreate and onClick also use it as a Context.
	 */
	public static EmpLoginActivity EmpLoginActivityInstance = null;
	/**
	 * Message code that the auto-login handler checks before calling login().
	 */
	private static int EMP_AUTOLOGIN = 1005;
	private Button mLoginBtn = null;
	private Button mLogoutBtn = null;
	
	private ImageView empToSettingImg;
	
	/**
	 * saveUserChecked drives saveUserInfo, which stores the account name; autoLoginClick drives
	 * savePasswordInfo, which stores the password and the auto-login flag together.
	 */
	private CheckBox saveUserChecked,autoLoginClick;
	
	/**
	 * Policy flag taken from the settings; when false, autoLoginClick can never stay checked.
	 */
	private boolean savePassword = false;
	private boolean saveUser = false;
	private boolean autoLogin = false;
	private EditText password,username; 
	private String usernameText = "";
	private String passwordText = "";
	
	private Handler mAutoLoginHandler_;
	
	private LinearLayout login_containerBody;
	private View decorView;
	private GestureDetector gDetector;
	/**
	 * Half the screen width: the width of the pad settings panel and the x threshold a fling must
	 * start beyond to close it.
	 */
	private int containerBodyWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pads are locked to landscape before any layout is inflated.
		if(Global.isPAD){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		EmpLoginActivityInstance = this;

		ActivityUtil.setNoTitle(this);

		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		
		// Only the pad layout has login_containerBody; on phones it stays null, which
		// dispatchTouchEvent relies on to skip gesture handling.
		if(Global.isPAD){
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.ex_emp_login_pad"));
			login_containerBody= (LinearLayout) findViewById(Utils.getResourcesIdentifier(EmpLoginActivityInstance,
					"R.id.login_containerBody"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.ex_emp_login"));
		}
		OaSetInfo oaSet_ = Global.getOaSetInfo();
		saveUser = oaSet_.isallowrememberuser.equals("true") ? true : false;
		// The sense is inverted: the value "1" forbids remembering the password, and any other
		// value, e.g. "0", allows it.
		savePassword = oaSet_.isallowrememberpasswd.equals("1") ? false : true;
		autoLogin = oaSet_.isautologin.equals("true") ? true : false;
		usernameText = oaSet_.account;
		passwordText = oaSet_.password;
		
		mLoginBtn = (Button) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.ex_emp_ok"));
		empToSettingImg = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_login_tosetting_img"));
		saveUserChecked= (CheckBox) findViewById(Utils.getResourcesIdentifier(this,
					"R.id.ex_savepassword"));
		autoLoginClick= (CheckBox) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.ex_autologin"));
		
		mLoginBtn.setOnClickListener(this);
		empToSettingImg.setOnClickListener(this);
		saveUserChecked.setOnClickListener(this);
		autoLoginClick.setOnClickListener(this);
		
		password = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.PassWord"));
		username = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.LoginID"));	

		if (saveUser){
			username.setText(usernameText);
			username.setSelection(usernameText.length());
		}
		// The password is restored only when auto login is on and the policy allows it, so
		// remembering the user alone fills just the name.
		if(autoLogin && savePassword){
			password.setText(passwordText);
			password.setSelection(passwordText.length());
		}
		
		saveUserChecked.setChecked(saveUser);
		
		// If the policy forbids remembered passwords, the auto-login box is shown unchecked
		// whatever isautologin holds.
		if (!savePassword)
			autoLoginClick.setChecked(false);
		else 
			autoLoginClick.setChecked(autoLogin);
		
		// The welcome and register screens are dropped from GaeaMain and their static references
		// nulled; removeAllActivityButMe then leaves this as the only tracked activity.
		if (WelcomActivity.welcomeActivityInstance != null) 
		{
			GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance = null;				
		}
		if (EmpRegisterActivity.EmpRegisterActivityInstance != null) 
		{
			GaeaMain.removeActivity(EmpRegisterActivity.EmpRegisterActivityInstance);
			EmpRegisterActivity.EmpRegisterActivityInstance = null;				
		}
		GaeaMain.removeAllActivityButMe(this);
		// Empties EmpManager's menu list each time the login screen is created.
		EmpManager.getInstance().clearEmpLogoInfo();
		
		// 自动登录处理
		mAutoLoginHandler_ = new Handler()
		{
			public void handleMessage(Message msg){
				if (msg.what == EMP_AUTOLOGIN) {
					login();
				}
			}
		};
		
		if (autoLogin && savePassword)
			mAutoLoginHandler_.sendEmptyMessageDelayed(EMP_AUTOLOGIN, 500);
		
		// Uses this activity as the listener; only dispatchTouchEvent feeds it events, and only
		// while the pad panel is visible.
		gDetector = new GestureDetector(this);
		
		containerBodyWidth = Global.getGlobal().getScreenWidth()/2;
	}

	@Override
	public void onDestroy() {

		GaeaMain.removeActivity(this);
		if (EmpLoginActivityInstance == this) {
			EmpLoginActivityInstance = null;
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mLoginBtn)) {
			login();
		} else if (v.equals(mLogoutBtn)) {

		} else if (v.equals(empToSettingImg)){
			// Both paths pass the same entryPolicy and entryType extras to EmpSettingActivity.
			if(Global.isPAD){
				setActivityToGroup();
			}else{
				Intent it = new Intent(EmpLoginActivity.this,
						EmpSettingActivity.class);
				it.putExtra("entryPolicy", true);
				it.putExtra("entryType", "EmpLoginActivity");
				startActivity(it);
			}
		} else if (v.equals(saveUserChecked)){
			saveUserInfo();	
		} else if (v.equals(autoLoginClick)){
			// Undoes the click and shows a toast that the security policy forbids remembering
			// passwords.
			if (!savePassword){
				autoLoginClick.setChecked(false);
				Context context = EmpLoginActivityInstance;
				Toast.makeText(context, "安全策略不允许记住密码,请与管理员联系", Toast.LENGTH_SHORT).show();
			}
			else
				savePasswordInfo();
		}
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
	
	/**
	 * While the pad panel is visible, a gesture the detector consumes (a qualifying fling in
	 * onFling) is not passed on to the views.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		if(login_containerBody!=null){
			if(login_containerBody.getVisibility()==View.VISIBLE){
				if (gDetector.onTouchEvent(ev))   
					return true;   
				else     
					return super.dispatchTouchEvent(ev);  
			}else{
				return super.dispatchTouchEvent(ev);
			}
		}else{
			return super.dispatchTouchEvent(ev);
		}
    }  
	
	private void login() {

		// Both values are trimmed, so input of only spaces counts as empty and shows the
		// res_msg_user_empty toast instead.
		passwordText = password.getText().toString().trim();
		usernameText = username.getText().toString().trim();
		
		if (usernameText.length() > 0 && passwordText.length() > 0) {
			EmpLoginEvent event = new EmpLoginEvent();
			event.appid_ ="home_exmobi@welmerex";
			event.loginname = usernameText;
			event.password = passwordText;
			// This activity only posts the event; the login itself is left to EventManager and
			// whatever handles event id 3.
			EventManager.getInstance().postEvent(
					3, event, GaeaMain.context_);

			// Settings are saved right after posting, before any login result, from the current
			// checkbox states; unchecked boxes clear the stored account or password.
			saveUserInfo();
			savePasswordInfo();
		} else {
			Toast.makeText(EmpLoginActivity.this,
					R.string.res_msg_user_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	 /**
	  * Checked: sets isallowrememberuser to "true", stores the trimmed name and saves. Unchecked:
	  * clears the account, sets the flag to "false" and saves.
	  */
	 private void saveUserInfo(){
	      OaSetInfo oaSet_ = Global.getOaSetInfo();
	      if (saveUserChecked.isChecked()){
	      EditText nameValue = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.LoginID"));
	      oaSet_.isallowrememberuser = "true";
	      oaSet_.account = nameValue.getText().toString().trim();
	      Global.getGlobal().saveRegister();
	      }else{
	      oaSet_.account = "";
	      oaSet_.isallowrememberuser= "false";
	      Global.getGlobal().saveRegister();
	      }
	      // Runs in both branches after saving, so the in-memory settings hold the typed name
	      // again even when remembering is off.
	      EditText nameValue = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.LoginID"));
	      oaSet_.account = nameValue.getText().toString().trim();
	 }
	 
	 /**
	  * Checked: isrememberpasswd and isautologin become "true" and the trimmed password is stored.
	  * Unchecked: both flags become "false" and the password is cleared. Either way saveRegister
	  * is called; onCreate later reads isautologin, not isrememberpasswd.
	  */
	 private void savePasswordInfo() {
			if (autoLoginClick.isChecked()) {
				EditText check = (EditText) findViewById(Utils
						.getResourcesIdentifier(this, "R.id.PassWord"));
				OaSetInfo oaSet_ = Global.getOaSetInfo();
				oaSet_.isrememberpasswd = "true";
				oaSet_.isautologin = "true";
				oaSet_.password = check.getText().toString().trim();
				Global.getGlobal().saveRegister();
			} else {
				OaSetInfo oaSet_ = Global.getOaSetInfo();
				oaSet_.password = "";
				oaSet_.isrememberpasswd = "false";
				oaSet_.isautologin = "false";
				Global.getGlobal().saveRegister();
			}
		}
	 
	//设置的Activity加载到组中
	 public void setActivityToGroup(){
		Intent data = new Intent();
		data.putExtra("entryPolicy", true);
		data.putExtra("entryType", "EmpLoginActivity");
		// Starts EmpSettingActivity in the local activity manager under the id "emp_login" and
		// embeds its window's decor view in the panel.
		decorView = getLocalActivityManager().startActivity("emp_login",new Intent(EmpLoginActivity.this, EmpSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(data)).getDecorView();
		decorView.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_halft_showdow"));
		decorView.setPadding(Utils.changeDipToPx(5), 0, 0, 0);
		
		Animation animation = AnimationUtils.loadAnimation(EmpLoginActivity.this, R.anim.exmobi_slide_left_in);
		decorView.startAnimation(animation);
		
		// Clears any earlier embedded view so only the new decor view is shown.
		login_containerBody.removeAllViews();
		
		int containerBodyHeight = Global.getGlobal().getScreenHeight();
		// Casts to RelativeLayout params, so the container's parent must be a RelativeLayout; if
		// there are no params, new ones are made, then the size is set to half the screen width by
		// the full height.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)login_containerBody.getLayoutParams();      
	    if(params == null){    
	    	params = new RelativeLayout.LayoutParams(containerBodyWidth, containerBodyHeight);
	    }
	    params.width = containerBodyWidth;
	    params.height = containerBodyHeight;
	    login_containerBody.setLayoutParams(params);      
		login_containerBody.addView(decorView);
		login_containerBody.setVisibility(View.VISIBLE);
	    // Consumes every touch reaching the container itself, so touches on the panel's empty area
	    // don't reach the views behind it.
	    login_containerBody.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Plays the slide-out animation, then after 500 ms, about its length, hides the panel and
	 * drops the embedded view.
	 */
	public void setActivityToGroupGone(){
		Animation animation = AnimationUtils.loadAnimation(EmpLoginActivity.this, R.anim.exmobi_slide_right_out);
		login_containerBody.startAnimation(animation);
		
		Utils.openPageHander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				login_containerBody.setVisibility(View.GONE);
				login_containerBody.removeAllViews();
			}
		}, 500);
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {

		// Back asks for confirmation instead of calling super; only the dialog's OK button leads
		// to exit.
		case KeyEvent.KEYCODE_BACK:
			String exitMsg = "您确定要退出吗?";
			showAlertDialog(UIbase.AlertType.ALERT_ASK, exitMsg, "提示", 1);
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private void showAlertDialog(UIbase.AlertType type, String msg,
			String title, final int nextAction) {

		// Built on GaeaMain.context_, which onCreate and onResume set to this activity.
		AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.context_, type, msg,
				title, Global.getGlobal().currentApp_);
		dialog.okText = "退出";
		dialog.show();
		dialog.setOkClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only nextAction 1 exists: it sends the exit script as event id 2; other values
				// do nothing.
				switch (nextAction) {
				case 1:
					ExecuteScriptEvent event = new ExecuteScriptEvent();
					event.script_ = "script:exit_";
					EventManager.getInstance().sendEvent(
							(short) 2, event,
							EmpLoginActivity.this);
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		float x1 = e1.getX();   
		float x2 = e2.getX();   
		float y1 = e1.getY();   
		float y2 = e2.getY();     
		// Example with containerBodyWidth 540: a fling from x=600 to x=750 with 40 px vertical
		// drift closes the panel; one starting at x=400, or with 150 px drift, returns false.
		if((x1>containerBodyWidth)&&x2 - x1>100 && Math.abs(y2 - y1) <100){//在右半屏向右滑动时收起设置面板
			setActivityToGroupGone();
			return true;
		}else{
			return false;
		} 
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
