/*
 * Shows the file categories held by EmpManager as a list, one row per String array: element 0 is
 * the title and the category sent on click, element 1 is the second text line, and element 2 is
 * the icon key. The adapter reads EmpManager's own list object, so it keeps no separate copy of
 * the rows. Changes in that list and download start or finish events both make the list redraw.
 * Tapping a row or its tip image posts the same file-list request event for that category.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.eventemp.EmpGetFileListEvent;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class EmpFileboxNetAdapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by EmpManager's list object, so later changes to that list show
	 * here once the view is redrawn.
	 */
	private ArrayList<String[]> fileCategoryList = new ArrayList<String[]>();
	private Context mContext;
	/**
	 * Icon keys already handed to the downloader, so a row redrawn before its icon arrives does
	 * not start a second download; keys are matched case-insensitively.
	 */
	public ArrayList<String> reqIconList = new ArrayList();
	private EMPDownLoadManager downloadManager;
	private MyDataSetObserver mObserver;
	private ListDataSetObserver mListObserver;

	/**
	 * Registers with both EmpManager and the download manager, so each of them holds a reference
	 * to this adapter's observers from here on.
	 */
	public EmpFileboxNetAdapter(Context c) {
		mContext = c;
		fileCategoryList = EmpManager.getInstance().fileCategoryList;
		mObserver = new MyDataSetObserver();
		mListObserver = new ListDataSetObserver();
		EmpManager.getInstance().addObserver(mListObserver);
		downloadManager = EMPDownLoadManager.getInstance(null);
		// Resets deleteflag on the shared download manager each time one of these adapters is
		// built.
		downloadManager.deleteflag = false;
		downloadManager.addObserver(mObserver);

	}

	public int getCount() {
		return fileCategoryList.size();
	}

	public Object getItem(int position) {
		return fileCategoryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Redraws rows when a download is added or finishes, so a freshly cached icon replaces the
	 * default one.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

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

	/**
	 * Passes EmpManager's list notifications on to this adapter, which keeps the views in step
	 * with the shared list.
	 */
	private class ListDataSetObserver extends DataSetObserver {
		public ListDataSetObserver() {

		}

		@Override
		public void onChanged() {
			EmpFileboxNetAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			EmpFileboxNetAdapter.this.notifyDataSetInvalidated();
		}

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// Starts as null, so the cache lookup below always runs and each row's icon is set again,
		// even on a recycled view.
		Drawable d = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (Global.isPAD) {
				convertView = inflater.inflate(Utils
						.getResourcesIdentifier(mContext,
								"R.layout.emp_filebox_list_net_item_pad"), null);
			} else {
				convertView = inflater.inflate(Utils
						.getResourcesIdentifier(mContext,
								"R.layout.emp_appmark_list_item"), null);

			}
			vh = new ViewHolder();
			vh.deskTopMoreListItemName = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_mark_list_item_text_nane"));
			vh.deskTopMoreListItemTip = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_mark_list_tip"));
			vh.categoryDetailItemIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_mark_item_logo"));
			vh.deskTopMoreListItemText = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_mark_list_item_text_cont"));
			vh.emp_mark_list_item = (RelativeLayout) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_mark_list_item"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (d == null) {
			// The cache path comes from the icon key with -1 and "7"; the same call below decides
			// whether a download is needed, so the two checks match.
			String iconPath = downloadManager.getCacheFilePath(
					fileCategoryList.get(position)[2], -1,
					"7");
			File fi = new File(iconPath);
			if (fi.exists()) {
				d = FileUtils.getDrawable(iconPath, mContext);
			} else {
				Resources r = mContext.getResources();
				d = r.getDrawable(Utils.getResourcesIdentifier(mContext,
						"R.drawable.emp_grid_icon"));
			}
		}

		if (d != null) {
			vh.categoryDetailItemIcon.setImageDrawable(d);
		}
		vh.deskTopMoreListItemName.setText(fileCategoryList.get(position)[0]);
		vh.deskTopMoreListItemTip.setBackgroundResource(Utils
				.getResourcesIdentifier(mContext, "R.drawable.emp_detail_bg"));
		vh.deskTopMoreListItemText.setText(fileCategoryList.get(position)[1]);

		// Rows with a null or empty icon key never start a download and keep the default icon.
		if (fileCategoryList.get(position)[2] != null
				&& fileCategoryList.get(position)[2].length() > 0) {
			boolean isFind = false;
			for (int i = 0; i < reqIconList.size(); i++) {
				if (reqIconList.get(i).equalsIgnoreCase(
						fileCategoryList.get(position)[2])) {
					isFind = true;
					break;
				}
			}
			String iconPath = downloadManager.getCacheFilePath(
					fileCategoryList.get(position)[2], -1,
					"7");
			File fi = new File(iconPath);
			if (fi.exists()) {
				isFind = true;
			}
			// A download starts only when the key has not been requested yet and no cached file
			// exists; the key is then recorded so the next redraw skips it.
			if (!isFind) {
				Utils.doDownloadEmpFile(fileCategoryList.get(position)[2],
						false);
				reqIconList.add(fileCategoryList.get(position)[2]);
			}
		}

		// The listener reads the list at click time through the captured position, so it sends
		// whatever category sits at that index when tapped.
		vh.deskTopMoreListItemTip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String type = fileCategoryList.get(position)[0];
				EmpGetFileListEvent event = new EmpGetFileListEvent();
				event.appid_ = "home_exmobi@welmerex";
				event.categoryType = type;
				// If a put throws JSONException, the event is still posted with whatever
				// requestData already holds.
				try {
					event.requestData.put("version",
							Global.getGlobal().empVersion);
					event.requestData.put("filecategory", type);
				} catch (JSONException e) {

				}
				// Event code 3 carries the EmpGetFileListEvent; the whole-row listener below posts
				// the identical event.
				EventManager.getInstance().postEvent(3, event,
						mContext);
			}
		});

		vh.emp_mark_list_item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String type = fileCategoryList.get(position)[0];
				EmpGetFileListEvent event = new EmpGetFileListEvent();
				event.appid_ = "home_exmobi@welmerex";
				event.categoryType = type;
				try {
					event.requestData.put("version",
							Global.getGlobal().empVersion);
					event.requestData.put("filecategory", type);
				} catch (JSONException e) {

				}
				EventManager.getInstance().postEvent(3, event,
						mContext);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView deskTopMoreListItemName;
		ImageView deskTopMoreListItemTip;
		ImageView categoryDetailItemIcon;
		RelativeLayout emp_mark_list_item;
		TextView deskTopMoreListItemText;
	}

}
