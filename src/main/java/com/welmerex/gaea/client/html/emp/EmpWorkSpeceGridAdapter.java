/*
 * Fills a grid page with a slice [start, end) of the installed widget apps from AppManager,
 * followed by one extra "添加" (add) cell. The constructor copies that slice and registers
 * MyDataSetObserver with the AppManager. When the data changes, the observer asks the hosting
 * EmpWorkSpaceActivity to refresh, so the Context passed in must be that activity. The public
 * isDelete flag shows or hides the delete badge on every cell the next time the grid redraws.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class EmpWorkSpeceGridAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<AppDataInfo> mWidgetsManager = new ArrayList<AppDataInfo>();
	public boolean isDelete = false;
	private AppManager mWidgetManager;
	private MyDataSetObserver mObserver;
	/**
	 * This is the full list from AppManager, while mWidgetsManager holds only this page's slice.
	 */
	public ArrayList<AppDataInfo> allmWidgetsManager;
	 public EmpWorkSpeceGridAdapter(Context c, int start ,int end) {
		 this.mWidgetManager = AppManager.getInstance();
		 allmWidgetsManager= this.mWidgetManager.getInstalledButConponentWidgets();
		 // start and end must lie within the full list, or ArrayList.get throws. For example,
		 // start 8 and end 16 copies items 8 to 15.
		 for(int i = start;i<end;i++){
			 AppDataInfo appdatainfo = allmWidgetsManager.get(i);			
			 mWidgetsManager.add(appdatainfo);
		 }
		 this.mContext = c;
		 mObserver = new MyDataSetObserver();
		 mWidgetManager.addObserver(mObserver);
	 } 
	 
	 @Override
	 public int getCount() 
	 { 
	     // One extra cell is added for the add button. For example, 8 apps give 9 cells, and the
	     // add cell sits at position 8.
	     return mWidgetsManager.size() + 1;
	 } 

	 @Override
	 public Object getItem(int position) {
		 // The add cell has no AppDataInfo, so callers get null for it.
		 return position == mWidgetsManager.size() ? null : mWidgetsManager.get(position);
	 }

	 @Override 
	 public long getItemId(int position) {
	     return position;
	 }
		
	 @Override 
	 public View getView(int position, View convertView, ViewGroup parent) { 
	     ViewHolder vh; 
	     if (convertView == null) {
	    	 LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	 // The pad or phone layout is chosen only when a view is inflated, and recycled views
	    	 // keep the layout they were inflated with.
	    	 if(Global.isPAD){
	    		 convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.emp_pad_grid_item"),null);
	    	 }else{
	    		 convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.emp_grid_item"),null);
	    	 }
	         vh = new ViewHolder(); 
	         vh.deskTopGridItemView = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_grid_item_layout"));
	         vh.deskTopGridItemIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_grid_item_logo"));
	         vh.deskTopGridItemDeleteIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_grid_item_delete"));
	         vh.deskTopGridItemName = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext, "R.id.emp_grid_item_name"));
	         convertView.setTag(vh); 
	     } else { 
	         vh = (ViewHolder) convertView.getTag(); 
	     } 
	     
	     // This also applies to the add cell, which shows a delete badge too when isDelete is
	     // true.
	     if (isDelete ) {
	    	 vh.deskTopGridItemDeleteIcon.setVisibility(View.VISIBLE);
	     }else{
	    	 vh.deskTopGridItemDeleteIcon.setVisibility(View.GONE);
	     }
	     
	     if(position == mWidgetsManager.size()) {//添加按钮		    
				// The add cell clears the image drawable and uses a background instead, so a
				// recycled app cell does not keep its old icon.
				vh.deskTopGridItemIcon.setImageDrawable(null);
				vh.deskTopGridItemIcon.setBackgroundResource(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_add_yingyong"));
				 vh.deskTopGridItemName.setText("添加");
			}else{
			 AppDataInfo appItem = mWidgetsManager.get(position);
			 // Resetting the background to 0 removes the add-button background that a recycled add
			 // cell may still carry.
			 vh.deskTopGridItemIcon.setBackgroundResource(0);
			 Drawable d = FileUtils.getDrawable(appItem.icon_,this.mContext);
			 // If the app's icon file gives no drawable, the bundled emp_grid_icon is used
			 // instead.
			 if(d == null){
				 d = mContext.getResources().getDrawable(Utils.getResourcesIdentifier(mContext, "R.drawable.emp_grid_icon"));
			 }
			  if(d!= null){
				  vh.deskTopGridItemIcon.setImageDrawable(d);
			  }
			 vh.deskTopGridItemName.setText(appItem.name_);
			}
			return convertView;
	}
	
	 private class ViewHolder {
		RelativeLayout deskTopGridItemView;
		ImageView deskTopGridItemIcon;
		ImageView deskTopGridItemIconbg;
		ImageView deskTopGridItemDeleteIcon;
		TextView deskTopGridItemName;
	 }

	
	/**
	 * 该类继承于DataSetObserver，实现了DataSetObserver.onChanged()和DataSetObserver.onInvalidated()方法。
	 * 若观察者的数据改变，就会调用onChanged()方法。
	 * 而onInvalidated()方法，则是当观察者数据失效时，被调用。
	 */
	private class MyDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			((EmpWorkSpaceActivity) mContext).refreshWorkSpece();
		}

		@Override
		public void onInvalidated() {
			// The invalidation is forwarded to this adapter's own observers, such as the GridView.
			notifyDataSetInvalidated();
		}
	}
}
