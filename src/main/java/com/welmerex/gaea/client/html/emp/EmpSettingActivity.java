/*
 * Edits the client settings held in the shared OaSetInfo from Global: server address, port, EC
 * number, HTTPS, proxy, cache threshold, download count, push options, root install, page-switch
 * animations and device-admin state. onCreate reads the intent extras to choose between server and
 * advanced mode, and loadSetting copies the stored values into this activity's public fields. The
 * init methods then bind views to those fields, and the listeners change only the fields. Nothing
 * is written back until saveSetting copies the fields into OaSetInfo, which it reaches through
 * exitSetting(true) from a save button. It may then persist them and post an EmpCheckOrgEvent when
 * network settings changed.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.eventemp.EmpCheckOrgEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.SettingActivity.CloseSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.OpenSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.EmpSwitchAdapter.ViewHolder;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobiark.uaa.MobArkAgent;

/**
 * 用于设置参数activity
 *
 */
public class EmpSettingActivity extends Activity {

	public static final int INVALIDNORMALPORT = 8001;
	public static final int INVALIDPROXYPORT = 80;
	/**
	 * Default port handed to Utils.parseToInt in saveSetting when it parses the secure port field
	 * text.
	 */
	public static final int INVALIDSSLPORT = 8443;
	/**
	 * Labels for the cache picker, read from resources when the class is loaded, so
	 * GaeaMain.getContext() must already return a context by then. Index 3 is the "never" entry:
	 * the picker stores it as "0天", and initCacheThreshold compares the loaded value against it.
	 */
	public static final CharSequence[] CacheDays = {
		GaeaMain.getContext().getResources().getString(R.string.exmobi_cache_threshold_day_3),
		GaeaMain.getContext().getResources().getString(R.string.exmobi_cache_threshold_day_7),
		GaeaMain.getContext().getResources().getString(R.string.exmobi_cache_threshold_day_30),
		GaeaMain.getContext().getResources().getString(R.string.exmobi_cache_threshold_day_never)};

	private RelativeLayout emp_changepin_head_pad;
	/**
	 * Choices offered by the download-count picker; the chosen string becomes downloadNum, which
	 * saveSetting parses with Integer.parseInt.
	 */
	public static final CharSequence[] downloadItems = {
		"1",
		"2",
		"3"
	};
	private RelativeLayout setting_advance_details;
	private RelativeLayout emp_net_test;
	/**
	 * Set to false only when the "settingtype" extra equals "advance_setting" ignoring case. It
	 * picks which panel shows, whether Global saves the settings, which analytics event fires and
	 * whether onDestroy reloads.
	 */
	private boolean isServerSetting = true;
	private Button saveButtonPad;

	/**
	 * These public fields are working copies: loadSetting fills them, the listeners change them,
	 * and saveSetting copies them back into OaSetInfo.
	 */
	public boolean rootInstall;
	public String ipDomain = "";
	public String securePort = "";
	public String EcId = "";
	public boolean isUseSecure = false;
	public String cacheThreshold = "";
	/**
	 * Overwritten by loadSetting with the stored maxDownloadNum before anything shows it.
	 */
	public String downloadNum = "2";
	public boolean isUsePush = false;
	public boolean isDownloadUseWifiTip = true;
	public boolean isUsePushNightMode = true;
	public boolean isUseOpenSwitch = true;
	public boolean isUseCloseSwitch = true;
	public PushNotiManner pushNoti = PushNotiManner.Ring;

	public boolean isUseProxy = false;
	public String proxyUrlValue ="";
	public String proxyPortValue="";
	
	private ScrollView scrollView;

	private LinearLayout setting_advance_device_manager;// 设备管理
	private ImageView setting_advance_download_usewifi_img;// wifi下载
	private ImageView setting_advance_device_manager_image;// 设备管理转换图片

	protected EditText ipDomainEdit = null;
	protected EditText portEdit = null;
	protected EditText EcIdEdit = null;

	private ImageView settingSave;

	private TextView settingTaskbarText;

	private TextView cacheThresholdText = null;
	private TextView downloadNumText = null;

	private Button cacheThresholdButton = null;
	private RelativeLayout cacheThresholdView = null;
	private RelativeLayout downloadNumLayout = null;
	private RelativeLayout pushManner = null;

	private ImageView dataSecure = null;

	private ImageView pushInfo = null;
	private ImageView rootInstallImage=null;
	private ImageView pushNightMode = null;
	
	private ImageView pushMute = null;
	private ImageView pushRing = null;
	private ImageView pushVibrate = null;
	private ImageView pushRingAndVibrate = null;

	private EmpSwitchAdapter mOpenAdapter;
	private EmpSwitchAdapter mCloseAdapter;
	private GridView mGridView;

	private GridView mCloseGridView;
	private HorizontalScrollView mScrollView;
	private HorizontalScrollView mCloseScrollView;
	

	private int cWidth = 32;
	private RelativeLayout openPageManner = null;
	private RelativeLayout closePageManner = null; 
	private RelativeLayout emp_set_server_taskbar;

