/*
 * Shows the detail of one app handed over through the static currentAppInfo, which the caller must
 * set before starting this screen, and hides the layout's gallery and divider. A blank or
 * whitespace-only description is replaced by fixed placeholder text, and a missing icon by the
 * default grid icon. The back bar finishes the screen, open passes the app id to Utils.openApp,
 * and uninstall posts an ExecuteScriptEvent that asks the service manager to remove that id. The
 * screen joins GaeaMain's activity list on create, becomes its context again on resume and leaves
 * the list on destroy.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * Detail of one installed app of the (non-EMP) client, passed in the static currentAppInfo as for
 * its EMP twin EmpAppLocalDetialActivity, whose layout it shares. Open starts the app; uninstall
 * runs the service manager's removal, whose result alert closes this screen.
 */
public class AppViewActivity extends Activity {

	/**
	 * Set by DeskTopActivity's long press right before startActivity, and read once in onCreate.
	 */
	public static AppDataInfo currentAppInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		// Layout names are resolved at run time through Utils.getResourcesIdentifier; the pad
		// variant is chosen when Global.isPAD is set.
		setContentView(Utils.getResourcesIdentifier(this,
				Global.isPAD ? "R.layout.emp_local_appdetial_pad" : "R.layout.emp_local_appdetial"));
		// Copied into a final local so the click listeners keep the app this screen was opened
		// for, even if currentAppInfo is reassigned later.
		final AppDataInfo app = currentAppInfo;
		// The shared detail layout has a screenshot gallery and a divider that this screen does
		// not fill.
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_gallery")).setVisibility(View.GONE);
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_middle_line")).setVisibility(View.GONE);
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_name"))).setText(app.name_);
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_version"))).setText(app.version_);
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_detail_appDetail_one")))
				.setText(app.description_.trim().length() > 0 ? app.description_ : "暂无介绍");
		// getDrawable may return null, and then the else branch shows the bundled grid icon.
		Drawable d = FileUtils.getDrawable(app.icon_, this);
		ImageView icon = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.widget_icon"));
		if (d != null) {
			icon.setBackgroundDrawable(d);
		} else {
			icon.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.emp_grid_icon"));
		}
		// The taskbar's workspace button only closes this screen, which returns to the screen that
		// started it.
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_taskbar_workspace"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_open_btn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.openApp(app.appid_, AppViewActivity.this);
			}
		});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_uninstall_btn")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is removed here: the script URL carries the app id, and whoever handles
				// the posted event does the removal.
				ExecuteScriptEvent event = new ExecuteScriptEvent();
				event.script_ = "script:srvmng.remove?id=" + app.appid_;
				EventManager.getInstance().postEvent(2, event, AppViewActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		// Set on every resume, so GaeaMain's context points at this screen again after another
		// screen was on top.
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivity from onCreate before the activity is torn down.
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
