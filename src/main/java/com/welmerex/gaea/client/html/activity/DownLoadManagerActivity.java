/*
 * Lists downloads from the DownLoadManager singleton. items_ holds the running downloads followed
 * by the finished ones, TaskAdapter turns each into a two-line row, and a tap opens a finished
 * file. observer_ is registered with the manager in onCreate and removed in onDestroy. Each of its
 * callbacks calls refresh, which rebuilds items_ on the UI thread.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * Download manager of the (non-EMP) client: the running downloads with their progress, then the
 * finished files (newest first); tapping a finished file opens it.
 */
public class DownLoadManagerActivity extends Activity {

	/**
	 * Download progress listener. Managers keep observers in weak references, so an owner must
	 * hold its observer itself. onFinishTask may be called with null (an app install finished).
	 */
	public static interface TaskObserver {
		void onNewTask();

		void onUpdateProgress(DownLoadInfo task);

		void onFinishTask(DownLoadInfo task);
	}

	private final ArrayList<DownLoadInfo> items_ = new ArrayList<DownLoadInfo>();
	private TaskAdapter adapter_;
	/**
	 * Held in a field for the screen's lifetime, which keeps it reachable while registered. Every
	 * callback ignores its argument and reloads the whole list, so a null task does no harm.
	 */
	private final TaskObserver observer_ = new TaskObserver() {
		public void onNewTask() {
			refresh();
		}

		public void onUpdateProgress(DownLoadInfo task) {
			refresh();
		}

		public void onFinishTask(DownLoadInfo task) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GaeaMain.setContext(this);
		setTitle("下载管理");
		ListView list = new ListView(this);
		adapter_ = new TaskAdapter();
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				DownLoadInfo task = items_.get(position);
				// Only finished downloads open; a tap on a running one does nothing.
				if (task.type_ == DownLoadManager.DOWN_LOADED) {
					Utils.openFile(task.filePath_, DownLoadManagerActivity.this);
				}
			}
		});
		setContentView(list);
		// Registered before the first refresh, so an update arriving right after the list is
		// filled still triggers a reload.
		DownLoadManager.getInstance(null).addObserver(observer_);
		refresh();
	}

	private void refresh() {
		// Callbacks may come from other threads; posting to the UI thread keeps items_ and the
		// adapter change on the thread that draws the list.
		runOnUiThread(new Runnable() {
			public void run() {
				DownLoadManager manager = DownLoadManager.getInstance(null);
				items_.clear();
				// Running downloads come first, then finished ones, each group in the order the
				// manager returns it.
				items_.addAll(manager.getDownLoadInfos(DownLoadManager.DOWN_LOADING));
				items_.addAll(manager.getDownLoadInfos(DownLoadManager.DOWN_LOADED));
				adapter_.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before teardown, so the manager stops triggering refresh on a destroyed
		// screen.
		DownLoadManager.getInstance(null).removelObserver(observer_);
		super.onDestroy();
	}

	private class TaskAdapter extends BaseAdapter {

		public int getCount() {
			return items_.size();
		}

		public Object getItem(int position) {
			return items_.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownLoadManagerActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			DownLoadInfo task = items_.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(task.fileName_);
			String info;
			if (task.type_ == DownLoadManager.DOWN_LOADED) {
				info = task.updateTime_;
			} else {
				// Computed in double, so currentBytes times 100 cannot overflow a long. Example:
				// 512 of 2048 bytes gives 25. A total of 0 or less shows 0% and avoids a division
				// by zero.
				int percent = task.totalBytes_ > 0 ? (int) (task.currentBytes_ * 100.0 / task.totalBytes_) : 0;
				// A paused download gets a suffix after its percentage.
				info = percent + "%" + (task.isPause_ ? " 暂停" : "");
			}
			((TextView) convertView.findViewById(android.R.id.text2)).setText(info);
			return convertView;
		}
	}
}
