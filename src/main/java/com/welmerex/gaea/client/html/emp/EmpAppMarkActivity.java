/*
 * Shows an app market screen with two tabs held in a ViewFlipper: child 0 is a grid fed by
 * EmpAppTuijianAdapter, and child 1 is a category list fed by EmpAppMarkFenleiAdapter. onCreate
 * builds the views in initView, then wires handlers in initListener, which relies on the fields
 * initView fills. The two tab handlers keep isClickTuijian and isClickFenlei opposite and restyle
 * both tabs together. Picking a category posts an EmpGetAppListEvent, and picking a grid app opens
 * EmpAppDetialActivity. The taskbar buttons either close this screen or swap it for
 * EmpAppManagerActivity.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppListEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.json.JSONException;

/**
 * 应用超市主类
 */
public class EmpAppMarkActivity extends Activity {
	
	/**
	 * Shown by appMarkGridView while its adapter has no items; emp_appmark_emptylinear1 does the
	 * same for appMarkListView.
	 */
	private RelativeLayout emp_appmark_emptylinear;
	private RelativeLayout emp_appmark_emptylinear1;
	/**
	 * Marks which tab is selected. Each tab handler sets both flags, so exactly one is true, and
	 * the grid tab starts selected.
	 */
	private boolean isClickTuijian = true;
	private boolean isClickFenlei = false;
	
	private LinearLayout appMarkFenlei;
	private LinearLayout appMarkTuijian;
	private ViewFlipper appMarkViewFlipper;
	private ListView appMarkListView;
	private GridView appMarkGridView;
	private TextView emp_mark_fenlei_font;
	private TextView emp_mark_tuijian_font;
	private ImageView emp_mark_tuijian_tip;
	private ImageView emp_mark_fenlei_tip;
	private ImageView emp_tuijian_item_bg;
	private ImageView emp_appfenlei_item_bg;
	/**
	 * 工作空间button
	 */
	private ImageView emp_appmark_taskbar_workspace;
	
	/**
	 * 应用超市button
	 */
	private ImageView emp_appmark_taskbar_appmarket;
	
	/**
	 * 应用推荐
	 */
	EmpAppTuijianAdapter hAppView1;


	private TextView emp_appmark_emptyinfo;
	private TextView emp_appmark_emptyinfo1;
	private TextView emp_appmark_emptyinfo2;
	private TextView emp_appmark_emptyinfo3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Landscape is allowed only when Global enables it; otherwise the screen is locked to
		// portrait.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		// Layouts and ids are looked up by their "R.…" name through Utils.getResourcesIdentifier
		// rather than through fields of the R class.
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_applaction_mark"));
		
