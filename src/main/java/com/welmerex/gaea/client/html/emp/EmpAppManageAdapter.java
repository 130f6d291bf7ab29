/*
 * Supplies the rows of an app list from the shared AppManager, using only the apps of the
 * widgetType given to the constructor. The constructor registers a DataSetObserver with
 * AppManager, so change notifications from there make the list rebind. Each row shows icon, name,
 * version and size, and tapping the row toggles an action panel. lastAppOperate remembers the
 * panel opened last so it can be closed when another row is tapped. The panel opens the app, opens
 * EmpAppLocalDetialActivity after storing the row's info in its static currentAppInfo, or
 * uninstalls the app, either natively or through AppManager after a confirmation dialog.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

public class EmpAppManageAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Context mContext;

	// 应用管理对象
	private AppManager mWidgetManager;

	private MyDataSetObserver mObserver;

	/** 控件显示界面的类型 */
	private int widgetType;

	/** 最近一次点击的应用的操作view，用于判断是否已经展开 */
	private LinearLayout lastAppOperate;

	public SrvManager srvManager_ = null;

	/*
	 * ViewHolder 实现缓存功能，提高性能
	 */
	private static class ViewHolder {
		RelativeLayout applist;// 应用列表
		LinearLayout appOperate;
		LinearLayout appDetailLine;
		LinearLayout appUninstallLine;
		ImageView appDetail;
		ImageView appUninstall;
		ImageView appArrow;
		ImageView leftIcon;
		TextView name;// 应用名
		TextView version;// 应用版本
		TextView size;// 应用大小
		ImageView line;
	}

	public EmpAppManageAdapter(Context c, int type) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mWidgetManager = AppManager.getInstance();
		mObserver = new MyDataSetObserver();

		// 保存应用类型
		widgetType = type;

		// AppManager forwards its change notifications to this adapter through this observer.
		mWidgetManager.addObserver(mObserver);
	}

	// 用于Adapter通知View刷新的Observer
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Passes AppManager's changes on to the list views attached to this adapter.
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	public int getCount() {
		// Count and items are taken from AppManager for this adapter's widgetType, so positions
		// index only that type's apps.
		return mWidgetManager.size(widgetType);
	}

	public Object getItem(int position) {
		return mWidgetManager.get(position, widgetType);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// appInfo is final so the click handlers below capture the app bound to this row now. A
		// recycled row gets new handlers on each bind.
		final AppDataInfo appInfo = (AppDataInfo) getItem(position);

		// Inflates and looks up views only for a new row; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(Utils
							.getResourcesIdentifier(mContext,
									"R.layout.emp_appmanage_myapp_item"), null);
			vh = new ViewHolder();
			vh.applist = (RelativeLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_view_app"));
			vh.appOperate = (LinearLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.widget_view_operate"));
			vh.appDetailLine = (LinearLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.emp_appdetial_line"));
			vh.appUninstallLine = (LinearLayout) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.emp_appdelete_line"));
			vh.appUninstall = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.widget_view_operate_uninstall"));
			vh.appDetail = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.widget_view_operate_detail"));
			vh.appArrow = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_arrow"));
			vh.leftIcon = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_icon"));
			vh.name = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_local_app_name"));
			vh.version = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_local_app_version"));
			vh.size = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_local_app_size"));
			vh.line = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext,
							"R.id.emp_category_item_line"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Drawable icon=FileUtils.getDrawable(appInfo.icon_,
				convertView.getContext());
		// The app's own icon is used only when the app is set up and its icon file loads;
		// otherwise the default grid icon is shown.
		if (appInfo.setupStatus_ != AppDataInfo.SETUP_STATUS.NOTSETUP && icon!=null) {
			vh.leftIcon.setImageDrawable(icon);
		} else {
			vh.leftIcon.setImageResource(Utils.getResourcesIdentifier(mContext,
					"R.drawable.emp_grid_icon"));

		}
		// Every bind closes the panel, because a recycled row may still have it open from another
		// app.
		vh.appOperate.setVisibility(View.GONE);
		vh.name.setText(appInfo.name_);
		vh.version.setText("版本: " + appInfo.version_);
		// The size and its divider show only with a non-blank size description and a positive
		// size. Otherwise the text is cleared, so a recycled row does not show an earlier app's
		// size.
		if (appInfo.appSizeDescription_.trim().length() > 0
				&& appInfo.appSize_ > 0) {
			vh.line.setVisibility(View.VISIBLE);
			vh.size.setText(appInfo.appSizeDescription_);
		} else {
			vh.line.setVisibility(View.GONE);
			vh.size.setText("");
		}
		final ViewHolder holder = vh;
		vh.applist.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Closes the panel opened last if it belongs to another row and is still visible,
				// then toggles this row's panel. Example: tapping A opens A, tapping B closes A
				// and opens B, and tapping B again closes B.
				if (lastAppOperate != null
						&& lastAppOperate != holder.appOperate
						&& lastAppOperate.getVisibility() == View.VISIBLE) { // 点击的不是同一个
					// 隐藏上一个视图
					lastAppOperate.setVisibility(View.GONE);
				}
				if (holder.appOperate.getVisibility() != View.VISIBLE) {
					holder.appOperate.setVisibility(View.VISIBLE);
				} else {
					holder.appOperate.setVisibility(View.GONE);
				}
				// Holds a view, not a position, so after recycling it refers to whichever app that
				// row now shows.
				lastAppOperate = holder.appOperate;

			}
		});
		vh.appArrow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AppDataInfo appItem = appInfo;
				Utils.openEmpApp(appItem, v.getContext(), false);
			}
		});
		vh.appDetail.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(v.getContext(),
						EmpAppLocalDetialActivity.class);
				// The static field must be set before startActivity, because the detail activity
				// reads it in onCreate.
				EmpAppLocalDetialActivity.currentAppInfo = appInfo;
				v.getContext().startActivity(i);
			}
		});
		// Tapping the whole detail line does the same as tapping its icon.
		vh.appDetailLine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				Intent i = new Intent(v.getContext(),
						EmpAppLocalDetialActivity.class);
				EmpAppLocalDetialActivity.currentAppInfo = appInfo;
				v.getContext().startActivity(i);
				
			}
		});
		vh.appUninstall.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Same choice as on the detail screen, but the native uninstall is given
				// GaeaMain.context_ rather than the view's context, and nothing is cleared
				// afterwards.
				if (appInfo.apptype.equals("2") && !appInfo.waitInstall) {
					// 执行 android原生应用 卸载操作
					Utils.uninstallEmpAndroidApp(appInfo, appInfo.apppackage,
							appInfo.appid_, GaeaMain.context_);

				} else {
					// 执行本地应用卸载操作
					final AlertCustomDialog dialog = new AlertCustomDialog(
							v.getContext(), UIbase.AlertType.ALERT_ASK,
							"确定卸载" + appInfo.name_ + "?", "提示",
							Global.getGlobal().currentApp_);
					dialog.okText = "卸载";
					dialog.show();
					dialog.setOkClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
							// Removal goes by app id and server version through the same
							// AppManager this adapter lists from.
							mWidgetManager.removeWidget(appInfo.appid_,
									appInfo.serversion_, GaeaMain.context_);

						}
					});

				}

			}
		});
		// Same uninstall handling as the icon above, for taps on the whole line.
		vh.appUninstallLine.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (appInfo.apptype.equals("2") && !appInfo.waitInstall) {
					// 执行 android原生应用 卸载操作
					Utils.uninstallEmpAndroidApp(appInfo, appInfo.apppackage,
							appInfo.appid_, GaeaMain.context_);

				} else {
					// 执行本地应用卸载操作
					final AlertCustomDialog dialog = new AlertCustomDialog(
							v.getContext(), UIbase.AlertType.ALERT_ASK,
							"确定卸载" + appInfo.name_ + "?", "提示",
							Global.getGlobal().currentApp_);
					dialog.okText = "卸载";
					dialog.show();
					dialog.setOkClickListener(new OnClickListener() {

						public void onClick(View v) {
							dialog.dismiss();
							mWidgetManager.removeWidget(appInfo.appid_,
									appInfo.serversion_, GaeaMain.context_);

						}
					});

				}

			}
		});
		return convertView;
	}

}
