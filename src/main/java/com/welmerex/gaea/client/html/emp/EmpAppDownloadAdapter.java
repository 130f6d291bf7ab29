/*
 * Lists the apps of one widget type held by the AppManager singleton, one row each with icon,
 * name, version and size, using the pad or phone row layout. The constructor registers an inner
 * observer with the manager, so any change the manager reports calls back into this adapter's
 * notify methods. Each bound row gets an arrow listener and a delete listener. The arrow registers
 * a package-broadcast receiver and then starts an install. The delete button asks for confirmation
 * before removing the app. A data-set change also refreshes the manager activity when it is the
 * global context.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.welmerex.mobiark.uaa.MobArkAgent;

public class EmpAppDownloadAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private AppManager mWidgetManager;
	private int widgetType;
	/**
	 * Kept as a field so the same observer instance stays registered with the manager for the
	 * adapter's lifetime.
	 */
	private MyDataSetObserver mObserver;
	
	public SrvManager srvManager_;
	public EmpAppDownloadAdapter(Context context, int widgetType) {
		super();
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWidgetManager = AppManager.getInstance();
		mObserver = new MyDataSetObserver();
		this.widgetType = widgetType;
		// Registration happens last, after widgetType is set, because callbacks lead to getCount,
		// which reads widgetType.
		mWidgetManager.addObserver(mObserver);
	}

	@Override
	public int getCount() {
		// Count and items are both filtered by widgetType, so positions here match the indices
		// getView passes to the manager.
		return mWidgetManager.size(widgetType);
	}

	@Override
	public Object getItem(int position) {
		return mWidgetManager.get(position, widgetType);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Fetched before the view is built because the click listeners below capture this exact
		// item.
		final AppDataInfo appInfo = mWidgetManager.get(position, widgetType);
		
		if (convertView == null) {
			// layout的id
            int itemId;
            // Resource ids are resolved by name at runtime, and Global.isPAD chooses between the
            // two row layouts.
            if (Global.isPAD)  {
                itemId = Utils.getResourcesIdentifier(mContext, "R.layout.emp_appmanage_download_item_pad");
            } else {
                itemId = Utils.getResourcesIdentifier(mContext, "R.layout.emp_appmanage_download_item");
            }
            convertView = inflater.inflate(itemId, null);
            vh = new ViewHolder();
            vh.appArrow = (ImageView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_arrow"));
            vh.deleteBtn = (ImageView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_delete"));
            vh.leftIcon = (ImageView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_icon"));
            vh.name = (TextView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_name"));
            vh.version = (TextView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_version"));
            vh.size = (TextView) convertView
                .findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_app_size"));
            convertView.setTag(vh);
        } else {
            // A recycled row reuses its cached holder, so findViewById runs once per inflated
            // view, not once per bind.
            vh = (ViewHolder) convertView.getTag();
        }
		
		Drawable d = FileUtils.getDrawable(appInfo.icon_, convertView.getContext());
		// The placeholder icon is shown when the app is not set up or when its icon file gives no
		// drawable.
		if ((appInfo.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP || d == null  )) {
			vh.leftIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_grid_icon"));
		} else {
			vh.leftIcon.setImageDrawable(d);
		}
		vh.name.setText(appInfo.name_);
		vh.version.setText("版本: " + appInfo.version_);
		vh.size.setText(appInfo.appSizeDescription_);		
		// Listeners are replaced on every bind so a recycled row acts on its current appInfo
		// rather than the one it showed before.
		vh.appArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// 安装该应用
				AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
				// Stores the currently installed version on the receiver before the install
				// starts, so the receiver has the old version at hand when the broadcast arrives.
				receiver.oldAppversion = Utils.getAppVersionByPackageName(view.getContext(), appInfo.apppackage);
				// The filter matches both fresh installs and replacements, and only for the
				// "package" data scheme that these broadcasts carry.
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				// Any exception from registration is ignored, and the install below still runs.
				try {
					view.getContext().registerReceiver(receiver, filter);
				} catch (Exception e) {

				}
				Utils.installAndroidApp(appInfo.appid_);
				
				//mobark 安装应用事件
				MobArkAgent.onEvent(GaeaMain.context_, "installapp_" + appInfo.appid_, "安装AppId为" + appInfo.appid_ + "的应用");
			}
		});
		
		vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Removal happens only from the dialog's OK listener, and that listener dismisses
				// the dialog first.
				final AlertCustomDialog dialog = new AlertCustomDialog(view.getContext(), 
						UIbase.AlertType.ALERT_ASK, "确定卸载" + appInfo.name_ + "?", "提示",
							Global.getGlobal().currentApp_);
				dialog.show();
				dialog.setOkClickListener(new View.OnClickListener(){
					public void onClick(View view){
						dialog.dismiss();
						mWidgetManager.removeWidget(appInfo.appid_, appInfo.serversion_,GaeaMain.context_);
					}
				});
				
			}
		});
		
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView deleteBtn;
		ImageView leftIcon;
		TextView name;
		TextView size;
		TextView version;
		ImageView appArrow;
	}
	
	/**
	 * Forwards the manager's change and invalidation callbacks to this adapter's own notify
	 * methods.
	 */
	private class MyDataSetObserver extends DataSetObserver {

    	public void onChanged() {
    		// 通知界面刷新
    		EmpAppDownloadAdapter.this.notifyDataSetChanged();
    	}
    	public void onInvalidated() {
    		// 通知界面刷新
    		EmpAppDownloadAdapter.this.notifyDataSetInvalidated();
    	}
    }
	/**
	 * Only changes, not invalidations, reach this override, so the activity refresh runs after
	 * super has told the list views to rebind.
	 */
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	    if (GaeaMain.context_ instanceof EmpAppManagerActivity) {
	        ((EmpAppManagerActivity)GaeaMain.context_).refreshDownloadInfo();
	    }
	}
}
