/*
 * Drives a three-tab app management screen (installed apps, available updates and downloads),
 * where each tab is a child of one ViewFlipper. onCreate runs initView, initListener and initData
 * in that order, because listeners and adapters need the views found first. Tab clicks go through
 * show, which acts only when the index changes and then restyles all three tabs together. The
 * update and download entry points add an update-list event or a counter refresh on top of that. A
 * public static field exposes the live instance until onDestroy, and the public refresh methods
 * update lists, counts and empty-state text after the screen is built.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppUpdateListEvent;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EmpAppManagerActivity extends Activity{

	/**
	 * Tab header rows. Clicks on myApplication, update and downloadManager map to flipper children
	 * 0, 1 and 2, and show swaps their background colors to mark the selected one.
	 */
	RelativeLayout myApplication;
	RelativeLayout update;
	RelativeLayout downloadManager;
	/**
	 * Holds the three tab pages. Its displayed child index equals currentShowIndex, and the
	 * slide-left in and out animations play on each switch.
	 */
	ViewFlipper fliper;
	TextView tab_txt0;
	TextView tab_txt1;
	TextView tab_txt2;
	ImageView tab_img0;
	ImageView tab_img1;
	ImageView tab_img2;
	ImageView emp_appmanager_image1;
	ImageView emp_appmanager_image2;
	ImageView emp_appmanager_image3;
	/**
	 * Badge on the update tab, shown by showUptataTip only when the update count is above zero.
	 */
	ImageView emp_appmanager_image_updata_tip;
	
	private ListView myAppListView;
	private ListView applistUpdateView;
	private ListView applistDownloadView;
	private ListView applistDownloadingView;
	/**
	 * Update-list adapter. It stays null until initData creates it, which is why
	 * refreshUpdateApplist checks it first.
	 */
	EmpAppUpdateAdapter adapter;
	ImageView emp_appmanager_taskbar_workspace;
	ImageView emp_appmanager_taskbar_appmarket;
	/**
	 * Empty-state layouts: the first is for the installed list, the second for updates, and the
	 * third is shared by both download lists.
	 */
	private RelativeLayout emp_appm_emptylinear;
	private RelativeLayout emp_appm_emptylinear1;
	private RelativeLayout emp_appm_emptylinear2;
	
	/**
	 * Labels filled with the two download counts by refreshDownloadInfo and showDownloadManager.
	 */
	private TextView emp_appdownload_txt_installing;
    private TextView emp_appdownload_txt_waiting_install;
	
	 /**
	  * These two are hidden on tablets in onCreate, right after initView has found them.
	  */
	 private RelativeLayout appmanager_taskbar;
	 private LinearLayout appmanager_operate_layout;
	    
	
	/**
	 * Empty-state texts pair up by list. 0 and 3 belong to the installed list, 1 and 4 to updates,
	 * and 2 and 5 to downloads, matching the pairs set in initData.
	 */
	private TextView emp_appm_emptyinfo;
	private TextView emp_appm_emptyinfo1;
	private TextView emp_appm_emptyinfo2;
	private TextView emp_appm_emptyinfo3;
	private TextView emp_appm_emptyinfo4;
	private TextView emp_appm_emptyinfo5;
	
	
	
	/**
	 * Set in onCreate and reset to null in onDestroy, so it is non-null only while this screen
	 * exists, and readers must check for null.
	 */
	public static EmpAppManagerActivity EmpAppManagerActivityInstance = null;
	
	/**
	 * Index of the visible flipper child. It starts at 0, so show(0) does nothing until another
	 * tab has been picked.
	 */
	int currentShowIndex = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without landscape support the screen is locked to portrait.
		if (!Global.getGlobal().supportLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		EmpAppManagerActivityInstance = this;
		GaeaMain.setContext(this);
		
		
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_appmanager_layout"));
		// initView must come first, because every view field is null until it runs and the tablet
		// check, listeners and adapters below all dereference them.
		initView();
		
		if(Global.isPAD){
        	appmanager_taskbar.setVisibility(View.GONE);
            appmanager_operate_layout.setVisibility(View.GONE);
        }
		
		initListener();
		initData();
		

		
	}
	
	void initView(){
		myApplication = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_operate_application"));
		update = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_operate_update"));
		downloadManager = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_operate_downloadmanager"));
		
		fliper = (ViewFlipper)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_fliper"));
		// The flipper plays these animations on every setDisplayedChild call made from show.
		Animation in = AnimationUtils.loadAnimation(this, R.anim.exmobi_slide_left_in);
		fliper.setInAnimation(in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.exmobi_slide_left_out);
		fliper.setOutAnimation(out);
		
		
		tab_txt0 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_txt0"));
		tab_txt1 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_txt1"));
		tab_txt2 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_txt2"));
		
		tab_img0 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_img0"));
		tab_img1 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_img1"));
		tab_img2 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.tab_img2"));
		
		emp_appmanager_image1 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_image1"));
		emp_appmanager_image2 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_image2"));
		emp_appmanager_image3 = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_image3"));
		emp_appmanager_image_updata_tip = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_image_updata_tip"));
		
		myAppListView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmange_myapplist"));
		applistUpdateView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmange_appupdate"));
		applistDownloadView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmange_download"));
		applistDownloadingView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmange_downloading"));
		
		emp_appmanager_taskbar_workspace = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_taskbar_workspace"));
		emp_appmanager_taskbar_appmarket = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_taskbar_appmarket"));
		emp_appdownload_txt_installing = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdownload_txt_installing"));
		emp_appdownload_txt_waiting_install = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdownload_txt_waiting_install"));
		
		
		emp_appm_emptylinear = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptylinear"));
		emp_appm_emptylinear1 = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptylinear1"));
		emp_appm_emptylinear2 = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptylinear2"));
	
		appmanager_taskbar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_taskbar"));
		appmanager_operate_layout = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.appmanager_operate_layout"));
		
		emp_appm_emptyinfo = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo"));
		emp_appm_emptyinfo1 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo1"));
		emp_appm_emptyinfo2 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo2"));
		emp_appm_emptyinfo3 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo3"));
		emp_appm_emptyinfo4 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo4"));
		emp_appm_emptyinfo5 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appm_emptyinfo5"));
		
		// Tab 0 gets its initial highlight here and in initData, because show(0) returns early
		// while currentShowIndex is already 0.
		tab_txt0.setTextColor(Color.parseColor("#cbcbd3"));
		tab_txt1.setTextColor(Color.parseColor("#757a8e"));
		tab_txt2.setTextColor(Color.parseColor("#757a8e"));
		
		if(Global.isPAD){
			// On tablets, all four lists get the pad divider drawable at a height of 2 pixels.
			myAppListView.setDivider(this.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_list_line_pad")));
			myAppListView.setDividerHeight(2);
			applistUpdateView.setDivider(this.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_list_line_pad")));
			applistUpdateView.setDividerHeight(2);
			applistDownloadView.setDivider(this.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_list_line_pad")));
			applistDownloadView.setDividerHeight(2);
			applistDownloadingView.setDivider(this.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_list_line_pad")));
			applistDownloadingView.setDividerHeight(2);
			
			}
		
		
	}
	
	void initListener(){
		myApplication.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				show(0);
			}
		});
		
		update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The update tab posts a fresh query on every click, even when it is already
				// selected, because showUpdataApp posts its event whether or not show changed the
				// tab.
				showUpdataApp();
			}
		});
		
		downloadManager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDownloadManager();
			}
		});
		
		
		emp_appmanager_taskbar_workspace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
					// Closes this activity, which runs onDestroy and clears the static instance.
					finish();
				
			}
		});
		
		emp_appmanager_taskbar_appmarket.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Builds a category-list request that carries the version and a JSON array with
				 // one entry per installed widget, then posts it with code 3 and this activity.
				 EmpGetAppCategoryListEvent acEvent = new EmpGetAppCategoryListEvent();
			        acEvent.appid_ = "home_exmobi@welmerex";
			        try {
			        	acEvent.requestData.put("version", Global.getGlobal().empVersion);
			        	ArrayList<AppDataInfo> applist = AppManager.getInstance().getInstalledWidgets();
			        	JSONArray ja = new JSONArray();
			        	for(AppDataInfo item : applist){
			        		ja.put(item.toJsonObject());
			        	}
						acEvent.requestData.put("applications", ja);
					} catch (JSONException e) {
						
					}
				 	// If building the JSON threw, the exception was swallowed, so the event goes
				 	// out with only the fields set before the failure.
				 	EventManager.getInstance().postEvent(3, acEvent, EmpAppManagerActivity.this);
				
			}
		});
		
		
	}
	
	void initData(){
		emp_appmanager_image1.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_myapp_icon_c"));
		emp_appmanager_image2.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_ipdate_icon"));
		emp_appmanager_image3.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_download_icon"));
		
		BaseAdapter myAppAdapter;
		if(Global.isPAD){
			// Tablets and phones use different adapters for the installed list, and both are given
			// 1 as their second argument.
			myAppAdapter = new EmpAppManageAdapter_pad(this, 1);
			}else{
				myAppAdapter = new EmpAppManageAdapter(this, 1);
			}
		myAppListView.setAdapter(myAppAdapter);
		myAppListView.setEmptyView(emp_appm_emptylinear);
		
		emp_appm_emptyinfo.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo.setText("当前没有应用");
		
		emp_appm_emptyinfo3.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo3.setText("去应用超市下载您喜欢的应用吧");
		
		
		// Starts with an empty list, so the update tab shows its empty view with the searching
		// text until refreshUpdateApplist supplies data.
		adapter = new EmpAppUpdateAdapter(this, new ArrayList<AppDataInfo>());
		applistUpdateView.setAdapter(adapter);
		applistUpdateView.setEmptyView(emp_appm_emptylinear1);

		emp_appm_emptyinfo1.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo1.setText("正努力查询中...");
		
		EmpAppDownloadAdapter downloadAdapter;
		downloadAdapter = new EmpAppDownloadAdapter(this, 5);
		applistDownloadView.setAdapter(downloadAdapter);
		
		EmpAppDownloadingAdapter downloadingAdapter = new EmpAppDownloadingAdapter(this);
				applistDownloadingView.setAdapter(downloadingAdapter);
		// Both download lists share emp_appm_emptylinear2. Each ListView toggles it from its own
		// adapter alone, so checkDownloadEmpty sets it from both adapters together.
		applistDownloadingView.setEmptyView(emp_appm_emptylinear2);
		applistDownloadView.setEmptyView(emp_appm_emptylinear2);
		emp_appm_emptyinfo2.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo2.setText("当前没有下载应用");
		
		emp_appm_emptyinfo5.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo5.setText("去应用超市下载您喜欢的应用吧");
		// The badge state is set once at startup; nothing else in this class calls showUptataTip
		// again.
		showUptataTip();
		
		
	}
	
	
	/**
	 * Switches tabs and does nothing when index equals currentShowIndex. For example, from tab 0,
	 * show(2) sets the index to 2, flips to child 2, highlights tab 2's text, marker, background
	 * and icon, and runs checkDownloadEmpty; a second show(2) does nothing. An index other than 0,
	 * 1 or 2 moves the flipper but changes no styling.
	 */
	void show(int index){
		if(currentShowIndex != index){
			currentShowIndex = index;
			fliper.setDisplayedChild(currentShowIndex);
			if(currentShowIndex == 0){
				tab_txt0.setTextColor(Color.parseColor("#cbcbd3"));
				tab_txt1.setTextColor(Color.parseColor("#757a8e"));
				tab_txt2.setTextColor(Color.parseColor("#757a8e"));
				tab_img0.setVisibility(View.VISIBLE);
				tab_img1.setVisibility(View.GONE);
				tab_img2.setVisibility(View.GONE);
				
				// The selected row gets emp_app_mark_bg_color and the other two get
				// emp_app_mark_bg_color1, and each branch repeats this pattern.
				myApplication.setBackgroundResource(R.color.emp_app_mark_bg_color);
				update.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				downloadManager.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				
				
				// The drawable ending in _c marks the selected tab's icon, and the other two tabs
				// get the plain version.
				emp_appmanager_image1.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_myapp_icon_c"));
				emp_appmanager_image2.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_ipdate_icon"));
				emp_appmanager_image3.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_download_icon"));
				
				
				//统计
				MobArkAgent.onEvent(GaeaMain.context_, "appmanagermyapp", "点击应用管理界面—我的应用标签");
				
			}else if(currentShowIndex == 1){
				tab_txt0.setTextColor(Color.parseColor("#757a8e"));
				tab_txt1.setTextColor(Color.parseColor("#cbcbd3"));
				tab_txt2.setTextColor(Color.parseColor("#757a8e"));
				
				tab_img0.setVisibility(View.GONE);
				tab_img1.setVisibility(View.VISIBLE);
				tab_img2.setVisibility(View.GONE);
				
				myApplication.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				update.setBackgroundResource(R.color.emp_app_mark_bg_color);
				downloadManager.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				
				
				emp_appmanager_image1.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_myapp_icon"));
				emp_appmanager_image2.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_ipdate_icon_c"));
				emp_appmanager_image3.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_download_icon"));
				
			}else if(currentShowIndex == 2){
				tab_txt0.setTextColor(Color.parseColor("#757a8e"));
				tab_txt1.setTextColor(Color.parseColor("#757a8e"));
				tab_txt2.setTextColor(Color.parseColor("#cbcbd3"));
				
				tab_img0.setVisibility(View.GONE);
				tab_img1.setVisibility(View.GONE);
				tab_img2.setVisibility(View.VISIBLE);
				
				myApplication.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				update.setBackgroundResource(R.color.emp_app_mark_bg_color1);
				downloadManager.setBackgroundResource(R.color.emp_app_mark_bg_color);
				
				
				emp_appmanager_image1.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_myapp_icon"));
				emp_appmanager_image2.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_ipdate_icon"));
				emp_appmanager_image3.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_appmanager_download_icon_c"));
				
				// Recomputes the shared download empty view as the download tab becomes visible.
				checkDownloadEmpty();
				
				
				//统计
				MobArkAgent.onEvent(GaeaMain.context_, "appmanagerdownload", "点击应用管理界面—下载管理标签");
				
			}
		}
	}
	
	/**
	 * Replaces the searching text on the update tab's empty view with the up-to-date pair of
	 * lines. It is visible only while the update adapter is empty.
	 */
	public void displayUpdateAppEmtyView(){
		applistUpdateView.setEmptyView(emp_appm_emptylinear1);

		emp_appm_emptyinfo1.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo1.setText("太棒了");
		
		emp_appm_emptyinfo4.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo4.setText("您的应用是最新的");
		
	}
	
	public void checkDownloadEmpty(){
		// For example, 0 items in the download list and 0 in the downloading list shows the empty
		// layout, while 2 and 0 hides it. Both getAdapter calls rely on initData having set the
		// adapters.
		if(applistDownloadView.getAdapter().isEmpty() && applistDownloadingView.getAdapter().isEmpty()){
			emp_appm_emptylinear2.setVisibility(View.VISIBLE);
		}else{
			emp_appm_emptylinear2.setVisibility(View.GONE);
		}
	}
	
	
	public void refreshDownloadInfo(){
		// For example, if getCount(0) returns 3 and size(5) returns 2, the labels read 下载中(3) and
		// 待安装(2). The shared empty view is then rechecked.
		int param1=EMPDownLoadManager.getInstance(null).getCount(0);
		int param2=AppManager.getInstance().size(5);
		emp_appdownload_txt_installing.setText("下载中("+param1+")");
	    emp_appdownload_txt_waiting_install.setText("待安装("+param2+")");
	    checkDownloadEmpty();
	}
	
	
	/**
	 * Swaps the update adapter's list and redraws it. A call before initData has no effect because
	 * the adapter is still null.
	 */
	public void refreshUpdateApplist(ArrayList<AppDataInfo> applist){
		 if(adapter != null){
			 	adapter.setApplist(applist);
				adapter.notifyDataSetChanged();
			}
	}
	
	public void showMyApp(){
		show(0);
	}
	public void showUpdataApp(){
		show(1);
		// Resets the empty view to the searching state and clears the second line, so an earlier
		// up-to-date message from displayUpdateAppEmtyView does not stay up during the new query.
		applistUpdateView.setEmptyView(emp_appm_emptylinear1);

		emp_appm_emptyinfo1.setTextColor(Color.parseColor("#999999"));
		emp_appm_emptyinfo1.setText("正努力查询中...");
		
		emp_appm_emptyinfo4.setText("");
		
		// Same request body as the app-market button, but sent as an update-list event, and JSON
		// failures are swallowed the same way.
		EmpGetAppUpdateListEvent event = new EmpGetAppUpdateListEvent();
		event.appid_ = "home_exmobi@welmerex";
		try {
			event.requestData.put("version", Global.getGlobal().empVersion);
			ArrayList<AppDataInfo> applist = AppManager.getInstance().getInstalledWidgets();
			JSONArray ja = new JSONArray();
			for(AppDataInfo item : applist){
				ja.put(item.toJsonObject());
			}
			event.requestData.put("applications", ja);
		} catch (JSONException e) {

		}
		EventManager.getInstance().postEvent(3, event, this);
	}
	/**
	 * When tab 2 is already selected, show returns early, so only the counts refresh here and
	 * checkDownloadEmpty is skipped, unlike in refreshDownloadInfo.
	 */
	public void showDownloadManager(){
		show(2);
		 int param1=EMPDownLoadManager.getInstance(null).getCount(0);
		 int param2=AppManager.getInstance().size(5);
		emp_appdownload_txt_installing.setText("下载中("+param1+")");
	    emp_appdownload_txt_waiting_install.setText("待安装("+param2+")");
	
	}
	
	public void showUptataTip(){
		// A count of zero or below hides the badge, and anything above zero shows it.
		int cont = EmpManager.getInstance().getUpdataConut();
		if(cont > 0){
			emp_appmanager_image_updata_tip.setVisibility(View.VISIBLE);
		}else{
			emp_appmanager_image_updata_tip.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cleared so the static field no longer refers to this activity once it is destroyed. The
		// download manager's observers are then removed before the superclass call.
		EmpAppManagerActivityInstance=null;
		EMPDownLoadManager.getInstance(null).removeAllObserver();
	
		super.onDestroy();
	}
	
	@Override
    protected void onPause() {
        // Pause and resume are reported to the analytics agent before the superclass calls run.
        MobArkAgent.onPause(this);
        super.onPause();
     }
     
	@Override
    protected void onResume() {
        // Taken back on every return, so the download adapters refresh this screen's counts.
        GaeaMain.setContext(this);
        MobArkAgent.onResume(this);
        super.onResume();
    }
	
}