		initView();
		initListener();
		// Closing the manager screen if it is open lets this screen replace it. The appmarket
		// button below does the reverse, so the two screens don't pile up on the back stack.
		if (EmpAppManagerActivity.EmpAppManagerActivityInstance!=null) {
			EmpAppManagerActivity.EmpAppManagerActivityInstance.finish();
		}
	}

	private void initView() {
		appMarkViewFlipper = (ViewFlipper) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_grid"));
		appMarkTuijian = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_tuijian"));
		appMarkFenlei = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_fenlei"));
		emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptylinear"));
		emp_appmark_emptylinear1 = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptylinear1"));
		appMarkGridView = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_mark_gridview"));
		emp_appmark_taskbar_workspace = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_taskbar_workspace"));
		emp_appmark_taskbar_appmarket = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_taskbar_appmarket"));
		emp_mark_tuijian_tip = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_mark_tuijian_tip"));
		emp_mark_fenlei_tip = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_mark_fenlei_tip"));
		emp_tuijian_item_bg = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_tuijian_item_bg"));
		emp_appfenlei_item_bg = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appfenlei_item_bg"));
		emp_mark_fenlei_font = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.image2"));
		emp_mark_tuijian_font = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.image1"));
		emp_appmark_emptyinfo = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptyinfo"));
		emp_appmark_emptyinfo1 = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptyinfo1"));
		emp_appmark_emptyinfo2 = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptyinfo2"));
		emp_appmark_emptyinfo3 = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptyinfo3"));
		
		
		hAppView1 = new EmpAppTuijianAdapter(this);
		appMarkGridView.setAdapter(hAppView1);
		// setEmptyView makes the grid hide itself and show emp_appmark_emptylinear whenever the
		// adapter's count is zero.
		appMarkGridView.setEmptyView(emp_appmark_emptylinear);
		emp_appmark_emptyinfo.setTextColor(Color.parseColor("#999999"));
		emp_appmark_emptyinfo.setText("当前没有推荐应用");
		appMarkListView = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_list"));

		// Only the list keeps this adapter; the category click handler gets it back through
		// parent.getAdapter().
		EmpAppMarkFenleiAdapter markFenleiAdapter = new EmpAppMarkFenleiAdapter(this);
		appMarkListView.setAdapter(markFenleiAdapter);
		appMarkListView.setEmptyView(emp_appmark_emptylinear1);
		emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#999999"));
		emp_appmark_emptyinfo1.setText("当前应用超市没有应用");
	}
	
	
	private void initListener() {
		// Puts the tabs in the grid-selected look to match isClickTuijian starting true. The
		// flipper is not moved here, so it shows its first child, the grid.
		emp_mark_fenlei_tip.setVisibility(View.GONE);
		emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
		emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
		appMarkTuijian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing, so restyling and the
				// analytics event fire only on a real switch.
				if (!isClickTuijian) {
					isClickTuijian = true;
					isClickFenlei = false;
					emp_mark_tuijian_tip.setVisibility(View.VISIBLE);
					emp_mark_fenlei_tip.setVisibility(View.GONE);
					appMarkTuijian.setBackgroundResource(R.color.emp_app_mark_bg_color);
					appMarkFenlei.setBackgroundResource(R.color.emp_app_mark_bg_color1);
					emp_tuijian_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpAppMarkActivity.this,"R.drawable.emp_yingyongchaoshi_tuijians"));
					emp_appfenlei_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpAppMarkActivity.this, "R.drawable.emp_yinyongchaoshifenlei"));
					emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
					emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
					// Child 0 of the flipper is the grid; the other tab's handler shows child 1,
					// the category list.
					appMarkViewFlipper.setDisplayedChild(0);
					MobArkAgent.onEvent(GaeaMain.context_, "appshoprecommend", "点击应用超市界面—应用推荐标签");
				}
			}
		});
		appMarkFenlei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isClickFenlei) {
					isClickTuijian = false;
					isClickFenlei = true;
					emp_mark_tuijian_tip.setVisibility(View.GONE);
					emp_mark_fenlei_tip.setVisibility(View.VISIBLE);
					emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
					emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
					appMarkTuijian.setBackgroundResource(R.color.emp_app_mark_bg_color1);
					appMarkFenlei.setBackgroundResource(R.color.emp_app_mark_bg_color);
					emp_tuijian_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpAppMarkActivity.this,"R.drawable.emp_yingyongchaoshi_tuijian"));
					emp_appfenlei_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpAppMarkActivity.this, "R.drawable.emp_yinyongchaoshifenleis"));
					appMarkViewFlipper.setDisplayedChild(1);
					MobArkAgent.onEvent(GaeaMain.context_, "appshopsort", "点击应用超市界面—分类标签");
				}
			}
		});
		/**
		 * 分类相应点击事件
		 */
		appMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This cast holds because no header or footer views are added to the list, so
				// getAdapter returns the EmpAppMarkFenleiAdapter itself.
				EmpAppMarkFenleiAdapter adapter = (EmpAppMarkFenleiAdapter) parent.getAdapter();
				String[] category = (String[]) adapter.getItem(position);
				// Element 0 of the category array is the text the adapter shows as the row title.
				// It is sent both as categoryType and as the appcategory request field.
				String type = category[0];

				EmpGetAppListEvent event = new EmpGetAppListEvent();
				event.appid_ = "home_exmobi@welmerex";
				event.categoryType = type;
				try {
					event.requestData.put("version", Global.getGlobal().empVersion);
					event.requestData.put("appcategory", type);
				} catch (JSONException e) {
				}
				EventManager.getInstance().postEvent(3, event, EmpAppMarkActivity.this);
			}
		});
		/**
		 * 工作空间点击事件
		 */
		emp_appmark_taskbar_workspace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing drops this screen from the back stack, so the user returns to the
				// screen beneath it.
				EmpAppMarkActivity.this.finish();
			}
		});
		
		
		/**
		 * 应用超市点击事件
		 */
		emp_appmark_taskbar_appmarket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the manager screen before finishing, so there is a screen to land on.
				Intent test = new Intent(EmpAppMarkActivity.this, EmpAppManagerActivity.class);
				EmpAppMarkActivity.this.startActivity(test);
				EmpAppMarkActivity.this.finish();
			}
		});
		
		/**
		 * 应用推荐item点击事件
		 */
		appMarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				AppDataInfo app = (AppDataInfo) hAppView1.getItem(arg2);
				// The selected app reaches the detail screen through a static field rather than
				// the Intent, so it must be assigned before startActivity.
				EmpAppDetialActivity.currentAppInfo = app;
				Intent intent = new Intent(EmpAppMarkActivity.this, EmpAppDetialActivity.class);
				EmpAppMarkActivity.this.startActivity(intent);
			}
		});
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the GaeaMain.addActivity call made in onCreate.
		GaeaMain.removeActivity(this);
	}
	
	@Override
	public void onResume() {
		// onCreate sets the context only once. Repeating it here makes this screen GaeaMain's
		// context again whenever the user comes back from another screen, before the analytics
		// agent resumes.
		GaeaMain.setContext(this);
		MobArkAgent.onResume(this);
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		// Pauses the analytics agent before the superclass, mirroring onResume, which resumes it
		// before calling super.onResume.
		MobArkAgent.onPause(this);
		super.onPause();
	}

}
