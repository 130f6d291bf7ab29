/*
 * Shows the apps of one type held by the shared AppManager as list rows, and wires each row's
 * open, detail and uninstall taps. The constructor registers an inner observer with the manager,
 * so any change the manager reports makes this adapter notify its list, which then re-reads the
 * count and items for its type. Layout, view and drawable ids are looked up by name at run time
 * through Utils. Each row keeps its child views in a ViewHolder stored as the row's tag.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

public class EmpAppManageAdapter_pad extends BaseAdapter
{
	/**
	 * Passed to every AppManager size and get call, so the adapter only sees entries of this type.
	 */
	private int widgetType;


	private AppManager mWidgetManager;
	
	/**
	 * Registered with the manager in the constructor, and relays its callbacks to this adapter.
	 */
	private MyDataSetObserver mObserver;
	
	private Context mContext;
	
	private LayoutInflater inflater;
	
	public SrvManager srvManager_;

	public EmpAppManageAdapter_pad(Context context, int Type)
	{
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mWidgetManager = AppManager.getInstance();
		
		this.mObserver = new MyDataSetObserver();
		this.widgetType = Type;
		
		// From here on, any change reported by AppManager refreshes this adapter's list.
		this.mWidgetManager.addObserver(mObserver);
	}

	@Override
	public int getCount()
	{
		return mWidgetManager.size(this.widgetType);
	}

	@Override
	public Object getItem(int position)
	{
		return mWidgetManager.get(position, this.widgetType);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they don't stay tied to an app when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final AppDataInfo appInfo = (AppDataInfo) getItem(position);

		ViewHolder holder;
		
		// A new row is inflated and its views are found once; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.emp_appmanage_myapp_item_pad"), null);

			holder = new ViewHolder();
			
			holder.applist = (RelativeLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_app"));
			holder.appUninstall = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_operate_uninstall"));
			holder.appArrow = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_arrow"));
			holder.leftIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_icon"));
			holder.name = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_name"));
			holder.version = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_version"));
			holder.size = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_size"));
			holder.line = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_item_line"));
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Drawable icon = FileUtils.getDrawable(appInfo.icon_, convertView.getContext());
		// An app that is not set up shows the generic grid icon even if its own icon loads, and a
		// missing icon falls back to it too.
		if (appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP || icon == null) {
			holder.leftIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_grid_icon"));
		}
		else {
			holder.leftIcon.setImageDrawable(icon);
		}
		
		holder.name.setText(appInfo.name_);

		holder.version.setText("版本: " + appInfo.version_);
		// The size and its separator line show only when there is a non-blank description and a
		// positive size; otherwise the line is hidden and the size text is cleared.
		if ((appInfo.appSizeDescription_.trim().length() > 0) && (appInfo.appSize_ > 0)) {
			holder.line.setVisibility(View.VISIBLE);
			holder.size.setText(appInfo.appSizeDescription_);
		}
		else {
			holder.line.setVisibility(View.GONE);
			holder.size.setText("");
		}

		holder.applist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The detail activity reads the selected app from this static field, so it is set
				// before either launch path.
				EmpAppLocalDetialActivity.currentAppInfo = appInfo;
				
				// On a pad the detail screen opens in the workspace's half pane, with the app id
				// under "settingtype". Otherwise it starts as a separate activity from the row's
				// context.
				if(Global.isPAD){
				Intent intent = new Intent();
				intent.putExtra("settingtype",appInfo.appid_);
				EmpWorkspecePadActivity.EmpPadWorkSpaceInstance.setActivityToGroupForHalft(EmpAppLocalDetialActivity.class, intent);
				}else{
				Intent intent = new Intent(v.getContext(), EmpAppLocalDetialActivity.class);
				v.getContext().startActivity(intent);
				}
			}
		});
		
		holder.appArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppDataInfo appItem = appInfo;
				Utils.openEmpApp(appItem, v.getContext(), false);
			}
		});

		holder.appUninstall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Apps of type "2" that are not waiting to install go straight to
				// uninstallEmpAndroidApp with their package and id. Every other app is removed
				// only after confirmation in a dialog.
				if(appInfo.apptype.equals("2") && !appInfo.waitInstall){
					Utils.uninstallEmpAndroidApp(appInfo, appInfo.apppackage, appInfo.appid_, GaeaMain.context_);
				}else{
					final AlertCustomDialog dialog = new AlertCustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,
							"确定卸载" + appInfo.name_ + "?",
							"提示", Global.getGlobal().currentApp_);
					dialog.okText = "卸载";
					dialog.show();
					// The dialog is dismissed before removeWidget runs with the app's id and
					// server version.
					dialog.setOkClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							mWidgetManager.removeWidget(appInfo.appid_, appInfo.serversion_,
									GaeaMain.context_);
						}
					});
				}
			}
		});

		return convertView;
	}


	/**
	 * Forwards both changed and invalidated events from AppManager to the adapter's own
	 * notifications.
	 */
	private class MyDataSetObserver extends DataSetObserver
	{

		@Override
		public void onChanged()
		{
			EmpAppManageAdapter_pad.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			EmpAppManageAdapter_pad.this.notifyDataSetInvalidated();
		}

	}

	/**
	 * Holds the row's child views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		RelativeLayout applist;
		ImageView appUninstall;
		ImageView appArrow;
		ImageView leftIcon;
		TextView name;
		TextView version;
		TextView size;
		ImageView line;
	}
}
