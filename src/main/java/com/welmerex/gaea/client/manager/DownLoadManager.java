package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The client's download cache and task list, for the page engine's downloads (commands 4, 5 and
 * 9) and every cache type; EMPDownLoadManager is its twin for EMP app packages. Partial files
 * live in data/downloadcache/{normal,client,app} under the MD5 of their url, with a
 * DownloadCaches row for resuming. A finished task moves to data/download/ and to the done list.
 */
public class DownLoadManager {
	public static final String tag = "DownLoadManager";

	public static final int DOWN_LOADING = 0;
	public static final int DOWN_LOADED = 1;

	public static String DOWNLOADCACHETYPE_NORMAL = "0";
	public static String DOWNLOADCACHETYPE_CLIENT = "1";
	public static String DOWNLOADCACHETYPE_APP = "2";
	public static String DOWNLOADCACHETYPE_OPENFILE = "3";

	public byte lock[] = new byte[0];

	public static DownLoadManager gInstance_;

	private ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> mObservers = new ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>>();

	private BasicDataBase sysDb_;

	public ArrayList<DownLoadInfo> downLoadingList_ = new ArrayList<DownLoadInfo>();
	public ArrayList<DownLoadInfo> downLoadedList_ = new ArrayList<DownLoadInfo>();

	/** Lazily created singleton. The database passed on later calls is ignored. */
	public static DownLoadManager getInstance(BasicDataBase sysDb) {
		if (gInstance_ == null) {
			gInstance_ = new DownLoadManager(sysDb);
		}
		return gInstance_;
	}

	private DownLoadManager(BasicDataBase sysDb) {
		sysDb_ = sysDb;
		String dir = Utils.getSysFilePath("data", "downloadcache") + "/";
		new File(dir + "normal").mkdirs();
		new File(dir + "client").mkdirs();
		new File(dir + "app").mkdirs();
		new File(Utils.getSysFilePath("data", "imagecache")).mkdirs();
	}

