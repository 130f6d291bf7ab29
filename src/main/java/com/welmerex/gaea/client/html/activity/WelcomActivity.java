/*
 * Runs the app's start-up splash screen: it picks a background image, then does the heavy
 * initialization on a worker thread and hands the result to a main-thread handler that decides
 * where the user goes next. The worker sets isCopyStart while preloaded content is installed, and
 * the back key reads it to avoid exiting mid-install. A failed install posts message 2000, which
 * shows an error dialog and ends the process. Success stores intent extras in Global and posts
 * message 100, which starts push and location services and opens the specified app, the home app,
 * or the default screens.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.emp.EmpLoginActivity;
import com.welmerex.gaea.client.html.emp.EmpManager;
import com.welmerex.gaea.client.html.emp.EmpSettingActivity;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomActivity extends Activity{
	
	/**
	 * Created in onCreate on the main thread, so messages posted by the worker thread are handled
	 * on the UI thread; what 2000 means the install failed, and any other value continues
	 * start-up.
	 */
	private Handler mHandler_;
	/**
	 * Root frame of the splash layout; its mode-based background is replaced below whenever
	 * getLoadingDrawable returns an image.
	 */
	private CustomFrame cf;
	private ProgressBar circle;
	public static WelcomActivity welcomeActivityInstance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstant.init(this);
		// Tablet builds are locked to landscape before the layout is inflated.
		if (Global.isPAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Kept static so other screens can reach this activity.
		welcomeActivityInstance = this;
		ActivityUtil.setNoTitle(this);
		GaeaMain.setContext(this);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_splashlayout"));
		cf = (CustomFrame) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_splashlayout"));
		if (Global.isEMP) {
			if (Global.isPAD) {
				cf.setBackgroundResource(Utils.getResourcesIdentifier(this,
						"R.drawable.emp_bg_loginpage_pad"));
			}else {
			cf.setBackgroundResource(Utils.getResourcesIdentifier(this,
					"R.drawable.emp_bg_loginpage"));
			}
		}
		else {
			cf.setBackgroundResource(Utils.getResourcesIdentifier(this,
					"R.drawable.exmobi_syspage_initialization"));
		}
		
		
		circle = (ProgressBar)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_circle"));
		
		// Null when no stream could be opened or decoding failed, in which case the background set
		// above stays.
		Drawable loadDrawable = getLoadingDrawable();
		if(loadDrawable != null){
			cf.setBackgroundDrawable(loadDrawable);
			
		}
		
		// A restored instance whose "setupservice" value equals "stupapp" (ignoring case) only
		// re-registers with GaeaMain and returns, so no handler, worker thread or navigation runs
		// again.
		if (savedInstanceState != null){
			String setup = savedInstanceState.getString("setupservice");
			if (setup != null && setup.equalsIgnoreCase("stupapp")){
				GaeaMain.addActivity(this);
				return;
			}
			
		}
		
		// Start-up continues only with an SD card present; otherwise Utils.exitForNoSDcard handles
		// this case.
		if (Utils.isSdCardPresent()) {

			Utils.getOpenPageHander();

			mHandler_ = new Handler() {

				public void handleMessage(Message msg) {

					// 2000 is posted by the worker thread 300 ms after GaeaMain.installPreload
					// returns false.
					if (msg.what == 2000) {
						new AlertDialog.Builder(WelcomActivity.this)
								.setTitle(
										Utils.getResourcesIdentifier(WelcomActivity.this,
												"R.string.exmobi_res_msg_tip"))
								.setMessage(
										Utils.getResourcesIdentifier(WelcomActivity.this,
												"R.string.exmobi_install_fail"))

								.setIcon(
										Utils.getResourcesIdentifier(WelcomActivity.this,
												"R.drawable.exmobi_alert_aks"))
								.setPositiveButton(
										Utils.getResourcesIdentifier(WelcomActivity.this,
												"R.string.exmobi_ok"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												 // Confirming the error finishes this screen and ends
												 // the whole process, so the app cannot continue
												 // after a failed install.
												 finish();
										         android.os.Process.killProcess(android.os.Process.myPid());
										         ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
										         am.restartPackage(getPackageName());
										         System.exit(0);
											}
										}).show();
					} else {
						// The push service is started only outside EMP mode.
						if (!Global.isEMP) {
							initPushService(WelcomActivity.this);
						}
						
						clearMemory();
						
						 ArrayList<AppDataInfo> mInstalled = AppManager.getInstance().getInstalledWidgets();
						 
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WelcomActivity.this);
							// first_time defaults to true and is committed as false on the first
							// launch, so isAppUpdate is set once; the local firstTime value still
							// drives shortcut creation further down in this same pass.
							boolean firstTime = prefs.getBoolean("first_time", true);
							
							if (firstTime)
							{		
								GaeaMain.isAppUpdate = true;
								SharedPreferences.Editor pEdit = prefs.edit();
								pEdit.putBoolean("first_time", false);
								pEdit.commit();
							}	
							
							// An app id whose config.xml is missing is blanked, so the checks
							// below fall through; e.g. a specified id without config and a home id
							// with config leads to the home app opening.
							String confpath = Utils.getAppIdFilePath(
									Global.getGlobal().specifiedAppid_,
									"config.xml", WelcomActivity.this);
							File fi = new File(confpath);
							if (!fi.exists()) {
								Global.getGlobal().specifiedAppid_ = "";
							}
							
							confpath = Utils.getAppIdFilePath(
									Global.homeappid_,
									"config.xml", WelcomActivity.this);
							fi = new File(confpath);
							if (!fi.exists()) {
								Global.homeappid_ = "";
							}
																				
							// Precedence is specified app, then home app, then the default route;
							// ids that are null or only whitespace count as absent because of the
							// trim.
							if (Global.getGlobal().specifiedAppid_ != null
									&& Global.getGlobal().specifiedAppid_.trim()
											.length() > 0){
								Utils.openApp(Global.getGlobal().specifiedAppid_,
										WelcomActivity.this);	
			
								if (firstTime  &&  Global.getOaSetInfo().isSupportShortcut)
								{
	             	
									// On a first launch with shortcut support, a shortcut is added
									// for each installed entry whose appid matches ignoring case,
									// so duplicate entries give duplicate shortcuts.
									for (int i=0; i<mInstalled.size(); i++)
									{
										if (Global.getGlobal().specifiedAppid_.equalsIgnoreCase(mInstalled.get(i).appid_)){
		             	
											Utils.addShortcut(WelcomActivity.this, mInstalled.get(i).icon_, 
													mInstalled.get(i).appid_, 
													mInstalled.get(i).name_);
										}
	             	
									}
								}
							}
							else if (Global.homeappid_ != null
									&& Global.homeappid_.trim().length() > 0){
								Utils.openApp(Global.homeappid_,
										WelcomActivity.this);	
			
								if (firstTime  &&  Global.getOaSetInfo().isSupportShortcut)
								{
	          	
									for (int i=0; i<mInstalled.size(); i++)
									{
										if (Global.homeappid_.equalsIgnoreCase(mInstalled.get(i).appid_)){
		          	
											Utils.addShortcut(WelcomActivity.this, mInstalled.get(i).icon_, 
													mInstalled.get(i).appid_, 
													mInstalled.get(i).name_);
										}
	          	
									}
								}
							}
							else{
									// With no app id, the shortcut uses empty icon and id values
									// and the app's own name.
									if (firstTime  && Global.getOaSetInfo().isSupportShortcut)
									{
										Utils.addShortcut(WelcomActivity.this, "", "", 
												WelcomActivity.this.getResources().getString(Utils.getResourcesIdentifier(
														WelcomActivity.this, "R.string.exmobi_app_name")));
									}
									
									WelcomActivity.this.overridePendingTransition(Utils.getResourcesIdentifier(WelcomActivity.this, "R.anim.exmobi_slide_left_in"), Utils.getResourcesIdentifier(WelcomActivity.this, "R.anim.exmobi_slide_left_out"));	
									
									if (Global.isEMP) {// 跳转到注册设置
				                        
										WinManagerModule pWinManagerModule = (WinManagerModule)EventManager.getInstance().getModule(0);
										// The initialization map is closed only if the window
										// module reports it still open.
										if(!pWinManagerModule.isCloseInitializationMap()){
											pWinManagerModule.closeInitializationMap();	
										}
										
                                        EmpManager.getInstance();

										// An empty management address sends the user to the
										// settings screen first; otherwise registeredstatus 0
										// opens login, 1, 2 and 3 hide the spinner and send the
										// "doempcheckfirst" script event, and any other value
										// navigates nowhere.
										if (Global.getOaSetInfo().mngIp_.length() <= 0){
											Intent it = new Intent(WelcomActivity.this,
													EmpSettingActivity.class);
											it.putExtra("entryPolicy", true);
											it.putExtra("entryType", "welcomeactivity");
											WelcomActivity.this.startActivity(it);
										}	
										else if (Global.getOaSetInfo().registeredstatus == 0) {
											Intent it = new Intent(WelcomActivity.this,
													EmpLoginActivity.class);
									
											WelcomActivity.this.startActivity(it);
											
						
										} else if (Global.getOaSetInfo().registeredstatus == 1 ||
												Global.getOaSetInfo().registeredstatus == 3) {
											circle.setVisibility(View.GONE);
											ExecuteScriptEvent exit = new ExecuteScriptEvent();
											exit.script_ = "script:doempcheckfirst";
											EventManager.getInstance().sendEvent(
													(short) 2,
													exit,WelcomActivity.this);
										}
										else if (Global.getOaSetInfo().registeredstatus == 2) {
											circle.setVisibility(View.GONE);
											ExecuteScriptEvent exit = new ExecuteScriptEvent();
											exit.script_ = "script:doempcheckfirst";
											EventManager.getInstance().sendEvent(
													(short) 2,
													exit,WelcomActivity.this);
										}
									} else {
										
										// Outside EMP mode the default route is the desktop
										// screen.
										Intent it = new Intent(WelcomActivity.this,
												DeskTopActivity.class);
										WelcomActivity.this.startActivity(it);
									
									}
							}	
						
						
					}

				}

			};

			// Initialization runs off the UI thread so the splash screen stays responsive; results
			// come back only through mHandler_.
			new Thread(new Runnable() {

				public void run() {
					Looper.prepare();
					Global.getGlobal().init(WelcomActivity.this,0, false);
					
					// Set while widgets are searched and preloaded content is installed, and
					// cleared on both outcomes, so the back key is ignored exactly during this
					// window.
					isCopyStart = true;

					AppManager.getInstance().searchInstalledWidget();
					if (!GaeaMain.installPreload(WelcomActivity.this)) {
						isCopyStart = false;
						Message msgg = new Message();
						msgg.what = 2000;
						mHandler_.sendMessageDelayed(msgg, 300);
					}else {
						isCopyStart = false;
						ResMng.createInstance();
						GaeaMain.initAppData(WelcomActivity.this);
						GaeaMain.addActivity(WelcomActivity.this);
						GaeaMain.initWrapper(WelcomActivity.this);
						GaeaMain.initCameraAudo(WelcomActivity.this);
						// Extras are copied into Global before message 100 is posted, because the
						// handler reads specifiedAppid_ and would otherwise miss an app requested
						// through the intent.
						Bundle params = getIntent().getExtras();
						if(params != null){
							String appid = params.getString("appid");
							if (appid != null && appid.length() > 0) {
								// Only non-empty values overwrite the globals, so missing extras
								// keep whatever Global already holds.
								Global.getGlobal().specifiedAppid_ = appid;
							}
							
							String empsubappid = params.getString("empsubappid");
							if (empsubappid != null && empsubappid.length() > 0) {
								Global.empsubappid_ = empsubappid;
							}
							
							String empIntasllAppParams = params.getString("mobilearkInstallapp");
							if (empIntasllAppParams != null && empIntasllAppParams.length() > 0){
								Global.getGlobal().empIntasllAppParams = empIntasllAppParams;
                                Log.d("empIntasllAppParams===", empIntasllAppParams);
							}
						}
						
						// Defaults to false when the intent has no "showpushlist" extra.
						Global.getGlobal().isShowpushlist = getIntent().getBooleanExtra("showpushlist", false);
						
						//闪屏等待时间为0
						mHandler_.sendEmptyMessageDelayed(100, 0);
						
						// uid stays 0 if the package lookup fails; this code runs after message
						// 100 is queued, so it can overlap with the handler's work on the UI
						// thread.
						int myUid = 0;
			            PackageManager pm = getPackageManager();
			            try {
			                ApplicationInfo info = pm.getApplicationInfo(getApplicationInfo().packageName, PackageManager.GET_ACTIVITIES);  
			                myUid = info.uid;  
			            } catch (PackageManager.NameNotFoundException e) {
			                e.printStackTrace();
			            }
			            
						// Stores the received plus sent byte total for this uid as a baseline
						// under "myUidRTbytes".
						Long myUidRTbytes = android.net.TrafficStats.getUidRxBytes(myUid)+android.net.TrafficStats.getUidTxBytes(myUid);
						ActivityUtil.savePreference(getApplicationContext(), "myUidRTbytes", myUidRTbytes);
						// The network of these bytes: on mobile data ("GPRS") the exit adds them to incUidRTbytes.
						android.net.NetworkInfo netInfo = ((android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						// Saves an empty string when there is no active network, "GPRS" for mobile
						// data, and otherwise the type name, such as "WIFI".
						ActivityUtil.savePreference(getApplicationContext(), "myUidNetworkStatus", netInfo == null ? "" : netInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? "GPRS" : netInfo.getTypeName());
					}
				}
			}).start();

		}else{
			Utils.exitForNoSDcard(this);
		}
	}

	@Override
	protected void onDestroy() {

		// Pairs with the GaeaMain.addActivity calls in onCreate and the worker thread.
		GaeaMain.removeActivity(this);
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Volatile because the worker thread writes it and onKeyUp reads it on the UI thread.
	 */
	private volatile boolean isCopyStart=false;

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event){
		boolean ret = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
		{
			// While copying, the back key returns false without calling super, so the press is
			// neither handled nor passed on.
			if (!isCopyStart){

				finish();
				// APN settings are restored before the process is ended.
				ApnAdapter.restoreAllApn(this);
		         android.os.Process.killProcess(android.os.Process.myPid());
		         ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		         am.restartPackage(getPackageName());
		         System.exit(0);
				ret = true;
			}
			
		}
		break;
		default:
		{
			// Keys other than back get the default Activity handling.
			ret = super.onKeyUp(keyCode, event);
		}
		break;
		
		}
		
		return ret;
	}
	
	/**
	 * The push receiver is enabled whatever its current state; the two branches differ only in the
	 * logged message.
	 */
	private void initPushService(Context context)
	{
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(AppConstant.packageName,
				"com.welmerex.xpush.EventBroadcastReceiver");
		pm.getComponentEnabledSetting(componentName);
		if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			Log.e("xpush==com.welmerex.xpush.EventBroadcastReceiver=",
					"PackageManager.COMPONENT_ENABLED_STATE_DISABLED");
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			Log.e("xpush==com.welmerex.xpush.EventBroadcastReceiver=",
					"PackageManager.COMPONENT_ENABLED_STATE_ENABLED");
		}
		
		// The push manager's static context, config and event handling are set up before any push
		// service is started.
		com.welmerex.xpush.manager.Services.context = context.getApplicationContext();
		com.welmerex.xpush.manager.Services.configMng = new com.welmerex.xpush.manager.ConfigMng(
				context);
		com.welmerex.xpush.manager.Services.initEventHandle();

		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 running services are inspected.
		List sv = myManager.getRunningServices(100);
		for (int i = 0, sz = sv.size(); i < sz; i++) {
			ActivityManager.RunningServiceInfo rs = (ActivityManager.RunningServiceInfo) ((List<?>) sv).get(i);
			// A service counts as the push service if its component string contains the class name
			// past index 0, or if it runs in the "<package>:push" process; each match is stopped
			// and its process killed so the start below begins fresh.
			if (rs.service.toString().indexOf(
					"com.welmerex.xpush.BackgroundService") > 0
					|| (getApplicationInfo().packageName+":push").equals(rs.process) ){

				Intent intent = new Intent("android.intent.action.RUN");
				intent.setClass(this,   com.welmerex.xpush.BackgroundService.class);
				intent.setAction("osboot");
				context.stopService(intent);
				android.os.Process
						.killProcess(rs.pid);
			}
		}
		// The push service is restarted only when isUsePush is set in the settings info.
		if (Global.getOaSetInfo().isUsePush){
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(this,  com.welmerex.xpush.BackgroundService.class);
			i.setAction("osboot");
			context.startService(i);
		}
		
		
		// Location settings are initialized before startBackService decides whether to start the
		// location service.
		com.welmerex.xloc.model.LocTaskInfo.getGlobal().init(context);
		com.welmerex.xloc.location.Log.debugMessagePush("startService====BackgroundService");
		//是否使用位置上传
		startBackService();
	}

	/**
	 * Applies the same kill-then-restart pattern to the location service, starting it only when
	 * isOpenLbs is set; any exception is logged and start-up continues.
	 */
	private void startBackService()
	{

		try {
			ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List sv = myManager.getRunningServices(100);
			for (int i = 0, sz = sv.size(); i < sz; i++) {
				ActivityManager.RunningServiceInfo rs = (ActivityManager.RunningServiceInfo) ((List<?>) sv).get(i);
				// Matches the location service by class name in the component string or by its
				// dedicated process name.
				if (rs.service.toString().indexOf(
						"com.welmerex.xloc.service.LocalService") > 0 ||
						"com.welmerex.xloc:lbs".equals(rs.process)) {
					android.os.Process
					.killProcess(rs.pid);
				}
			}

			if (com.welmerex.gaea.client.os.Global.getOaSetInfo().isOpenLbs) {
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(this, com.welmerex.xloc.broadcast.LocalService.class);
				i.setAction("osboot");
				WelcomActivity.this.startService(i);
			}

		} catch (Exception e) {
			Log.e("SettingActivity_startBackService_Exception ", e.getMessage());

		}
	}
	
	/*
	 *获取当前欢迎页图片
	 *应用的欢迎页图片来自data/welcomeimage/路径下的第一个文件。
	 *否则使用默认图片data/sys/waiting.png
	 */
	private Drawable getLoadingDrawable(){
		Drawable drawable = null;
		InputStream is = null;
		
		try {
		
			// Images are looked for under the app's file root in data/welcomeimage/.
			String welcomeImgPath = Global.getFileRootPath() + "data/welcomeimage/";
			
			File file = new File(welcomeImgPath);
			// Missing folder is created so later launches can find it; mkdir makes only the last
			// path level.
			if (!file.exists()) {
				file.mkdir();
			}
			
			String welcomeImgName = "";
			if (file !=null){
				File fi[] = file.listFiles();
				if (fi != null && fi.length>0){
					// Takes the first entry listFiles returns, whose order the platform does not
					// guarantee; if that entry is a directory, the name stays empty and the
					// bundled default asset is used.
					File ff = fi[0];
					if (ff.isFile()){
					     welcomeImgName = ff.getName();
						}
				}
			}
			if (welcomeImgName.length()>0){
				try {
					is = new FileInputStream(welcomeImgPath + welcomeImgName);
				} catch (FileNotFoundException e) {						
					e.printStackTrace();
					
				}
			}else{
				is = getAssets().open("data/sys/waiting.png");
			}
		
			// A missing custom file leaves the stream null, so no drawable is made and the caller
			// keeps its background.
			if (is != null){
				
				drawable = Drawable.createFromStream(is, "data/sys/waiting.png");
                is.close();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}catch (Exception e) {
			return null;
		} finally {
			// The stream is closed again here so it is released even when decoding throws.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		
		return drawable; 
	}
	
	/**
	 * Runs ActivityUtil.getMemoryInfo with true on a separate thread only when getAvailMemory
	 * reports 50 or less, so start-up does not wait for it.
	 */
	private void clearMemory() {
		// 可用内存不超过50时进行内存清理
		if (ActivityUtil.getAvailMemory(this) <= 50) {
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						ActivityUtil.getMemoryInfo(
								WelcomActivity.this, true);
					}
				}).start();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Replaces the splash image with a plain color and hides the spinner; the null checks cover
	 * calls made before onCreate has found these views.
	 */
	public void setBackgroud(){
		if (cf != null){
			cf.setBackgroundResource(R.color.exmobi_input_color);
		}
		if (circle != null){
			circle.setVisibility(View.GONE);
		}
	}
	
}
