/*
 * Binds a list of native apps to rows for a list view, each with an icon, a name, a status line
 * and a hidden panel of install, delete and detail actions. For each row, getView looks up the
 * app's id in NativeAppManger. If it finds a local copy, it shows that copy as downloaded or
 * installed. Otherwise it shows the list's own entry with its version. All rows share
 * lastAppOperate, so opening one row's panel closes the panel of any other row. The install and
 * uninstall actions register package broadcast receivers, and the adapter keeps only the most
 * recent receiver of each kind, unregistering the earlier one first.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class NativeLocalAppAdapter  extends BaseAdapter{
	
	//mContext to get resource 
	private Context mContext;
	//data about local list
	private ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
	private LayoutInflater inflater;
	// holder of the row views
	// only be used this class
	private class ViewHolder {
		RelativeLayout emp_category_list_item;
		ImageView categoryDetailItemIcon;
		TextView categoryDetailItemName;
		TextView categoryDetailVersion;
		ImageView categoryDetailItemBtn;
		LinearLayout appOperate;
		ImageView appInstallImg;
		ImageView appDeleteImg;
		ImageView appDetialImg;
		TextView installTxt;
		TextView removeTxt;
	}
	
	/**
	 * The panel toggled most recently, shared by all rows. This lets a click in one row close
	 * another row's open panel.
	 */
	private LinearLayout lastAppOperate;

	// Package receivers registered most recently; each is replaced by the next one registered.
	private AppUninstallBroadCastReceiver uninstallReceiver;
	private AppInstallBroadCastReceiver installReceiver;
	/**
	 * The context the install receiver was registered on. Registration uses the clicked view's
	 * context rather than mContext, and the receiver must be unregistered from that same context.
	 */
	private Context installReceiverContext;

	public NativeLocalAppAdapter(Context c) {
		// Uses the manager's installed widgets as the row list.
		this(c, NativeAppManger.getInstance().getInstalledWidgets());
	}

	// apps: the server's native apps of a list, each shown as downloaded once it is
	public NativeLocalAppAdapter(Context c, ArrayList<AppDataInfo> apps) {
		mContext  = c;
		mWidgetsManager = apps;
		inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mWidgetsManager.size();
	}

	@Override
	public Object getItem(int position) {
		return mWidgetsManager.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Prefers the manager's local record for this app id. For example, a server entry whose id
		// the manager knows renders from the local record and reports "downloaded" or "installed".
		final AppDataInfo local = NativeAppManger.getInstance().getAppinfoByAppId(mWidgetsManager.get(position).appid_);
		final AppDataInfo appItem= local != null ? local : mWidgetsManager.get(position);
		final ViewHolder  holder ;
		// Wiring is done once per inflated row. The listeners capture this row's holder, which
		// stays attached to the view when it is recycled.
		if(convertView ==null){
			convertView =inflater.inflate(R.layout.exmobi_native_localapp_list_item , null);
			holder= new ViewHolder();
			holder.emp_category_list_item= (RelativeLayout) convertView.findViewById(R.id.emp_category_list_item);
			holder.categoryDetailItemIcon = (ImageView) convertView.findViewById(R.id.emp_category_item_logo);
			holder.categoryDetailItemName = (TextView)  convertView.findViewById(R.id.emp_category_app_name);
			holder.categoryDetailVersion = (TextView)  convertView.findViewById(R.id.emp_category_app_version);
			holder.categoryDetailItemBtn = (ImageView) convertView.findViewById(R.id.exmobi_native_more_btn);  
			holder.installTxt = (TextView)  convertView.findViewById(R.id.exmobi_native_download_txt);
			holder.removeTxt = (TextView)  convertView.findViewById(R.id.exmobi_native_remove_txt);
			holder.appOperate = (LinearLayout) convertView.findViewById(R.id.widget_view_operate);
			holder.appInstallImg = (ImageView) convertView.findViewById(R.id.exmobi_native_appInstall_img);
			holder.appDeleteImg = (ImageView) convertView.findViewById(R.id.exmobi_native_appDelete_img);
			holder.appDetialImg = (ImageView) convertView.findViewById(R.id.exmobi_native_appDetial_img);
			convertView.setTag(holder);
			holder.categoryDetailItemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// If a different row's panel is open, it is closed first; then this row's
					// panel flips between shown and hidden. Clicking the same row twice opens and
					// then closes its panel.
					if (lastAppOperate!= null && lastAppOperate != holder.appOperate && lastAppOperate.getVisibility() ==View.VISIBLE) {
						lastAppOperate.setVisibility(View.GONE);
					}				
					int vi = holder.appOperate.getVisibility();
					if (vi!=View.VISIBLE) {
						holder.appOperate.setVisibility(View.VISIBLE);
					}else {
						holder.appOperate.setVisibility(View.GONE);
					}
					lastAppOperate = holder.appOperate;
				}
			});
			holder.emp_category_list_item.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// This is the same toggle as the more button, so a tap anywhere on the row
					// item behaves the same way.
					if (lastAppOperate!= null && lastAppOperate != holder.appOperate && lastAppOperate.getVisibility() ==View.VISIBLE) {
						lastAppOperate.setVisibility(View.GONE);
					}				
					int vi=holder.appOperate.getVisibility();
					if (vi!=View.VISIBLE) {
						holder.appOperate.setVisibility(View.VISIBLE);
					}else {
						holder.appOperate.setVisibility(View.GONE);
					}
					lastAppOperate = holder.appOperate;
				}
			});
			// New rows start with the panel collapsed; recycled rows keep whatever visibility they
			// had.
			holder.appOperate.setVisibility(View.GONE);
			// A click handler that does nothing still makes the panel clickable, so taps on its
			// empty area stop at the panel.
			holder.appOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		// rebound on every call so a recycled row opens its current item
		holder.appDetialImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//native app
				NativeAppDetialActivity.currentAppInfo = appItem;
				Intent intent = new Intent(mContext,NativeAppDetialActivity.class);
				mContext.startActivity(intent);
			}
		});

		// Falls back to the bundled grid icon when the app's icon cannot be loaded.
		Drawable drawable = FileUtils.getDrawable(appItem.icon_,convertView.getContext());	
		if (drawable == null) {
			//设置默认的背景
			drawable = mContext.getResources().getDrawable(R.drawable.exmobi_native_grid_icon);
		}
		holder.categoryDetailItemIcon.setImageDrawable(drawable);
		holder.categoryDetailItemName.setText(appItem.name_);
		// Status precedence is installed ("已安装"), then downloaded ("已下载") when a local record
		// exists, then the plain version string.
		if (appItem.hasInstall) {
			holder.categoryDetailVersion.setText("已安装");
		} else if (local != null) {
			holder.categoryDetailVersion.setText("已下载");
		} else {
			holder.categoryDetailVersion.setText(appItem.version_);
		}
		// The action label reads "install" for local copies and "download" for server-only
		// entries.
		holder.installTxt.setText(local != null ? "安装" : "下载");
		if (appItem.hasInstall) {
			holder.appInstallImg.setClickable(false);
			holder.removeTxt.setText("卸载");
			holder.appDeleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the uninstall to the system through ACTION_DELETE with a package: URI
					// built from the app's package name.
					Uri packageURI = Uri.parse("package:"+appItem.apppackage);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					try {
						mContext.startActivity(uninstallIntent);
						//only uninstall need callback
						AppUninstallBroadCastReceiver receiverun = new AppUninstallBroadCastReceiver();
						IntentFilter filterun = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
						filterun.addDataScheme("package");
						// Drops the previous uninstall receiver before registering a new one. An
						// IllegalArgumentException, which is thrown when it is no longer
						// registered, is ignored.
						if (uninstallReceiver != null) {
							try {
								mContext.unregisterReceiver(uninstallReceiver);
							} catch (IllegalArgumentException e) {
							}
						}
						// This runs after startActivity, so if launching the uninstall screen
						// throws, the catch below skips registration.
						mContext.registerReceiver(receiverun, filterun);
						uninstallReceiver = receiverun;
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.appDeleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation first ("Are you sure you want to delete the app?").
					// Removal happens only when OK is pressed.
					final AlertCustomDialog dialog = new AlertCustomDialog(mContext,UIbase.AlertType.ALERT_ASK,"您确定要删除应用?","提示",Global.getGlobal().currentApp_);
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (appItem!= null) {
								NativeAppManger.getInstance().removeWidget(appItem.appid_, appItem.version_, mContext);
							}
						}
					});
							
				}
			});
			holder.removeTxt.setText("删除");
			holder.appInstallImg.setClickable(true);
			holder.appInstallImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no local copy, the app is first fetched and set up from its download
					// URL; no receiver is needed for that.
					if (local == null) {
						// the server's package, set up in nativeapps/
						SrvManager.processNativeSetupScript(appItem.appid_, appItem.version_, appItem.downloadurl);
						return;
					}
					// install
					AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
					//old verison
					receiver.oldAppversion = Utils.getAppVersionByPackageName(v.getContext(), appItem.apppackage);
					IntentFilter filter = new  IntentFilter(Intent.ACTION_PACKAGE_ADDED);
					filter.addDataScheme("package");
					// Listens for both a new package and a replaced one, so installing over an
					// existing version is also caught.
					filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
					try {
						if (installReceiver != null) {
							try {
								installReceiverContext.unregisterReceiver(installReceiver);
							} catch (IllegalArgumentException e) {
							}
						}
						v.getContext().registerReceiver(receiver, filter);
						installReceiver = receiver;
						installReceiverContext = v.getContext();
					} catch (Exception e) {
					}
					// The install is requested even if registering the receiver failed.
					NativeAppManger.installNativeApp(appItem.appid_);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Makes the given button clickable again and gives it a click handler that does nothing. The
	 * appItem argument is not read.
	 */
	public void installCompleted(AppDataInfo appItem,ImageView installBtn) {
		
		installBtn.setClickable(true);
		installBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0){
			
			}
		});
	}
	
	/**
	 * Public wrapper around notifyDataSetChanged for callers that refresh the list.
	 */
	public void notifyDataChange(){
		notifyDataSetChanged();
	}
	
	final MyDataSetObserver observer = new MyDataSetObserver();
	/**
	 * Each of the three download-task callbacks has an empty body, so none of them changes this
	 * adapter's data or rows.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver
	{

		@Override
		public void onNewTask() {
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}

		@Override
		public void onFinishTask(DownLoadInfo task) {
		}
		
	}
}
