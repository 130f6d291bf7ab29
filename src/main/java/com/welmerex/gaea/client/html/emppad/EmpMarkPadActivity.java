/*
 * Hosts a pad-style screen that lists apps by category under a row of tabs. onCreate registers the
 * activity and loads the layout, then initView wires the list, adapter and empty view before
 * initIndicator builds the tabs. The first tab (tag -1) posts an EmpGetAppCategoryListEvent
 * describing the installed widgets. Each other tab (tag = category index) posts an
 * EmpGetAppListEvent for its category. The field tag holds the selected tab, and tabv holds the
 * tab views in display order so that setTabFocus can move the indicator.
 */
package com.welmerex.gaea.client.html.emppad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppListEvent;
import com.welmerex.gaea.client.html.emp.EmpCategoryDetailAdapter;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpMarkPadActivity extends Activity {
    private TextView emp_appmark_emptyinfo1;
    private TextView emp_appmark_emptyinfo3;
    /**
     * Static handle to the live instance; set in onCreate and cleared in onDestroy only if it
     * still points at this activity.
     */
    public static EmpMarkPadActivity EmpMarkPadActivityInstance;
    private ListView appMarkListView;
    public EmpCategoryDetailAdapter adapter;
    public ArrayList<AppDataInfo> mWidgetsManager;
    private ArrayList<String[]> appCategoryList = new ArrayList<String[]>();
    private LinearLayout tabPageIndicator;
    /**
     * Tag of the selected tab: -1 for the first tab, otherwise an index into appCategoryList.
     */
    private int tag;
    /**
     * Tab views in the order they were added: index 0 is the tag -1 tab and index i+1 is category
     * i.
     */
    ArrayList<View> tabv = new ArrayList<View>();
    private RelativeLayout emp_appmark_emptylinear1;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        EmpMarkPadActivityInstance = EmpMarkPadActivity.this;
        GaeaMain.setContext(EmpMarkPadActivity.this);
        GaeaMain.addActivity(EmpMarkPadActivity.this);
        
        int layout_id = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.layout.emp_appmark_pad");
        setContentView(layout_id);
        
        // initView must run first, because initIndicator adds tabs to tabPageIndicator, which
        // initView looks up.
        initView();
        initIndicator();
    }
    
    private void initView(){
        int emp_appmark_emptyinfo1_id = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_appmark_emptyinfo1");
        emp_appmark_emptyinfo1 = (TextView)findViewById(emp_appmark_emptyinfo1_id);
        
        int emp_appmark_emptyinfo3_id = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_appmark_emptyinfo3");
        emp_appmark_emptyinfo3 = (TextView)findViewById(emp_appmark_emptyinfo3_id);
        
        int emp_appmark_list_id = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_appmark_list");
        appMarkListView = (ListView)findViewById(emp_appmark_list_id);
        
        int tabPageIndicator_id=Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.indicator_radio");
        tabPageIndicator = (LinearLayout)findViewById(tabPageIndicator_id);
        
        int emp_appmark_empty_id=Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_appmark_emptylinear1");
        emp_appmark_emptylinear1=(RelativeLayout)findViewById(emp_appmark_empty_id);
        
        // With the empty view attached, the list shows emp_appmark_emptylinear1 whenever the
        // adapter has no items, and the empty-state message set below appears there.
        adapter= new EmpCategoryDetailAdapter(EmpMarkPadActivity.this);
        appMarkListView.setAdapter(adapter);
        appMarkListView.setEmptyView(emp_appmark_emptylinear1);
        emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#999999"));
        emp_appmark_emptyinfo1.setText("当前应用超市没有应用");
    }
    
    private void initIndicator(){
        // Clearing tabv keeps the tag-to-index mapping (tag + 1) valid if the tabs are built
        // again.
        tabv.clear();
        int res_id1 = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.layout.emp_pad_marktab_item");
        View tab_view1 = getLayoutInflater().inflate(res_id1, null, false);
        tabPageIndicator.setVerticalGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams param = tab_view1.getLayoutParams();
        // Weight 1 makes the tabs share the indicator width equally. If the inflated view has no
        // LinearLayout params, as when inflating without a parent, new wrap-content params are
        // created instead.
        if(param instanceof LayoutParams){
            ((LayoutParams) param).weight = 1;
        }else{
            param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                    LayoutParams.WRAP_CONTENT);
            ((LayoutParams) param).weight = 1;
        }
        tab_view1.setLayoutParams(param);
        tab_view1.setTag(-1);
        tag = -1;
        tabPageIndicator.addView(tab_view1);
        tabv.add(tab_view1);
        
        appCategoryList = AppManager.getInstance().appCategoryList;
        for(int i = 0 ; i < appCategoryList.size() ; i++){
            int res_id = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.layout.emp_pad_marktab_item");
            View tab_view = getLayoutInflater().inflate(res_id, null, false);
            // The same params object is reused for every category tab, so all tabs share one
            // weight and size setting.
            tab_view.setLayoutParams(param);
            tab_view.setTag(i);
            
            int ttxid = Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_tab_text");
            TextView text = (TextView) tab_view.findViewById(ttxid);
            // The tab label is the first element of the category's String[] entry, and the same
            // value is sent as the category type when the tab is clicked.
            text.setText(appCategoryList.get(i)[0]);
            tabPageIndicator.setVerticalGravity(Gravity.CENTER_VERTICAL);
            tabPageIndicator.addView(tab_view);
            tabv.add(tab_view);
            
            tab_view.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    // A click on the already selected tab sends no request. When the tab changes,
                    // the tag is read at click time and used to pick the category entry.
                    if(tag != (Integer)v.getTag()){
                        setTabFocus((Integer)v.getTag());
                        tag = (Integer)v.getTag();
                        
                        String type = appCategoryList.get(tag)[0];
                        
                        EmpGetAppListEvent event = new EmpGetAppListEvent();
                        event.appid_="home_exmobi@welmerex";
                        event.categoryType=type;
                        try {
                            event.requestData.put("version",Global.getGlobal().empVersion);
                            event.requestData.put("appcategory", type);
                        } catch (JSONException e) {
                        }
                        // The request carries the shared version value and the category string;
                        // the response is handled outside this class.
                        EventManager.getInstance().postEvent(3,
                                event, v.getContext());
                        
                        
                    }
                }
                
            });
        }
        tab_view1.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The first tab does not re-request while selected. Because tag starts at -1, the
                // first click on it does nothing until another tab has been chosen.
                if(tag != (Integer)v.getTag()){
                    tag = (Integer)v.getTag();
                    setTabFocus((Integer)v.getTag());
                    getCategoryList();
                }
            }
            
        });
        // Marks the first tab as selected on start without posting any request.
        setTabFocus(-1);
    }
    /*
     * 说明:设置tab选中效果
     */
    private void setTabFocus(int positon){
        // Positions are shifted by one to index tabv. For example, position -1 maps to tabv[0],
        // and position 2 maps to tabv[3], the third category tab.
        int j = positon+1;
        for(int i = 0 ; i < tabv.size() ; i++){
            if(i == j){
               
                tabv.get(j).findViewById(Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_tab_text_indi_img")).setVisibility(View.VISIBLE);
               
            }else{
                tabv.get(i).findViewById(Utils.getResourcesIdentifier(EmpMarkPadActivity.this, "R.id.emp_tab_text_indi_img")).setVisibility(View.GONE);
            }
            
        }
    }
    
    public void onDestroy()
    {
        // The static instance is cleared only when it is still this activity, so a newer instance
        // that has already replaced it is left in place.
        GaeaMain.removeActivity(EmpMarkPadActivity.this);
        if (EmpMarkPadActivityInstance == EmpMarkPadActivity.this) {
            EmpMarkPadActivityInstance = null;
        }
        super.onDestroy();
    }
    
    public void onResume()
    {
        // Points GaeaMain at this activity again on resume, so the foreground screen is the
        // context in use.
        GaeaMain.setContext(EmpMarkPadActivity.this);
        MobArkAgent.onResume(this);
        super.onResume();
    }
    @Override
	protected void onPause() {
    	MobArkAgent.onPause(this);
		super.onPause();
	}
    /**
     * Sends the version plus a JSON array with one entry per installed widget, built by
     * toJsonObject. With no installed widgets the array is sent empty.
     */
    public void getCategoryList(){
        EmpGetAppCategoryListEvent event = new EmpGetAppCategoryListEvent();
        event.appid_ = "home_exmobi@welmerex";
        try {
            event.requestData.put("version",Global.getGlobal().empVersion);
            ArrayList<AppDataInfo> installedWidgets=AppManager.getInstance().getInstalledWidgets();
            
            JSONArray array = new JSONArray();
            
            for(AppDataInfo app:installedWidgets){
                JSONObject app_json = app.toJsonObject();
                array.put(app_json);
            }
            event.requestData.put("applications", array);
        } catch (JSONException e) {
        }
        EventManager.getInstance().postEvent(3, event, this);
    }

	/**
	 * Delegates sorting to the adapter; the meaning of i is decided there.
	 */
	public void sortApplistByType(int i) {
		adapter.sortAppList(i);
		
	}
    
}
