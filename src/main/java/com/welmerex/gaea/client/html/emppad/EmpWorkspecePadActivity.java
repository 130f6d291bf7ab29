/*
 * Hosts a tablet workspace shell in which a row of tab buttons swaps one embedded activity into
 * the main container, while a second container can slide a side panel in over it. Both pages are
 * started through the ActivityGroup's local activity manager, and their decor views are put into
 * the layouts. crrentClass records the page opened last so that a repeated request returns early.
 * The title bar's extra button and the app-manager sub-bar change with the page shown, while a
 * sort popup and a rightward fling act on the market page and the side panel. Exit, from a dialog
 * or a second back press, saves state on the workspace page, posts a logout event and ends the
 * app.
 */
package com.welmerex.gaea.client.html.emppad;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLogoutReqEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.emp.EmpAppManagerActivity;
import com.welmerex.gaea.client.html.emp.EmpFileBoxPadActivity;
import com.welmerex.gaea.client.html.emp.EmpMoreActivity;
import com.welmerex.gaea.client.html.emp.EmpPushListActivity;
import com.welmerex.gaea.client.html.emp.EmpWorkSpaceActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the gesture listener itself so that dispatchTouchEvent can feed touches to gDetector
 * while the side panel is visible; of the callbacks, only onFling acts.
 */
public class EmpWorkspecePadActivity extends ActivityGroup implements GestureDetector.OnGestureListener {
	
