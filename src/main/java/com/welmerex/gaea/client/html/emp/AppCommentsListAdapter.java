/*
 * Adapts the comment list of one AppDataInfo for a list view, building each row from a recycled or
 * newly inflated layout whose views are found by resource name. getCount and getItem both treat a
 * null or empty comment list as having no rows, so getView returns null only when there is no
 * comment at that position. getView fills a user line, the comment text and a row of five star
 * images for each comment. Calling notifyDataSetChanged also pushes the app's comment count to the
 * hosting activity, which must be an EmpAppDetialActivity.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.os.AppCommentInfo;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

public class AppCommentsListAdapter extends BaseAdapter {
	/**
	 * Rows read appinfo.commentList directly each time, so changes to that list show up after
	 * notifyDataSetChanged.
	 */
	AppDataInfo appinfo;
	Context mContext;
	private LayoutInflater inflater = null;

	public AppCommentsListAdapter(Context context, AppDataInfo app) {
		mContext = context;
		appinfo = app;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		if (appinfo.commentList != null && appinfo.commentList.size() > 0) {
			return appinfo.commentList.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (appinfo.commentList != null && appinfo.commentList.size() > 0) {
			return appinfo.commentList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewhodle;
		if (getItem(position) == null) {
			return null;
		}
		AppCommentInfo info = (AppCommentInfo) getItem(position);
		if (convertView == null) {
			viewhodle = new ViewHolder();
			convertView = inflater.inflate(
					Utils.getResourcesIdentifier(mContext,
							"R.layout.emp_appdetial_comments_item"), null);
			viewhodle.userInfo = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_detail_appDetail_one"));
			viewhodle.commentInfo = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_detail_appDetail_two"));
			viewhodle.starInfo = (LinearLayout) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_appdetail_starline"));
			convertView.setTag(viewhodle);
		} else {
			viewhodle = (ViewHolder) convertView.getTag();
		}
		try {
			// Shows the login id and the first 10 characters of commenttime. If commenttime is
			// null or shorter than 10 characters, only the login id is shown.
			viewhodle.userInfo.setText("用户    " + info.loginid  + "    " + info.commenttime.trim().substring(0, 10));
		} catch (Exception e) {
			viewhodle.userInfo.setText("用户    " + info.loginid);
		}
		viewhodle.commentInfo.setText(info.commentinfo);
		// A recycled row still holds the stars of the comment it showed before, so the row is
		// cleared before it is refilled; when starnumber is empty the star row stays blank.
		viewhodle.starInfo.removeAllViews();
		// 按评分填充一排五颗星
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				Utils.changeDipToPx(12), Utils.changeDipToPx(14));
		if (info.starnumber.length()>0){
			float starNum = Utils.parseToFloat(info.starnumber, 0);
			for (int i = 0; i < 5; i++) {
				ImageView imageView = new ImageView(convertView.getContext());
			
				imageView.setLayoutParams(parms);
				// Fractional ratings round up: starNum 3.5 fills indexes 0 to 3 (four stars) and
				// leaves index 4 empty, while a rating of 0 leaves all five empty.
				if (i < starNum){
					imageView.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_star_fill"));
					
				}else{
					imageView.setBackgroundResource(Utils.getResourcesIdentifier(mContext,"R.drawable.emp_star_empty"));
				}	
				viewhodle.starInfo.addView(imageView, i);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's three child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView userInfo;
		TextView commentInfo;
		LinearLayout starInfo;
	}
	
	/**
	 * Each redraw request also refreshes the host's comment counter from appinfo.comments, parsed
	 * to an int; the cast fails for any context that is not an EmpAppDetialActivity.
	 */
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		if (mContext!=null){
			((EmpAppDetialActivity)mContext).refreshCommentNum(Utils.parseToInt(appinfo.comments, 0));
		}
	}
}
