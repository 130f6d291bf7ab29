/*
 * Shows the file list of one category, titled with the "entryType" string from the launching
 * intent, through EmpFileCategoryDetailAdapter. A sort button opens a popup that offers importance
 * and time ordering; picking one calls sortAppList on the adapter with 1 or 2 and closes the
 * popup. The popWindow field is the shared state: non-null means the popup exists, and every close
 * path also sets it to null so the next tap on the sort button builds it again. The back key is
 * consumed on key down and handled on key up, closing an open popup first and finishing the screen
 * otherwise. The activity is added to GaeaMain on create and removed on destroy.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpFileCategoryDetailActivity extends Activity{
    /**
    ** categoryList
    ** listView for category detail list
    */
    private ListView categoryList;
    /*
    ** emp_taskbar_text
    ** taskbar text
    */
    private TextView emp_taskbar_text;
    /*
    ** emp_category_taskbar_goback, orderView
    ** taskbar item
    */
    private ImageView emp_category_taskbar_goback, orderView;
    /**
    ** entryType
    ** entry type for click category
    */
    private String entryType = "";
    /**
    ** emp_category_taskbar
    ** layout for category detail taskbar
    */
    private RelativeLayout emp_category_taskbar;
    /**
    ** adapter
    ** adapter for category detail list
    */
    private EmpFileCategoryDetailAdapter adapter;
    /**
    ** popWindow
    ** popupwindow for choose order by
    */
    private PopupWindow popWindow;
    /**
    ** sortType
    ** order by flag
    */
    private int sortType = 0;
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(!Global.getGlobal().supportLandscape){
            setRequestedOrientation(
                android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        GaeaMain.setContext(this);
        // Pairs with GaeaMain.removeActivity in onDestroy, so the activity is registered only
        // while it is alive.
        GaeaMain.addActivity(this);
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_filebox_category_layout"));
        Bundle extras = getIntent().getExtras();
        // If there are no extras, or no "entryType" key, entryType stays "", so the title is set
        // to an empty string rather than null.
        if(extras != null){
            entryType = extras.getString("entryType");
            if( entryType == null)
                entryType = "";
        }
        // initData uses categoryList and emp_taskbar_text, so initView must run first to find
        // them.
        initView();// Initialize the page element
        initData();
        
    }
    /**
    ** initView
    ** Initialize the page element
    */
    private void initView(){
        categoryList = (ListView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_detail_list"));
        emp_taskbar_text = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_taskbar_text"));
        emp_category_taskbar_goback = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_taskbar_goback"));
        emp_category_taskbar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_taskbar"));
        orderView = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_taskbar_gohome"));
        // On pad builds the whole taskbar is hidden, which also hides the back and sort buttons,
        // and the list gets the pad divider drawable.
        if(Global.isPAD){//If yes HD
            emp_category_taskbar.setVisibility(View.GONE);
            categoryList.setDivider(getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.emp_list_line_pad")));
            // The height is set after setDivider because ListView.setDivider resets the divider
            // height to the drawable's intrinsic height.
            categoryList.setDividerHeight(2);
        }
        emp_category_taskbar_goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        orderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getPopupWindow();
            }
        });
    }

    /**
    ** initData
    ** Load data
    */
    private void initData(){
        adapter = new EmpFileCategoryDetailAdapter(this);
        // The list rows animate in with the layout animation that EmpAnimationManager builds for
        // the argument 250, before the adapter fills the list.
        categoryList.setLayoutAnimation(EmpAnimationManager.getInstance().getFlyingAnim(250));
        categoryList.setAdapter(adapter);
        emp_taskbar_text.setText(entryType);
    }

    /**
    ** getPopupWindow
    ** Toggle the popupwindow to sort 
    */
    private void getPopupWindow() {
        // Toggles the popup: a first tap builds it and shows it below orderView, a second tap
        // dismisses it and clears the field, and a third tap builds a fresh one.
        if(null != popWindow){
            popWindow.dismiss();
            popWindow = null;
        }else{
            initPopWindow();
            popWindow.showAsDropDown(orderView);
        }
    }

    /**
    ** initPopWindow
    ** Build the popupwindow to sort 
    */
    private void initPopWindow(){
        LayoutInflater lay = getLayoutInflater();
        View popWindow_view = lay.inflate(Utils.getResourcesIdentifier(this,
            "R.layout.emp_popupwindow_layout"), null, false);
        // The popup is 112 x 224 dp, converted to pixels for the current screen density.
        popWindow = new PopupWindow(popWindow_view,
            Utils.changeDipToPx(112), Utils.changeDipToPx(224));
        // In PopupWindow, -1 selects the default animation style, while 0 would turn the animation
        // off.
        popWindow.setAnimationStyle(-1);
        LinearLayout sortByNameLinnear = (LinearLayout)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_byname"));
        LinearLayout sortByTimeLinnear = (LinearLayout)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_bytime"));
        LinearLayout sortByStarLinnear = (LinearLayout)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_bystar"));
        LinearLayout sortByCommentLinnear = (LinearLayout)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_bycomment"));
        ImageView img = (ImageView)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_byname_img"));
        TextView text = (TextView)popWindow_view.findViewById(
            Utils.getResourcesIdentifier(this, "R.id.emp_sort_byname_text"));
        // The by-name row is reused as the importance option by swapping its icon and setting its
        // label to 重要性 (importance).
        img.setBackgroundResource(
            Utils.getResourcesIdentifier(this, "R.drawable.emp_order_by_important"));
        text.setText("重要性");
        //Category detail only offers order by importance and by time
        sortByStarLinnear.setVisibility(View.GONE);
        sortByCommentLinnear.setVisibility(View.GONE);
        sortByNameLinnear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sortType 1 asks the adapter for importance order; the time row below passes 2.
                sortType = 1;// order by importance
                adapter.sortAppList(sortType);
                // Clearing the field after dismissing keeps getPopupWindow in step, so the next
                // tap on the sort button opens the popup again instead of trying to close it.
                if(null != popWindow && popWindow.isShowing()){
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });
        sortByTimeLinnear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sortType = 2;// order by time
                adapter.sortAppList(sortType);
                if(null != popWindow && popWindow.isShowing()){
                    popWindow.dismiss();
                    popWindow = null;
                }
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity outside its views closes an open popup before normal
        // touch handling goes on.
        if(popWindow != null && popWindow.isShowing()){
            popWindow.dismiss();
            popWindow = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the popup window from staying attached after the activity's window
        // is destroyed.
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
        MobArkAgent.onResume(this);// 应用数据统计
        super.onResume();
    }
    protected void onPause() {
        MobArkAgent.onPause(this);// 应用数据统计
        super.onPause();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down by returning true, so the default back handling never runs
        // and onKeyUp alone decides what back does.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;

    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the popup open, the first back release only closes it; a second back
                // release then finishes the activity.
                if(popWindow != null && popWindow.isShowing()){
                    popWindow.dismiss();
                    popWindow = null;
                }else{
                    this.finish();
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
}
