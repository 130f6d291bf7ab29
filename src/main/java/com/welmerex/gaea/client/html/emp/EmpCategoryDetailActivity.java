/*
 * Shows the apps of one category in a list, with the title taken from the "entryType" intent
 * extra. The activity registers with GaeaMain when created and removes itself when destroyed. It
 * sets itself as the GaeaMain context on create and resume, and reports resume and pause to
 * MobArkAgent. A sort popup anchored at the task bar image offers four orders, each passed to
 * adapter.sortAppList. While the popup is open, the back key, the back button, a list tap or a
 * touch on the activity only closes it. Tapping an item with no popup open hands the app to
 * EmpAppDetialActivity through its static currentAppInfo field and starts that activity.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpCategoryDetailActivity extends Activity {
    private ImageView emp_category_taskbar_goback, orderView;
    private TextView emp_taskbar_text;
    private PopupWindow popWindow;
    private ListView categoryList;
    private LinearLayout list_linear;
    private EmpCategoryDetailAdapter adapter;
    private String entryType = "";
    private int sortType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is locked to portrait unless the global supportLandscape flag is set.
        if(!Global.getGlobal().supportLandscape)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        GaeaMain.setContext(this);
        GaeaMain.addActivity(this);
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_category_layout"));
        
        Bundle params = getIntent().getExtras();
        
        // entryType stays "" when there are no extras or when the key is missing or null, so the
        // title is set to an empty string rather than null.
        if (params != null) {
            entryType = params.getString("entryType");
            if(entryType == null){
            	entryType = "";
            }
        }
        // initView must run first because initData uses categoryList and emp_taskbar_text, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        categoryList = (ListView)findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_category_detail_list"));
        list_linear = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_category_detail_list_linear"));
        orderView = (ImageView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_taskbar_gohome"));
        emp_taskbar_text = (TextView) findViewById(Utils.getResourcesIdentifier(this,"R.id.emp_taskbar_text"));
        emp_category_taskbar_goback = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.emp_category_taskbar_goback"));
        
        orderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPopupWindow();
            }
        });

        emp_category_taskbar_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                else
                    finish();
            }
        });
    }

    private void initData() {
        
        adapter = new EmpCategoryDetailAdapter(this);
        
        categoryList.setLayoutAnimation(EmpAnimationManager.getInstance().getFlyingAnim(250));
        
        categoryList.setAdapter(adapter);
        
        emp_taskbar_text.setText(entryType);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With the popup open, a list tap only closes it and does not open the app.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                else{
                	AppDataInfo app = (AppDataInfo) adapter.getItem(position);
                    // The selected app is handed over through a static field set before the
                    // activity starts, not through intent extras.
                    EmpAppDetialActivity.currentAppInfo=app;
                	
                	Intent intent = new Intent(EmpCategoryDetailActivity.this,EmpAppDetialActivity.class);

            		startActivity(intent);
                }
            }
        });
    }
    
	
	
    
    private void initPopWindow(){
        
    	View popWindow_view = getLayoutInflater().inflate(Utils.getResourcesIdentifier(this, "R.layout.emp_popupwindow_layout"),null,false);
    	// The popup size, 112 by 224 dp, is converted to pixels for the current screen density.
    	popWindow = new PopupWindow(popWindow_view, Utils.changeDipToPx(112),Utils.changeDipToPx(224));
    	
    	popWindow.setAnimationStyle(-1);
    	
    	LinearLayout sortByNameLinnear = (LinearLayout)popWindow_view.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_byname"));
    	LinearLayout sortByTimeLinnear = (LinearLayout)popWindow_view.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bytime"));
    	LinearLayout sortByStarLinnear = (LinearLayout)popWindow_view.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bystar"));
    	LinearLayout sortByCommentLinnear = (LinearLayout)popWindow_view.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bycomment"));
    	
    	// sort types: 1 download count, 2 time, 3 star, 4 comment
    	sortByNameLinnear.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
                sortType=1;
    			adapter.sortAppList(sortType);
    			// Each sort choice re-sorts the adapter first and then closes the popup. Clearing
    			// popWindow lets the next tap on the sort image build a fresh popup.
    			if (popWindow != null && popWindow.isShowing()) {
    	            popWindow.dismiss();
    	            popWindow = null;
    			}
    		}
    	});
    	sortByTimeLinnear.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    sortType=2;
    			adapter.sortAppList(sortType);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
    		}
    	});
    	sortByStarLinnear.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    sortType=3;
    			adapter.sortAppList(sortType);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
    		}
    	});
    	sortByCommentLinnear.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    sortType=4;
    			adapter.sortAppList(sortType);
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
    		}
    	});
    }
    
    
    /**
     * Toggles the popup. Every dismissal in this class also sets popWindow to null, so a non-null
     * value means a popup is open and this tap closes it. Otherwise a new popup is built and
     * dropped below the sort image.
     */
    private void getPopupWindow(){
        if(popWindow != null){
            popWindow.dismiss();
            popWindow = null;
        }else{
            initPopWindow();
            popWindow.showAsDropDown(orderView);
        }
    }
    


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. They close the popup and then get
        // the default handling.
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
            popWindow = null;
        }
        return super.onTouchEvent(event);
    }
    

    @Override
    public void onDestroy() {
        // The popup is dismissed before the activity is torn down so it does not outlive the
        // activity's window.
        if(popWindow != null){
            popWindow.dismiss();
            popWindow = null;
        }
        GaeaMain.removeActivity(this);
           
        super.onDestroy();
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

    // The back key is consumed here and handled in onKeyUp
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back releases follow the same rule as the back button: close the popup if it is
                // open, otherwise finish. Both cases consume the key.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                    popWindow = null;
                }
                else
                    finish();
                return true;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
