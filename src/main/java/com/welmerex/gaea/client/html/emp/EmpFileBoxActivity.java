/*
 * Shows a two-tab file box screen: one tab holds a network list, the other lists files already
 * saved locally, each in its own ListView inside a ViewFlipper. onCreate registers the activity
 * with GaeaMain and in the static instance field, builds both lists, and wires the tab clicks. It
 * then posts a delayed message whose handler sends the category request through EventManager. The
 * local adapter reads its rows from the EmpManager singleton. onDestroy clears EmpManager's
 * category list and the static instance field. Tab selection lives in two flags that the click
 * handlers keep opposite.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetFileCategoryListEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.json.JSONException;

public class EmpFileBoxActivity extends Activity{
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still refers to the instance being
	 * destroyed, so an older instance's teardown never nulls a newer one.
	 */
	public static EmpFileBoxActivity EmpFileBoxActivityInstense;
	
	private ViewFlipper appMarkViewFlipper;
	
	private LinearLayout appMarkTuijian;
	private LinearLayout appMarkFenlei;
	
	private RelativeLayout emp_appmark_emptylinear;
	private RelativeLayout emp_appmark_emptylinear1;
	private ListView fileboxNetListView;
	private ListView appMarkListView;
	private ImageView emp_filebox_taskbar_workspace;
	private TextView emp_appmark_emptyinfo;
	private TextView emp_appmark_emptyinfo1;
	private TextView emp_appmark_emptyinfo2;
	private TextView emp_appmark_emptyinfo3;
	
	EmpFileboxNetAdapter hAppView1;
	
	private ImageView emp_mark_tuijian_tip;
	private ImageView emp_mark_fenlei_tip;
	private ImageView emp_tuijian_item_bg;
	private ImageView emp_appfenlei_item_bg;
	private TextView emp_mark_fenlei_font;
	private TextView emp_mark_tuijian_font;
	
	/**
	 * Selection flags for the two tabs: the network tab (flipper child 0) starts selected; each
	 * click handler sets one true and the other false, and ignores a click on the tab already
	 * selected.
	 */
	private boolean isClickTuijian = true;
	private boolean isClickFenlei = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		// Locks the screen to portrait unless the global configuration allows landscape.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		EmpFileBoxActivityInstense = this;
		// The layout is looked up by name at runtime through Utils rather than by a compiled R
		// constant; every view fetched in initView must exist in it.
		this.setContentView(Utils.getResourcesIdentifier(this,"R.layout.emp_filebox_mark"));
		
		// initView must run before initListener, which sets colors and listeners on the views it
		// fetches; reversing the order would hit null fields.
		initView();
		initListener();
		
		// Request the network file category list shortly after the screen is shown
		mFileBoxHandler_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				EmpGetFileCategoryListEvent event = new EmpGetFileCategoryListEvent();
				event.appid_ = "home_exmobi@welmerex";

		    	try {
					// Adds the client version to the request body; if the JSON put throws, the
					// exception is ignored and the event is still posted without the version.
					event.requestData.put("version", Global.getGlobal().empVersion);
				} catch (JSONException e) {
				}
				

				// Hands the event to EventManager together with this activity.
				EventManager.getInstance().postEvent(3,
						            event, EmpFileBoxActivity.this);
				
	       	}
		};
		// The handler was created on the main thread in onCreate, so it runs on the UI thread
		// about 500 ms later; the message content is unused, and each message triggers one
		// request.
		mFileBoxHandler_.sendEmptyMessageDelayed(0, 500);
		
	}
	
	/**
	 * Declared here but assigned in onCreate; holds the handler that fires the delayed category
	 * request.
	 */
	private Handler mFileBoxHandler_ ;
	private void initView(){
		appMarkViewFlipper = (ViewFlipper) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_grid"));
		appMarkTuijian = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_filebox_net"));
		appMarkFenlei = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_filebox_local"));
		
		emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptylinear"));
	    emp_appmark_emptylinear1 = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptylinear1"));
	    
	    fileboxNetListView = (ListView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_filebox_net_list"));
	    emp_filebox_taskbar_workspace = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_filebox_taskbar_workspace"));
	    
	    emp_mark_tuijian_tip= (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_mark_tuijian_tip"));
		emp_mark_fenlei_tip= (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_mark_fenlei_tip"));
		
		emp_tuijian_item_bg= (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_tuijian_item_bg"));
		emp_appfenlei_item_bg= (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appfenlei_item_bg"));
		emp_mark_fenlei_font= (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.image2"));
		emp_mark_tuijian_font= (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.image1"));
		
		
		emp_appmark_emptyinfo = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo"));
		emp_appmark_emptyinfo1 = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo1"));
		emp_appmark_emptyinfo2 = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo2"));
		emp_appmark_emptyinfo3 = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo3"));
		
		//应用标记----网络文件柜
		hAppView1 = new EmpFileboxNetAdapter(this);
		fileboxNetListView.setAdapter(hAppView1);
		// Until the network adapter has rows, the empty view shows a grey loading message;
		// displayFileNetBoxEmtyView later swaps it for the no-files text.
		fileboxNetListView.setEmptyView(emp_appmark_emptylinear);
		emp_appmark_emptyinfo.setTextColor(Color.parseColor("#999999"));
		emp_appmark_emptyinfo.setText("正努力查询网络文件柜...");
		
		appMarkListView = (ListView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_filebox_local_list"));
		// The local adapter is not kept in a field; it registers itself with EmpManager and
		// refreshes from there.
		EmpFileBoxLocalAdapter fileboxLocalAdapter = new EmpFileBoxLocalAdapter(this);
		appMarkListView.setAdapter(fileboxLocalAdapter);
		emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#999999"));
		emp_appmark_emptyinfo1.setText("当前本地文件柜没有文件");
		// The empty view for the local list carries a fixed no-local-files message in the same
		// grey.
		appMarkListView.setEmptyView(emp_appmark_emptylinear1);
	}
	
	/**
	 * Reattaches the same empty view to the network list and replaces the loading text with the
	 * no-network-files message in grey, so an empty list reads as empty rather than still loading.
	 */
	public void displayFileNetBoxEmtyView(){
		fileboxNetListView.setEmptyView(emp_appmark_emptylinear);
		emp_appmark_emptyinfo.setTextColor(Color.parseColor("#999999"));
		emp_appmark_emptyinfo.setText("当前网络文件柜没有文件");
	}
	
	private void initListener(){
		// The initial look matches the network tab being selected: its marker stays, the local
		// marker is hidden, #cbcbd3 colors the active label and #757a8e the inactive one.
		emp_mark_fenlei_tip.setVisibility(View.GONE);
		emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
		emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
		appMarkTuijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isClickTuijian){
					isClickTuijian = true;
					isClickFenlei = false;
					emp_mark_tuijian_tip.setVisibility(View.VISIBLE);
					emp_mark_fenlei_tip.setVisibility(View.GONE);
					// Swaps backgrounds, icons and label colors to the selected state for the
					// network tab, then flips to child 0 and reports the tab-click event through
					// the agent.
					appMarkTuijian.setBackgroundResource(R.color.emp_app_mark_bg_color);
					appMarkFenlei.setBackgroundResource(R.color.emp_app_mark_bg_color1);
					emp_tuijian_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpFileBoxActivity.this, "R.drawable.emp_filebox_net_img_c"));
					emp_appfenlei_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpFileBoxActivity.this, "R.drawable.emp_filebox_local_img"));
					emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
					emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
					appMarkViewFlipper.setDisplayedChild(0);
	                 MobArkAgent.onEvent(GaeaMain.context_,"filenetwork","点击文件柜界面—网络标签");
				}
			}
		});
		
		appMarkFenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the network handler: selecting the local tab flips to child 1 with the
				// active and inactive styles exchanged.
				if(!isClickFenlei){
					isClickTuijian = false;
					isClickFenlei = true;
					emp_mark_tuijian_tip.setVisibility(View.GONE);
					emp_mark_fenlei_tip.setVisibility(View.VISIBLE);
					emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#757a8e",0));
					emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#cbcbd3",0));
					
					appMarkTuijian.setBackgroundResource(R.color.emp_app_mark_bg_color1);
					appMarkFenlei.setBackgroundResource(R.color.emp_app_mark_bg_color);
					emp_tuijian_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpFileBoxActivity.this, "R.drawable.emp_filebox_net_img"));
					emp_appfenlei_item_bg.setBackgroundResource(Utils.getResourcesIdentifier(EmpFileBoxActivity.this, "R.drawable.emp_filebox_local_img_c"));
					
					appMarkViewFlipper.setDisplayedChild(1);
					   MobArkAgent.onEvent(GaeaMain.context_,"filelocal","点击文件柜界面—本地标签");
				}
			}
		});
		
		emp_filebox_taskbar_workspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The taskbar icon just closes this screen; onDestroy then runs the cleanup.
				finish();
			   
			}
		});
		
		fileboxNetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Empties the category list held by the EmpManager singleton, so it does not carry entries
		// past this screen.
		EmpManager.getInstance().fileCategoryList.clear();
		GaeaMain.removeActivity(this);
		if (EmpFileBoxActivityInstense == this) {
			EmpFileBoxActivityInstense = null;
		}
	}

	@Override
	public void onResume(){
		// Points GaeaMain's context back at this activity on return, since another activity may
		// have set it in the meantime, then notifies the agent of the resume.
		GaeaMain.setContext(this);
		MobArkAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
	       // Pairs with the agent call in onResume.
	       MobArkAgent.onPause(this);
	    super.onPause();
	  }


	
}
