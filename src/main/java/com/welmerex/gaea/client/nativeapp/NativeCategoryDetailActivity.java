package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.nativeapp.adapter.NativeLocalAppAdapter;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * List of the client's native apps (NativeAppManger), or of the server's (serverApps), with
 * download, install, uninstall, delete and detail per row. The "entryType" extra is shown as the
 * title, as in EmpCategoryDetailActivity, whose layout this screen shares.
 */
public class NativeCategoryDetailActivity extends Activity {

	/**
	 * The server's native apps of a list reply (GETCATEGORYAPPLIST / GETOFFICEAPPLIST), set before
	 * starting; the screen then lists them instead of the downloaded ones.
	 */
	public static ArrayList<AppDataInfo> serverApps;

	private NativeLocalAppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_category_layout"));
		String title = getIntent().getStringExtra("entryType");
		((TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_taskbar_text")))
				.setText(title != null ? title : "");
		// No sort menu here.
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_taskbar_gohome")).setVisibility(View.GONE);
		findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_taskbar_goback"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		adapter = serverApps != null ? new NativeLocalAppAdapter(this, serverApps) : new NativeLocalAppAdapter(this);
		serverApps = null;
		((ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.emp_category_detail_list")))
				.setAdapter(adapter);
	}

	/** Shows the current install state of the list (after a download, install or removal). */
	public void refresh() {
		adapter.notifyDataChange();
	}

	@Override
	protected void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
		NativeAppManger.getInstance().updateAllWidget();
		refresh();
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
