/*
 * Runs the launcher grid: apps_ holds the installed apps taken from AppManager, and DesktopAdapter
 * draws each one into a cell. The grid is reloaded on every resume, so apps installed or removed
 * on other screens show up when the user returns. A tap opens the app, and a long press hands it
 * to AppViewActivity through that class's static field. The options menu posts native-app list
 * requests through EventManager and reads the category names from the shared static
 * nativeCategories list. Back must be pressed twice within three seconds to exit.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppCategoryListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetOfficeAppListEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Home screen of the (non-EMP) client: a grid of the installed apps; tapping one opens it. Its
 * menu lists the server's native apps. It shares the grid page and cell layouts of the EMP
 * workspace.
 */
public class DeskTopActivity extends Activity {

	/**
	 * Backing list of the adapter, so grid positions are indexes into it; it changes only in
	 * refreshDesktopGird, which ends with notifyDataSetChanged so the grid never reads a stale
	 * count.
	 */
	private final ArrayList<AppDataInfo> apps_ = new ArrayList<AppDataInfo>();
	private DesktopAdapter adapter_;
	/**
	 * Time in ms of the last back press that showed the hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		// Once the desktop is up, the welcome screen leaves GaeaMain's list and its static handle
		// is cleared.
		if (WelcomActivity.welcomeActivityInstance != null) {
			GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance = null;
		}
		// Reuses the workspace grid page layout, whose grid has the id BtnPage.
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.emp_workspece_grid_page"));
		GridView grid = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.BtnPage"));
		adapter_ = new DesktopAdapter();
		grid.setAdapter(adapter_);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes apps_ directly, which matches what the adapter draws because
				// the adapter reads the same list.
				Utils.openApp(apps_.get(position).appid_, DeskTopActivity.this);
			}
		});
		// a long press shows the app's detail (open, uninstall)
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Must be set before startActivity, because AppViewActivity reads this field in
				// its onCreate.
				AppViewActivity.currentAppInfo = apps_.get(position);
				startActivity(new Intent(DeskTopActivity.this, AppViewActivity.class));
				return true;
			}
		});
		// started from a push notification (WelcomActivity's extra showpushlist): the push list
		if (Global.getGlobal().isShowpushlist) {
			// Cleared first so the push list opens only once, not again on a later desktop
			// creation.
			Global.getGlobal().isShowpushlist = false;
			Utils.gotoPushManager(this);
		}
	}

	/** Reloads the grid from AppManager, after an app was installed, updated or removed. */
	public void refreshDesktopGird() {
		// AppManager first refreshes its widget data, and then the grid copies the installed apps
		// from getInstalledButConponentWidgets.
		AppManager.getInstance().updateAllWidget();
		apps_.clear();
		apps_.addAll(AppManager.getInstance().getInstalledButConponentWidgets());
		adapter_.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
		// Runs after super.onResume, so the grid is refilled each time the screen comes back.
		refreshDesktopGird();
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** Back once shows a hint; back again within 3 s exits the client. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Example: exitTime 5000 and a press at 10000 is 5000 ms later, so the hint shows and
		// exitTime becomes 10000; a second press at 11500 is only 1500 ms later and exits.
		if ((System.currentTimeMillis() - exitTime) > 3000) {
			Toast.makeText(getApplicationContext(), R.string.exmobi_desktop_press_exit, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			GaeaMain.getInstance().doExit();
		}
		// Back is always consumed here, so the default back handling never finishes this activity.
		return true;
	}

	/** Title of the list of all the server's native apps. */
	public static final String NATIVE_APPS = "原生应用";
	/** The categories of the server's native apps (its GETAPPCATEGORYLIST reply), listed in the menu. */
	public static final ArrayList<String> nativeCategories = new ArrayList<String>();

	/** The menu lists the server's native apps, all of them or by category; the categories are asked for here. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Posted when the menu is first created; its reply fills nativeCategories, which
		// onPrepareOptionsMenu reads each time the menu opens.
		NativeGetAppCategoryListEvent event = new NativeGetAppCategoryListEvent();
		event.appid_ = "home_exmobi@welmerex";
		EventManager.getInstance().postEvent(3, event, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every opening so newly arrived categories appear; id 0 is the full list and
		// id i+1 is category i.
		menu.clear();
		menu.add(0, 0, 0, NATIVE_APPS);
		for (int i = 0; i < nativeCategories.size(); i++) {
			menu.add(0, i + 1, i + 1, nativeCategories.get(i));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// Example: with categories [a, b], id 2 asks for b at index 1; an id above the current
		// list size, possible if the list shrank after the menu was built, falls through and does
		// nothing.
		if (i == 0) {
			NativeGetOfficeAppListEvent event = new NativeGetOfficeAppListEvent();
			event.appid_ = "home_exmobi@welmerex";
			EventManager.getInstance().postEvent(3, event, this);
		} else if (i <= nativeCategories.size()) {
			NativeGetAppListEvent event = new NativeGetAppListEvent();
			event.appid_ = "home_exmobi@welmerex";
			event.categoryType = nativeCategories.get(i - 1);
			// The category also goes into requestData under appcategory; a JSONException is
			// ignored and the event is posted anyway.
			try {
				event.requestData.put("appcategory", event.categoryType);
			} catch (JSONException e) {
			}
			EventManager.getInstance().postEvent(3, event, this);
		}
		return true;
	}

	private class DesktopAdapter extends BaseAdapter {

		public int getCount() {
			return apps_.size();
		}

		public Object getItem(int position) {
			return apps_.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Context ctx = DeskTopActivity.this;
			// Only a newly inflated cell hides its delete button; a recycled cell already has it
			// hidden.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(Utils.getResourcesIdentifier(ctx, "R.layout.emp_grid_item"), null);
				convertView.findViewById(Utils.getResourcesIdentifier(ctx, "R.id.emp_grid_item_delete")).setVisibility(View.GONE);
			}
			AppDataInfo app = apps_.get(position);
			// A failed icon load gives null, and then the bundled grid icon is drawn instead.
			Drawable d = FileUtils.getDrawable(app.icon_, ctx);
			if (d == null) {
				d = getResources().getDrawable(Utils.getResourcesIdentifier(ctx, "R.drawable.emp_grid_icon"));
			}
			((ImageView) convertView.findViewById(Utils.getResourcesIdentifier(ctx, "R.id.emp_grid_item_logo"))).setImageDrawable(d);
			((TextView) convertView.findViewById(Utils.getResourcesIdentifier(ctx, "R.id.emp_grid_item_name"))).setText(app.name_);
			return convertView;
		}
	}
}
