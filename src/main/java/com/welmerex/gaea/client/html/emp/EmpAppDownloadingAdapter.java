/*
 * Shows the running and paused downloads from the EMPDownLoadManager singleton, reading group 0.
 * Each row has an icon, a progress bar, status text, a speed, and stop, pause and start buttons.
 * The constructor clears the manager's deleteflag and registers a task observer. Task finish,
 * new-task and progress callbacks then redraw the whole list and refresh the manager activity. The
 * button listeners update the row at once and then pass the task's transId_ to the manager's pause
 * or remove call; start calls the task's startDownload directly.
 */
package com.welmerex.gaea.client.html.emp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.EMPDownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;

public class EmpAppDownloadingAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	private EMPDownLoadManager downloadManager;

	private MyDataSetObserver mObserver;
	
	/**
	 * The pattern prints two decimals with no forced leading digit. For example 0.5 MB formats as
	 * ".50", which is why the progress strings below prepend "0" when they start with ".".
	 */
	private DecimalFormat df = new DecimalFormat("###.00");

	public EmpAppDownloadingAdapter(Context context) {
		super();
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mObserver = new MyDataSetObserver();
		// Obtains the shared manager, so every adapter instance observes the same task list.
		downloadManager = EMPDownLoadManager.getInstance(null);
		downloadManager.deleteflag = false;
		downloadManager.addObserver(mObserver);

	}

	@Override
	public int getCount() {
		// Group 0 is the only group this adapter reads, for both count and items.
		return downloadManager.getCount(0);
	}

	@Override
	public Object getItem(int pos) {
		return downloadManager.getItem(0, pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder vh;
		// The manager returns Object, so each item is cast to DownLoadInfo; the listeners below
		// capture both the task and its app data.
		final DownLoadInfo info = (DownLoadInfo) getItem(pos);
		final AppDataInfo app = info.appinfo;

		if (convertView == null) {
			// layout的id
			int itemId;
			if (Global.isPAD) {
				itemId = Utils.getResourcesIdentifier(mContext,
						"R.layout.emp_appmanage_downloading_item_pad");
			} else {
				itemId = Utils.getResourcesIdentifier(mContext,
						"R.layout.emp_appmanage_downloading_item");
			}
			convertView = inflater.inflate(itemId, null);
			vh = new ViewHolder();
			vh.stopBtn = (ImageView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_delete"));
			vh.pauseBtn = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_downloading_pause"));
			vh.startBtn = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.emp_downloading_start"));
			vh.leftIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.widget_icon"));
			vh.name = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_name"));
			vh.progressText = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_setup"));
			vh.speed = (TextView) convertView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.widget_speed"));
			vh.progressBar = (ProgressBar) convertView
					.findViewById(Utils.getResourcesIdentifier(mContext,
							"R.id.downloading_item_info_progress_horizontal"));
			// 存储数据
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Exactly one of start and pause is visible: start when the task is paused, pause while it
		// runs.
		if (info.isPause_ == true) {
			vh.startBtn.setVisibility(View.VISIBLE);
			vh.pauseBtn.setVisibility(View.GONE);
			vh.startBtn.setImageResource(Utils.getResourcesIdentifier(
					mContext, "R.drawable.emp_appstart_img"));
		} else {
			vh.startBtn.setVisibility(View.GONE);
			vh.pauseBtn.setVisibility(View.VISIBLE);
			vh.pauseBtn.setImageResource(Utils.getResourcesIdentifier(
					mContext, "R.drawable.emp_apppause_img"));
		}

		// Secondary progress is a percentage. For example 512 of 2048 bytes gives 51200.0 / 2048 =
		// 25. With totalBytes_ at 0 the double division gives Infinity or NaN, and the int cast
		// turns those into Integer.MAX_VALUE or 0.
		vh.progressBar.setSecondaryProgress((int) ((info.currentBytes_ * 100.0) / info.totalBytes_));

		Drawable drawable = null;
		// The icon is read only from the manager's cache file for the artwork URL. The bundled
		// default icon is used when no path, no file or no drawable results.
		String iconPath = EMPDownLoadManager.getInstance(null)
				.getCacheFilePath(app.artworkurl);
		if (iconPath != null && new File(iconPath).exists()) {
			drawable = FileUtils.getDrawable(iconPath, convertView.getContext());
		}

		if (drawable != null) {
			vh.leftIcon.setImageDrawable(drawable);
		} else {
			vh.leftIcon.setImageResource(R.drawable.exmobi_applistview_deficon);
		}

		vh.name.setText(app.name_);
		// The installing state overrides the paused and running text, and locks the pause and stop
		// buttons.
		if (info.isInstallIng()) {
			vh.progressText.setText("安装中，请等待...");
			vh.pauseBtn.setClickable(false);
			vh.pauseBtn.setImageResource(Utils.getResourcesIdentifier(
					mContext, "R.drawable.emp_installing"));
			vh.stopBtn.setClickable(false);
			vh.speed.setText("");
		} else if (info.isPause_ == true) {
			vh.speed.setText("0K/s");
			// While paused, lastMillisecond is reset to -1 and the speed is forced to 0K/s.
			info.lastMillisecond = -1;
			// A paused task that is still waiting to start shows its total size only, not bytes
			// done.
			if (info.isWaitToDownload()) {
				vh.progressText.setText("等待中 " + "  "
						+ app.appSizeDescription_);
			} else {
				vh.speed.setText("0K/s");
				// Bytes are converted to MB. For example 1572864 / 1048576 = 1.5, which formats as
				// "1.50M/" followed by the app's size text.
				double size = info.currentBytes_ / (1024.0 * 1024);
				String currentsize = df.format(size) + "M";
				String percent = currentsize + "/" + app.appSizeDescription_;
				if (percent.startsWith(".")) {
					percent = "0" + percent;
				}
				vh.progressText.setText("已暂停" + "   " + percent);
			}
		} else {
			vh.speed.setText(info.speedStr);
			double size = info.currentBytes_ / (1024.0 * 1024);
			String currentsize = df.format(size) + "M";
			String percent = currentsize + "/" + app.appSizeDescription_;
			if (percent.startsWith(".")) {
				percent = "0" + percent;
			}
			vh.progressText.setText("下载中" + "   " + percent);
		}

		// The listener casts mContext to EmpAppManagerActivity, so this adapter must be
		// constructed with that activity as its context.
		vh.stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EMPDownLoadManager.getInstance(null).processRemovefileandtask(
						"" + info.transId_,
						EmpAppDownloadingAdapter.this.mContext);
				((EmpAppManagerActivity) mContext).refreshDownloadInfo();
			}
		});

		// A final copy of the holder so the listeners can update the same row views.
		final ViewHolder holder = vh;
		// Setting a click listener makes an Android view clickable again, which is why the
		// installing check is repeated after all listeners are set.
		vh.pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The row switches to its paused look before the manager is told, so the UI does
				// not wait for the manager call.
				info.isPause_ = true;
				info.lastMillisecond = -1;
				holder.startBtn.setVisibility(View.VISIBLE);
				holder.pauseBtn.setVisibility(View.GONE);
				double size = info.currentBytes_ / (1024.0 * 1024);
				String currentsize = df.format(size) + "M";
				String percent = currentsize + "/" + app.appSizeDescription_;
				if (percent.startsWith(".")) {
					percent = "0" + percent;
				}
				holder.progressText.setText("已暂停" + "   " + percent);
				holder.speed.setText("0K/s");
				EMPDownLoadManager.getInstance(null).processPausefileandtask(
						"" + info.transId_,
						EmpAppDownloadingAdapter.this.mContext);
			}
		});

		vh.startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// 启动新下载
				info.isPause_ = false;
				holder.startBtn.setVisibility(View.GONE);
				holder.pauseBtn.setVisibility(View.VISIBLE);
				double size = info.currentBytes_ / (1024.0 * 1024);
				String currentsize = df.format(size) + "M";
				String percent = currentsize + "/" + app.appSizeDescription_;
				if (percent.startsWith(".")) {
					percent = "0" + percent;
				}
				holder.progressText.setText("下载中" + "   " + percent);

				// The start listener updates the row first, then calls startDownload on the task,
				// then runs the setup script for the app.
				info.startDownload();
				SrvManager.processEmpSetupScript(app);
			}
		});

		// Re-applies the lock that setOnClickListener above undid for an installing task.
		if (info.isInstallIng()) {
			vh.pauseBtn.setClickable(false);
			vh.stopBtn.setClickable(false);
		}

		return convertView;
	}

	private static class ViewHolder {
		ImageView stopBtn; // 删除下载的任务
		ImageView pauseBtn; // 暂停下载的任务
		ImageView startBtn; // 启动下载的任务
		ImageView leftIcon;
		TextView size;
		TextView name;
		TextView progressText;
		TextView speed;
		ProgressBar progressBar;

	}

	/**
	 * Every task event, including each progress tick, triggers a full list rebind.
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onFinishTask(DownLoadInfo info) {
			EmpAppDownloadingAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onNewTask() {
			EmpAppDownloadingAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo info) {
			EmpAppDownloadingAdapter.this.notifyDataSetChanged();
		}
	}

	/**
	 * After rebinding, the manager activity's download info is refreshed whenever the global
	 * context is that activity.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (GaeaMain.context_ instanceof EmpAppManagerActivity) {
			((EmpAppManagerActivity) GaeaMain.context_)
					.refreshDownloadInfo();
		}
	}
}
