/*
 * Shows an about screen with the software version and a back arrow that closes it. Views are
 * looked up by resource name through Utils.getResourcesIdentifier. On a pad the title bar is
 * hidden and a pad image 462 dp tall is shown; on a phone the whole layout gets a white background
 * instead. onResume marks this screen as the GaeaMain context, and the MobArkAgent resume and
 * pause calls are paired.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpAboutActivity extends Activity {

	/**
	 * 版本号
	 */
	private TextView emp_about_version;

	/**
	 * 返回
	 */
	private ImageView emp_about_taskbar_goback;
	/**
	 * 显示
	 */
	private ImageView emp_about_img;
	/**
	 * 标题栏菜单
	 */
	private RelativeLayout emp_about_taskbar;
	/**
	 * about EMP 整个布局
	 */
	private RelativeLayout emp_about_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The screen is locked to portrait unless the global setting allows landscape.
		if (!Global.getGlobal().supportLandscape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.emp_about"));
		emp_about_version = (TextView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.emp_about_version"));
		emp_about_taskbar_goback = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.emp_about_taskbar_goback"));
		emp_about_img = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.emp_about_img"));
		emp_about_taskbar = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.emp_about_taskbar"));
		emp_about_rl = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.emp_about_rl"));
		if(Global.isPAD){
			emp_about_taskbar.setVisibility(View.GONE);
			emp_about_img.setImageResource(Utils.getResourcesIdentifier(this,"R.drawable.emp_about_pad_img"));
			// Gives the image full width and a fixed height of 462 dp converted to pixels,
			// replacing the layout params from the XML.
			RelativeLayout.LayoutParams laypara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Utils.changeDipToPx(462));
			emp_about_img.setLayoutParams(laypara);
		}else{
			emp_about_rl.setBackgroundColor(Color.WHITE);
		}
		emp_about_version.setText("版本：" + Global.getGlobal().getSoftwareVersion(this));
		emp_about_taskbar_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmpAboutActivity.this.finish();
			}
			
		});
		
	}
	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Registers this activity as the shared GaeaMain context each time it comes to the front.
		GaeaMain.setContext(this);
		MobArkAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Balances the MobArkAgent.onResume call made in onResume.
		MobArkAgent.onPause(this);
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	

}