	/**
	 * Set in onCreate so that other screens can reach this group. It is cleared in onDestroy.
	 */
	public static EmpWorkspecePadActivity EmpPadWorkSpaceInstance = null;
	/**
	 * Hosts the decor view of the main page started under the id "Module1"; its views are replaced
	 * on every page switch.
	 */
	private LinearLayout container = null;
	/**
	 * Hosts the side panel started under the id "Module2"; it is VISIBLE only while a panel is
	 * open, and that visibility also gates gesture handling in dispatchTouchEvent.
	 */
	private LinearLayout containerHalft = null;
	private Context mContext;
	private LinearLayout btnWorkspece;
	private LinearLayout btnAppManager;
	private LinearLayout btnAppMark;
	private LinearLayout btnFileBox;
	private LinearLayout btnPush;
	private LinearLayout btnMore;
	/**
	 * Sub-bar holding btnMyapp, btnAppUpdata and btnDownloadManager; only the app-manager tab
	 * makes it visible, and every other main tab hides it.
	 */
	private LinearLayout btnManager;
	private RelativeLayout btnMyapp;
	private RelativeLayout btnAppUpdata;
	private RelativeLayout btnDownloadManager;
	private ImageView emp_pad_workspece_tip_img;
	private ImageView emp_title_pad_opretor_img;
	private TextView emp_pad_workspece_tip_text;
	private PopupWindow popWindow;
	private Button exitAppButton;
	private Button emp_title_pad_opretor;
	/**
	 * 500 dp in pixels, as converted by Utils.changeDipToPx; onFling only closes the panel when
	 * the swipe starts to the right of this x position.
	 */
	final int halfWidth = Utils.changeDipToPx(500);
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;
	private View decorView;
	private GestureDetector gDetector;
	/**
	 * Key of the page shown last: the full class name for a main page, the class name plus the
	 * "settingtype" extra for a side panel, or "" once the panel has been hidden; its simple-name
	 * suffix picks the title-button behaviour.
	 */
	private String crrentClass;
	/**
	 * Pending delayed hide of the side panel, kept so that opening a new panel can cancel it.
	 */
	private Runnable hideHalftRunnable;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up by resource name strings through Utils.getResourcesIdentifier rather
		// than through generated R ids; note that btnModule4 is the push tab and btnModule6 the
		// file box.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_workspece_pad"));
		// Registers this activity with GaeaMain before anything else so that GaeaMain.context_,
		// later used for event posting and dialogs, points here.
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		mContext = this;
		EmpPadWorkSpaceInstance = this;
		container = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.containerBody"));
		containerHalft = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.containerHalftBody"));
		btnWorkspece = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule1"));
		btnAppManager = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule2"));
		btnAppMark = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule3"));
		btnFileBox = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule6"));
		btnPush = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule4"));
		btnMore = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnModule5"));
		btnManager = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnManager"));
		btnMyapp = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnMyapp"));
		btnAppUpdata = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnAppUpdata"));
		btnDownloadManager = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.btnDownloadManager"));
		emp_pad_workspece_tip_img = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_pad_workspece_tip_img"));
		emp_title_pad_opretor_img = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_title_pad_opretor_img"));
		emp_pad_workspece_tip_text = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_pad_workspece_tip_text"));
		exitAppButton = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_title_pad_exist"));
		emp_title_pad_opretor = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_title_pad_opretor"));
		// The workspace tab and the "my apps" sub-tab start highlighted to match the page opened
		// at the end of onCreate.
		btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_workspece_pad_guangli_bg_c"));
		btnMyapp.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_app_manager_c"));
		// The detector must exist before any touch arrives, because dispatchTouchEvent calls it
		// whenever the side panel is visible.
		gDetector = new GestureDetector(this);
		initListener();
		// Runs last because setActivityToGroup touches the title views, the sub-bar and both
		// containers, all of which are looked up above.
		setActivityToGroup(EmpWorkSpaceActivity.class);

	}

	/**
	 * Wires every tab, sub-tab and title button; each main tab highlights itself with its "_c"
	 * drawable, resets the others, updates the header icon and text, and then opens its page.
	 */
	private void initListener() {
		btnWorkspece.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg_c"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				// Unlike the other tabs, the push tab is given its "_c" drawable when it is not
				// selected and its plain drawable when it is selected, so this is the push tab's
				// unselected state.
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg_c"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai"));
				emp_pad_workspece_tip_text.setText("工作台");
				btnManager.setVisibility(View.GONE);
				setActivityToGroup(EmpWorkSpaceActivity.class);
			}
		});
		
		btnAppManager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg_c"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg_c"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli"));
				emp_pad_workspece_tip_text.setText("应用管理");
				// The sub-bar is animated in only here; the other tabs hide it without an
				// animation.
				Animation animation = AnimationUtils.loadAnimation(EmpWorkspecePadActivity.this, R.anim.alpha_translate_rotate);
				btnManager.startAnimation(animation);
				btnManager.setVisibility(View.VISIBLE);
				setActivityToGroup(EmpAppManagerActivity.class);
			}
		});	
		// This tab does not swap the page itself; it only updates the highlight and, unless the
		// market page is already the recorded one, posts a category-list request.
		btnAppMark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg_c"));
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg_c"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi"));
				emp_pad_workspece_tip_text.setText("应用超市");
				btnManager.setVisibility(View.GONE);
				// Compares only the simple class name after the last dot; after a side panel has
				// been opened, crrentClass carries a suffix, so this test fails and the request is
				// posted again.
				if(!crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpMarkPadActivity")) {
					EmpGetAppCategoryListEvent event = new EmpGetAppCategoryListEvent();
					event.appid_ = "home_exmobi@welmerex";
					try {
						// The request carries the global version and every installed widget as a
						// JSON object; a JSONException is swallowed, so the event is still posted
						// with whatever was put before the failure.
						event.requestData.put("version", Global.getGlobal().empVersion);
						ArrayList<AppDataInfo> installed = AppManager.getInstance().getInstalledWidgets();
						JSONArray appArray = new JSONArray();
						for (AppDataInfo app : installed) {
							appArray.put(app.toJsonObject());
						}
						event.requestData.put("applications", appArray);
						
					} catch (JSONException jsone) {
					}
					EventManager.getInstance().postEvent(3, event, GaeaMain.context_);
				}
			}
		});	
		
		// Opens the push list; setActivityToGroup then shows the title button with the clear icon
		// for that page.
		btnPush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push"));
				emp_pad_workspece_tip_text.setText("消息中心");
				btnManager.setVisibility(View.GONE);
				setActivityToGroup(EmpPushListActivity.class);
			}
		});
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg_c"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg_c"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_more_img"));
				emp_pad_workspece_tip_text.setText("更多");
				btnManager.setVisibility(View.GONE);
				setActivityToGroup(EmpMoreActivity.class);
			}
		});
		
		btnFileBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnWorkspece.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli_bg"));
				btnAppManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnAppMark.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg"));
				btnFileBox.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_chaoshi_bg_c"));
				btnPush.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_push_bg_c"));
				btnMore.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_gongzuotai_bg"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_filebox_pad"));
				emp_pad_workspece_tip_text.setText("文件柜");
				btnManager.setVisibility(View.GONE);
				setActivityToGroup(EmpFileBoxPadActivity.class);
			}
		});
		
		// The three sub-tabs only re-highlight and tell the live app-manager page which list to
		// show; they do not change crrentClass or start any activity.
		btnMyapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMyapp.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager_c"));
				btnAppUpdata.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				btnDownloadManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli"));
				emp_pad_workspece_tip_text.setText("我的应用");
				// The app-manager page may not exist, for example before its tab has been opened,
				// so the call is skipped when its static instance is null.
				if(EmpAppManagerActivity.EmpAppManagerActivityInstance != null)
					EmpAppManagerActivity.EmpAppManagerActivityInstance.showMyApp();
			}
		});
		
		btnAppUpdata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMyapp.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				btnAppUpdata.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager_c"));
				btnDownloadManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli"));
				emp_pad_workspece_tip_text.setText("更新");
				if(EmpAppManagerActivity.EmpAppManagerActivityInstance != null)
					EmpAppManagerActivity.EmpAppManagerActivityInstance.showUpdataApp();
			}
			
		});
		
		btnDownloadManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnMyapp.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				btnAppUpdata.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager"));
				btnDownloadManager.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_pad_app_manager_c"));
				emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_workspece_pad_guangli"));
				emp_pad_workspece_tip_text.setText("下载管理");
				if(EmpAppManagerActivity.EmpAppManagerActivityInstance != null)
					EmpAppManagerActivity.EmpAppManagerActivityInstance.showDownloadManager();
			}
			
		});
		
		exitAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action code 1 makes the dialog's OK button run the save-logout-exit sequence in
				// showAlertDialog.
				showAlertDialog(UIbase.AlertType.ALERT_ASK, "您确定要退出吗?", "提示", 1, "退出");
			}
		});
		
		// The title button's action depends on the page: on the market page it toggles the sort
		// popup, and on the push list it deletes all push messages; on other pages it stays
		// hidden.
		emp_title_pad_opretor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpMarkPadActivity")) {
					getPopupWindow();
				} else if(crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpPushListActivity")) {
					if(EmpPushListActivity.EmpPushListActivityInstense != null) {
						EmpPushListActivity.EmpPushListActivityInstense.deleteAllPushMsg();
					}
				}
			}
		});
	}
	
	/**
	 * Opens a main page in the container; null or the class already recorded returns early, so
	 * tapping the current tab again does not restart its activity.
	 */
	public void setActivityToGroup(Class<?> cls){
		if(cls == null) {
		   	return;
        }
		if(cls.getName().equals(crrentClass)) {
			return;
		} else {
			crrentClass = cls.getName();
		}
		// Any open side panel is dropped at once, without the slide-out animation used by
		// setsetActivityToGroupGone.
		if(containerHalft.getVisibility() == View.VISIBLE) {
			containerHalft.setVisibility(View.GONE);
			containerHalft.removeAllViews();
		}
		
		// Entering the app manager always resets the sub-tabs to "my apps", whichever sub-tab was
		// selected before.
		if(crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpAppManagerActivity")) {
			btnMyapp.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_app_manager_c"));
			btnAppUpdata.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_app_manager"));
			btnDownloadManager.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_app_manager"));
			emp_pad_workspece_tip_img.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_workspece_pad_guangli"));
			emp_pad_workspece_tip_text.setText("我的应用");
		}
		if(crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpMarkPadActivity")) {
			emp_title_pad_opretor_img.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_order"));
			emp_title_pad_opretor_img.setVisibility(View.VISIBLE);
			emp_title_pad_opretor.setVisibility(View.VISIBLE);
			
		} else if(crrentClass.substring(crrentClass.lastIndexOf(".")+ 1).equals("EmpPushListActivity")) {
			emp_title_pad_opretor_img.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_titlebar_clear"));
			emp_title_pad_opretor_img.setVisibility(View.VISIBLE);
			emp_title_pad_opretor.setVisibility(View.VISIBLE);
		} else {
			// On pages without a title action, an open sort popup is closed and cleared so that
			// getPopupWindow's toggle starts fresh next time.
			if(popWindow != null && popWindow.isShowing()){
				popWindow.dismiss();
				popWindow = null;
			}
			emp_title_pad_opretor_img.setVisibility(View.GONE);
			emp_title_pad_opretor.setVisibility(View.GONE);
		}
	
		// The main page starts under the id "Module1" and the side panel under "Module2". The new
		// decor view replaces whatever the container held before.
		decorView = getLocalActivityManager().startActivity("Module1", new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		// The old views are removed after the new activity has been started, and only then is the
		// new decor view added.
		container.removeAllViews();
		container.addView(decorView);
	}
	
	
	/**
	 * Opens a side panel over the main page; newintent must not be null, since its extras are read
	 * and then copied into the started intent.
	 */
	public void setActivityToGroupForHalft(Class<?> cls, Intent newintent){
		if(cls == null) {
		   	return;
        }
		
		if(popWindow != null && popWindow.isShowing()){
			popWindow.dismiss();
			popWindow = null;
		}
		// The "settingtype" extra joins the class name in the key, so the same panel class with a
		// different type, for example "a" versus "b", opens again instead of returning early.
		String type = newintent.getStringExtra("settingtype");
		if(type == null) {
			type = "";
		}
		// Opening a panel replaces the main page's name in crrentClass, so a later tap on the
		// current main tab no longer matches and starts that page again.
		String crrentclass = crrentClass;
		if((cls.getName()+type).equals(crrentclass)) {
			return;
		} else {
			crrentClass = cls.getName()+type;
		}
		// Cancels a hide still pending from an earlier close; without this, the delayed runnable
		// could fire after the panel below is shown and wipe it.
		if(hideHalftRunnable != null) {
			Utils.openPageHander.removeCallbacks(hideHalftRunnable);
		}
		containerHalft.setVisibility(View.VISIBLE);
		decorView = this.getLocalActivityManager().startActivity("Module2", new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(newintent)).getDecorView();
		// Gives the panel a shadow background and a 5 dp left padding before it slides in from the
		// left.
		decorView.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_pad_halft_showdow"));
		decorView.setPadding(Utils.changeDipToPx(5), 0, 0, 0);
		containerHalft.removeAllViews();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.exmobi_slide_left_in);
		decorView.startAnimation(animation);
		containerHalft.addView(decorView);
		// Consume touches so they do not reach the views behind the side panel
		containerHalft.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
	}

	
	/**
	 * Closes the side panel with a slide-out to the right; it does nothing when the panel is not
	 * visible.
	 */
	public void setsetActivityToGroupGone(){
		if(containerHalft.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.exmobi_slide_right_out);
			containerHalft.startAnimation(animation);
			// The views are removed 500 ms later, on Utils.openPageHander, so the exit animation
			// can play before the container goes GONE.
			hideHalftRunnable = new Runnable() {
				@Override
				public void run() {
					containerHalft.setVisibility(View.GONE);
					containerHalft.removeAllViews();
				}
			};
			Utils.openPageHander.postDelayed(hideHalftRunnable, 500);
			// Clearing the key lets the next open of any page, including the panel just closed,
			// pass the early-return check.
			crrentClass = "";
		}
	}
	
	/**
	 * Toggles the sort popup: an existing popup is dismissed and cleared, and otherwise a new one
	 * is built and shown below the title button.
	 */
	private void getPopupWindow() {
		if (popWindow != null) {
			popWindow.dismiss();
			popWindow = null;
		} else {
			initPopWindow();
			popWindow.showAsDropDown(emp_title_pad_opretor);
		}

	}

	/**
	 * Builds a 228 by 264 dp popup with four sort rows, each of which dismisses the popup and then
	 * asks the live market page to re-sort.
	 */
	private void initPopWindow() {
		View popWindow_view = this.getLayoutInflater().inflate(
				Utils.getResourcesIdentifier(mContext, "R.layout.emp_popupwindow_layout_pad"), null, false);
		popWindow = new PopupWindow(popWindow_view, Utils.changeDipToPx(228),
				Utils.changeDipToPx(264));
		// Passes -1 as the animation style, the value PopupWindow treats as its default animation.
		popWindow.setAnimationStyle(-1);
		LinearLayout sortByNameLinnear = (LinearLayout) popWindow_view
				.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_byname"));
		LinearLayout sortByTimeLinnear = (LinearLayout) popWindow_view
				.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bytime"));
		LinearLayout sortByStarLinnear = (LinearLayout) popWindow_view
				.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bystar"));
		LinearLayout sortByCommentLinnear = (LinearLayout) popWindow_view
				.findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_sort_bycomment"));
		// Sort codes 1–4 correspond to the download, time, star and comment rows. Each row closes the
		// popup before asking the market page to re-sort, if that page exists.
		sortByNameLinnear.setOnClickListener(new View.OnClickListener() {
			// Unlike the other three rows, this row returns without sorting when the popup is not
			// showing.
			public void onClick(View v) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				} else {
					return;
				}
				if (EmpMarkPadActivity.EmpMarkPadActivityInstance != null) {
					EmpMarkPadActivity.EmpMarkPadActivityInstance
							.sortApplistByType(1);
				}
			}
		});
		sortByTimeLinnear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				if (EmpMarkPadActivity.EmpMarkPadActivityInstance != null) {
					EmpMarkPadActivity.EmpMarkPadActivityInstance
							.sortApplistByType(2);
				}
			}
		});
		sortByStarLinnear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				if (EmpMarkPadActivity.EmpMarkPadActivityInstance != null) {
					EmpMarkPadActivity.EmpMarkPadActivityInstance
							.sortApplistByType(3);
				}
			}
		});

		sortByCommentLinnear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				if (EmpMarkPadActivity.EmpMarkPadActivityInstance != null) {
					EmpMarkPadActivity.EmpMarkPadActivityInstance
							.sortApplistByType(4);
				}
			}
		});
	}
	
	/**
	 * While the side panel is visible, a touch consumed by the detector, which here means a
	 * closing fling, is not passed on to the views; every other touch is dispatched normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(containerHalft.getVisibility() == View.VISIBLE){
			if(gDetector.onTouchEvent(ev)) {
				return true;
			} 
		}	
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false here does not stop fling detection, because onFling is still reported
		// when the finger lifts.
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With, for example, a swipe from x 1200 to x 1350 and a vertical drift of 40, the dx of
		// 150 is over 100 and the drift under 100, so the panel closes if 1200 is past halfWidth.
		float oldX = e1.getX();
		float newX = e2.getX();
		float oldY = e1.getY();
		float newY = e2.getY();
		boolean flag = false;
		// A mostly horizontal swipe to the right starting in the right half closes the side panel
		if(oldX > halfWidth && newX - oldX > 100 && Math.abs(newY - oldY) < 100) {
			flag = true;
			setsetActivityToGroupGone();
		}
		// Returning true tells dispatchTouchEvent that the gesture was consumed.
		return flag;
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
	
	/**
	 * Shows a confirmation dialog whose OK button always dismisses it and then runs the step
	 * chosen by nextAction; only 1, which saves, logs out and exits, does more.
	 */
	private void showAlertDialog(UIbase.AlertType alertType, String msg, String title, final int nextAction,String oktext) {
		// The dialog is built on GaeaMain.context_, the context set in onCreate, not directly on
		// this activity.
		final AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.context_, alertType, msg, title, Global.getGlobal().currentApp_);
		dialog.okText = oktext;
		dialog.show();
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (nextAction) {
				case 1:
					if(EmpWorkSpaceActivity.EmpWorkSpaceInstance != null){
						// User data is saved on the workspace page before the logout event is
						// posted and the app exits.
						EmpWorkSpaceActivity.EmpWorkSpaceInstance.saveMyUidBytes();
					}
					EmpLogoutReqEvent logoutEvent = new EmpLogoutReqEvent();
					logoutEvent.appid_ = "home_exmobi@welmerex";
					// The logout request is marked as a background one before it is posted, just
					// before doExit runs.
					logoutEvent.isBackground = true;
					EventManager.getInstance().postEvent(3, logoutEvent, EmpWorkspecePadActivity.this);
					GaeaMain.getInstance().doExit();
					break;
				default:
					break;
				}
			}
		});
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the first press shows a toast, and a second press within 3000
		// ms runs the same save, logout and exit sequence as the dialog.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// For example, with exitTime at 10000, a press at 12500 gives 2500, which is not over
			// 3000, so the app exits; a press at 14000 gives 4000 and only shows the toast again.
			if (System.currentTimeMillis() - exitTime > 3 * 1000) {
				Toast.makeText(getApplicationContext(), R.string.exmobi_desktop_press_exit, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if(EmpWorkSpaceActivity.EmpWorkSpaceInstance != null){
					EmpWorkSpaceActivity.EmpWorkSpaceInstance.saveMyUidBytes();
				}
				EmpLogoutReqEvent logoutEvent = new EmpLogoutReqEvent();
				logoutEvent.appid_ = "home_exmobi@welmerex";
				logoutEvent.isBackground = true;
				EventManager.getInstance().postEvent(3, logoutEvent, EmpWorkspecePadActivity.this);
				GaeaMain.getInstance().doExit();
			}
			break;
		}
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key-up is consumed too, so the framework's default back handling never runs; other
		// keys go to the superclass.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			break;
		}
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}
	
	@Override
	protected void onPause() {
		// Pause and resume are reported to MobArkAgent before the superclass callbacks run.
		MobArkAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobArkAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only if it still points here, so a newer instance set in its own
		// onCreate is not wiped.
		if (EmpPadWorkSpaceInstance == this) {
			EmpPadWorkSpaceInstance = null;
		}
		super.onDestroy();
	}



}
