/*
 * Shows a slice of AppManager's installed widgets as grid tiles with icon and name, with a delete
 * mode that shows a delete badge on each tile and shakes it. The slice is copied once when the
 * adapter is built. When AppManager reports a change, the adapter asks the hosting
 * EmpWorkSpaceActivity to refresh instead of reloading its own slice. Tapping a delete badge
 * either uninstalls an Android app or asks for confirmation and then removes the widget.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class EmpGridAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Copy of the chosen slice; later changes in AppManager do not alter it.
	 */
	public ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();

	/**
	 * Set from outside; getView and the observer both read it to choose between normal and delete
	 * presentation.
	 */
	public boolean isDelete = false;

	private AppManager mWidgetManager = null;

	public ArrayList<AppDataInfo> allmWidgetsManager = null;

	private MyDataSetObserver mObserver;

	/**
	 * Copies indices start through end inclusive, so start 0 and end 7 give eight tiles; end must
	 * be below the source list size or ArrayList.get throws.
	 */
	public EmpGridAdapter(Context c, int start, int end) {
		mWidgetManager = AppManager.getInstance();
		allmWidgetsManager = mWidgetManager.getInstalledButConponentWidgets();
		for (int i = start; i <= end; i++) {
			AppDataInfo info = allmWidgetsManager.get(i);
			mWidgetsManager.add(info);
		}
		mContext = c;
		mObserver = new MyDataSetObserver();
		mWidgetManager.addObserver(mObserver);
	}

	@Override
	public int getCount() {

		return mWidgetsManager.size();
	}

	@Override
	public Object getItem(int position) {
		// Index equal to the slice size is treated as the add tile and has no data item.
		if (position == mWidgetsManager.size()) {
			return null;
		}
		return mWidgetsManager.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (Global.isPAD) {
				convertView = inflater.inflate(Utils.getResourcesIdentifier(
						mContext, "R.layout.emp_pad_grid_item"), null);
			} else {
				convertView = inflater.inflate(Utils.getResourcesIdentifier(
						mContext, "R.layout.emp_grid_item"), null);
			}

			vh = new ViewHolder();
			vh.deskTopGridItemView = (RelativeLayout) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_grid_item_layout"));
			vh.deskTopGridItemIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_grid_item_logo"));
			vh.deskTopGridItemDeleteIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_grid_item_delete"));
			vh.deskTopGridItemName = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_grid_item_name"));
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Visibility is set on every call because recycled views may still carry the other state.
		if (this.isDelete) {
			vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
		} else {
			vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
		}

		// This branch shows the add icon with the label "添加" instead of app data.
		if (position == mWidgetsManager.size()) {
			vh.deskTopGridItemIcon
					.setBackgroundResource(Utils.getResourcesIdentifier(
							mContext, "R.drawable.emp_add_yingyong"));
			vh.deskTopGridItemName.setText("添加");
		} else {

			final AppDataInfo appItem = mWidgetsManager.get(position);

			// Falls back to the bundled default icon when the app icon file cannot be loaded.
			Drawable d = FileUtils.getDrawable(appItem.icon_, mContext);

			if (d == null) {
				Resources r = mContext.getResources();
				d = r.getDrawable(Utils.getResourcesIdentifier(mContext,
						"R.drawable.emp_grid_icon"));
			}
			if (d != null) {
				vh.deskTopGridItemIcon.setImageDrawable(d);
			}
			vh.deskTopGridItemName.setText(appItem.name_);
			vh.deskTopGridItemDeleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Android apps of type "2" that are not still waiting to install are
					// uninstalled directly; every other widget first asks for confirmation.
					if (appItem.apptype.equals("2") && !appItem.waitInstall) {
						Utils.uninstallEmpAndroidApp(appItem,
								appItem.apppackage, appItem.appid_,
								GaeaMain.context_);
					} else {
						final AlertCustomDialog dialog = new AlertCustomDialog(
								mContext, UIbase.AlertType.ALERT_ASK, "确定卸载"
										+ appItem.name_ + "?", "提示", Global
										.getGlobal().currentApp_);
						dialog.okText = "卸载";
						dialog.show();
						dialog.setOkClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								mWidgetManager.removeWidget(appItem.appid_,appItem.serversion_,
										GaeaMain.context_);
							}
						});
					}
				}
			});
		}

		if (this.isDelete) {
			// reset restarts the shake from its beginning, and setFillAfter keeps its end
			// transform on the tile.
			Animation shake = AnimationUtils.loadAnimation(mContext,
					R.anim.shake);
			shake.reset();
			shake.setFillAfter(true);
			convertView.startAnimation(shake);
		}

		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout deskTopGridItemView;
		ImageView deskTopGridItemIcon;
		TextView deskTopGridItemName;
		ImageView deskTopGridItemIconbg;
		ImageView deskTopGridItemDeleteIcon;
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Casts the context, so the adapter must have been built with an EmpWorkSpaceActivity
			// or this throws ClassCastException.
			if (isDelete)
				((EmpWorkSpaceActivity) mContext).refreshDeleteWorkSpece();
			else
				((EmpWorkSpaceActivity) mContext).refreshWorkSpece();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}

	}

}
