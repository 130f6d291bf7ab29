/*
 * Shows a two-tab file cabinet screen in which a ViewFlipper holds a network file list and a local
 * file list, each with its own empty-state layout and message. Tapping a tab switches the flipper
 * page, swaps the tab indicator images and reports an analytics event through MobArkAgent, and the
 * two boolean flags track which tab is active. About 500 ms after creation a Handler posts an
 * EmpGetFileCategoryListEvent, carrying the configured emp version, through EventManager. The
 * order in onCreate matters: setContentView must run before initView finds the views, and initView
 * must run before initListener uses them. onDestroy clears the Handler so a pending request is not
 * posted after the screen is gone.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetFileCategoryListEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.json.JSONException;

/**
 * <p>Title: EmpFileBoxPadActivity.java</p>
 * <p>Description: file box pad layout</p>
 *
 */
public class EmpFileBoxPadActivity extends Activity {
    /*
    ** Layout for network tab
    */
    private RelativeLayout appMarkTuijian;
    /*
    ** Layout for local tab
    */
    private RelativeLayout appMarkFenlei;
    /**
    ** appMarkViewFlipper
    ** ViewFlipper in file box pad page
    */
    private ViewFlipper appMarkViewFlipper;
    /**
    ** isClickTuijian whether the network tab is selected,
    ** isClickFenlei whether the local tab is selected
    */
    private boolean isClickTuijian=true, isClickFenlei=false;
    /*
    ** emp_tab_text_indi_img
    ** imageview of network tab indicator
    */
    private ImageView emp_tab_text_indi_img;
    /*
    ** emp_tab_text_indi_img1
    ** imageview of local tab indicator
    */
    private ImageView emp_tab_text_indi_img1;
    /*
    ** emp_appmark_emptylinear
    ** layout for the empty view of the network file list
    */
    private RelativeLayout emp_appmark_emptylinear;
    /*
    ** emp_appmark_emptylinear1
    ** layout for the empty view of the local file list
    */
    private RelativeLayout emp_appmark_emptylinear1;
    /*
    ** emp_appmark_emptyinfo, emp_appmark_emptyinfo1
    ** empty information for the network and local file lists
    */
    private TextView emp_appmark_emptyinfo,emp_appmark_emptyinfo1
        , emp_appmark_emptyinfo2, emp_appmark_emptyinfo3;
    /**
    ** appMarkListView
    ** listView for local file list
    */
    private ListView appMarkListView;
    private ListView fileboxNetListView;
    /**
    **mFileBoxHandler_
    **handler for filebox
    **/
    private Handler mFileBoxHandler_;
    /**
    ** onCreate for file box Activity
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so this line
        // must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When the global configuration does not allow landscape, the screen is locked to
        // portrait; otherwise the system orientation is left as it is.
        if(!Global.getGlobal().supportLandscape){
            setRequestedOrientation(
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Registers this activity as the current context in GaeaMain; onResume repeats the call so
        // the context points back here after returning from another screen.
        GaeaMain.setContext(this);

        // The layout id is looked up by name at run time through Utils.getResourcesIdentifier;
        // findViewById in initView returns null unless this runs first.
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_filebox_mark_pad"));
        initView();// Initialize the page element
        // initListener dereferences the tab layouts and list views, so calling it before initView
        // would throw a NullPointerException.
        initListener();// Initialize listener
        // Created on the UI thread, so handleMessage runs there; the message contents are ignored
        // and any message delivered triggers one category-list request.
        mFileBoxHandler_ = new Handler() {
            public void handleMessage(Message msg) {
                EmpGetFileCategoryListEvent categoryevent = new EmpGetFileCategoryListEvent();
                categoryevent.appid_ = "home_exmobi@welmerex";
                String version = Global.getGlobal().empVersion;
                try {
                    // A JSONException here is swallowed, so the event is still posted, only
                    // without the version field.
                    categoryevent.requestData.put("version", version);
                } catch (JSONException e) {
                }
                // Posts the request with the literal 3 as the first argument and this activity as
                // the last, after the event itself.
                EventManager.getInstance().postEvent(
                        3, categoryevent,
                        EmpFileBoxPadActivity.this);
            }
        };
        // Schedules exactly one request 500 ms after creation; the message what value 0 is not
        // read by the handler.
        mFileBoxHandler_.sendEmptyMessageDelayed(0, 500L);
    }

    /**
    ** initView
    ** Initialize the page element
    */
    private void initView(){
        appMarkViewFlipper = (ViewFlipper)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_grid"));
        appMarkTuijian = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_filebox_net_pad"));
        appMarkFenlei = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_filebox_local_pad"));
        emp_appmark_emptylinear = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptylinear"));
        emp_appmark_emptylinear1 = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptylinear1"));
        emp_tab_text_indi_img=(ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_tab_text_indi_img"));
        emp_tab_text_indi_img1=(ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_tab_text_indi_img1"));
        fileboxNetListView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_filebox_net_list"));
        emp_appmark_emptyinfo = (TextView)findViewById(
                Utils.getResourcesIdentifier(this, "R.id.emp_appmark_emptyinfo"));
        emp_appmark_emptyinfo1 = (TextView)findViewById(
                Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo1"));
        emp_appmark_emptyinfo2 = (TextView)findViewById(
                Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo2"));
        emp_appmark_emptyinfo3 = (TextView)findViewById(
                Utils.getResourcesIdentifier(this,"R.id.emp_appmark_emptyinfo3"));
        // The network adapter is also kept in the hAppView1 field so the instance stays reachable
        // outside initView.
        EmpFileboxNetAdapter filebox1 = new EmpFileboxNetAdapter(this);
        hAppView1 = filebox1;
        fileboxNetListView.setAdapter(filebox1);
        // The list shows emp_appmark_emptylinear instead of its rows whenever the adapter reports
        // zero items.
        fileboxNetListView.setEmptyView(emp_appmark_emptylinear);
        emp_appmark_emptyinfo.setTextColor(Color.parseColor("#999999"));
        // Gray #999999 text telling the user the network cabinet has no files; the local list gets
        // the matching message below.
        emp_appmark_emptyinfo.setText("当前网络文件柜没有文件");
        
        appMarkListView = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_filebox_local_list"));
        EmpFileBoxLocalAdapter hAppViewLocal = new EmpFileBoxLocalAdapter(this);
        appMarkListView.setAdapter(hAppViewLocal);
        emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#999999"));
        emp_appmark_emptyinfo1.setText("当前本地文件柜没有文件");
        appMarkListView.setEmptyView(emp_appmark_emptylinear1);
        // The network tab starts selected (isClickTuijian is true), so only its indicator stays
        // visible at first and the local one is hidden to match.
        emp_tab_text_indi_img1.setVisibility(View.GONE);
    }
    /**
    ** initListener
    ** Initialize the listener
    */
    private void initListener(){
        appMarkTuijian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Guarding on the flag makes repeated taps on the already active tab do nothing,
                // so the flipper and the analytics event change only on a real switch.
                if(!isClickTuijian){
                    isClickTuijian =true;
                    isClickFenlei=false;
                    emp_tab_text_indi_img.setVisibility(View.VISIBLE);
                    emp_tab_text_indi_img1.setVisibility(View.GONE);
                    // Flipper child 0 is paired with the network tab here and child 1 with the
                    // local tab below; changing the child order in the layout would swap the
                    // pages.
                    appMarkViewFlipper.setDisplayedChild(0);
                    MobArkAgent.onEvent(GaeaMain.context_,
                        "filenetwork", "点击文件柜界面—网络标签");
                }
            }
        });
        appMarkFenlei.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isClickFenlei){
                    isClickTuijian =false;
                    isClickFenlei=true;
                    emp_tab_text_indi_img.setVisibility(View.GONE);
                    emp_tab_text_indi_img1.setVisibility(View.VISIBLE);
                    appMarkViewFlipper.setDisplayedChild(1);
                    MobArkAgent.onEvent(GaeaMain.context_,
                        "filelocal", "点击文件柜界面—本地标签");
                }
            }
        });
        appMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int itemNum, long itemId) {
            }
        });
        fileboxNetListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
        	}
        });
    }
    /**
     * Holds the network list adapter created in initView; it is null until onCreate has run
     * initView.
     */
    EmpFileboxNetAdapter hAppView1;
    public void onDestroy() {
        if (mFileBoxHandler_ != null) {
            // Passing null removes every pending message, so if the screen closes within the first
            // 500 ms the delayed category request is never posted.
            mFileBoxHandler_.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    public void onResume() {
        GaeaMain.setContext(this);
        // MobArkAgent.onResume here pairs with MobArkAgent.onPause in onPause, both reporting this
        // activity for usage statistics.
        MobArkAgent.onResume(this);// 数据统计
        super.onResume();
    }
    protected void onPause() {
        MobArkAgent.onPause(this);// 数据统计
        super.onPause();
    }

}
