/*
 * Lists apps that have updates, backed by the caller's list. setApplist can swap in a different
 * list later. Tapping a row toggles its operation panel and hides the panel of the previously
 * tapped row, which is tracked in lastAppOperate. The arrow button starts an update through
 * SrvManager.processEmpSetupScript. Each bind checks the row against the download manager's task
 * list, marks a queued app as updating and removes it from the list once its download is complete.
 * Every progress, new-task and finish event calls notifyDataSetChanged, which reruns that check
 * for the visible rows.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class EmpAppUpdateAdapter extends BaseAdapter {

    /**
     * Holds the caller's list object, not a copy, so the removal in getView also shrinks the
     * caller's list.
     */
    ArrayList<AppDataInfo> uppdateApp;
    private Context mContext;
    /**
     * The operation panel last toggled by a row tap; opening another row's panel hides this one
     * first.
     */
    private LinearLayout lastAppOperate;
    private MyDataSetObserver mObserver;
    private EMPDownLoadManager downloadManager;
    private LayoutInflater inflater;

    public EmpAppUpdateAdapter(Context c, ArrayList<AppDataInfo> applist) {
    	this.uppdateApp = applist;
        this.mContext = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mObserver = new MyDataSetObserver();
        this.downloadManager = EMPDownLoadManager.getInstance(null);
        this.downloadManager.deleteflag= false;
        this.downloadManager.addObserver(this.mObserver);
        
    }
    
    /**
     * Replaces the backing list without redrawing; call notifyDataSetChanged afterwards for the
     * list view to use it.
     */
    public void  setApplist(ArrayList<AppDataInfo> list){
    	uppdateApp = list;
    }

    @Override
    public int getCount() {
        return uppdateApp.size();
    }

    @Override
    public AppDataInfo getItem(int position) {
      return uppdateApp.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        final AppDataInfo s = getItem(position);
        
        final ViewHolder vh;
        if (convertView == null) {
            
            if(Global.isPAD){
                convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_appmanage_appupdate_item_pad"), null);
            }else{
                convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext,"R.layout.emp_appmanage_appupdate_item"), null);
            }

            vh = new ViewHolder();
            vh.applist = (RelativeLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_app"));
            vh.appOperate = (LinearLayout)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_view_operate"));
            vh.name = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_local_app_name"));
            vh.version = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_local_app_version"));
            vh.size = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_local_app_size"));
            vh.updateInfo = (TextView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_appupdate_info"));
            vh.appArrow = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_appupdate_btn"));
            vh.leftIcon = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.widget_icon"));
            vh.middleLine = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(mContext,"R.id.emp_category_item_line"));
            
            convertView.setTag(vh);
        } else{
            vh = (ViewHolder)convertView.getTag();
        }
        
        Drawable d = FileUtils.getDrawable(s.icon_, convertView.getContext());
        // An app that is not set up gets the default icon even when its icon file loads.
        if(s.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP || d == null){
            vh.leftIcon.setImageResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_grid_icon"));
        }else{
            vh.leftIcon.setImageDrawable(d);
        }        
        
        // Hidden on every bind so a recycled row does not bring an open panel along to a different
        // app.
        vh.appOperate.setVisibility(View.GONE);
        
        vh.name.setText(s.name_);
        vh.version.setText("版本  " + s.version_);

        // An empty size description hides the divider line and leaves the size text as it was.
        if(s.appSizeDescription_.length()<=0){
            vh.middleLine.setVisibility(View.GONE);
        }else{
            vh.size.setText(s.appSizeDescription_);
        }
        
        vh.updateInfo.setText(s.description_);
		
        final ViewHolder holder = vh;
        vh.applist.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Example: tapping row A opens A's panel, tapping row B hides A's and opens B's,
                // and tapping B again closes B's, with lastAppOperate ending on B's panel each
                // time.
                if(lastAppOperate!=null&&lastAppOperate!=holder.appOperate && lastAppOperate.getVisibility()==View.VISIBLE){
                    lastAppOperate.setVisibility(View.GONE);
                }
                
                if(holder.appOperate.getVisibility() != View.VISIBLE){
                    holder.appOperate.setVisibility(View.VISIBLE);
                }
                else{
                    holder.appOperate.setVisibility(View.GONE);
                }
                lastAppOperate = holder.appOperate;
            }
        });
        

        vh.appArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The button is disabled and switched to the updating image at once, before the
			    // download manager reports anything, so a second tap cannot start the update
			    // again.
			    holder.appArrow.setClickable(false);
			    holder.appArrow.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_updateing"));
			    Toast.makeText(v.getContext(), "开始更新" + s.name_, Toast.LENGTH_SHORT).show();
				SrvManager.processEmpSetupScript(s);
				
			}
		});
        
        // An app already in the download queue shows as updating; once fully downloaded it leaves the list
        vh.appArrow.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_appstart_img"));
        // Rows are matched to download tasks by appid_. Tasks without an appinfo are skipped.
        ArrayList<DownLoadInfo> list =  EMPDownLoadManager.getInstance(null).getDownLoadInfos(0);
        for(DownLoadInfo info:list){
            if(info.appinfo != null){
                if(info.appinfo.appid_.equals(s.appid_)){
                    vh.appArrow.setClickable(false);
                    vh.appArrow.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_updateing"));
                    // A download counts as finished only when it is not paused, its total size is
                    // known (non-zero) and current bytes equal total. The app is then removed from
                    // the list and the list is redrawn, after the layout pass that binds this row.
                    if(!info.isPause_ && info.totalBytes_ != 0){
                        if(info.currentBytes_ == info.totalBytes_){
                            Utils.openPageHander.post(new Runnable() {
                                public void run() {
                                    // remove(Object) drops the first element equal to s, and the
                                    // redraw then shortens the list by one row.
                                    uppdateApp.remove(s);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }  
		
        return convertView;
    }

    private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

        /**
         * Redrawing on each progress event lets the bind-time check notice the moment
         * currentBytes_ reaches totalBytes_.
         */
        @Override
        public void onUpdateProgress(DownLoadInfo task) {
            EmpAppUpdateAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onNewTask() {
        	EmpAppUpdateAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onFinishTask(DownLoadInfo task) {
        	EmpAppUpdateAdapter.this.notifyDataSetChanged();
        }
    }
    
    /**
     * Caches the row's child views in the convertView tag so recycled rows skip the lookups.
     */
    private static class ViewHolder {
		RelativeLayout applist;
        LinearLayout appOperate;
        ImageView appArrow, leftIcon, middleLine;
        TextView name, version, size, updateInfo;
	}

}
