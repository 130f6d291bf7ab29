/*
 * Turns the shared service list SrvManager.empMarkServices_ into catalog rows, each with an icon,
 * name, size, version, download and comment counts, a star rating and one action button. The
 * constructor registers an observer with the EMPDownLoadManager singleton, so new tasks, finished
 * tasks and throttled progress updates call notifyDataSetChanged, which runs getView again for
 * visible rows. getView picks the button state from AppManager's installed-app lookup and from the
 * download manager's task list. It also queues a single icon download for rows with no cached icon
 * file and sends row taps to the detail screen. sort and sortAppList reorder the shared list in
 * place with ApplistCompartor, and only sortAppList refreshes the view.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.CustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.emppad.EmpWorkspecePadActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmpCategoryDetailAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the SrvManager list object itself, so sorting
	 * here also reorders that shared list.
	 */
	private ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
	 /**
	  * Holds the icon URLs already posted for download by this adapter. getView runs on every
	  * scroll and refresh, and this list keeps it from posting the same URL again.
	  */
	 private ArrayList<String> reqIconList = new ArrayList<String>(); 
	private MyDataSetObserver mObserver;
	private  EMPDownLoadManager downloadManager;
	/**
	 * These sort keys are passed to sort or sortAppList and matched in ApplistCompartor.compare.
	 * Any other value makes compare return 0, and since Collections.sort is stable the order is
	 * left unchanged.
	 */
	public final int SORT_BY_DOWNLOAD = 1;
	public final int SORT_BY_TIME = 2;
	public final int SORT_BY_STAR=3;
	public final int SORT_BY_COMMENT=4;
	/**
	 * Holds the time of the last refresh caused by progress, and is shared by all progress
	 * callbacks.
	 */
	private long lastTime = 0;
	private LayoutInflater  inflater;
	/**
	 * Refreshes the list at once when a task is added or finishes, but refreshes on progress
	 * updates only if more than 300 ms have passed since the last progress refresh.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onFinishTask(DownLoadInfo task) {
			notifyDataSetChanged();
		}

		@Override
		public void onNewTask() {
			notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
			long currentTime = System.currentTimeMillis();
			// For example, with a refresh at t=0 and callbacks every 100 ms, the callbacks at 100,
			// 200 and 300 are skipped, because 300 is not greater than 300. The list refreshes at
			// 400, and the next refresh comes at 800.
			if(currentTime - lastTime > 300){
				notifyDataSetChanged();
				lastTime = currentTime;
			}
		}

	}
	
	public  EmpCategoryDetailAdapter(Context context) {
		mContext = context;
		mWidgetsManager = SrvManager.empMarkServices_;
		mObserver = new MyDataSetObserver();
		downloadManager = EMPDownLoadManager.getInstance(null);
		downloadManager.deleteflag = false;
		downloadManager.addObserver(mObserver);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mWidgetsManager.size();
	}

	@Override
	public Object getItem(int position) {
		return  mWidgetsManager.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppDataInfo appItem = mWidgetsManager.get(position);
		ViewHolder vh;
		// Inflates the layout and finds the child views only when no recycled view is given. A
		// recycled row reuses the ViewHolder saved in its tag, and the pad and phone layouts are
		// expected to share the same view ids.
		if (convertView == null) {
			if (Global.isPAD) {
				convertView=inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_appcategory_list_item_pad"), null);

			}else {
				convertView=inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_appcategory_list_item"), null);
			}
			
			vh = new ViewHolder();
			vh.categoryDetailItemView=(LinearLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_star_rel"));
			vh.emp_category_list_item=(RelativeLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_list_item"));
			vh.categoryDetailItemIcon=(ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_item_logo"));
			vh.categoryDetailItemName=(TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_app_name"));
			vh.categoryDetailItemSize=(TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_app_size"));
			vh.categoryDetailDownloadcont=(TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_app_downloadcont"));
			vh.categoryDetailCommentcont=(TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_app_commentcont"));
			vh.categoryDetailVersion=(TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_app_version"));
			vh.categoryDetailItemBtn=(ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_btn"));
			vh.emp_downloading_item_info_progress=(ProgressBar)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_downloading_item_info_progress_horizontal"));
			vh.emp_category_btn_touming=(ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_category_btn_touming"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Uses the cached icon file for artworkurl when it exists, and the default grid icon
		// otherwise. If FileUtils returns null, the ImageView keeps whatever image the recycled
		// row already had.
		String iconPath = downloadManager.getCacheFilePath(appItem.artworkurl,
				-1, "7");
		Drawable d = null;
		if (new File(iconPath).exists()) {
			d = FileUtils.getDrawable(iconPath, mContext);

		} else {
			d = mContext.getResources().getDrawable(
					Utils.getResourcesIdentifier(mContext,"R.drawable.emp_grid_icon"));

		}
		if (d != null) {
			vh.categoryDetailItemIcon.setImageDrawable(d);
		}

		vh.categoryDetailItemName.setText(appItem.name_);
		// Pad rows label the size and version with a colon prefix, and phone rows show the bare
		// size. An empty size description shows an "unknown size" text in both layouts.
		if (Global.isPAD) {
			if(appItem.appSizeDescription_.length() <= 0){
				vh.categoryDetailItemSize.setText("大小:未知");
			}else
				vh.categoryDetailItemSize.setText("大小:" + appItem.appSizeDescription_);
			vh.categoryDetailVersion.setText("版本:" + appItem.serversion_);
		}else {
			if(appItem.appSizeDescription_.length() <= 0){
				vh.categoryDetailItemSize.setText("未知大小");
			}
			else
				vh.categoryDetailItemSize
						.setText(appItem.appSizeDescription_);
			vh.categoryDetailVersion.setText("版本" + appItem.serversion_);
		}

		vh.categoryDetailDownloadcont.setText(appItem.totaldowns);
		vh.categoryDetailCommentcont.setText(appItem.comments);
		// Resets the button to clickable with the download image before the state checks below,
		// because a recycled view may still show another app's open or installing state.
		vh.categoryDetailItemBtn.setClickable(true);
		vh.categoryDetailItemBtn.setImageResource(Utils.getResourcesIdentifier(mContext,
				"R.drawable.emp_download_click_bg"));
		final ViewHolder holder = vh;
		// A non-null result for appid_ means the app is installed. In that case the progress
		// overlay is hidden and installCompleted turns the button into an open button. Otherwise
		// the button gets the download handler below.
		AppDataInfo appItemInfo = AppManager.getInstance().getAppinfoByAppId(
				appItem.appid_);
		if (appItemInfo != null) { 
			vh.emp_downloading_item_info_progress
					.setVisibility(View.GONE);
			vh.emp_category_btn_touming.setVisibility(View.GONE);
			installCompleted(appItemInfo, vh.categoryDetailItemBtn);
		} else {
			vh.categoryDetailItemBtn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// If NetworkUtil.isNetworkAvailable returns false and the Wi-Fi tip
							// setting is on, the choice goes to showAlertDialog. Otherwise the row
							// switches to its downloading look at once.
							if (!NetworkUtil.isNetworkAvailable(
									(Activity) GaeaMain.context_, true, 1)
									&& Global.getOaSetInfo().isDownloadUseWifiTip) {
								showAlertDialog(appItem, holder);
							} else {
								holder.categoryDetailItemBtn
										.setClickable(false);
								holder.emp_downloading_item_info_progress
										.setVisibility(View.VISIBLE);
								holder.emp_category_btn_touming
										.setVisibility(View.VISIBLE);
								// Types "1", "2" and "4" each show the same start toast and run
								// SrvManager.processEmpSetupScript. Any other type gets only the
								// disabled button and visible overlay.
								if (appItem.apptype.equals("1")) {
									Toast.makeText(v.getContext(),
											"开始下载" + appItem.name_,
											Toast.LENGTH_SHORT).show();
									SrvManager.processEmpSetupScript(appItem);
								} else if (appItem.apptype.equals("2")) {
									Toast.makeText(v.getContext(),
											"开始下载" + appItem.name_,
											Toast.LENGTH_SHORT).show();
									SrvManager.processEmpSetupScript(appItem);
								} else if (appItem.apptype.equals("4")) {
									Toast.makeText(v.getContext(),
											"开始下载" + appItem.name_,
											Toast.LENGTH_SHORT).show();
									SrvManager.processEmpSetupScript(appItem);
								}
							}
						}
					});

			vh.emp_downloading_item_info_progress
					.setVisibility(View.GONE);
			vh.emp_category_btn_touming.setVisibility(View.GONE);

			// Matches this row's appid_ against each task from getDownLoadInfos(0), skipping tasks
			// with no appinfo. A match disables the button, shows the overlay and sets the
			// secondary progress as a percentage. For example, 512 of 2048 bytes gives
			// (int)(51200.0/2048) = 25.
			ArrayList<DownLoadInfo> downloadTasks = EMPDownLoadManager
					.getInstance(null).getDownLoadInfos(0);
			for (DownLoadInfo info : downloadTasks) {
				if (info.appinfo != null
						&& info.appinfo
								.appid_
								.equals(appItem.appid_)) {
					vh.categoryDetailItemBtn.setClickable(false);
					vh.emp_downloading_item_info_progress
							.setVisibility(View.VISIBLE);
					vh.emp_category_btn_touming
							.setVisibility(View.VISIBLE);
					vh.emp_downloading_item_info_progress
							.setSecondaryProgress((int) ((info.currentBytes_ * 100.0 / info.totalBytes_)));
					// A task counts as done only if it is not paused, has a nonzero total and has
					// received every byte. The totalBytes_ check stops 0 == 0 from counting as
					// done before the size is known. A done task hides the overlay and shows the
					// installing image with the button still disabled.
					if (!info.isPause_ && info.totalBytes_ != 0
							&& info.currentBytes_ == info.totalBytes_) {
						vh.emp_downloading_item_info_progress
								.setVisibility(View.GONE);
						vh.emp_category_btn_touming
								.setVisibility(View.GONE);
						vh.categoryDetailItemBtn.setClickable(false);
						vh.categoryDetailItemBtn
								.setImageResource(Utils.getResourcesIdentifier(mContext,
										"R.drawable.emp_installing"));

					}
				}
			}

		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Utils.changeDipToPx(15), Utils.changeDipToPx(20));
		// Stars are rebuilt on every bind, so clearing first removes the stars of a recycled row.
		// An empty starnumber leaves the container empty.
		vh.categoryDetailItemView.removeAllViews();
		if(appItem.starnumber.length() > 0){
			float cont = Utils
					.parseToFloat(appItem.starnumber, 0.0f);
			for (int i = 0; i < 5; i++) {
				ImageView starImg = new ImageView(mContext);
				starImg.setLayoutParams(params);
				// Each of the five slots is half-filled if the rating falls strictly inside it,
				// full if the rating passes its start, and empty otherwise. For example, 3.5 gives
				// three full stars, one half star and one empty star. A rating of 3.0 gives three
				// full stars and two empty ones, so whole numbers never show a half star.
				if (i < cont && i + 1 > cont) {
					starImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.emp_star_half"));
				} else if (i < cont) {
					starImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.emp_star_fill"));
				} else {
					starImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
							"R.drawable.emp_star_empty"));
				}  
				vh.categoryDetailItemView.addView(starImg,i);
			}
		}	
		//下载图标
		if(appItem.artworkurl!=null&&appItem.artworkurl.length()>0){
			// Requests the icon only if its URL (compared case-insensitively) was not requested
			// before and no cached file exists. The URL is recorded right away, so binds that
			// happen during the 300 ms delay do not post it a second time.
			boolean isFind = false;
			for (int i = 0; i < reqIconList.size(); i++) {
					if (reqIconList.get(i).equalsIgnoreCase(appItem.artworkurl)) {
							isFind = true;
							break;
					 }
			}
			 String iconPath1 = downloadManager.getCacheFilePath(appItem.artworkurl,
			 -1, "7");
			 if(new File(iconPath1).exists()){
			   isFind=true;
			 }
			if(!isFind){
				Utils.openPageHander.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Utils.doDownloadEmpFile(appItem.artworkurl,false);
						
					}
				}, 300);
				reqIconList.add(appItem.artworkurl);
			}
		} 
		// Hands the app to EmpAppDetialActivity through the static currentAppInfo before
		// navigating. A pad opens the detail inside the workspace with appid_ as the "settingtype"
		// extra, and a phone starts the activity from mContext.
		vh.emp_category_list_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmpAppDetialActivity.currentAppInfo=appItem;
				if (Global.isPAD) {
					Intent intent = new Intent();
					intent.putExtra("settingtype", appItem.appid_);

					EmpWorkspecePadActivity.EmpPadWorkSpaceInstance
					.setActivityToGroupForHalft(
							EmpAppDetialActivity.class, intent);
				}
				else
				{
					Intent intent = new Intent(mContext,
							EmpAppDetialActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Shows the open image and sets a listener that launches the app through Utils.openEmpApp.
	 * Setting the listener replaces any download listener left on a recycled button.
	 */
	public void installCompleted(final AppDataInfo appItem,
			final ImageView installBtn) {

		installBtn.setImageResource(Utils.getResourcesIdentifier(mContext,
				"R.drawable.emp_appopen_img"));
		installBtn.setClickable(true);
		installBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.openEmpApp(appItem, v.getContext(), false);
			}
		});
	}
	/**
	 * Builds the tip from two string resources placed around the app name and shows a three-button
	 * dialog. The okText button ("download later") queues a paused task with addNewPauseTask. The
	 * confirm button ("continue downloading") runs the same apptype branches as a direct click.
	 * Both buttons dismiss the dialog and put the row into its downloading look before acting.
	 */
	private void showAlertDialog(final AppDataInfo appItem,final ViewHolder vh){
		  String tip = GaeaMain.context_.getResources().getString(R.string.res_msg_emp_download_tip_s)+
					 	appItem.name_ + GaeaMain.context_.getResources().getString(R.string.res_msg_emp_download_tip_e);
			final CustomDialog  dialog = new CustomDialog(GaeaMain.context_, UIbase.AlertType.ALERT_THREE_BUTTON,tip , "提示");
			 dialog.okText = "稍后下载";
			 dialog.comfirmText = "继续下载";
			 dialog.show();
			 dialog.setOkClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						vh.categoryDetailItemBtn.setClickable(false);
						vh.emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
						vh.emp_category_btn_touming.setVisibility(View.VISIBLE);
						EMPDownLoadManager.getInstance(null).addNewPauseTask(appItem);
					}
				});
              dialog.setComfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						vh.categoryDetailItemBtn.setClickable(false);
						  vh.emp_downloading_item_info_progress.setVisibility(View.VISIBLE);
	                	  vh.emp_category_btn_touming.setVisibility(View.VISIBLE);
						if(appItem.apptype.equals("1")){
							Toast.makeText(v.getContext(), "开始下载"+appItem.name_, Toast.LENGTH_SHORT).show();
							SrvManager.processEmpSetupScript(appItem);
						  }else if(appItem.apptype.equals("2")){
							  Toast.makeText(v.getContext(), "开始下载"+appItem.name_, Toast.LENGTH_SHORT).show();
								SrvManager.processEmpSetupScript(appItem);
						  }else if(appItem.apptype.equals("4")){
							  Toast.makeText(v.getContext(), "开始下载"+appItem.name_, Toast.LENGTH_SHORT).show();
								SrvManager.processEmpSetupScript(appItem);
						  }
					
					}
				});
	}
	/**
	 * Keeps the child view references of one inflated row. It is stored as the row's tag so that
	 * recycled views skip findViewById.
	 */
	private class ViewHolder{	
		public TextView categoryDetailCommentcont;
		public TextView categoryDetailItemSize;
		public TextView categoryDetailDownloadcont;
		public  TextView categoryDetailItemName;
		public  TextView categoryDetailVersion;
		public  ImageView categoryDetailItemIcon;
		public  ImageView categoryDetailItemBtn;
		public  ImageView emp_category_btn_touming;
		public  LinearLayout categoryDetailItemView;
		public  RelativeLayout emp_category_list_item;
		public ProgressBar emp_downloading_item_info_progress;
	}
	
	
	
	public void notifyDataChange() {
		notifyDataSetChanged();
	}

	/**
	 * Reorders the shared list without notifying the view, so the caller must call
	 * notifyDataChange or sortAppList for the change to show. Both sort methods synchronize on the
	 * adapter instance.
	 */
	public synchronized void sort(int sortBy) {
		ApplistCompartor compartor = new ApplistCompartor(sortBy);
		Collections.sort(mWidgetsManager, compartor);
	}
	
	public synchronized void sortAppList(int sortBy) {
		ApplistCompartor compartor = new ApplistCompartor(sortBy);
		Collections.sort(mWidgetsManager, compartor);
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @Description: 用于app列表的比较, 从大到小的排序！
	 * 
	 */
	class ApplistCompartor implements Comparator<AppDataInfo> {
		int compareType;

		public ApplistCompartor(int compareType) {
			this.compareType = compareType;
		}

		/**
		 * Orders items from largest to smallest. For count and date strings, the longer string
		 * comes first, and strings of equal length compare lexicographically, which matches
		 * numeric order for digit strings. For example, "120" comes before "95" because it is
		 * longer, and "95" comes before "87" because "87".compareTo("95") is negative. Star
		 * ratings are parsed to float, with 0.0f as the fallback.
		 */
		public int compare(AppDataInfo appInfo1, AppDataInfo appInfo2) {

			int flag = 0;
			if (compareType == SORT_BY_DOWNLOAD) {
				if (appInfo2.totaldowns.length() == appInfo1.totaldowns.length()) {
					flag = appInfo2.totaldowns.compareTo(appInfo1.totaldowns);
				}
				else if (appInfo2.totaldowns.length() > appInfo1.totaldowns.length()) {
					flag = 1;
				}
				else {
					flag = -1;
				}
			}
			else if (compareType == SORT_BY_TIME) {
				if (appInfo2.date_.length() == appInfo1.date_.length()) {
					flag = appInfo2.date_.compareTo(appInfo1.date_);
				}
				else if (appInfo2.date_.length() > appInfo1.date_.length()) {
					flag = 1;
				}
				else {
					flag = -1;
				}
			} else if (compareType == SORT_BY_STAR) {
				flag = Float.compare(Utils.parseToFloat(appInfo2.starnumber, 0.0f),
						Utils.parseToFloat(appInfo1.starnumber, 0.0f));
			}else if (compareType == SORT_BY_COMMENT) {
				if (appInfo2.comments.length() == appInfo1.comments.length()) {
					flag = appInfo2.comments.compareTo(appInfo1.comments);
				}
				else if (appInfo2.comments.length() > appInfo1.comments.length()) {
					flag = 1;
				}
				else {
					flag = -1;
				}
			}
			return flag;
		}
	}

}
