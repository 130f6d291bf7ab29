/*
 * Supplies the cells for a grid of six transition icons, picking one of two parallel icon sets
 * with the isOpen flag fixed at construction. Every drawable id is looked up by name through
 * Utils.getResourcesIdentifier with GaeaMain.getContext() while the field initialisers run, so
 * that context must already be set before an adapter is built. setSelectPosition marks one index
 * whose cell shows the "_click" variant instead. It does not trigger a redraw itself, so the
 * caller must refresh the view afterwards.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Utils;

public class EmpSwitchAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * -1 matches no position because positions start at 0, so initially no cell is drawn as
	 * selected.
	 */
	int selectPosition = -1;
	boolean isOpen =true;
	/**
	 * The four arrays are index-aligned, so position i means the same transition in each.
	 * closeimages swaps the left/right and top/bottom pairs of openimages: index 0 is slideleft
	 * here and slideright there.
	 */
	Integer[] openimages = { Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideleft"),
			       			 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideright"),
				 			 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidetbottom"),
				 			 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidettop"),
				 			 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_fadein"),
				 			 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_zoomout"),};
	Integer[] closeimages = {Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideright"),
							 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideleft"),
							 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidettop"),
							 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidetbottom"),
							 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_fadeout"),
							 Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_zoomin"),};
	/**
	 * These are the selected variants in the same order as openimages, so selectOpenImages[i]
	 * replaces openimages[i] when i is selected.
	 */
	Integer[] selectOpenImages={Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideleft_click"),
								Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideright_click"),
								Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidebottom_click"),
								Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidetop_click"),
								Utils.getResourcesIdentifier(GaeaMain.getContext(), " R.drawable.emp_icon_fadein_click"),
								Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_zoomout_click"),};
	/**
	 * These are the selected variants in the same order as closeimages.
	 */
	Integer[] selectCloseImages ={Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideright_click"),
								  Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slideleft_click"),
								  Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidetop_click"),
								  Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_slidebottom_click"),
								  Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_fadeout_click"),
								  Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.drawable.emp_icon_zoomin_click"),};
	

	public EmpSwitchAdapter(Context c,boolean isopen) {
		this.mContext = c;
		this.isOpen = isopen;
		mInflater = LayoutInflater.from(mContext);
		
	}
	
	/**
	 * Only stores the index. Call notifyDataSetChanged afterwards so getView redraws the
	 * backgrounds.
	 */
	public void setSelectPosition(int posi){
		selectPosition = posi  ;
	}
	
	public int getImageWidth(){
		// Always measures openimages[0], even when isOpen is false.
		return mContext.getResources().getDrawable(openimages[0]).getIntrinsicWidth();
	}
			
	@Override
	public int getCount() {
		// Both arrays hold six entries, so the count is 6 in either mode.
		return isOpen?openimages.length:closeimages.length;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder holder = null;
		// Images and ids are bound on every call, whether the view is inflated or passed in.
		if (contentView == null){
			holder = new ViewHolder();
			contentView = mInflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_gridview_item"), null);
			// The id is resolved against GaeaMain.context_, not mContext.
			holder.mImg = (ImageView) contentView.findViewById(Utils.getResourcesIdentifier(GaeaMain.context_, "R.id.exmobi_mImage"));
			holder.mImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		// Example: with selectPosition 2 and isOpen true, cell 2 gets selectOpenImages[2] and
		// every other cell gets its openimages entry.
		if(selectPosition==position){
			holder.mImg.setBackgroundResource(isOpen?selectOpenImages[position]:selectCloseImages[position]);
		}else{
			holder.mImg.setBackgroundResource(isOpen?openimages[position]:closeimages[position]);
		}				
		// Both the normal and the clicked ids are kept on the holder, which is reachable through
		// the view's tag.
		holder.imgDrawableId=isOpen?openimages[position]:closeimages[position];
		holder.imgClickDrawableId=isOpen?selectOpenImages[position]:selectCloseImages[position];
		return contentView;
	}
	/**
	 * This holder is attached to each inflated cell with setTag, so a recycled view reuses its
	 * ImageView without calling findViewById again.
	 */
	public static class ViewHolder {
		public ImageView mImg;
		public boolean isClick=false;
		public int imgDrawableId;
		public int imgClickDrawableId;
	}
}
