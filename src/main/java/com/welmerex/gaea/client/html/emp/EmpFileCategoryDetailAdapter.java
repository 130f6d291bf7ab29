/*
 * Shows the file list held by the EmpManager singleton as rows with a type icon, the name, the
 * creation time with size in KB, and a grade badge. Tapping a row shows or hides its operation
 * panel and hides the panel opened last. The panel's controls start a download, open the file
 * through the same download helper, or launch EmpWebviewActivity with preview URLs. Download and
 * open reject files whose filetype is "1", and also files whose transmissionmode is "2" when the
 * network check fails. sortAppList reorders that shared list in place and then refreshes the rows.
 */
package com.welmerex.gaea.client.html.emp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.EmpFileBoxDetailInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmpFileCategoryDetailAdapter extends BaseAdapter {

	/**
	 * Sort keys for sortAppList. With any other value compare returns 0, and since
	 * Collections.sort is stable the order stays as it is.
	 */
	public final int SORT_BY_IMPORTANT = 1;
	public final int SORT_BY_TIME = 2;

	private Context mContext;  
	private LayoutInflater inflater;  
	/**
	 * Holds the panel opened by the latest row tap, so it can be hidden when a different row is
	 * tapped.
	 */
	private LinearLayout lastAppOperate;
	private MyDataSetObserver mObserver;

	public SrvManager srvManager_;
	private EmpManager mEmpManager;
	public EmpFileCategoryDetailAdapter(Context c) {
		mContext = c;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The adapter keeps no copy of the data. Count, items and sorting all read the singleton's
		// fileBoxDetailInfo, so changes made there show only after notifyDataSetChanged.
		mEmpManager = EmpManager.getInstance();
	}

	@Override
	public int getCount() {
		return mEmpManager.fileBoxDetailInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmpManager.fileBoxDetailInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever sortAppList reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EmpFileBoxDetailInfo s = (EmpFileBoxDetailInfo) getItem(position);

		final ViewHolder vh; 

		// Views are inflated and looked up only for a new row. A recycled row reuses the
		// ViewHolder kept in its tag, so each field below must be set on every call or it keeps
		// another file's value.
		if (convertView == null) {
			// Both the tablet and the phone layout must define every id looked up below, or
			// findViewById returns null.
			if (Global.isPAD) {
				convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_filebox_net_item_pad"), null); 
			} else {
				convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_filebox_net_item"), null); 
			}
			vh = new ViewHolder();  

			vh.applist = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_app"));
			vh.appOperate = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_operate"));
			vh.appDetailLine = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_appdetial_line"));
			vh.appUninstallLine =  (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_file_download_line"));
			vh.preview =  (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_file_preview_line"));
			// The holder names differ from the ids: appUninstall holds the preview image, fileOpen
			// the detail image and appDetail the download image. The listeners below follow the
			// ids.
			vh.appUninstall = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_operate_preview"));
			vh.fileOpen =  (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_operate_detail"));
			vh.appDetail = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_operate_download"));
			vh.leftIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_icon"));

			vh.gradeImg = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_grade_image"));
			vh.name = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_local_filebox_name"));
			vh.time = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_local_file_time"));

			convertView.setTag(vh); 
		} else {
			vh = (ViewHolder) convertView.getTag();  
		} 

		// The icon is picked from the file extension. When no drawable is found the image is
		// cleared, so a recycled row does not keep the previous icon.
		String ext = Utils.getFileExt(s.filename);
		String iconPath = Utils.getEMPIcoName(ext);

		Drawable d = FileUtils.getDrawable(iconPath, mContext);
		if (d != null) {
			vh.leftIcon.setImageDrawable(d);
		} else {
			vh.leftIcon.setImageDrawable(null);
		}
		// A bound row, including a recycled one, always starts with its panel collapsed.
		vh.appOperate.setVisibility(View.GONE);

		vh.name.setText(s.filename);
		// The size is shown unconverted with "KB" appended; a filesize of 512 appears as the time,
		// three spaces, then "512KB".
		vh.time.setText(s.createtime + "   " +s.filesize+"KB");
		// Grade "1" (any case) gets the high badge and "2" the middle one. Every other value, and
		// null, gets the normal badge with the low label.
		if (s.filegrade!=null){
			if(s.filegrade.equalsIgnoreCase("1")) {
				vh.gradeImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_file_grade_high"));
				vh.gradeImg.setText("高");
			}else if(s.filegrade.equalsIgnoreCase("2")) {
				vh.gradeImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_file_grade_middle"));
				vh.gradeImg.setText("中");
			}else{
				vh.gradeImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_file_grade_normal"));
				vh.gradeImg.setText("低");
			}
		}else
		{
			vh.gradeImg.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_file_grade_normal"));
			vh.gradeImg.setText("低");
		}

		// The listeners are set again on every bind and capture this holder and item, so a
		// recycled row acts on the file it now shows.
		final ViewHolder holder = vh;

		vh.applist.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// The earlier panel is hidden only when it belongs to another row and is still
				// visible. Tapping the same row goes on to the toggle below.
				if(lastAppOperate != null && lastAppOperate != holder.appOperate && lastAppOperate.getVisibility() == View.VISIBLE) {
					lastAppOperate.setVisibility(View.GONE);
				}

				if(holder.appOperate.getVisibility() != View.VISIBLE){

					holder.appOperate.setVisibility(View.VISIBLE);
					// The fade animation is set only when the panel opens; closing it is
					// immediate.
					holder.appOperate.setLayoutAnimation(EmpAnimationManager.getInstance().getFadeAnim(100));

				} else {
					holder.appOperate.setVisibility(View.GONE);
				}
				lastAppOperate = holder.appOperate;
			}
		});

		// Download: filetype "1" is refused with a preview-only message. Transmissionmode "2" is
		// refused with a WiFi-only message when the network check fails. Otherwise nothing is
		// fetched if a file with that name is already in the file box cache directory.
		vh.appDetail.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if(s.filetype.equalsIgnoreCase("1")){
					Toast.makeText(v.getContext(), "此文件只允许在线预览", Toast.LENGTH_SHORT).show();
				}else  if(s.transmissionmode.equalsIgnoreCase("2")
						&&!NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 1) ){
					Toast.makeText(v.getContext(), "此文件只允许使用WIFI下载", Toast.LENGTH_SHORT).show();
				}else {
					// This cache lookup uses s.filename without the prefix that may be added
					// below.
					String psth = PreviewManager.getInstance().getFileBoxCacheDirPath()+"/" +s.filename;   
					File fi = new File(psth);
					if(fi.exists()){
						Toast.makeText(v.getContext(), "此文件已下载,在本地文件柜查看", Toast.LENGTH_SHORT).show();
					} else {
						String filename;
						// With aesflag "1", a file "report.pdf" is requested as
						// "AES_Encryptreport.pdf".
						if(s.aesflag.equalsIgnoreCase("1")) {
							filename = "AES_Encrypt" + s.filename;
						}else {
							filename = s.filename;
						}
						// The download handlers pass 9 as the third argument and the open handlers
						// pass 2. The analytics event is logged after the call.
						Utils.doDownloadEmpFileBoxFile(s.fileurl, true, 9, filename);
						MobArkAgent.onEvent(GaeaMain.context_, "filedownload", "点击网络文件下载");
					}
				}
			}
		});

		// The same download logic is bound to the whole download line, so tapping the line or its
		// image does the same thing.
		vh.appUninstallLine.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				if(s.filetype.equalsIgnoreCase("1")){
					Toast.makeText(v.getContext(), "此文件只允许在线预览", Toast.LENGTH_SHORT).show();
				}else  if(s.transmissionmode.equalsIgnoreCase("2")
						&&!NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 1) ) {
					Toast.makeText(v.getContext(), "此文件只允许使用WIFI下载", Toast.LENGTH_SHORT).show();
				}else {
					String psth = PreviewManager.getInstance().getFileBoxCacheDirPath()+"/" +s.filename; 
					File fi = new File(psth);
					if(fi.exists()){
						Toast.makeText(v.getContext(), "此文件已下载,在本地文件柜查看", Toast.LENGTH_SHORT).show();
					} else {
						String filename;
						if(s.aesflag.equalsIgnoreCase("1")) {
							filename = "AES_Encrypt" + s.filename;
						}else {
							filename = s.filename;
						}
						Utils.doDownloadEmpFileBoxFile(s.fileurl, true, 9, filename);
						MobArkAgent.onEvent(GaeaMain.context_, "filedownload", "点击网络文件下载");
					}
				}
			}
		});

		// Open: the filetype and network gates are the same as for download, but there is no cache
		// check, so the helper is called each time the gates pass.
		vh.fileOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(s.filetype.equalsIgnoreCase("1")){
					Toast.makeText(v.getContext(), "此文件只允许在线预览", Toast.LENGTH_SHORT).show();
				}else  if(s.transmissionmode.equalsIgnoreCase("2")
						&&!NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 1) ) {
					Toast.makeText(v.getContext(), "此文件只允许使用WIFI下载", Toast.LENGTH_SHORT).show();
				}else {

					String filename;
					if(s.aesflag.equalsIgnoreCase("1")) {
						filename = "AES_Encrypt" + s.filename;
					}else {
						filename = s.filename;
					}

					Utils.doDownloadEmpFileBoxFile(s.fileurl, true, 2, filename);
					MobArkAgent.onEvent(GaeaMain.context_, "fileopennetwork", "点击网络文件打开");

				}

			}
		});

		// Preview: each entry of filepreviewurl is mapped through getEmpPreviewUrl. An empty
		// result shows a message to contact the administrator. Otherwise EmpWebviewActivity
		// receives the list under "url" and the file name under "name". The event is logged before
		// this check.
		vh.appUninstall.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MobArkAgent.onEvent(GaeaMain.context_, "filepreview", "点击网络文件预览");

				ArrayList<String> downLoadUrl = new ArrayList<String>();
				for(String fileurl : s.filepreviewurl) {
					downLoadUrl.add(Global.getGlobal().getEmpPreviewUrl(fileurl));
				}

				if(downLoadUrl.size()<=0){
					Toast.makeText(v.getContext(), "预览地址不存在,请联系管理员", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(mContext,
							EmpWebviewActivity.class);
					intent.putStringArrayListExtra("url", downLoadUrl);
					intent.putExtra("name", s.filename);
					mContext.startActivity(intent);
				}

			}
		});

		// The same preview behaviour is bound to the preview line.
		vh.preview.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				MobArkAgent.onEvent(GaeaMain.context_, "filepreview", "点击网络文件预览");

				ArrayList<String> downLoadUrl = new ArrayList<String>();
				for(String fileurl : s.filepreviewurl) {
					downLoadUrl.add(Global.getGlobal().getEmpPreviewUrl(fileurl));
				}

				if(downLoadUrl.size()<=0){
					Toast.makeText(v.getContext(), "预览地址不存在,请联系管理员", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(mContext,
							EmpWebviewActivity.class);
					intent.putStringArrayListExtra("url", downLoadUrl);
					intent.putExtra("name", s.filename);
					mContext.startActivity(intent);
				}

			}
		});

		// The detail line runs the open path, like the fileOpen image.
		vh.appDetailLine.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){

				if(s.filetype.equalsIgnoreCase("1")){
					Toast.makeText(v.getContext(), "此文件只允许在线预览", Toast.LENGTH_SHORT).show();
				}else  if(s.transmissionmode.equalsIgnoreCase("2") 
						&&!NetworkUtil.isNetworkAvailable((Activity)GaeaMain.context_, true, 1) ){
					Toast.makeText(v.getContext(), "此文件只允许使用WIFI下载", Toast.LENGTH_SHORT).show();
				}else {

					String filename;
					if(s.aesflag.equalsIgnoreCase("1")){
						filename = "AES_Encrypt" +  s.filename;
					}else {
						filename = s.filename;
					}

					Utils.doDownloadEmpFileBoxFile(s.fileurl, true, 2, filename);
					MobArkAgent.onEvent(GaeaMain.context_, "fileopennetwork", "点击网络文件打开");
				}



			}
		});

		// Even an empty listener makes the panel clickable, so taps on its empty area are handled
		// here and do nothing.
		vh.appOperate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	/**
	 * Sorts the shared list in place while holding the adapter's lock, then notifies so the rows
	 * redraw in the new order.
	 */
	public synchronized void sortAppList(int sortBy) {
		ApplistCompartor compartor = new ApplistCompartor(sortBy);
		Collections.sort(mEmpManager.fileBoxDetailInfo, compartor); 
		notifyDataSetChanged();
	}
	class ApplistCompartor implements Comparator<EmpFileBoxDetailInfo> {

		int compareType;

		public ApplistCompartor(int type) {
			compareType = type;
		}

		public int compare(EmpFileBoxDetailInfo lhs, EmpFileBoxDetailInfo rhs) {

			int flag  = 0;
			if (compareType == SORT_BY_IMPORTANT) {

				// High ("1") first, then middle ("2"), then the rest.
				flag = gradeOrder(lhs.filegrade) - gradeOrder(rhs.filegrade);
			} else if(compareType == SORT_BY_TIME){

				// newest first; a longer time string counts as later
				if(rhs.createtime.length() == lhs.createtime.length()){
					// Times of equal length are compared as strings in reverse, so the greater
					// string comes first. If rhs is longer, flag is 1 and lhs sorts after rhs; for
					// example, lengths 10 against 16 put the 16-character time first.
					flag = rhs.createtime.compareTo(lhs.createtime);
				}else if(rhs.createtime.length() > lhs.createtime.length()){
					flag = 1;
				}else{
					flag = -1;
				}
			}
			return flag;
		}

		private int gradeOrder(String grade) {
			// Null and unknown grades map to 2. For example, lhs "2" against a null rhs gives 1 -
			// 2 = -1, so lhs comes first.
			return "1".equals(grade) ? 0 : "2".equals(grade) ? 1 : 2;
		}

	}

	/**
	 * Refreshes the rows when a download task is added or finishes; progress updates change
	 * nothing here.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onNewTask() {
			notifyDataSetChanged();
		}

		@Override
		public void onFinishTask(DownLoadInfo task) {
			notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}


	}

	/**
	 * Keeps a row's views in its tag so that recycled rows skip the findViewById lookups.
	 */
	private  static class ViewHolder {  
		RelativeLayout applist;
		LinearLayout appOperate;
		LinearLayout appDetailLine;
		LinearLayout appUninstallLine;
		LinearLayout preview;
		ImageView appDetail, appUninstall, fileOpen;
		ImageView leftIcon;
		TextView name;
		TextView time;
		TextView gradeImg;
	}

}