	/** Cache file of url for a cache type; null for an unknown type. */
	public String getCacheFilePath(String url, int transId, String type) {
		String dir = Utils.getSysFilePath("data", "downloadcache") + "/";
		String md5 = Utils.md5(url);
		if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_APP)) {
			return dir + "app/" + md5 + ".zip";
		} else if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_CLIENT) || type.equalsIgnoreCase("8")) {
			return dir + "client/" + md5 + ".apk";
		} else if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_NORMAL) || type.equalsIgnoreCase(DOWNLOADCACHETYPE_OPENFILE)
				|| type.equalsIgnoreCase("5") || type.equalsIgnoreCase("9")) {
			return dir + "normal/" + md5 + ".data";
		} else if (type.equalsIgnoreCase("7")) {
			return Utils.getSysFilePath("data", "imagecache") + "/" + md5;
		}
		return null;
	}

	/** Rows of url (of one type, or of all with a null or empty type); null on a database error. */
	private ArrayList<String[]> queryCaches(String url, String type) {
		if (type != null && type.length() > 0) {
			return sysDb_.executeQuery("select * from DownloadCaches where url = ? and downloadtype = ?",
					new String[] { url, type });
		}
		return sysDb_.executeQuery("select * from DownloadCaches where url = ?", new String[] { url });
	}

	private void deleteRows(String url, String type) {
		if (type != null && type.length() > 0) {
			sysDb_.executeUpdate("delete from DownloadCaches where url = ? and downloadtype = ?",
					new Object[] { url, type });
		} else {
			sysDb_.executeUpdate("delete from DownloadCaches where url = ?", new Object[] { url });
		}
	}

	/**
	 * The cache record of url and type whose file still exists (its size taken from the file),
	 * else null; a record whose file is gone is deleted.
	 */
	public DownLoadDataInfo getCacheFile(String url, String type) {
		ArrayList<String[]> list = queryCaches(url, type);
		if (list == null || list.size() <= 1) {
			return null;
		}
		String[] item = list.get(1);
		String path = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADEDFILEPATH];
		if (path == null) {
			return null;
		}
		File fi = new File(path);
		if (!fi.exists()) {
			deleteRows(url, type);
			return null;
		}
		DownLoadDataInfo info = new DownLoadDataInfo();
		info.fileCachePath_ = path;
		info.url_ = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADURL];
		info.downloadtype_ = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADTYPE];
		info.fileName_ = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADFILENAME];
		info.totalSize_ = Utils.parseToInt(item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADTOTALFILESIZE], 0);
		info.downloadedSize_ = Utils.parseToInt(item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADEDFILESIZE], 0);
		info.updatetime_ = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADUPDATETIME];
		if (fi.length() != info.downloadedSize_) {
			info.downloadedSize_ = (int) fi.length();
			upDateDataBase(info.url_, info.downloadedSize_, info.totalSize_);
		}
		return info;
	}

	/** Drops the first cache record of url and its file (a client package file is kept). */
	public void deleteData(String url) {
		ArrayList<String[]> list = queryCaches(url, null);
		if (list == null || list.size() <= 1) {
			return;
		}
		String[] item = list.get(1);
		String type = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADTYPE];
		String path = item[EMPDownLoadManager.DownLoadCacheValueIndex.DOWNLOADEDFILEPATH];
		if (path != null && !DOWNLOADCACHETYPE_CLIENT.equalsIgnoreCase(type)) {
			FileUtils.deleteFile(path);
		}
		deleteRows(url, type);
	}

	public void upDateDataBase(String url, long len, long totallen) {
		sysDb_.executeUpdate("update DownloadCaches set downloadedfilesize = ?, totalfilesize = ? where url = ?",
				new Object[] { String.valueOf(len), String.valueOf(totallen), url });
	}

	/**
	 * Records (or updates) the partial cacheFile of a transfer, so a later request for url resumes
	 * from it. An empty file is deleted instead.
	 */
	public void insertDataBase(int transId, String url, String type, String cacheFile, int totalBtyes) {
		File fi = new File(cacheFile);
		int filesize = (int) fi.length();
		if (filesize <= 0) {
			fi.delete();
			return;
		}
		if (getCacheFile(url, type) != null) {
			upDateDataBase(url, filesize, totalBtyes);
			return;
		}
		String name = FileUtils.getFileShortName(cacheFile);
		DownLoadInfo task = findTask(transId);
		if (task != null) {
			name = task.fileName_;
		}
		sysDb_.executeUpdate("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(?,?,?,?,?,?,?)",
				new Object[] { url, type, name, String.valueOf(filesize), String.valueOf(totalBtyes), cacheFile,
						String.valueOf(new DateTime().getSeconds()) });
	}

	private DownLoadInfo findTask(int transId) {
		for (int i = 0; i < downLoadingList_.size(); i++) {
			if (downLoadingList_.get(i).transId_ == transId) {
				return downLoadingList_.get(i);
			}
		}
		return null;
	}

	/** A file download (command 9) starts: it joins the running tasks under transId, in its normal cache file. */
	public void downLoadNewFile(String filename, int transId, String url) {
		synchronized (lock) {
			DownLoadInfo info = new DownLoadInfo();
			info.transId_ = transId;
			info.url_ = url;
			info.fileName_ = filename;
			info.filePath_ = getCacheFilePath(url, transId, DOWNLOADCACHETYPE_NORMAL);
			downLoadingList_.add(info);
			notifyObservers();
		}
	}

	/** Gives the task of transId the file name from the reply; returns its cache path, or "". */
	public String changeFileName(int transid, String url, String filename) {
		synchronized (lock) {
			DownLoadInfo info = findTask(transid);
			if (info == null) {
				return "";
			}
			info.fileName_ = filename;
			return info.filePath_;
		}
	}

	/** Cancels a transfer: its cache records, partial file and task go. */
	public void removeFile(int transId, Context context) {
		synchronized (lock) {
			DownLoadInfo info = findTask(transId);
			if (info == null) {
				return;
			}
			deleteRows(info.url_, null);
			if (!new File(info.filePath_).delete()) {
				Log.e(tag, "removeFile(): can NOT delete " + info.filePath_);
			}
			downLoadingList_.remove(info);
			notifyObservers();
		}
	}

	/**
	 * A transfer finished: its cache records go, the file moves to data/download/<fileName_>
	 * (replacing one of that name) and the task to the front of the done list.
	 */
	public void downloadComplete(int transId, Context context) {
		synchronized (lock) {
			DownLoadInfo info = findTask(transId);
			if (info == null) {
				return;
			}
			deleteRows(info.url_, null);
			if (info.totalBytes_ <= 0 && info.currentBytes_ > 0) {
				info.totalBytes_ = info.currentBytes_;
			}
			info.currentBytes_ = info.totalBytes_;
			String name = new File(String.valueOf(info.fileName_)).getName();
			if (name.length() == 0 || name.equals(".") || name.equals("..")) {
				name = new File(info.filePath_).getName();
			}
			String path = Global.getFileRootPath() + "data/download/" + name;
			File dst = new File(path);
			if (new File(info.filePath_).exists()) {
				dst.delete();
				Utils.moveTo(info.filePath_, path);
			}
			info.filePath_ = path;
			info.type_ = DOWN_LOADED;
			info.updateTime_ = Utils.getFmtDateTime("%d-%02d-%02d %02d:%02d:%02d");
			downLoadingList_.remove(info);
			downLoadedList_.add(0, info);
			notifyObservers();
		}
	}

	/** Progress of a transfer, applied on the openPageHander looper (speed resampled each second). */
	public void setTransactionInfo(final int transid, final int currentBytes_, final int totalBytes_, final Context context) {
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				DownLoadInfo info = findTask(transid);
				if (info == null) {
					return;
				}
				if (info.totalBytes_ == 0 && totalBytes_ > 0) {
					info.totalBytes_ = totalBytes_;
					return;
				}
				if (info.currentBytes_ < info.totalBytes_) {
					long now = System.currentTimeMillis();
					if (info.lastMillisecond > 0) {
						long d = now - info.lastMillisecond;
						if (d > 1000) {
							info.downloadSpeed = 1000L * (currentBytes_ - info.lastSize) / (d * 1024.0);
							info.speedStr = new DecimalFormat("###").format(info.downloadSpeed) + "K/s";
							info.lastMillisecond = now;
							info.lastSize = currentBytes_;
						}
					} else {
						info.lastMillisecond = now;
						info.lastSize = currentBytes_;
					}
					info.currentBytes_ = info.cacheBytes + currentBytes_;
					fireUpdateEvent(info);
				}
			}
		});
	}

	/** "bytes 0-499/1234" gives {0, 1234}; a part that does not parse gives -1. */
	public int[] parseContentRange(String cr, int currbytes, int totalbytes) {
		int[] tempbytes = new int[2];
		int pos = cr.indexOf("bytes") + "bytes".length();
		int pos2 = cr.indexOf('-');
		tempbytes[0] = Utils.parseToInt(cr.substring(pos, pos2).trim(), -1);
		pos = cr.indexOf("/", pos2) + 1;
		tempbytes[1] = Utils.parseToInt(cr.substring(pos).trim(), -1);
		return tempbytes;
	}

	/**
	 * Whether a resumed reply fits the cached record of url: false when the total differs, after
	 * the record is reset to 0 of the new total (command 4 also deletes the file) and the task
	 * restarts from 0.
	 */
	public boolean checkFile(String url, String type, int currbytes, int totalbytes, int command) {
		DownLoadDataInfo info = getCacheFile(url, type);
		if (info == null || info.totalSize_ == totalbytes) {
			return true;
		}
		upDateDataBase(url, 0, totalbytes);
		if (command == 4) {
			new File(info.fileCachePath_).delete();
		}
		for (int i = 0; i < downLoadingList_.size(); i++) {
			if (downLoadingList_.get(i).url_.equals(url)) {
				downLoadingList_.get(i).cacheBytes = 0;
			}
		}
		return false;
	}

	public ArrayList<DownLoadInfo> getDownLoadInfos(int type) {
		return type == DOWN_LOADING ? downLoadingList_ : downLoadedList_;
	}

	public void addObserver(DownLoadManagerActivity.TaskObserver observer) {
		synchronized (lock) {
			mObservers.add(new WeakReference<DownLoadManagerActivity.TaskObserver>(observer));
		}
	}

	public void removelObserver(DownLoadManagerActivity.TaskObserver ob) {
		synchronized (lock) {
			for (int i = mObservers.size() - 1; i >= 0; i--) {
				if (mObservers.get(i).get() == ob) {
					mObservers.remove(i);
				}
			}
		}
	}

	public void notifyObservers() {
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			DownLoadManagerActivity.TaskObserver obs = mObservers.get(i).get();
			if (obs != null) {
				obs.onNewTask();
			} else {
				mObservers.remove(i);
			}
		}
	}

	public void fireUpdateEvent(DownLoadInfo task) {
		for (int i = mObservers.size() - 1; i >= 0; i--) {
			DownLoadManagerActivity.TaskObserver obs = mObservers.get(i).get();
			if (obs != null) {
				obs.onUpdateProgress(task);
				if (task.currentBytes_ >= task.totalBytes_) {
					obs.onFinishTask(task);
				}
			} else {
				mObservers.remove(i);
			}
		}
	}
}
