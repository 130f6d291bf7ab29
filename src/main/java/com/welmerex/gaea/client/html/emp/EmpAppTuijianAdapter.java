/*
 * Shows a grid of the apps whose category list contains the recommendation category string, taken
 * from the shared SrvManager.empMarkCategoryServices_ list. The constructor filters that list into
 * mWidgetsManagerTuijian and then registers an observer with the EMPDownLoadManager singleton.
 * getView binds each cell's icon and name. It then asks for the app's artwork to be downloaded,
 * once per URL, using reqIconList to remember which URLs were already requested. Download manager
 * events redraw the grid: new tasks redraw directly, and finished tasks post the redraw through
 * Utils.openPageHander.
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

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class EmpAppTuijianAdapter extends BaseAdapter {

    private Context mContext;
    private MyDataSetObserver mObserver;
    private EMPDownLoadManager downloadManager;

    // 所有模块形成的列表
    public ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
    
    public ArrayList<AppDataInfo> mWidgetsManagerTuijian = new ArrayList<AppDataInfo>();
    
    public  ArrayList<String> reqIconList = new ArrayList<String>();


    public EmpAppTuijianAdapter(Context c) {
        this.mContext = c;
        this.mObserver = new MyDataSetObserver();
        this.downloadManager = EMPDownLoadManager
                .getInstance(null);
        // Observers already registered with the shared manager are cleared first. This adapter's
        // own observer is added only after the filtering loop, at the end of the constructor.
        this.downloadManager.removeAllObserver();
        this.downloadManager.deleteflag = false;
        
        // 将所有的需要显示的模块信息保存到mWidgetsManager对象当中
        mWidgetsManager = SrvManager.empMarkCategoryServices_;
        
        for(int i = 0; i < mWidgetsManager.size(); i++){
        	AppDataInfo appInfo = mWidgetsManager.get(i);
        	// Apps with an empty category list are skipped without entering the inner loop.
        	if(appInfo.category.size() > 0){
        		for(int j = 0; j < appInfo.category.size(); j++){
        			// The match ignores case, and the break adds an app only once even if its
        			// category list holds the string twice, e.g. categories [x, rec, rec] add the
        			// app at j = 1 and stop.
        			if(appInfo.category.get(j).equalsIgnoreCase("应用推荐")){
        				mWidgetsManagerTuijian.add(appInfo);
        				break;
        			}
        		}
        	}
        }
        
        this.downloadManager.addObserver(this.mObserver);
    }

    public int getCount() {
    	return mWidgetsManagerTuijian.size();
    }

    public Object getItem(int position) {
        // A position equal to the list size returns null instead of throwing; any larger position
        // still throws from get.
        return position == mWidgetsManagerTuijian.size() ? null
                : mWidgetsManagerTuijian.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        final AppDataInfo appItem = mWidgetsManagerTuijian.get(position);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService("layout_inflater");
            // 设置View的布局，并加载资源
            convertView = layoutInflater
                    .inflate(
                            Utils.getResourcesIdentifier(mContext,
                                    "R.layout.emp_grid_item"), null);

            vh = new ViewHolder();
            vh.deskTopGridItemView = (RelativeLayout) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.emp_grid_item_layout"));
            vh.deskTopGridItemIcon = (ImageView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.emp_grid_item_logo"));
            vh.deskTopGridItemName = (TextView) convertView
                    .findViewById(Utils.getResourcesIdentifier(mContext,
                            "R.id.emp_grid_item_name"));

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if (position == mWidgetsManagerTuijian.size()) {
            vh.deskTopGridItemView
                    .setBackgroundResource(Utils.getResourcesIdentifier(
                            mContext, "R.drawable.exmobi_desktop_application_add"));
            vh.deskTopGridItemName.setText(" ");
        }
        else {
        	
            // The icon comes from the first source that works: the app's own icon_ file, then the
            // cached artwork file for artworkurl, then the bundled default grid icon.
            Drawable d = FileUtils.getDrawable(appItem.icon_, mContext);
            if (d == null) {
            	String iconPath = downloadManager.getCacheFilePath(
                        appItem.artworkurl, -1, "7");
                File fi = new File(iconPath);
                if (fi.exists()) {
                    d = FileUtils.getDrawable(iconPath, mContext);
                } else {
                    d = mContext
                            .getResources()
                            .getDrawable(
                                    Utils.getResourcesIdentifier(mContext,"R.drawable.emp_grid_icon"));

                }
            }
            // If the cached file exists but cannot be turned into a drawable, d stays null and the
            // recycled ImageView keeps whatever it showed before.
            if (d != null) {
                vh.deskTopGridItemIcon.setImageDrawable(d);
            }
            vh.deskTopGridItemName.setText(appItem.name_);
            
              
            // An empty or null artwork URL never triggers a download.
            if(appItem.artworkurl != null && appItem.artworkurl.length() > 0){
            	 boolean isFind = false;
             	 // The URL counts as already requested if reqIconList holds it, compared ignoring
             	 // case.
             	 for(int i=0; i<reqIconList.size();i++){
             		 if(reqIconList.get(i).equalsIgnoreCase(appItem.artworkurl)){
             			isFind = true;
             			break;
             		 }
             	 }
              	
            	 String iconPath = downloadManager.getCacheFilePath(
                         appItem.artworkurl, -1, "7");
                 File fi = new File(iconPath);
                 // An artwork file already in the cache also suppresses the request.
                 if (fi.exists()){
                	 isFind = true;
                 }
                 if(!isFind){
                	 // The download runs 300 ms later on Utils.openPageHander. The URL is added to
                	 // reqIconList right away, so rebinding the same cell within that delay does
                	 // not queue a second request.
                	 Utils.openPageHander.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                    		 Utils.doDownloadEmpFile(appItem.artworkurl,false);
                         }
                     },300);
                	 reqIconList.add(appItem.artworkurl);
                 }
            }
		}
        
        
        return convertView;
    }

    /**
     * Caches the cell's child views in the convertView tag, so a recycled cell skips the
     * findViewById lookups.
     */
    private class ViewHolder {
    	
        public ImageView deskTopGridItemIcon;
        public TextView deskTopGridItemName;
        public RelativeLayout deskTopGridItemView;
    }


    private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

        @Override
        public void onUpdateProgress(DownLoadInfo task) {
        }

        /**
         * A new download task or a finished one redraws the grid; progress events are ignored.
         */
        @Override
        public void onNewTask() {
        	EmpAppTuijianAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onFinishTask(DownLoadInfo task) {
            // Posting the redraw through Utils.openPageHander makes it run on that handler's
            // thread, whichever thread reports the finished task.
            Utils.openPageHander.post(new Runnable() {
                @Override
                public void run() {
                    EmpAppTuijianAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

}
