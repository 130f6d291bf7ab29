/*
 * Feeds the local file list from EmpManager's fileBoxInfo list: count, items and rows all read
 * that shared list directly. A DataSetObserver registered with EmpManager forwards its change and
 * invalidate signals to this adapter. Each row shows a type-based icon, the file name and creation
 * time, and a hidden operation bar that a tap on the row opens; only the most recently tapped bar
 * is tracked for collapsing. The open and delete controls build the path from PreviewManager's
 * file box cache directory plus the file name. A successful delete removes the entry from the
 * shared list and refreshes.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.database.DataSetObserver;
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

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.EmpFileBoxInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;

public class EmpFileBoxLocalAdapter extends BaseAdapter {
	private LayoutInflater inflater;	
	private EmpManager mEmpManager;
	/**
	 * Kept so EmpManager can call back into this adapter; it is registered in the constructor.
	 */
	private MyDataSetObserver mObserver;
	/**
	 * Operation bar of the most recently tapped row, used to close it when another row is tapped;
	 * null until the first tap.
	 */
	private LinearLayout lastAppOperate;
	
	public SrvManager srvManager_;
	private Context mContext;
	
	public EmpFileBoxLocalAdapter(Context context) {
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
        mEmpManager = EmpManager.getInstance();
        mObserver = new MyDataSetObserver();
        // Once registered, any change EmpManager announces redraws the list without the activity
        // holding a reference to this adapter.
        mEmpManager.addObserver(mObserver);
      
	}
	
    @Override
	public int getCount() {
		// Reads the shared list size on each call, so the rows track whatever EmpManager holds
		// now; an empty list gives zero rows and lets the activity's empty view show.
		return mEmpManager.fileBoxInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmpManager.fileBoxInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id shifts when an earlier entry is deleted.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EmpFileBoxInfo fileInfo  = (EmpFileBoxInfo) getItem(position);
		

		ViewHolder vh;
		// Inflates a fresh row only when no recycled view is offered; the holder stored as the tag
		// caches the child lookups so recycled rows skip findViewById.
		if (convertView == null) {

             // Tablets get their own row layout; both layouts must contain every id looked up
             // below.
             if(Global.isPAD)  {
                convertView = inflater.inflate(
							Utils.getResourcesIdentifier(mContext, "R.layout.emp_filebox_local_item_pad"),
						null);

             
             }else{

                 convertView = inflater.inflate(
							Utils.getResourcesIdentifier(mContext, "R.layout.emp_filebox_local_item"),
						null);
             }
              
            vh = new ViewHolder();
            vh.applist = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_app"));
            vh.appOperate = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_operate"));
            vh.appDetailLine = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_appdetial_line"));
            vh.appUninstallLine = (LinearLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_appdelete_line"));            
            vh.appUninstall = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_operate_uninstall"));
            vh.appDetail = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_view_operate_detail"));
            vh.leftIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.widget_icon"));
            vh.name = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_filebox_name"));
            vh.time = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_local_file_time"));
            
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
       
		
		// The icon is chosen from the file type; when FileUtils has no drawable for it, the
		// generic grid icon is used.
		Drawable d = FileUtils.getDrawable(fileInfo.fileotype,convertView.getContext());
		if (d != null){
			vh.leftIcon.setImageDrawable(d);
		}else{
			vh.leftIcon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_grid_icon"));
		}
		
		  
        // Collapsed on every bind so a recycled row never shows a bar left open for another file.
        vh.appOperate.setVisibility(View.GONE);
        
        vh.name.setText(fileInfo.filename);
        vh.time.setText(fileInfo.filecreatetime);
        
        final ViewHolder holder = vh;
        
        // Toggle this row's operation bar and collapse the previously opened one
        vh.applist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Example: tapping row A opens A's bar; tapping row B closes A if it is still
            	// visible and opens B; tapping B again closes B. The fade animation runs only when
            	// opening.
            	if (lastAppOperate != null && lastAppOperate != holder.appOperate) {
            		if (lastAppOperate.getVisibility() == View.VISIBLE) {
            			lastAppOperate.setVisibility(View.GONE);
            		}
            	}
				if (holder.appOperate.getVisibility() != View.VISIBLE) {
					holder.appOperate.setVisibility(View.VISIBLE);
					holder.appOperate.setLayoutAnimation(EmpAnimationManager
							.getInstance().getFadeAnim(100));
				} else {
					holder.appOperate.setVisibility(View.GONE);
				}
				lastAppOperate = holder.appOperate;
            }
        });
       
        
        vh.appDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Opens the cached copy at cacheDir/filename through Utils; the detail icon and
				// the line around it do the same thing.
				String psth = PreviewManager.getInstance()
						.getFileBoxCacheDirPath() + "/" + fileInfo.filename;
	    		Utils.openFile(psth,v.getContext());
	    		MobArkAgent.onEvent(GaeaMain.context_, "fileopenlocal", "点击本地文件打开");
            }
        });
       
        vh.appDetailLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	    		String psth = PreviewManager.getInstance().getFileBoxCacheDirPath()
						+ "/" + fileInfo.filename;
				Utils.openFile(psth,v.getContext());
				MobArkAgent.onEvent(GaeaMain.context_,"fileopenlocal","点击本地文件打开");
            }
        });
      
        
        vh.appUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Deletes the cached file. Only when it exists and delete returns true is the
				// entry removed from the shared list, the list refreshed and a toast with the file
				// name shown; a missing file or a failed delete changes nothing visible.
				String psth = PreviewManager.getInstance().getFileBoxCacheDirPath()
						+ "/" + fileInfo.filename;
				File fi = new File(psth);
				if (fi.exists()) {
					boolean ret = fi.delete();
					if (ret) {
						mEmpManager.fileBoxInfo.remove(fileInfo);
						notifyDataSetChanged();
						Toast.makeText(v.getContext(),
								fileInfo.filename + "已删除", Toast.LENGTH_SHORT).show();
						MobArkAgent.onEvent(GaeaMain.context_, "filedelete", "点击本地文件删除");
					}
				}
            }
        });
        // Same delete as the icon above, attached to the wider line around it.
        vh.appUninstallLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				String psth = PreviewManager.getInstance().getFileBoxCacheDirPath()
						+ "/" + fileInfo.filename;
				File fi = new File(psth);
				if (fi.exists()) {
					boolean ret = fi.delete();
					if (ret) {
						mEmpManager.fileBoxInfo.remove(fileInfo);
						notifyDataSetChanged();
						Toast.makeText(v.getContext(),
								fileInfo.filename + "已删除", Toast.LENGTH_SHORT).show();
						MobArkAgent.onEvent(GaeaMain.context_,"filedelete","点击本地文件删除");
					}
				}
            }
        });
        // Consume clicks on the operation bar so they do not reach the row
        vh.appOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

		return convertView;
	}
	
	/**
	 * Caches one row's child views and is stored as that row's tag.
	 */
	private static class ViewHolder {
		RelativeLayout applist;
		LinearLayout appOperate;
		LinearLayout appDetailLine;
		LinearLayout appUninstallLine;
		ImageView appUninstall;
		ImageView appDetail;
		ImageView leftIcon;
		TextView name;
		TextView time;
	}
	
	
	/**
	 * Relays EmpManager's notifications: onChanged redraws the rows and onInvalidated marks the
	 * data as no longer valid.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	
	
	
}