	private ImageView openPageInfo = null;
	private ImageView closePageInfo = null;
	private RelativeLayout emp_more_server_setting;

	public OpenSwitchManner openSwitch = OpenSwitchManner.slideleft;
	public CloseSwitchManner closeSwitch = CloseSwitchManner.slideright;
	/**
	 * From the "entryPolicy" extra. Together with entryType "welcomeactivity" it makes back and
	 * the back icon offer to exit the whole client instead of finishing, and while true it blocks
	 * Utils.processSaveUserInfo.
	 */
	public boolean isEntryPolicy = false;
	/**
	 * Becomes null when the intent has extras but no "entryType", which is why every use either
	 * null-checks it or calls equals on a literal.
	 */
	private String entryType="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Global.isPAD){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		Bundle params = getIntent().getExtras();
		if (params != null) {
			String settingType = params.getString("settingtype");
			// Any other or missing settingtype leaves the default server-settings mode.
			if (settingType != null && ( settingType.length()>0 )&&settingType.equalsIgnoreCase("advance_setting")) {
				isServerSetting = false;
			}
			isEntryPolicy = params.getBoolean("entryPolicy", false);
			entryType = params.getString("entryType");
		}
		// Pads use their own layout. Views looked up later that exist in only one layout come back
		// null, as saveButtonPad does.
		if(Global.isPAD){
			setContentView(Utils.getResourcesIdentifier(this,"R.layout.emp_setting_pad"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_setting"));
		}
		// 页面view
		initView();
		// Must run before initEditText, initDataSecure, initCacheThreshold, initPush and the
		// switch setup, since they render the loaded field values.
		loadSetting();
		// 相关事件
		initTaskBar();
		// 数据安全
		initEditText();
		initDataSecure();
		initCacheThreshold();
		// push相关
		initPush();
		// 打开页面
		findView();
		// setSwitchValue needs mGridView from findView, and setCloseSwitchValue likewise needs
		// mCloseGridView from findCloseView.
		setSwitchValue();
		setListener();
		initOpenPageSwitch();
		// 关闭页面
		findCloseView();
		setCloseSwitchValue();
		setCloseListener();
		initClosePageSwitch();
		
		// Once settings open, the welcome screen is dropped from GaeaMain's list and its static
		// reference is cleared.
		if(WelcomActivity.welcomeActivityInstance != null){
			GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance = null;
		}
	}

	/**
	 * Only a true argument stores anything, so callers passing false, like the back icon, discard
	 * the on-screen edits.
	 */
	public void exitSetting(boolean isSave) {
		// 存储相关的设置
		// 数据安全设置，缓存清理阈值，push通知，IP域名，ec号等
		if (isSave) {
			saveSetting();
		}
	}

	/**
	 * Pulls the edit-field texts into the fields, compares them with OaSetInfo to detect network
	 * changes, then overwrites OaSetInfo.
	 */
	private void saveSetting() {
		ipDomain = ipDomainEdit.getText().toString();
		securePort = portEdit.getText().toString();
		EcId = EcIdEdit.getText().toString();
		
		// 端口默认值
		int newSport = Utils.parseToInt(securePort, INVALIDSSLPORT);
		
		// ti is the shared object itself, so the assignments below change the live settings even
		// when Global.saveSetting is not called.
		OaSetInfo ti = Global.getOaSetInfo();
		// An empty proxy port field shows a stored port of 0 or less, which is kept as it is.
		int newProxy = proxyPortValue.length() == 0 && ti.proxyport <= 0 ? ti.proxyport : Utils.parseToInt(proxyPortValue, INVALIDPROXYPORT);
		// Must be computed before the copies below overwrite ti, or every comparison would match.
		// Example: stored secure port 8443 and field text "443" give newSport 443, so isNetChanged
		// becomes true.
		isNetChanged = (!ti.mngIp_.equals(ipDomain))
				|| (!ti.proxyip.equals(proxyUrlValue))
				|| (!ti.ec_.equals(EcId))
				|| (ti.isUseHttps_ != isUseSecure)
				|| (newSport != ti.mngSslPort_)
				|| (ti.proxyenable != isUseProxy)
				|| (newProxy != ti.proxyport);
		// Runs only for a real network change outside entry-policy mode.
		if(isNetChanged && (!isEntryPolicy)){
			Utils.processSaveUserInfo(ti, true);
		}
		
		// The substring spans the whole string, so both branches store cacheThreshold unchanged.
		if (cacheThreshold.length() > 0) {
			ti.saveCacheDays_ = cacheThreshold.substring(0, cacheThreshold.length());
		} else {
			ti.saveCacheDays_ = cacheThreshold;
		}
		
		// Empty or non-numeric text leaves the previous maxDownloadNum in place, because the
		// exception is swallowed.
		if (downloadNum.length() > 0) {
			try {
				ti.maxDownloadNum = Integer.parseInt(downloadNum);
			} catch (java.lang.NumberFormatException e) {
			}
		}
		ti.isUseHttps_ = isUseSecure;
		ti.mngIp_ = ipDomain;

		ti.mngSslPort_ = newSport;
		ti.proxyip = proxyUrlValue;
		ti.proxyport = newProxy;
		
		ti.ec_ = EcId;
		
		ti.proxyenable = isUseProxy;
		ti.rootInstall = rootInstall;
		ti.isDownloadUseWifiTip = isDownloadUseWifiTip;
		ti.isUsePush = isUsePush;
		ti.isUsePushNightMode = isUsePushNightMode;
		ti.isUseOpenSwitch = isUseOpenSwitch;
		ti.isUseCloseSwitch = isUseCloseSwitch;
		ti.pushManner = pushNoti;
		ti.openSwitchManner = openSwitch;
		ti.closeSwitchManner = closeSwitch;
		// Only advanced mode persists through Global.saveSetting; in server mode onDestroy calls
		// Global.loadEmpSettingInfo instead.
		if (!isServerSetting) {
			Global.getGlobal().saveSetting();
		}
		// Posts a check-organisation event on a network change, or always when entered from the
		// welcome screen. Its ip carries ipDomain without the port, unlike the net-test event.
		if (isNetChanged || (entryType!=null && entryType.equals("welcomeactivity"))) {
			EmpCheckOrgEvent even = new EmpCheckOrgEvent();
			even.appid_ = "home_exmobi@welmerex";
			even.ip = ipDomain ;
			even.ecId_ = EcId;
			EventManager eventMg = EventManager.getInstance();
			eventMg.postEvent(3, even, GaeaMain.context_);
		}
        
		// Analytics event tagged by mode.
		if (isServerSetting) {
			MobArkAgent.onEvent(GaeaMain.context_, "settingconfirm", "点击服务器设置界面确定按钮");
		} else {
			MobArkAgent.onEvent(GaeaMain.context_, "advancedconfirm", "点击高级设置界面确定按钮");
		}
	}

	/**
	 * Back arrow in the task bar, wired in initTaskBar.
	 */
	protected ImageView taskbarBack = null;

	/**
	 * Wires the back arrow, the save icon and the optional pad save button. settingSave must
	 * already have been found by initView.
	 */
	private void initTaskBar() {
		taskbarBack = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_taskbar_goback"));
		taskbarBack.setClickable(true);
		taskbarBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calling exitSetting with false saves nothing, so any edits are dropped.
				exitSetting(false);
				// In welcome entry-policy mode, leaving settings means leaving the client, so the
				// user is asked first; action 1 sends the exit script.
				if(isEntryPolicy && (entryType!=null) && entryType.equals("welcomeactivity")){
					showAlertDialog(AlertType.ALERT_ASK, "您确定要退出吗?", "提示", 1);
					
				}else{
					finish();
				}
			}
		});
		// Saves only when IP, EC number and port are all non-empty; otherwise a toast asks for the
		// input.
		settingSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip=ipDomainEdit.getText().toString();
				String ecid=EcIdEdit.getText().toString();
				String port=portEdit.getText().toString();
				if((ip==null)||(ip.length()<=0)||(ecid==null)||(ecid.length()<=0)||(port==null)||(port.length()<=0)){
					Toast.makeText(EmpSettingActivity.this,  R.string.res_msg_input_isnull, Toast.LENGTH_SHORT).show();
				}else{

					// After saving, advanced mode outside entry policy finishes. Server mode stays
					// open when the network changed or the entry was the welcome screen, leaving
					// the posted check event to move on. Otherwise it finishes. Example: server
					// mode, no change, entryType null → finish.
					exitSetting(true);
					if(!isEntryPolicy&&!isServerSetting){
						
						finish();
					}
					if(isNetChanged||!isServerSetting||"welcomeactivity".equals(entryType)){
						
					}else{
						finish();
					}
					
					
				}
				
			}
		});
		// The pad button exists only in some layouts, hence the null check.
		if (saveButtonPad != null) {
			saveButtonPad.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String ip=ipDomainEdit.getText().toString();
					String ecid=EcIdEdit.getText().toString();
					String port=portEdit.getText().toString();
					if((ip==null)||(ip.length()<=0)||(ecid==null)||(ecid.length()<=0)||(port==null)||(port.length()<=0)){
						Toast.makeText(EmpSettingActivity.this,  R.string.res_msg_input_isnull, Toast.LENGTH_SHORT).show();
					}else{

						// Same decision as the save icon, but on pads the screen is hidden inside
						// its host activity group instead of finishing.
						exitSetting(true);
						if(!isEntryPolicy&&!isServerSetting){
							if(Global.isPAD ){
								EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.setsetActivityToGroupGone();
							}else{
								finish();
							}
						}
						if(isNetChanged||!isServerSetting||"welcomeactivity".equals(entryType)){
							
						}else{
							// entryType "EmpLoginActivity" means the login screen hosts this one,
							// so that activity hides it; any other pad entry goes through the pad
							// workspace.
							if(Global.isPAD && !"EmpLoginActivity".equals(entryType)){
								EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.setsetActivityToGroupGone();
							}
							else if(Global.isPAD && "EmpLoginActivity".equals(entryType)){
								EmpLoginActivity.EmpLoginActivityInstance.setActivityToGroupGone();
							}else{
							
								finish();
							}
						}
					
						
						
					}
				}
			});
		}
		
		
	}

	/** 数据安全 */
	protected void initDataSecure() {
		// Shows the HTTPS switch from isUseSecure. Each tap flips the field and its image; the
		// value reaches OaSetInfo only on save.
		dataSecure = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_datasecure_image"));
		final int imageRes = this.isUseSecure ? R.drawable.exmobi_switch_on
				: R.drawable.exmobi_switch_off;
		dataSecure.setImageResource(imageRes);
		dataSecure.setScaleType(ScaleType.FIT_CENTER);
		dataSecure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isUseSecure = !isUseSecure;

				final int imageRes = EmpSettingActivity.this.isUseSecure ? R.drawable.exmobi_switch_on
						: R.drawable.exmobi_switch_off;
				dataSecure.setImageResource(imageRes);
				dataSecure.setScaleType(ScaleType.FIT_CENTER);
			}
		});
	}

	/**
	 * Fills the three inputs with the loaded values and places the cursor at the end. securePort
	 * stays "" when the stored port is 0 or less.
	 */
	private void initEditText(){
		ipDomainEdit=(EditText)findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_setting_ipdomain_input"));
		ipDomainEdit.setClickable(true);
		ipDomainEdit.setText(ipDomain);
		ipDomainEdit.setSelection(ipDomain.length());

		portEdit=(EditText)findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_setting_port_input"));
		portEdit.setText(securePort);
		portEdit.setClickable(true);
		portEdit.setSelection(securePort.length());
		
		
		EcIdEdit=(EditText)findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_setting_ec_num_input"));
		EcIdEdit.setText(EcId);
		EcIdEdit.setClickable(true);
		EcIdEdit.setSelection(EcId.length());
	}
	
	/**
	 * Looks up shared views, shows the panel for the current mode and wires the net-test, wifi-tip
	 * and device-admin controls.
	 */
	private void initView() {
		setting_advance_details = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_details"));
		emp_more_server_setting = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_more_server_setting"));
		emp_set_server_taskbar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_set_server_taskbar"));
		emp_changepin_head_pad =  (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_changepin_head_pad"));
		setting_advance_device_manager = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_device_manager"));
		settingTaskbarText = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_taskbar_text"));
		settingSave = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_taskbar_gohome"));
		setting_advance_download_usewifi_img = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_download_usewifi_img"));
		setting_advance_device_manager_image = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_device_manager_image"));
		
		scrollView = (ScrollView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_setting_scrollview"));
		
		emp_net_test = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_more_down"));
		saveButtonPad = (Button) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.emp_pad_oprator"));
		
		// A pad opened from the welcome screen shows the server task bar and hides the pad header.
		if( entryType!= null && entryType.equals("welcomeactivity") && Global.isPAD){
			emp_set_server_taskbar.setVisibility(View.VISIBLE);
			emp_changepin_head_pad.setVisibility(View.GONE);
		}
		
		// Advanced mode shows the scrolling advanced panel; server mode shows only the server
		// section.
		if (!isServerSetting) {
			scrollView.setVisibility(View.VISIBLE);
			emp_more_server_setting.setVisibility(View.GONE);
		
			setting_advance_details.setVisibility(View.VISIBLE);
			settingTaskbarText.setText(R.string.exmobi_basic_setting_advance);
		
		} else {
			emp_more_server_setting.setVisibility(View.VISIBLE);
			setting_advance_details.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}	
		
		// Tests the connection with the typed values without saving. The ip carries host and port
		// joined, e.g. "host" and "8443" give "host:8443", and isTestNet marks it as a test.
		emp_net_test.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ip=ipDomainEdit.getText().toString();
				String ecid=EcIdEdit.getText().toString();
				String port=portEdit.getText().toString();
				if((ip==null)||(ip.length()<=0)||(ecid==null)||(ecid.length()<=0)||(port==null)||(port.length()<=0)){
					Toast.makeText(EmpSettingActivity.this,  R.string.res_msg_input_isnull, Toast.LENGTH_SHORT).show();
				}else{
					EmpCheckOrgEvent emp_even = new EmpCheckOrgEvent();
					emp_even.appid_ = "home_exmobi@welmerex";
					emp_even.ip = ip+":"+port;
					emp_even.ecId_ = ecid;
					emp_even.isTestNet = true;
					EventManager eventMg = EventManager.getInstance();
					eventMg.postEvent(3, emp_even, GaeaMain.context_);
				}
			}
		});
		
		
	       //判断是否为设备管理员
        if(isDeviceManaged()){
        	//启用设备管理员
        	setting_advance_device_manager_image.setImageResource(R.drawable.exmobi_switch_on);
        }else{
        	//取消设备管理员
        	setting_advance_device_manager_image.setImageResource(R.drawable.exmobi_switch_off);
        }
		
        // 是否wifi下载提示
       	setting_advance_download_usewifi_img.setOnClickListener(new OnClickListener() {
			// Flips the wifi download tip field; it is stored only on save.
			@Override
			public void onClick(View v) {
				if(isDownloadUseWifiTip){
					setting_advance_download_usewifi_img.setImageResource(R.drawable.exmobi_switch_off);
					isDownloadUseWifiTip = false;
				}else{
					setting_advance_download_usewifi_img.setImageResource(R.drawable.exmobi_switch_on);
					isDownloadUseWifiTip = true;
				}
			}
		});
		// 设备管理员
		setting_advance_device_manager_image.setOnClickListener(new OnClickListener() {
			// Reads the real admin state from the system on every tap, then adds or removes
			// MDMAdminReceiver as device admin. The setting is not kept in OaSetInfo.
			@Override
			public void onClick(View v) {
				if(isDeviceManaged()){
					Utils.removeDeviceAdmin(GaeaMain.context_);
					setting_advance_device_manager_image.setImageResource(R.drawable.exmobi_switch_off);
				}else{
					Utils.deviceAdmin(GaeaMain.context_);
					setting_advance_device_manager_image.setImageResource(R.drawable.exmobi_switch_on);
				}
				
			}
		});
		// mdmstatus 为 1 或 2 时显示设备管理
        if ((!Global.getOaSetInfo().mdmstatus.equalsIgnoreCase("1")) && (!Global.getOaSetInfo().mdmstatus.equalsIgnoreCase("2"))) {
        	setting_advance_device_manager.setVisibility(View.GONE);
        }else{
        	setting_advance_device_manager.setVisibility(View.VISIBLE);
        }

		
	}

	/**
     * 标示，是否设备管理员
     * @return true为启用设备管理员，false为取消设备管理员
     */
    private boolean isDeviceManaged(){
        //获取设备策略服务
        DevicePolicyManager mDPM = (DevicePolicyManager)GaeaMain.context_.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin state means whether MDMAdminReceiver is an active device admin, as reported by
        // DevicePolicyManager.isAdminActive.
        ComponentName mComponentName = new ComponentName(GaeaMain.context_, MDMAdminReceiver.class);
        //判断该组件是否有系统管理员的权限
        return mDPM.isAdminActive(mComponentName);
    }
 
	/***
	 * 加载设置
	 */
	protected void loadSetting() {
		// Copies stored values into the working fields; the init methods render them afterwards.
		OaSetInfo ti = Global.getOaSetInfo();
		cacheThreshold = ti.saveCacheDays_;
		downloadNum = ""+ti.maxDownloadNum;
		isUseSecure = ti.isUseHttps_;
		ipDomain = ti.mngIp_;
		// A stored port of 0 or less leaves securePort at its initial "", so the field shows
		// empty.
		if(ti.mngSslPort_>0)
		{
			securePort = String.valueOf(ti.mngSslPort_);
		}
		proxyUrlValue = ti.proxyip;
		// The same applies to the proxy port. saveSetting relies on this when an empty field keeps
		// a stored port of 0 or less.
		if(ti.proxyport>0){
			proxyPortValue = String.valueOf(ti.proxyport);
		}
		isUseProxy = ti.proxyenable;
		isUsePush = ti.isUsePush;
		rootInstall = ti.rootInstall;
		isDownloadUseWifiTip = ti.isDownloadUseWifiTip;
		isUsePushNightMode = ti.isUsePushNightMode;
		isUseOpenSwitch = ti.isUseOpenSwitch;
		isUseCloseSwitch = ti.isUseCloseSwitch;
		pushNoti = ti.pushManner;
		openSwitch = ti.openSwitchManner;
		closeSwitch = ti.closeSwitchManner;
		EcId = ti.ec_;
	}
	
	/**
	 * 初始化缓存清理阈值、下载并发数及清除缓存
	 */
	protected void initCacheThreshold() {
		cacheThresholdText = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_cache_threshold_text"));
		// A stored value equal to the "never" label shows the never text. Any other value is shown
		// with the unit text removed.
		if (CacheDays[3].toString().equalsIgnoreCase(cacheThreshold))
			cacheThresholdText.setText(getResources().getString(R.string.exmobi_cache_threshold_never));
		else {
			cacheThresholdText
					.setText(cacheThreshold.replace(getResources().getString(R.string.exmobi_cache_threshold_unit), ""));
		}

		downloadNumText = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_download_num_text"));
		downloadNumText.setText(downloadNum);

		cacheThresholdView = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_cache_threshold"));
		cacheThresholdView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EmpSettingActivity.this);
				builder.setTitle(R.string.exmobi_setting_advance_cache_select);
				builder.setIcon(R.drawable.exmobi_popmenu_icon);
				builder.setItems(CacheDays, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 3 is stored as "0天" instead of its label. The display drops the
						// final character, so "0天" shows as "0".
						cacheThreshold = CacheDays[item].toString();
						if (3 == item) {
							cacheThreshold = "0天";
						}
						cacheThresholdText.setText(cacheThreshold.substring(0, cacheThreshold.length() - 1));
					}

				});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});

		downloadNumLayout = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_download_num"));
		downloadNumLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EmpSettingActivity.this);
				builder.setTitle(R.string.exmobi_setting_advance_cache_select);
				builder.setIcon(R.drawable.exmobi_popmenu_icon);
				builder.setItems(downloadItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						// Only the field and label change here; saveSetting parses the value
						// later.
						downloadNum = downloadItems[item].toString();
						downloadNumText.setText(downloadNum);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		cacheThresholdButton = (Button) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_cache_threshold_button"));
		// Confirming clears the cache through LogicManagerModule.doClearCacheByTime with 0. The
		// dialog cannot be dismissed without choosing a button.
		cacheThresholdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EmpSettingActivity.this);
				builder.setTitle(R.string.exmobi_res_msg_tip);
				builder.setIcon(R.drawable.exmobi_alert_ask);
				builder.setMessage(R.string.exmobi_res_msg_isclearallcache).setCancelable(false)
						.setPositiveButton(R.string.exmobi_res_tm_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LogicManagerModule.doClearCacheByTime(EmpSettingActivity.this, 0);
							}
						}).setNegativeButton(R.string.exmobi_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();

				alert.show();
			}
		});
	}

	
	/**
	 * Shows the open-animation switch and its grid panel from isUseOpenSwitch. Turning the switch
	 * off hides the panel and resets openSwitch to slideleft.
	 */
	protected void initOpenPageSwitch() {
		openPageManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_switch_openpage"));
		openPageInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_openswitch_image"));
		if (isUseOpenSwitch) {
			openPageManner.setVisibility(View.VISIBLE);
			openPageInfo.setImageResource(R.drawable.exmobi_switch_on);
		} else {
			openPageManner.setVisibility(View.GONE);
			openPageInfo.setImageResource(R.drawable.exmobi_switch_off);
		}
		openPageInfo.setScaleType(ScaleType.FIT_CENTER);
		openPageInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				isUseOpenSwitch = !isUseOpenSwitch;
				if (isUseOpenSwitch) {
					openPageManner.setVisibility(View.VISIBLE);
					openPageInfo.setImageResource(R.drawable.exmobi_switch_on);
				} else {
					openPageManner.setVisibility(View.GONE);
					openPageInfo.setImageResource(R.drawable.exmobi_switch_off);
					openSwitch = OpenSwitchManner.slideleft;
				}
				openPageInfo.setScaleType(ScaleType.FIT_CENTER);
			}
		});
	}
	
	/**
	 * Shows the push, root-install, wifi-tip and night-mode switches from the loaded fields and
	 * wires their taps, plus the four push-manner icons.
	 */
	protected void initPush() {
		pushManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_push_manner"));
		pushInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_push_image"));
		rootInstallImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
		"R.id.setting_advance_install_background_image"));
		pushNightMode = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_push_image_set"));

		if (isUsePush) {
			pushManner.setVisibility(View.VISIBLE);
			pushInfo.setImageResource(R.drawable.exmobi_switch_on);
		} else {
			pushManner.setVisibility(View.GONE);
			pushInfo.setImageResource(R.drawable.exmobi_switch_off);
		}
		if(rootInstall){
			rootInstallImage.setImageResource(R.drawable.exmobi_switch_on);
		} else{
			rootInstallImage.setImageResource(R.drawable.exmobi_switch_off);
		}
		if(isDownloadUseWifiTip){
			setting_advance_download_usewifi_img.setImageResource(R.drawable.exmobi_switch_on);
		} else{
			setting_advance_download_usewifi_img.setImageResource(R.drawable.exmobi_switch_off);
		}
		if (isUsePushNightMode) {
			pushNightMode.setImageResource(R.drawable.exmobi_switch_on);
		} else {
			pushNightMode.setImageResource(R.drawable.exmobi_switch_off);
		}
		pushInfo.setScaleType(ScaleType.FIT_CENTER);
		rootInstallImage.setScaleType(ScaleType.FIT_CENTER);
		pushNightMode.setScaleType(ScaleType.FIT_CENTER);
		
		pushInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				isUsePush = !isUsePush;
				if (isUsePush) {
					pushManner.setVisibility(View.VISIBLE);
					pushInfo.setImageResource(R.drawable.exmobi_switch_on);
				} else {
					pushManner.setVisibility(View.GONE);
					pushInfo.setImageResource(R.drawable.exmobi_switch_off);
				}
				pushInfo.setScaleType(ScaleType.FIT_CENTER);
				// Push changes need a client restart, so the user is told on every toggle.
				Toast.makeText(EmpSettingActivity.this, R.string.exmobi_res_msg_restartclient, Toast.LENGTH_SHORT).show();
			}
		});
		rootInstallImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning root install off always succeeds. Turning it on needs Utils.rootCmd to
				// return true; on failure a toast shows and the switch stays off.
				if(rootInstall){
					rootInstall = false;
					rootInstallImage.setScaleType(ScaleType.FIT_CENTER);
					rootInstallImage.setImageResource(R.drawable.exmobi_switch_off);
				}else{
					boolean result = Utils.rootCmd();
					if(result){
						rootInstall = true;
						rootInstallImage.setImageResource(R.drawable.exmobi_switch_on);
					}else{
						Toast.makeText(EmpSettingActivity.this,
								"获取root权限失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		pushNightMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				isUsePushNightMode = !isUsePushNightMode;
				if (isUsePushNightMode) {
					pushNightMode.setImageResource(R.drawable.exmobi_switch_on);
				} else {
					pushNightMode.setImageResource(R.drawable.exmobi_switch_off);
				}
				pushNightMode.setScaleType(ScaleType.FIT_CENTER);
			}
		});

		pushMute = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_push_manner_mute_image"));
		pushRing = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_push_manner_ring_image"));
		pushVibrate = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_push_manner_vibrate_image"));
		pushRingAndVibrate = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_push_manner_ringandvibrate_image"));
		// Marks the loaded manner before any tap.
		setPushManner(pushNoti);
		pushMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pushNoti = PushNotiManner.Mute;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pushNoti = PushNotiManner.Ring;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pushNoti = PushNotiManner.Vibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRingAndVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pushNoti = PushNotiManner.RingAndVibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
	}

	/**
	 * Resets all four icons to their plain drawables, then highlights the one for manner, so a
	 * previous highlight never lingers.
	 */
	private void setPushManner(PushNotiManner manner) {
		pushRing.setImageResource(R.drawable.exmobi_icon_ring);
		pushVibrate.setImageResource(R.drawable.exmobi_icon_shake);
		pushMute.setImageResource(R.drawable.exmobi_icon_mute);
		pushRingAndVibrate.setImageResource(R.drawable.exmobi_icon_shakering);
		switch (manner) {
		case Ring:
			pushRing.setImageResource(R.drawable.exmobi_icon_ring_click);
			break;
		case Vibrate:
			pushVibrate.setImageResource(R.drawable.exmobi_icon_shake_click);
			break;
		case Mute:
			pushMute.setImageResource(R.drawable.exmobi_icon_mute_click);
			break;
		case RingAndVibrate:
			pushRingAndVibrate.setImageResource(R.drawable.exmobi_icon_shakering_click);
			break;
		}
	}

	private void toastPushManner(PushNotiManner manner) {
		// Falls back to the ring text for any manner not listed.
		int textID = R.string.exmobi_setting_push_noti_ring;
		switch (manner) {
		case Ring:
			textID = R.string.exmobi_setting_push_noti_ring;
			break;
		case Vibrate:
			textID = R.string.exmobi_setting_push_noti_vibrate;
			break;
		case Mute:
			textID = R.string.exmobi_setting_push_noti_mute;
			break;
		case RingAndVibrate:
			textID = R.string.exmobi_setting_push_noti_ringandvibrate;
			break;
		}

		Toast toast = Toast.makeText(this, textID, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 获取打开页面切换动画的GridView
	 */
	protected void findView() {
		// Must run before setSwitchValue, which sets this grid's adapter.
		mGridView = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.switch_mGridView"));
	}

	 // 设置打开页面参数
    protected void setSwitchValue() {
		// The true flag builds the adapter for open animations; setCloseSwitchValue passes false
		// for close ones.
		mOpenAdapter = new EmpSwitchAdapter(this,true);
		
		mGridView.setAdapter(mOpenAdapter);
		
		// Preselects the loaded animation by using its nativeInt as the grid position.
		if (openSwitch != null)
			setOpenPageManner(openSwitch);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setClosePageManner(CloseSwitchManner manner)
	{
    	// nativeInt doubles as the grid position; setCloseSwitchValue passes the loaded
    	// closeSwitch here.
    	mCloseAdapter.setSelectPosition(manner.nativeInt);
	}

	private void setOpenPageManner(OpenSwitchManner manner)
	{
		mOpenAdapter.setSelectPosition(manner.nativeInt);
	}

    /**
     * 设置界面切换动画
     */
    protected void setListener() {
    	// Maps the tapped position to an animation through Utils.getOpenPageSwitchType. It then
    	// walks the grid's child views, giving the child at the tapped index its clicked drawable
    	// and the rest their normal one.
    	mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				openSwitch = Utils.getOpenPageSwitchType(position);
				for (int i = 0; i < parent.getChildCount(); ++i) {
					View childView = (View) parent.getChildAt(i);
					ViewHolder vHold = (ViewHolder) childView.getTag();
					if (i == position) {
						vHold.isClick = true;
						vHold.mImg
								.setBackgroundResource(vHold.imgClickDrawableId);
					} else {
						vHold.isClick = false;
						vHold.mImg.setBackgroundResource(vHold.imgDrawableId);
					}
				}
			}
		});
    }
    
    protected void findCloseView() {
    	// Must run before setCloseSwitchValue, which sets this grid's adapter.
    	mCloseGridView = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.closeswitch_mGridView"));
	}


    /**
     * Same as setSwitchValue, for close animations.
     */
    protected void setCloseSwitchValue()
	{
		mCloseAdapter = new EmpSwitchAdapter(this,false);
		mCloseGridView.setAdapter(mCloseAdapter);
		if(closeSwitch != null) setClosePageManner(closeSwitch);
		mCloseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

    /**
     * Same as setListener, using Utils.getClosePageSwitchType.
     */
    protected void setCloseListener() {
    	mCloseGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				closeSwitch = Utils.getClosePageSwitchType(position);
				for (int i = 0; i < parent.getChildCount(); ++i) {
					View childView = (View) parent.getChildAt(i);
					ViewHolder vHold = (ViewHolder) childView.getTag();
					if (i == position) {
						vHold.isClick = true;
						vHold.mImg
								.setBackgroundResource(vHold.imgClickDrawableId);
					} else {
						vHold.isClick = false;
						vHold.mImg.setBackgroundResource(vHold.imgDrawableId);
					}
				}
			}
		});
	}

	/**
	 * Same as initOpenPageSwitch; turning the switch off resets closeSwitch to slideright.
	 */
	protected void initClosePageSwitch() {
		closePageManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_switch_closepage"));
		closePageInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.setting_advance_closeswitch_image"));
		if (isUseCloseSwitch) {
			closePageManner.setVisibility(View.VISIBLE);
			closePageInfo.setImageResource(R.drawable.exmobi_switch_on);
		} else {
			closePageManner.setVisibility(View.GONE);
			closePageInfo.setImageResource(R.drawable.exmobi_switch_off);
		}
		closePageInfo.setScaleType(ScaleType.FIT_CENTER);
		closePageInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				isUseCloseSwitch = !isUseCloseSwitch;
				if (isUseCloseSwitch) {
					closePageManner.setVisibility(View.VISIBLE);
					closePageInfo.setImageResource(R.drawable.exmobi_switch_on);
				} else {
					closePageManner.setVisibility(View.GONE);
					closePageInfo.setImageResource(R.drawable.exmobi_switch_off);
					closeSwitch = CloseSwitchManner.slideright;
				}
				closePageInfo.setScaleType(ScaleType.FIT_CENTER);
			}
		});
	}
	@Override
	public void onDestroy() {
		
		// In server mode Global reloads the settings through this activity as the screen is torn
		// down.
		if(isServerSetting){
			Global g = Global.getGlobal();
			g.loadEmpSettingInfo(EmpSettingActivity.this);
		}

		
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	@Override
    public void onResume() {
		// Re-registers this activity as GaeaMain's context each time it returns to the front; the
		// MobArkAgent resume and pause calls pair up.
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
	 * Consumes the back key-up so only onKeyDown acts on back.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * Time of the last back press in welcome entry-policy mode. Starting at 0 makes the first
	 * press always show the toast.
	 */
	private long exitTime = 0;
	/**
	 * Set by saveSetting and read afterwards by the save listeners to decide whether to finish.
	 */
	boolean isNetChanged = false;
	/**
	 * In welcome entry-policy mode, a second back press within 3000 ms sends the exit script as
	 * event type 2. Example: presses at t and t+2000 exit; presses at t and t+4000 show the toast
	 * again and reset the timer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isEntryPolicy && (entryType!=null) && entryType.equals("welcomeactivity")){
				// 退出提示
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					Toast.makeText(getApplicationContext(), R.string.exmobi_desktop_press_exit, Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					ExecuteScriptEvent exit = new ExecuteScriptEvent();
					exit.script_ = "script:exit_";
					EventManager.getInstance().sendEvent((short) 2, exit, EmpSettingActivity.this);
				}
			}else{
				finish();
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 退出提示框
	 * @param type
	 * @param msg
	 * @param title
	 * @param nextAction
	 */
	private void showAlertDialog(AlertType type,String msg, String title,final int nextAction) {
		// Only nextAction 1 does anything: its confirm button, labelled "退出", sends the exit
		// script. Any other value gives a button with no effect.
		final AlertCustomDialog alt = new AlertCustomDialog(GaeaMain.context_, type, msg, title, Global.getGlobal().currentApp_);
		alt.okText = "退出";
		alt.show();
		alt.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (nextAction) {
				case 1:
				ExecuteScriptEvent exit = new ExecuteScriptEvent();
				exit.script_ = "script:exit_";
				EventManager.getInstance().sendEvent((short) 2, exit, EmpSettingActivity.this);
					break;
				}
			}
		});
	}

}
