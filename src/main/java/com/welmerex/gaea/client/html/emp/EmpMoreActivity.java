/*
 * Builds the "more" screen for phone or tablet. onCreate picks a layout from Global.isPAD,
 * initView looks up each view by string resource name, and initListener attaches the click
 * handlers. Most settings rows start a child Activity on a phone; on a tablet they instead pass
 * the class to EmpWorkspecePadActivity.EmpPadWorkSpaceInstance, which shows it inside the pad
 * workspace. The store, update-check, logout and unbinding actions are not done here: they are
 * posted to EventManager as events with type 3 and this activity as context. Account switch,
 * unbinding and policy reload first ask for confirmation in showAlertDialog, whose int code picks
 * the action run on OK.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppCategoryListEvent;
import com.welmerex.gaea.client.core.eventemp.EmpGetLatestClientEvent;
import com.welmerex.gaea.client.core.eventemp.EmpHandsetUnbindingEvent;
import com.welmerex.gaea.client.core.eventemp.EmpLogoutReqEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.mdm.MobiDMAgent;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EmpMoreActivity extends Activity {

    /**
     * initListener sets a click listener on every one of these rows except emp_more_taskbar, and
     * it does not check for null first. A layout that lacks one of these ids would therefore make
     * onCreate fail with a NullPointerException.
     */
    private RelativeLayout serverSettingRL,emp_more_taskbar,advanceSettingRL,emp_more_changepin_rl,emp_more_unbinding_rl,emp_more_reloading_rl,
                           emp_more_comment_rl,emp_more_about_rl,emp_advance_setting_check_updata_rl;
    
    // 工作台，管理，超市，消息
    private LinearLayout emp_more_gongzuotai_lr,emp_more_guangli_lr,emp_more_chaoshi_lr,emp_more_msg_lr;
    private ImageView emp_more_gongzuotai_img,emp_more_guangli_img,emp_more_chaoshi_img,
                      emp_more_msg_img,emp_user_change,
    				  emp_more_taskbar_goback;
    private TextView emp_more_user_name,emp_more_gengxin_version;
    /**
     * Both are set in onCreate before any listener can fire. The update-check handler later reads
     * versionText again and sends it as clientversion, so it must keep the exact displayed
     * version.
     */
    private String usernameText = "", versionText = "";
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registering the shared context here matters because showAlertDialog and the
        // policy-reload toast build their UI on GaeaMain.context_ rather than on this activity.
        GaeaMain.setContext(this);
        // Paired with GaeaMain.removeActivity in onDestroy, so GaeaMain's activity list only holds
        // screens that are still alive.
        GaeaMain.addActivity(this);
        
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        // The requestWindowFeature call above has to come before setContentView, because Android
        // refuses window features once content is set. The layout is resolved by name at runtime:
        // emp_more_pad on a tablet, emp_more on a phone.
        if(Global.isPAD){
            setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_more_pad"));
        }else{
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_more"));
        }
        
        versionText = Global.getGlobal().getSoftwareVersion(this);
        
        OaSetInfo oaSetInfo = Global.getOaSetInfo();
        usernameText = oaSetInfo.account;
        // A null or empty account is replaced by a fixed placeholder, so the name label is never
        // blank.
        if(usernameText == null || usernameText.length() <= 0){
        	usernameText = "未知用户";
        }
        

        // initView must run before initListener, because initListener dereferences every field
        // that initView fills.
        initView();
        initListener();
        // On a tablet the bottom taskbar is hidden. Its image buttons still get listeners in
        // initListener, but the user cannot reach them.
        if(Global.isPAD){
            emp_more_taskbar.setVisibility(View.GONE);
        }
        emp_more_user_name.setText(usernameText);
        emp_more_gengxin_version.setText(versionText);
    }

    /**
     * 视图初始化
     */
    private void initView() {
    	
        // Each id is resolved from an "R.id." string through Utils.getResourcesIdentifier instead
        // of a compiled R constant. A name that is missing from the active layout leaves that
        // field null.
        serverSettingRL = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_server_setting_rl"));
        emp_more_taskbar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_taskbar"));
        advanceSettingRL = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_advance_setting_rl"));
        
        emp_advance_setting_check_updata_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_advance_setting_check_updata_rl"));
        emp_more_gongzuotai_lr = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_gongzuotai_lr"));
        emp_more_guangli_lr = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_guangli_lr"));
        emp_more_chaoshi_lr = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_chaoshi_lr"));
        emp_more_msg_lr = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_msg_lr"));
        emp_more_comment_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_comment_rl"));
        emp_more_about_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_about_rl"));
        emp_more_changepin_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_changepin_rl"));
        emp_more_unbinding_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_unbinding_rl"));
        emp_more_reloading_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_reloading_rl"));
        
        emp_more_gongzuotai_img = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_gongzuotai_img"));
        emp_more_guangli_img = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_guangli_img"));
        emp_more_chaoshi_img = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_chaoshi_img"));
        emp_more_msg_img = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_msg_img"));
        emp_user_change = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_user_change"));
        emp_more_taskbar_goback = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_taskbar_goback"));
        emp_more_user_name = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_user_name"));
        emp_more_gengxin_version= (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_more_gengxin_version"));
        
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
    	// 服务器设置
        serverSettingRL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tablet path: the target opens in the pad workspace through
                // setActivityToGroupForHalft with an empty Intent, and if EmpPadWorkSpaceInstance
                // is null the click does nothing. Phone path: EmpSettingActivity is started
                // normally and this screen stays on the back stack.
                if(Global.isPAD){
                   if(EmpWorkspecePadActivity.EmpPadWorkSpaceInstance!=null){
                       Intent test=new Intent();
                       EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.
                       setActivityToGroupForHalft(EmpSettingActivity.class, test);
                   }
                }else{
                Intent more=new Intent(EmpMoreActivity.this,EmpSettingActivity.class);
                startActivity(more);
                }
            }
        });
        
    	// 高级设置
    	advanceSettingRL.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v) {
    		    
    		    if(Global.isPAD){
    	             if(EmpWorkspecePadActivity.EmpPadWorkSpaceInstance!=null){
    	                 Intent test=new Intent();
    	                 // This opens the same activity as the server-setting row. The settingtype
    	                 // extra with value advance_setting is the only difference between the
    	                 // two, on both the tablet and phone paths.
    	                 test.putExtra("settingtype", "advance_setting");
    	                 EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.
    	                 setActivityToGroupForHalft(EmpSettingActivity.class, test);
    	                 
    	             }
    	          }else{
    		          Intent more=new Intent(EmpMoreActivity.this,EmpSettingActivity.class);
    		          more.putExtra("settingtype", "advance_setting");
    		          startActivity(more);
    	          }
			}
		});
   
        /** 
        *  工作台图标，更多功能下返回工作台
        */
        emp_more_gongzuotai_lr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing returns to the activity that started this screen, instead of launching
                // the workspace again.
                finish();
            }
        });
        
        emp_more_guangli_lr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent more=new Intent(EmpMoreActivity.this,EmpAppManagerActivity.class);
            	startActivity(more);
            	// finish after startActivity swaps this screen for the manager, so it is not left
            	// behind on the back stack. The message row and the taskbar's manager and message
            	// buttons work the same way.
            	finish();
            }
        });
        
        /**
         * 获取超市
         */
        emp_more_chaoshi_lr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the store request: the server version plus an applications array with one
				// JSON object per installed widget from AppManager. With no widgets installed the
				// array is sent empty.
				EmpGetAppCategoryListEvent e = new EmpGetAppCategoryListEvent();
		    	e.appid_ = "home_exmobi@welmerex";
				try {
					e.requestData.put("version", Global.getGlobal().empVersion);
	            	ArrayList<AppDataInfo> installedWgts = AppManager.getInstance().getInstalledWidgets();
	            	
	            	JSONArray jsonArray = new JSONArray();
	            	for (AppDataInfo w : installedWgts) {
	            		jsonArray.put(w.toJsonObject());
				   	}
	            	e.requestData.put("applications", jsonArray);
				} catch (JSONException e1) {
				}   
		    	// Any JSONException above is ignored, so the event is posted with whatever keys
		    	// were already put into requestData. Every post in this file uses the same type
		    	// value, 3.
		    	EventManager.getInstance().postEvent(3, e, EmpMoreActivity.this);
			}
        	
        });
    
        emp_more_msg_lr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
           
                Intent more=new Intent(EmpMoreActivity.this,EmpPushListActivity.class);
                startActivity(more);
                finish();
            }
        });
        
        /**
         *  关于界面
         */
        emp_more_about_rl.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Global.isPAD){
                    if(EmpWorkspecePadActivity.EmpPadWorkSpaceInstance!=null){
                        Intent test=new Intent();
                        EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.
                        setActivityToGroupForHalft(EmpAboutActivity.class, test);
                    }
                 }else{
                Intent more=new Intent(EmpMoreActivity.this,EmpAboutActivity.class);
                startActivity(more);
                 }
            }
        });
        
        /**
         * 修改密码界面
         */
        emp_more_changepin_rl.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(Global.isPAD){
                    if(EmpWorkspecePadActivity.EmpPadWorkSpaceInstance!=null){
                        Intent test=new Intent();
                        EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.
                        setActivityToGroupForHalft(EmpChangePinActivity.class, test);
                    }
                 }else{
                Intent more=new Intent(EmpMoreActivity.this,EmpChangePinActivity.class);
                startActivity(more);
                 }

                
            }
        });
        
        
        /**
         * 解绑设备
         */
        emp_more_unbinding_rl.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				// Code 2 selects the unbinding branch in showAlertDialog and also changes the OK
				// button label.
				showAlertDialog(AlertType.ALERT_ASK, "您确定要解绑设备?", "提示", 2);


			}
        });
        
        /**
         * 重载策略
         */
        emp_more_reloading_rl.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				OaSetInfo oaSet = Global.getOaSetInfo();
				// Confirmation is offered only when a mobile config URL is set. Otherwise a short
				// toast on the shared context says there is no policy, and nothing is sent.
				if(oaSet.mobileconfigurl != null && oaSet.mobileconfigurl.length() > 0){
					showAlertDialog(AlertType.ALERT_ASK, "您确定要重载策略?", "提示", 3);
				}else{
					Toast toast = Toast.makeText(GaeaMain.context_, 
							"无策略", Toast.LENGTH_SHORT);
					toast.show();
				}
			}      
		});
        
        
        /**
         * 意见反馈 
         */
        emp_more_comment_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if(Global.isPAD){
						if(EmpWorkspecePadActivity.EmpPadWorkSpaceInstance!=null){
							Intent test=new Intent();
							EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.
							setActivityToGroupForHalft(EmpProposaReportActivity.class, test);
						}
					 }else{
				Intent more=new Intent(EmpMoreActivity.this,EmpProposaReportActivity.class);
				startActivity(more);
					 }
			}
        	
        });
        
        /**
         * 用户名切换按钮
         */
        emp_user_change.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				// Code 1 selects the account-switch branch, which clears auto-login and posts a
				// logout request.
				showAlertDialog(AlertType.ALERT_ASK, "您确定要切换账号?", "提示", 1);


			}
        });
        
        /**
         * taskbar 的工作台按钮
         */
        emp_more_gongzuotai_img.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {

				finish();

			}
        });
        
        /**
         * taskbar 的管理按钮
         */
        emp_more_guangli_img.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				
				Intent more=new Intent(EmpMoreActivity.this,EmpAppManagerActivity.class);
				startActivity(more);
				finish();

			}
        });
        /**
         * taskbar 的超市按钮
         */
        emp_more_chaoshi_img.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				
				// Same payload and post as the store row above. If the request format changes,
				// both handlers have to be changed together.
				EmpGetAppCategoryListEvent e = new EmpGetAppCategoryListEvent();
		    	e.appid_ = "home_exmobi@welmerex";
				try {
					e.requestData.put("version", Global.getGlobal().empVersion);
	            	ArrayList<AppDataInfo> installedWgts = AppManager.getInstance().getInstalledWidgets();
	            	
	            	JSONArray jsonArray = new JSONArray();
	            	for (AppDataInfo w : installedWgts) {
	            		jsonArray.put(w.toJsonObject());
				   	}
	            	e.requestData.put("applications", jsonArray);
				} catch (JSONException e1) {
				}   
				
		    	EventManager.getInstance().postEvent(3, e, EmpMoreActivity.this);

			}
        });
        /**
         * taskbar 的消息按钮
         */
        emp_more_msg_img.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
                Intent more=new Intent(EmpMoreActivity.this,EmpPushListActivity.class);
                startActivity(more);
                finish();
			
			}
        });
        
        /**
         * 返回按钮
         */
        emp_more_taskbar_goback.setOnClickListener(new OnClickListener() {

            @Override
			public void onClick(View v) {
				finish();

			}
        });


        /**
         * 高级设置-软件更新
         */
        emp_advance_setting_check_updata_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The update check sends the server version, the client version captured in
				// onCreate, and the device id from Utils.getClientID. The reply is handled outside
				// this class.
				EmpGetLatestClientEvent e = new EmpGetLatestClientEvent();

				e.appid_ = "home_exmobi@welmerex";
				try {
					e.requestData.put("version", Global.getGlobal().empVersion);
					e.requestData.put("clientversion", versionText); // 客户端版本
					e.requestData.put("clientid", Utils.getClientID()); // 设备号

				} catch (JSONException e1) {
				}

				EventManager.getInstance().postEvent(
						3, e, EmpMoreActivity.this);

			}
		});
        	
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and is reported as consumed. All other keys get default
        // handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
       }
       return true;
    }
    @Override
    public void onDestroy(){
    	// Removes the entry added in onCreate before the framework tears the activity down.
    	GaeaMain.removeActivity(this);
        super.onDestroy();
    }  
    
    @Override
    public void onResume(){
        // Child screens such as the feedback screen set GaeaMain's context to themselves.
        // Resetting it here makes later dialogs and toasts built on GaeaMain.context_ use this
        // activity again.
        GaeaMain.setContext(this);
        // Pairs with MobArkAgent.onPause below, so the agent sees matching resume and pause calls
        // for this screen.
        MobArkAgent.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause(){
        MobArkAgent.onPause(this);
        super.onPause();
    }

	// 提示框
	private void showAlertDialog(AlertType alertType, String message,
			String title, final int nextAction) {
		// The dialog is built on GaeaMain.context_, not on this, and gets Global's currentApp_.
		// onResume keeps that context pointing at this screen while it is in front.
		final AlertCustomDialog alertDialog = new AlertCustomDialog(GaeaMain.context_, alertType,
				message, title, Global.getGlobal().currentApp_);
		// Only code 2 changes the label. Codes 1 and 3 keep the default text.
		alertDialog.okText = "切换";
		if(nextAction == 2){
			alertDialog.okText = "解绑";
		}
		alertDialog.show();
		alertDialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the action runs, so it is gone even if posting
				// the event fails.
				alertDialog.dismiss();
				switch (nextAction) {
				case 1:// 切换
					// Auto-login is cleared and saved with saveRegister before the logout is
					// posted. This way the stored settings already have auto-login off when the
					// logout is handled.
					Global.getOaSetInfo().isautologin = "false";

					Global.getGlobal().saveRegister();
					EmpLogoutReqEvent e = new EmpLogoutReqEvent();
					e.appid_ = "home_exmobi@welmerex";
					EventManager.getInstance().postEvent(
							3, e, EmpMoreActivity.this);
					break;
				case 2://解绑
					EmpHandsetUnbindingEvent e1 = new EmpHandsetUnbindingEvent();
					e1.appid_ = "home_exmobi@welmerex";
					try {
						e1.requestData.put("version", Global.getGlobal().empVersion);
					} catch (JSONException e2) {

					}
					EventManager.getInstance().postEvent(
							3, e1, EmpMoreActivity.this);
					break;
		        case 3://重载策略
					// Policy reload does not go through EventManager. It turns mobileconfigurl
					// into a download URL with getEmpDownloadUrl and hands it to MobiDMAgent under
					// the configInstall key.
					MobiDMAgent dma = MobiDMAgent.getMobiDMAgent(GaeaMain.context_);
					OaSetInfo oaSet = Global.getOaSetInfo();
					String configInstallUrl = Global.getGlobal().getEmpDownloadUrl(oaSet.mobileconfigurl);
					dma.mobiReloadconf("configInstall", configInstallUrl);
					break;
				default:
					break;
				}
			}
		});
	}
}
