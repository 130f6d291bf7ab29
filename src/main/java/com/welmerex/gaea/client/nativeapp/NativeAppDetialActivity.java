/*
 * Shows one native app and moves it through its states via NativeAppManger. The open button starts
 * a download through SrvManager, registers an AppInstallBroadCastReceiver and then starts the
 * installer, or launches the installed package. The other button starts the system uninstaller
 * with an AppUninstallBroadCastReceiver, or deletes the download after a confirmation.
 * downloadCompleted re-reads the manager's entry and relabels both buttons; the install receiver
 * calls it back, and removeWidget finishes this screen.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * Detail of one native app, passed in the static currentAppInfo (set before starting). It shares
 * the local app detail layout of the EMP client: the open button downloads (a server's app not
 * downloaded yet), installs or opens the package, the other one uninstalls it (installed) or
 * deletes the download.
 */
public class NativeAppDetialActivity extends Activity {

	/**
	 * Must be set before onCreate, which reads it straight away; downloadCompleted swaps it for
	 * the manager's own entry once one exists, so later clicks see that entry's install flags.
	 */
	public static AppDataInfo currentAppInfo;

	/**
	 * Kept as fields so downloadCompleted can relabel them whenever the app's state changes.
	 */
	private Button openBtn;
	private Button unInstallBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before setContentView, so this must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// NativeAppManger.installNativeApp and updateAllWidget take their context from GaeaMain,
		// so this screen must be registered as the current one.
		GaeaMain.setContext(this);
		// the top screen hears of its app's download (SrvManager.setupNativeAppProc)
		GaeaMain.addActivity(this);
		setContentView(Utils.getResourcesIdentifier(this,
				Global.isPAD ? "R.layout.emp_local_appdetial_pad" : "R.layout.emp_local_appdetial"));
		openBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_open_btn"));
		unInstallBtn = (Button) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_uninstall_btn"));
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appdetial_gallery")).setVisibility(View.GONE);
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_middle_line")).setVisibility(View.GONE);
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_appmanager_taskbar_workspace"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_name"))).setText(currentAppInfo.name_);
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.appdetial_version"))).setText(currentAppInfo.version_);
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_detail_appDetail_one")))
				.setText(currentAppInfo.description_.trim().length() > 0 ? currentAppInfo.description_ : "暂无介绍");
		ImageView icon = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.widget_icon"));
		Drawable d = FileUtils.getDrawable(currentAppInfo.icon_, this);
		// FileUtils.getDrawable gave nothing for the app's icon path, so the generic native grid
		// icon is used instead.
		if (d != null) {
			icon.setBackgroundDrawable(d);
		} else {
			icon.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_native_grid_icon"));
		}
		openBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null lookup (case-insensitive on appid) means nothing is downloaded for this
				// app, so the setup script fetches it; otherwise the package is either launched or
				// installed.
				if (NativeAppManger.getInstance().getAppinfoByAppId(currentAppInfo.appid_) == null) {
					SrvManager.processNativeSetupScript(currentAppInfo.appid_, currentAppInfo.version_, currentAppInfo.downloadurl);
				} else if (currentAppInfo.hasInstall) {
					Intent it = getPackageManager().getLaunchIntentForPackage(currentAppInfo.apppackage);
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity; the click then does nothing.
					if (it != null) {
						startActivity(it);
					}
				} else {
					// Registered before the installer starts so the added/replaced broadcast is
					// not missed; the version is read now, before the install replaces it.
					AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
					receiver.oldAppversion = Utils.getAppVersionByPackageName(v.getContext(), currentAppInfo.apppackage);
					IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
					filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
					// Package broadcasts carry a package: data URI, so without this scheme the
					// filter would match none of them.
					filter.addDataScheme("package");
					registerReceiver(receiver, filter);
					NativeAppManger.installNativeApp(currentAppInfo.appid_);
				}
			}
		});
		unInstallBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentAppInfo.hasInstall) {
					// The uninstaller runs in its own activity; the receiver registered next drops
					// the manager entry and its downloaded folder once the removal broadcast
					// arrives.
					startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + currentAppInfo.apppackage)));
					IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
					filter.addDataScheme("package");
					registerReceiver(new AppUninstallBroadCastReceiver(), filter);
				} else {
					// Not installed means only the download exists; after confirmation
					// removeWidget deletes its folder and finishes this screen.
					final AlertCustomDialog dialog = new AlertCustomDialog(NativeAppDetialActivity.this,
							UIbase.AlertType.ALERT_ASK, "您确定要删除应用?", "提示", Global.getGlobal().currentApp_);
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							NativeAppManger.getInstance().removeWidget(currentAppInfo.appid_,
									currentAppInfo.version_, NativeAppDetialActivity.this);
						}
					});
				}
			}
		});
		// Called at the end of onCreate so the buttons start out labelled from the current state.
		downloadCompleted();
	}

	/** Shows the app's current state, after its package was downloaded or installed. */
	public void downloadCompleted() {
		AppDataInfo info = NativeAppManger.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
		if (info != null) {
			currentAppInfo = info;
		}
		// No entry gives the download label and hides the second button; downloaded but not
		// installed gives install and delete; installed gives open and uninstall.
		openBtn.setText(info == null ? "下载" : currentAppInfo.hasInstall ? "打开" : "安装");
		unInstallBtn.setText(currentAppInfo.hasInstall ? "卸载" : "删除");
		unInstallBtn.setVisibility(info == null ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		// Re-registered on every resume so GaeaMain's context points back here after another
		// screen was shown.
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so the registered list no longer holds this
		// destroyed screen.
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
