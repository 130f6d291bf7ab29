/*
 * Feeds the app market's category list from AppManager's shared list of String arrays, where
 * element 0 is the row title, element 1 the second text and element 2 an icon key. getView fills
 * each row with the cached icon file for that key, or a default, and asks for a delayed download
 * of icons neither cached nor already requested. An observer registered with the shared
 * EMPDownLoadManager calls notifyDataSetChanged when a task starts or finishes, so rows redraw and
 * can pick up newly cached icons. Row and tip clicks post the same EmpGetAppListEvent as the
 * list's item click in EmpAppMarkActivity.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetAppListEvent;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class EmpAppMarkFenleiAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<String[]> appCategoryList = new ArrayList<String[]>();
	private MyDataSetObserver  mObserver;
	private EMPDownLoadManager downloadManager;
	/**
	 * Holds the icon keys this adapter has already handed to the downloader, compared
	 * case-insensitively, so each missing icon is requested at most once per adapter.
	 */
	public ArrayList<String> reqIconList = new ArrayList<String>();
	
	public EmpAppMarkFenleiAdapter(Context c) {
		mContext = c;
		// Shares the list by reference with AppManager, replacing the empty initial list, so
		// getCount and getItem read its current contents.
		appCategoryList = AppManager.getInstance().appCategoryList;
		mObserver = new MyDataSetObserver();
		downloadManager = EMPDownLoadManager.getInstance(null);
		downloadManager.deleteflag = false;
		// Registering here ties list refreshes to the start and finish of every task run by the
		// shared manager, not only icon downloads.
		downloadManager.addObserver(mObserver);
	}
	@Override
	public int getCount() {
		return appCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return appCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Drawable d = null;
		boolean isDown = false;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.emp_appmark_list_item"), null);
			vh = new ViewHolder();
			vh.deskTopMoreListItemName = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_mark_list_item_text_nane"));
			vh.deskTopMoreListItemTip = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_mark_list_tip"));
			vh.categoryDetailItemIcon = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_mark_item_logo"));
			vh.deskTopMoreListItemText = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_mark_list_item_text_cont"));
			vh.emp_mark_list_item = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_mark_list_item"));
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder)convertView.getTag();
		}
		if(isDown){
			
		}else{
			// Builds the cache path for the row's icon key. If no file is there yet, the default
			// grid icon shows until a later refresh finds the downloaded one.
			String iconPath = downloadManager.getCacheFilePath(appCategoryList.get(position)[2],-1,"7");
			File fi = new File(iconPath);
				if(fi.exists()){
					d = FileUtils.getDrawable(iconPath, mContext);
				}else{
					d = mContext.getResources().getDrawable(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_grid_icon"));
				}
		}
		
		if(d!= null){
			vh.categoryDetailItemIcon.setImageDrawable(d);
		}
		
		vh.deskTopMoreListItemName.setText(appCategoryList.get(position)[0]);
		vh.deskTopMoreListItemTip.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_detail_bg"));
		vh.deskTopMoreListItemText.setText(appCategoryList.get(position)[1]);
		// A recycled row drops the handlers of its last category; without them the list's own
		// item click handles it.
		vh.deskTopMoreListItemTip.setOnClickListener(null);
		vh.deskTopMoreListItemTip.setClickable(false);
		vh.emp_mark_list_item.setOnClickListener(null);
		vh.emp_mark_list_item.setClickable(false);
		
		if(appCategoryList.get(position)[2] != null && appCategoryList.get(position)[2].length()>0){
			boolean isFind = false;
			// Example: if "Mail" was requested earlier and this row's key is "mail", the match is
			// found and no second download is queued.
			for(int i=0; i<reqIconList.size(); i++){
				if(reqIconList.get(i).equalsIgnoreCase(appCategoryList.get(position)[2])){
					isFind = true;
					break;
				}
			}
			String iconPath = downloadManager.getCacheFilePath(appCategoryList.get(position)[2],-1,"7");
			File fi = new File(iconPath);
			// An icon already on disk also counts as found, so cached icons are never downloaded
			// again.
			if(fi.exists()){
				isFind = true;
			}
			if(!isFind){
				// Posts the download to run 300 ms later instead of starting it inside getView.
				Utils.openPageHander.postDelayed(
						new Runnable()
						{
							public void run()
							{
								Utils.doDownloadEmpFile(appCategoryList.get(position)[2], false);
							}
						}, 300);
				
				// Records the key right away rather than when the delayed task runs, so a redraw
				// within those 300 ms does not queue a second request.
				reqIconList.add(appCategoryList.get(position)[2]);
			}
		
		
			// The tip and the whole row get the same handler. It reads the category by the
			// captured position at click time and posts that category's app-list request.
			vh.deskTopMoreListItemTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] category = appCategoryList.get(position);
					String type = category[0];

					EmpGetAppListEvent event = new EmpGetAppListEvent();
					event.appid_ = "home_exmobi@welmerex";
					event.categoryType = type;
					try {
						event.requestData.put("version", Global.getGlobal().empVersion);
						event.requestData.put("appcategory", type);
					} catch (JSONException e) {
					}
					EventManager.getInstance().postEvent(3, event, mContext);
				}
			});
			vh.emp_mark_list_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String[] category = appCategoryList.get(position);
					String type = category[0];

					EmpGetAppListEvent event = new EmpGetAppListEvent();
					event.appid_ = "home_exmobi@welmerex";
					event.categoryType = type;
					try {
						event.requestData.put("version", Global.getGlobal().empVersion);
						event.requestData.put("appcategory", type);
					} catch (JSONException e) {
					}
					EventManager.getInstance().postEvent(3, event, mContext);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Keeps a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		ImageView categoryDetailItemIcon;
		TextView deskTopMoreListItemName;
		TextView deskTopMoreListItemText;
		ImageView deskTopMoreListItemTip;
		RelativeLayout emp_mark_list_item;
	}
	
	/**
	 * Only task start and finish trigger a redraw; progress updates are ignored, so the list is
	 * not rebuilt on every tick.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver{

		@Override
		public void onFinishTask(DownLoadInfo task) {
			notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
			
		}

		@Override
		public void onNewTask() {
			 notifyDataSetChanged();
		}
	}
}
