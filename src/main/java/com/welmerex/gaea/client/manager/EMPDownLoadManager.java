/*
 * Keeps one shared manager for download tasks: an in-memory list of tasks that are downloading,
 * paused or waiting, a list of finished downloads, and resumable cache records in the
 * DownloadCaches table of a BasicDataBase, with the cache files kept in normal, client and app
 * folders under a downloadcache directory. getCacheFile and getAllCacheDatas check each table row
 * against the file on disk and drop rows whose file is gone. insertDataBase and upDateDataBase
 * record progress, and deleteDataByCount, deleteDataByTime and checkFiles prune old records and
 * orphan files. Transfer progress comes in through setTransactionInfo, which is posted to
 * Utils.openPageHander, updates byte counts and speed, and notifies observers that are held only
 * by weak reference. Several methods synchronize on the shared lock array while they walk or
 * change downLoadingList_.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.InterruptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.emp.EmpAppDetialActivity;
import com.welmerex.gaea.client.html.emp.EmpAppMarkActivity;
import com.welmerex.gaea.client.html.emp.EmpCategoryDetailActivity;
import com.welmerex.gaea.client.html.emp.EmpFileBoxActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.DateTime;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EMPDownLoadManager {
	public static final String tag = "EMPDownLoadManager";

    /**
     * Selects which list getCount, getItem, getDownLoadInfos, add and remove work on. DOWN_LOADING
     * is also compared against DownLoadInfo.type_, where 0 marks an active transfer, 2 a paused
     * one and 4 a waiting one.
     */
    public static final int DOWN_LOADING=0;
    public static final int DOWN_LOADED=1;
    
    /**
     * Zero-length array used only as a monitor object. Methods that change downLoadingList_ or the
     * observer list synchronize on it.
     */
    public byte lock[] = new byte[0];

    /**
     * Singleton slot that getInstance fills. setTransactionInfo and the menu helpers reach the
     * lists through it rather than through this.
     */
    public static EMPDownLoadManager gInstance_;
    
    /**
     * Observers are wrapped in WeakReference so that registering an activity does not keep it
     * alive. Entries cleared by the GC are removed lazily by the notify loops.
     */
    private ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> mObservers =   
            new ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>>();
    
    private BasicDataBase sysDb_;
    
    public static String DOWNLOADIMGCACHEDIR = "imagecache";
    public static String DOWNLOADCACHEDIR_EMPICON = "empicon";
    public static String DOWNLOADCACHEDIR = "downloadcache";
    public static String DOWNLOADCACHEDIR_NORMAL = "normal";
    public static String DOWNLOADCACHEDIR_CLIENT = "client";
    public static String DOWNLOADCACHEDIR_APP = "app";
    /**
     * Type codes stored as strings in the downloadtype column and passed to getCacheFilePath,
     * which also accepts the bare codes "5", "7", "8" and "9".
     */
    public static String DOWNLOADCACHETYPE_NORMAL="0";
    public static String DOWNLOADCACHETYPE_CLIENT="1";
    public static String DOWNLOADCACHETYPE_APP="2";
    public static String DOWNLOADCACHETYPE_OPENFILE="3";
   
    /**
     * Holds tasks whose type_ is 0 (active), 2 (paused, resumable) or 4 (waiting to start). Most
     * lookups match on transId_ or url_.
     */
    public ArrayList<DownLoadInfo> downLoadingList_;
    /**
     * Finished downloads, newest first, because add inserts at index 0.
     */
    public ArrayList<DownLoadInfo> downLoadedList_;
    public String tmpFilePath_; 
    public int id_;
    public WinManagerModule pWinManagerModule_;
    public String StoragePath_;
    public String saveFileName_ ;
    /**
     * Base folder for openFile. File names are appended directly, so the trailing slash is
     * required.
     */
    private final String filePath = Global.getFileRootPath() + "data/download/";
    public boolean deleteflag=false;
    public ArrayList<String> reqIconList = new ArrayList<String>();
	/**
	 * Lazily creates the singleton on the first call. Later calls ignore sysDb, so the first
	 * caller must pass the database, otherwise every SQL method works against a null sysDb_.
	 */
	public static EMPDownLoadManager getInstance(BasicDataBase sysDb){
		if(gInstance_ == null){
			gInstance_ = new EMPDownLoadManager(sysDb);
		}
		return gInstance_;
	}
	
	private EMPDownLoadManager(BasicDataBase sysDb){
		if (sysDb != null) {
			sysDb_ = sysDb;
		}
        downLoadingList_ = new ArrayList<DownLoadInfo>();
        downLoadedList_ = new ArrayList<DownLoadInfo>();
        id_=0;
        StoragePath_ = "";
        // Takes module 0 from EventManager and casts it to WinManagerModule. This needs
        // EventManager to be set up before the first getInstance call.
        pWinManagerModule_ = (WinManagerModule) EventManager.getInstance()
                .getModule(0);
		// Creates the cache directories as soon as the singleton is built, so that cache paths
		// built later point at existing folders.
		init();
	}
	
	public void init(){
		checkCacheDirectory();
	}
	
	/**
	 * Creates the downloadcache base folder and then its normal, app and client subfolders. A
	 * failed mkdirs is only logged and the method still returns true, so callers cannot tell that
	 * a folder is missing.
	 */
	private boolean checkCacheDirectory(){
		String path = Utils.getSysFilePath("data", DOWNLOADCACHEDIR);
		File cacheDir = new File(path);
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				Log.e(tag, "checkCacheDirectory():Can NOT make directory, path = "+path);
			}
		}	
		
		// 创建下载二级目录
		path = getNormalDownLoadCacheDir();
		File NormalDir = new File(path);
		if (!NormalDir.exists()) {
			if (!NormalDir.mkdirs()) {
				Log.e(tag, "checkCacheDirectory():Can NOT make directory, path = "+path);
			}
		}
		// 创建app下载二级目录
		path = getAppDownLoadCacheDir();
		File ApptDir = new File(path);
		if (!ApptDir.exists()) {
			if (!ApptDir.mkdirs()) {
				Log.e(tag, "checkCacheDirectory():Can NOT make directory, path = "+path);
			}
		}
		// 创建client下载二级目录
		path = getClientDownLoadCacheDir();
		File ClientDir = new File(path);
		if (!ClientDir.exists()) {
			if (!ClientDir.mkdirs()) {
				Log.e(tag, "checkCacheDirectory():Can NOT make directory, path = "+path);
			}
		}	
		return true;
	}
	public void loadData(Context context) {
		loadDataBaseData();
	}
	
	/**
	 * 读取数据库中的数据
	 */
	private void loadDataBaseData() {
		// Cleared first so that calling loadData twice does not duplicate tasks. Finished-download
		// entries are left untouched.
		downLoadingList_.clear();
		 ArrayList<DownLoadDataInfo> list = getAllCacheDatas();
		 
		 for(int i=0;i<list.size();i++){
			 DownLoadDataInfo data = list.get(i);
			 // Only app-type rows ("2") become tasks. Rows of other types stay in the table but
			 // never appear in the list.
			 if(data.downloadtype_.equalsIgnoreCase(DOWNLOADCACHETYPE_APP))
			 {
				 DownLoadInfo info = new DownLoadInfo();
				 info.url_ = data.url_;
				 info.type_ = 2;
				 // Restored tasks have no live transfer yet. transId_ -1 matches no real
				 // transaction until changeFileName or downLoadNewFile binds one.
				 info.transId_ = -1;
				 info.isPause_ = true;
				 info.fileName_ = data.fileName_;
				 info.filePath_ = data.fileCachePath_;
				 info.totalBytes_=data.totalSize_;
				 // cacheBytes keeps the bytes already on disk. setTransactionInfo later adds them
				 // to the bytes of the new transfer to show overall progress.
				 info.cacheBytes = data.downloadedSize_;
				 info.currentBytes_ = info.cacheBytes;
				 info.totalBytes_ = data.totalSize_;
				 if(info.fileName_!=null && info.fileName_.length()>0)
				 {
				    // fileName_ is written as appid##name by downLoadNewFile. A row is restored
				    // only when the split gives exactly two parts; an empty or malformed name
				    // drops the task from the list.
				    String[] idName = info.fileName_.split("##");
				    if(idName.length==2)
				    {
				    	AppDataInfo app = new AppDataInfo();
				    	app.downloadurl = data.url_;
				    	app.appid_ = idName[0];; 
				    	app.name_ = idName[1];
				    	info.appinfo=app;
				    	// The size label is in KB below 1024 KB, otherwise in MB. Example:
				    	// 3,145,728 bytes gives 3072 KB, so the label is 3.00M; 512,000 bytes
				    	// gives 500 KB, labelled 500.00K.
				    	double appSize = ((double) info.totalBytes_)/(1024);
						// The "###.00" pattern prints no leading zero, so 512 bytes (0.5 KB) shows
						// as ".50K".
						DecimalFormat df = new DecimalFormat("###.00");
						if (appSize >= 1024) {
							app.appSizeDescription_ = df.format(appSize/(1024)) + "M";
						} else {
							app.appSizeDescription_ = df.format(appSize) + "K";
						}
					    downLoadingList_.add(info);
				    }
				 }
			 }
		 }
	}
	
	/**
	 * Runs the statements read from the sys file createdownloadtable.sql against the system
	 * database. This must happen before any query on DownloadCaches.
	 */
	public void createTable(Context context){
		String path = Utils.getSysFilePath("sys", "createdownloadtable.sql");
		String sql = FileUtils.readFile(path, context);
		sysDb_.executeUpdate(sql);
	}
	
	private String getClientDownLoadCacheDir(){
		StringBuffer s = new StringBuffer();
		String path = Utils.getSysFilePath("data", DOWNLOADCACHEDIR);
		s.append(path);
		s.append("/").append(DOWNLOADCACHEDIR_CLIENT);
		return s.toString();
	}
	
	private String getAppDownLoadCacheDir(){
		StringBuffer s = new StringBuffer();
		String path = Utils.getSysFilePath("data", DOWNLOADCACHEDIR);
		s.append(path);
		s.append("/").append(DOWNLOADCACHEDIR_APP);
		return s.toString();
	}
	
	private String getNormalDownLoadCacheDir(){
		StringBuffer s = new StringBuffer();
		String path = Utils.getSysFilePath("data", DOWNLOADCACHEDIR);
		s.append(path);
		s.append("/").append(DOWNLOADCACHEDIR_NORMAL);
		return s.toString();
	}
	
	private String getImglDownLoadCacheDir(){
		StringBuffer s = new StringBuffer();
		String path = Utils.getSysFilePath("data", DOWNLOADIMGCACHEDIR);
		s.append(path);
		return s.toString();
	}
	
	public String getCacheFilePath(String url,int transId,String type){
		String s = null;
		String path = null;
		// Because the name comes only from the url, the same url always maps to the same file,
		// which lets a restarted download find its partial file.
		if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_APP)) {
			path = getAppDownLoadCacheDir();
			StringBuffer s1 = new StringBuffer();
			String md5 = url;
			md5 = Utils.md5(md5);
			s1.append(path).append('/').append(md5).append(".zip");
			s = s1.toString();
		} else if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_CLIENT) || type.equalsIgnoreCase("8")) {
			path = getClientDownLoadCacheDir();
			StringBuffer s1 = new StringBuffer();
			String md5 = url;
			md5 = Utils.md5(md5);
			s1.append(path).append('/').append(md5);
			s1.append(".apk");
			s = s1.toString();
		} else if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_NORMAL) || type.equalsIgnoreCase(DOWNLOADCACHETYPE_OPENFILE) || type.equalsIgnoreCase("5") || type.equalsIgnoreCase("9")) {
			path = getNormalDownLoadCacheDir();
			StringBuffer s1 = new StringBuffer();
			String md5 = url;
			md5 = Utils.md5(md5);
			s1.append(path).append('/').append(md5).append(".data");
			s = s1.toString();
		}else if (type.equalsIgnoreCase("7")) {
			path = getImglDownLoadCacheDir();
			StringBuffer s1 = new StringBuffer();
			String md5 = url;
			md5 = Utils.md5(md5);
			s1.append(path).append('/').append(md5);
			s = s1.toString();
		}
		return s;
	}
	
	/**
	 * Image-cache path for a url: the image folder plus the Utils.md5 value of the url. A null url
	 * returns null.
	 */
	public String getCacheFilePath(String url){
		String s=null;
		if(url==null)
		{
			return s;
		}
		String path = null;
		path = getImglDownLoadCacheDir();
		StringBuffer s1 = new StringBuffer();
		String md5 = url;
		md5 = Utils.md5(md5);
		s1.append(path).append('/').append(md5);
		s = s1.toString();
		return s;
	}
	
	/**
	 * Column positions that the row readers take from each String[] returned by a select * on
	 * DownloadCaches. They must match the table's column order.
	 */
	public static class DownLoadCacheValueIndex{
		public static int DOWNLOADUID=0;
		public static int DOWNLOADURL=1;
		public static int DOWNLOADTYPE = 2;
		public static int DOWNLOADFILENAME = 3;
		public static int DOWNLOADEDFILESIZE= 4;
		public static int DOWNLOADTOTALFILESIZE = 5;
		public static int DOWNLOADEDFILEPATH = 6;
		public static int DOWNLOADUPDATETIME = 7;
	}
	
	/**
	 * Builds a select on url, adding a downloadtype filter only when type is non-empty. Quotes are
	 * doubled by escapeSql, so the url a'b becomes 'a''b'. A null url is appended as the text
	 * null.
	 */
	public String getSQLQueryScript(String url,String type){
		StringBuffer s = new StringBuffer();
		s.append("select * from DownloadCaches where ");
		s.append("url = ").append("'").append(escapeSql(url)).append("' ");
		if(type!=null&&type.length()>0)
		{
			s.append(" and downloadtype = ").append("'").append(escapeSql(type)).append("'");
		}
		
		s.append(';');
		return s.toString();
	}
	
	/**
	 * A null row gives null. An index beyond the row length throws ArrayIndexOutOfBoundsException,
	 * so the index constants must fit the column count.
	 */
	private String getValueByIndex(String[] list,int index){
		String s =null;
		if(list==null)
			return s;
		Object value = list[index];
		if(value!=null)
			s = list[index].toString();
		return s;
	}
	
	/**
	 * 获取缓存数据
	 */
	public DownLoadDataInfo getCacheFile(String url,String type){
		// Returns null when the query fails, when there is no data row, when the path column is
		// null, or when the cached file no longer exists.
		DownLoadDataInfo info = null;
		String sql = getSQLQueryScript(url,type);
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if(list==null)
			return info;
		// Data rows start at index 1, so a size of 1 means no match. Only the first matching row
		// is read.
		if(list.size()>1){
			String[] item = list.get(1);
			String path =getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILEPATH);
			if(path!=null){
				File fi = new File(path);
				if(fi.exists()){
					info = new DownLoadDataInfo();
					info.fileCachePath_ = path;
					info.downloadtype_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTYPE);
					info.url_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADURL);
					info.totalSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTOTALFILESIZE), 0);
					info.downloadedSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILESIZE), 0);
					info.updatetime_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADUPDATETIME);
					info.fileName_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADFILENAME);
					
					// The file length wins over the stored count. Example: stored 1000, file 1500,
					// so the row is updated to 1500. The update matches the url only, so it
					// touches rows of every type with that url.
					long len = fi.length();
					if(len!=info.downloadedSize_){
						///更新数据库记录
						String dataurl =  info.url_;
						upDateDataBase(dataurl, (int)len,info.totalSize_);
						info.downloadedSize_ = (int)len;
					}
				}else{
					// A row whose file has vanished is deleted so that a later download starts
					// from scratch.
					sql = getSQLDeleteScript(url,type);///删除数据库记录
					sysDb_.executeUpdate(sql);
				}
			}
		}
		return info;
	}
	
	public boolean showAlert(UIbase.AlertType itype, String title, String msg,
            String nextAction, final JsCallBack callBackInfo,
            String cancelscript, final Context context){
		boolean flag =true;
		synchronized (lock) {
		}
		return flag;
	}
	
	/**
	 * Deletes each pending task's file from the global download directory, found by fileName_
	 * rather than filePath_, then clears the list.
	 */
	public void clearAllUnfinishedTask(Context context) {
		// Captured before the clear so that refreshPage runs only when there were tasks to remove.
		boolean flag = false;
		if(downLoadingList_.size()>0)
			flag = true;
		for (int i = 0; i < downLoadingList_.size(); i++) {
			DownLoadInfo info = downLoadingList_.get(i);
			StringBuffer filepath = new StringBuffer();
			filepath.append(Global.getGlobal().getDownLoadDirectory())
					.append('/').append(info.fileName_);
			File fi = new File(filepath.toString());
			if (fi.exists()) {
				boolean b = fi.delete();
				if (!b) {
					Log.e(tag,
							"clearAllUnfinishedTask():Can NOT delete file, path = "
									+ filepath.toString());
				}
			}
		}
		downLoadingList_.clear();
		if (flag) {
			refreshPage(context);
					}
	}
	
	public void refreshPage(Context context){
		
	}
	
	/**
	 * Returns the filePath_ of the first task matched, or "" when none matches. A task matches by
	 * transaction id, or as a paused app task (type 2) with the same url.
	 */
	public String changeFileName(int transid,String url,String filename){
		synchronized (lock) {
		String filePath_ = "";
		for (int i = 0; i < downLoadingList_.size(); i++) {
			DownLoadInfo info = downLoadingList_.get(i);
			if (info.transId_ == transid) {
				info.fileName_ = filename;
				filePath_ = info.filePath_;
				break;
			}else if(info.type_==2&&info.url_.equals(url)){
				info.fileName_ = filename;
				info.transId_ = transid;
				filePath_ = info.filePath_;
				break;
			}
		}
		return filePath_;
		}
	}
	
	/**
	 * Deletes the cached file and the table row for the first cache entry whose url matches,
	 * ignoring case. Client-type ("1") files are kept on disk and only their row is removed.
	 */
	public void deleteData(String url){
		ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
		String sql;
		sysDb_.beginTransaction();
		for(int i=cachelist.size()-1;i>=0;i--){
			DownLoadDataInfo data = cachelist.get(i);
			if(!data.url_.equalsIgnoreCase(url)){
				continue;
			}
			File fi = new File(data.fileCachePath_);
			if(fi.exists())///删除缓存文件
			{
				if(!data.downloadtype_.equalsIgnoreCase(DOWNLOADCACHETYPE_CLIENT)){
					FileUtils.deleteFile(data.fileCachePath_);
				}
			}
			sql = getSQLDeleteScript(data.url_,data.downloadtype_);///删除数据库记录
			sysDb_.executeUpdate(sql);
			break;
		}
		sysDb_.commitTransaction();
	}
	
	/**
	 * Returns the rows whose cached file still exists. As a side effect it deletes rows whose file
	 * is missing, which deleteData, deleteDataByCount and checkFiles all rely on.
	 */
	public ArrayList<DownLoadDataInfo> getAllCacheDatas(){
		ArrayList<DownLoadDataInfo> caches = new ArrayList<DownLoadDataInfo>();
		String sql = "select * from DownloadCaches;";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if(list==null)
			return caches;
		if(list.size()>1){
			for(int i=1;i<list.size();i++){
				String[] item = list.get(i);
				String path =getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILEPATH);
				String deleteSql = "";
				if(path!=null){
					File fi = new File(path);
					if(fi.exists()){
						DownLoadDataInfo data = new DownLoadDataInfo();
						data.fileCachePath_ = path;
						data.downloadtype_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTYPE);
						data.url_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADURL);
						data.fileName_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADFILENAME);
						data.totalSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTOTALFILESIZE), 0);
						data.downloadedSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILESIZE), 0);
						data.updatetime_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADUPDATETIME);
						caches.add(data);
					}
					else
					{
						// The delete is always issued with type "2", so for a missing file only an
						// app-type row with that url is removed.
						String type = DOWNLOADCACHETYPE_APP;
						String url = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADURL);
						deleteSql = getSQLDeleteScript(url,type);
						sysDb_.executeUpdate(deleteSql);
					}
				}
				
			}
		}
		return caches;
	}
	
	/**
	 * Trims the cache table down to count rows, removing entries from the front of the list that
	 * getAllCacheDatas returns.
	 */
	private void deleteDataByCount(int count){
		ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
		boolean flag; 
		if(cachelist.size()>count){
			sysDb_.beginTransaction();
			// Example: 23 rows and count 20, so the first three entries are deleted. count 0
			// removes every entry.
			while(cachelist.size()>count){
				DownLoadDataInfo data = cachelist.get(0);
				String sql = getSQLDeleteScript(data.url_,data.downloadtype_);
				flag = sysDb_.executeUpdate(sql);
				// The file is deleted only after its row delete succeeds, so a failed delete
				// leaves both the row and the file in place.
				if(flag){
					File fi = new File(data.fileCachePath_);
					if(fi.exists())	{
						boolean b = fi.delete();
						if (!b) {
							Log.e(tag,
									"deleteDataByCount():Can NOT delete file, path = "
											+ data.fileCachePath_);
						}						
					}
				}
				cachelist.remove(0);
			}
			sysDb_.commitTransaction();
		}
	}
	
	/**
	 * Same shape as getSQLQueryScript: the row must match on url, plus downloadtype when type is
	 * non-empty, with quotes escaped.
	 */
	private String getSQLDeleteScript(String url,String type){
		StringBuffer s = new StringBuffer();
		s.append("delete from DownloadCaches where ");
		s.append("url = ").append("'").append(escapeSql(url)).append("' ");
		if(type!=null&&type.length()>0)
		{
			s.append(" and downloadtype = ").append("'").append(escapeSql(type)).append("'");
		}
		s.append(';');
		return s.toString();
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles single quotes so that values can sit inside '...' SQL literals. null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Expires cache entries older than the number of days in the setting string. A null value, or
	 * the localized "never" value, leaves everything in place.
	 */
	public void deleteDataByTime(String day){
		Context ctx = GaeaMain.getContext();
		Resources rs = ctx.getResources();
		if (day != null && !day.equalsIgnoreCase(rs.getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_day_never")))) {
			// Strips the localized unit string and parses the rest. Text that does not parse falls
			// back to 3 days.
			int n = Utils.parseToInt(day.replace(rs.getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_unit")),""), 3);
			// A zero or negative day count clears the whole cache through deleteDataByCount(0).
			if (n <= 0) {
				deleteDataByCount(0);
			}else{
				DateTime date = new DateTime();
				int b = date.getSeconds();
				// The cutoff is in seconds, matching the updatetime that insertDataBase writes.
				// Example: n = 3 moves the cutoff back 259,200 seconds from now.
				int time = b-n*24*3600;
				
				ArrayList<DownLoadDataInfo> caches = new ArrayList<DownLoadDataInfo>();
				StringBuffer s= new StringBuffer();
				s.append("select * from DownloadCaches where updatetime < ").append(time).append("; ");
				String sql = s.toString();
				
				s.delete(0, s.length());
				ArrayList<String[]> list = sysDb_.executeQuery(sql);

				if(list==null)
					return;
				if(list.size()>1){
					for(int i=1;i<list.size();i++){
						String[] item = list.get(i);
						String path =getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILEPATH);
						// Rows with a null path are skipped and stay in the table.
						if(path!=null){
								DownLoadDataInfo data = new DownLoadDataInfo();
								data.fileCachePath_ = path;
								data.downloadtype_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTYPE);
								data.url_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADURL);
								data.fileName_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADFILENAME);
								data.totalSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADTOTALFILESIZE), 0);
								data.downloadedSize_ = Utils.parseToInt(getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADEDFILESIZE), 0);
								data.updatetime_ = getValueByIndex(item, DownLoadCacheValueIndex.DOWNLOADUPDATETIME);
								caches.add(data);
						}
					}
					ArrayList<DownLoadDataInfo> cachelist = caches;
					sysDb_.beginTransaction();
					// Each expired entry loses its file, if present, and its row, all inside one
					// transaction.
					for(int i=cachelist.size()-1;i>=0;i--){
						DownLoadDataInfo data = cachelist.get(i);
						File fi = new File(data.fileCachePath_);
						if(fi.exists())	{
							boolean b1 = fi.delete();
							if (!b1) {
								Log.e(tag,
										"deleteDataByTime():Can NOT delete file, path = "
												+ data.fileCachePath_);
							}
						}///删除文件
						sql = getSQLDeleteScript(data.url_,data.downloadtype_);///删除数据库记录
						sysDb_.executeUpdate(sql);
					}
					sysDb_.commitTransaction();
				}
				
			}
		}
	}
	
	
	/**
	 * Removes expired cache entries first, then deletes every file under downloadcache that no
	 * remaining cache row points to.
	 */
	public void checkFiles(){
		OaSetInfo set = Global.getOaSetInfo();
		deleteDataByTime(set.saveCacheDays_);
		String CachePath = Utils.getSysFilePath("sys:data/downloadcache");
		File fi = new File(CachePath);
		if(fi.exists()){
			ArrayList<File> list = new ArrayList<File>();
			FileUtils.listFiles(CachePath, list);
			// Read after the time-based pruning, so files of rows just expired count as orphans.
			ArrayList<DownLoadDataInfo> cachelist = getAllCacheDatas();
			for(int i=0;i<list.size();i++)
			{
				File f = list.get(i);
				if (f.isDirectory())
					continue;
				boolean isFind = false;
				for(int j=0;j<cachelist.size();j++){
					DownLoadDataInfo info = cachelist.get(j);
					// The match is an exact string compare, so stored paths must use the same form
					// as the paths FileUtils.listFiles returns, or valid cache files get deleted.
					if(f.getPath().equals(info.fileCachePath_))
					{
						isFind = true;
						break;
					}
				}
				if(!isFind){
					if(f.exists()){
						boolean b = f.delete();
						if (!b) {
							Log.e(tag,
									"checkFiles():Can NOT delete file, path = "
											+ f.getPath());
						}
					}
				}
			}
		}
	}
	/**
	 * Sets the downloaded and total sizes on every row with this url, of any type.
	 */
	public void upDateDataBase(String url, long len,long totallen) {
		StringBuffer s = new StringBuffer();
		s.append("UPDATE DownloadCaches SET ");
		//downloadedfilesize,totalfilesize 
		s.append("downloadedfilesize = ").append("'").append(len).append("'");
		s.append(',').append("totalfilesize = ").append("'").append(totallen).append("'");
		s.append("WHERE url = ").append("'").append(escapeSql(url)).append("';");
		String sql = s.toString();
		sysDb_.executeUpdate(sql);
	}

	/**
	 * Drops the first task with this transaction id from the list. Its cache file and table row
	 * are left in place.
	 */
	public void removeTask(int transcationID, Context context) {
		synchronized (lock) {
		for (int i = 0; i < downLoadingList_.size(); i++) {
			DownLoadInfo info = downLoadingList_.get(i);
			if (info.transId_ == transcationID) {
				info.filePath_ = "";
				downLoadingList_.remove(i);
				break;
			}
		}
		refreshPage(context);
		}
	}

	/**
	 * Queues an app as a waiting task (type 4) unless a task with the same url exists.
	 * downloadComplete later starts the first such task.
	 */
	public void addNewWaiteTask(AppDataInfo appinfo) {
		for (int i = 0; i < downLoadingList_.size(); i++) {
			DownLoadInfo info = downLoadingList_.get(i);
			if (info.url_.equals(appinfo.downloadurl)) {
				// 如果任务已经存在故退出
				return;
			}
		}
		DownLoadInfo info = new DownLoadInfo();
		info.isPause_ = true;
		info.appinfo = appinfo;
		info.type_ = 4;
		info.url_ = appinfo.downloadurl;
		downLoadingList_.add(info);
	}

	/**
	 * Adds an app as a paused, resumable task (type 2), skipping urls that are already listed.
	 */
	public void addNewPauseTask(AppDataInfo appinfo) {
		for (int i = 0; i < downLoadingList_.size(); i++) {
			DownLoadInfo info = downLoadingList_.get(i);
			if (info.url_.equals(appinfo.downloadurl)) {
				// 如果任务已经存在故退出
				return;
			}
		}
		DownLoadInfo info = new DownLoadInfo();
		info.isPause_ = true;
		info.appinfo = appinfo;
		info.type_ = 2;
		info.url_ = appinfo.downloadurl;
		downLoadingList_.add(info);
	}

	/**
	 * Returns filename unchanged, or null when appinfo is null. Creates a new task for an unknown
	 * url, or restarts the existing task for a known one.
	 */
	public String downLoadNewFile(AppDataInfo appinfo, String filename,
			int transid, String url, Context context) {
		if (appinfo != null) {
			synchronized (lock) {
				boolean isFind = false;
				DownLoadInfo pauseInfo = null;
				for (int i = 0; i < downLoadingList_.size(); i++) {
					DownLoadInfo info = downLoadingList_.get(i);
					if (info.url_.equals(url)) {
						isFind = true;
						pauseInfo = info;
						break;
					}
				}
				// New task: the app-type cache row, if one exists, supplies the resume point and
				// total; otherwise a fresh cache path is derived from the url.
				if (!isFind) {
					DownLoadInfo info = new DownLoadInfo();
					info.appinfo = appinfo;
					info.totalBytes_ = 0;
					info.currentBytes_ = 0;
					info.type_ = 0;
					info.transId_ = transid;
					String type = DOWNLOADCACHETYPE_APP;
					String urlKey = url.toString();
					String typeKey = type.toString();
					DownLoadDataInfo data = getCacheFile(urlKey, typeKey);
					if (data != null) {
						info.filePath_ = data.fileCachePath_;
						info.cacheBytes = data.downloadedSize_;
						info.totalBytes_ = data.totalSize_;
						// A task built from a cached partial file starts paused, so the transfer
						// resumes from cacheBytes rather than from zero.
						info.isPause_ = true;
					} else {
						info.filePath_ = getCacheFilePath(url, transid, type);
					}
					// Stored as appid##name; loadDataBaseData splits this form to rebuild the app
					// info after a restart.
					info.fileName_ = appinfo.appid_ + "##" + appinfo.name_;
					info.url_ = url;
					downLoadingList_.add(info);

				} else {
					// Existing task: it is rebound to the new app info and transaction id before
					// restarting.
					pauseInfo.appinfo = appinfo;
					pauseInfo.transId_ = transid;
					File fi = new File(pauseInfo.filePath_);
					int filesize = 0;
					if (fi.exists()) {
						filesize = (int) fi.length();
					}
					// cacheBytes is replaced only by a non-empty on-disk length, so a missing or
					// empty file keeps the earlier value.
					if (filesize > 0) {
						pauseInfo.cacheBytes = filesize;
					}
					pauseInfo.startDownload();
				}
			}

		} else {
			filename = null;
		}
		return filename;

	}

	public boolean handleClosePageEvent(ClosePageEvent event, Context context) {
		return true;
	}

	public boolean handleOpenPageEvent(OpenPageEvent event, Context context) {

		return true;
	}

	/**
	 * Removes the first task with this transaction id together with its app-type cache row and its
	 * partial file.
	 */
	public void removeFile(int transcationID, Context context) {
		synchronized (lock) {
			for (int i = 0; i < downLoadingList_.size(); i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				if (info.transId_ == transcationID) {
					String type = DOWNLOADCACHETYPE_APP;
					String sql = getSQLDeleteScript(info.url_.toString(),type);
					sysDb_.executeUpdate(sql);
					File fi = new File(info.filePath_);
					if (fi.exists()) {
						boolean b = fi.delete();
						if (!b) {
							Log.e(tag,
									"removeFile():Can NOT delete file, path = "
											+ info.filePath_);
						}
					}
					downLoadingList_.remove(i);
					break;
				}
			}
			refreshPage(context);
		}
	}

	/**
	 * The update is posted to Utils.openPageHander, so the list walk and observer calls run on
	 * that handler's thread rather than the caller's.
	 */
	public void setTransactionInfo(final int transid, final int currentBytes_, final int totalBytes_,final Context context) {
		Utils.openPageHander.post(new Runnable() {			
			@Override
			public void run() {
				int len = gInstance_.getCount(0);
				for(int index = len - 1;index >=0;--index){
					DownLoadInfo info = gInstance_.getItem(0,index);
					if (info.transId_ == transid) {
						// The first report carrying a total only records that total and returns,
						// so its byte count is not applied.
						if (info.totalBytes_ == 0 && totalBytes_ > 0) {
							info.totalBytes_ = totalBytes_;
							return;
						}
						// Progress is applied only while the task is below its total. A task whose
						// total is still 0 ignores reports.
						if (info.currentBytes_ < info.totalBytes_) {
							long currentMillisecond = System.currentTimeMillis();
							if (info.lastMillisecond > 0) {
								long d = currentMillisecond - info.lastMillisecond;
								if (d > 1000) {
									// Speed is in KB/s and is refreshed only after more than one
									// second. Example: 512,000 more bytes in 2000 ms gives
									// 1000*512000/(2000*1024) = 250, shown as "250K/s".
									info.downloadSpeed = 1000L* (currentBytes_ - info.lastSize)/ (d * 1024.0);
									DecimalFormat df = new DecimalFormat("###");
									info.speedStr = df.format(info.downloadSpeed)+ "K/s";
									info.lastMillisecond = currentMillisecond;
									info.lastSize = currentBytes_;
								}
							} else {
								info.lastMillisecond = currentMillisecond;
								info.lastSize = currentBytes_;
							}
							// currentBytes_ passed in counts only this transfer, so the bytes
							// cached before resuming are added. Example: 1,000,000 cached plus
							// 200,000 reported gives 1,200,000.
							info.currentBytes_ = info.cacheBytes + currentBytes_;
							gInstance_.fireUpdateEvent(info);
							if (info.currentBytes_ >= info.totalBytes_) {
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends progress to each live observer, and also onFinishTask once the task's current bytes
	 * reach its total.
	 */
	public void fireUpdateEvent(DownLoadInfo task) {
		ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
		int count = observers.size();
		// Walks backwards so that removing a cleared reference does not shift the entries still to
		// be visited.
		for (int i = count - 1; i >= 0; i--) {
			WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);
			DownLoadManagerActivity.TaskObserver obs = weak.get();

			if (obs != null) {
				obs.onUpdateProgress(task);
				if (task.currentBytes_ >= task.totalBytes_) {					
					obs.onFinishTask(task);
				}
			} else {
				observers.remove(weak);
			}
		}
	}

	/**
	 * Calls onFinishTask(null) on every live observer and prunes cleared references.
	 */
	public void installComplete() {
		ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
		int count = observers.size();
		for (int i = count - 1; i >= 0; i--) {
			WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);
			DownLoadManagerActivity.TaskObserver obs = weak.get();
			if (obs != null) {
				obs.onFinishTask(null);
			} else {
				observers.remove(weak);
			}
		}
	}

	/**
	 * Parses a Content-Range header into {start, total}. Example: "bytes 0-499/1234" gives the
	 * start " 0" after "bytes" and the total "1234" after '/', so the result is {0, 1234}. A part
	 * that does not parse falls back to -1.
	 */
	public int[] parseContentRange(String cr, int currbytes, int totalbytes) {
		int[] tempbytes = new int[2];
		// 0:start 1:total
		// Content-Range: bytes 0-499/1234
		int pos = cr.indexOf("bytes");
		pos += "bytes".length();
		int pos2 = cr.indexOf('-');
		String s = cr.substring(pos, pos2);
		tempbytes[0] = Utils.parseToInt(s.trim(), -1);

		pos = cr.indexOf("/", pos2) + 1;
		tempbytes[1] = Utils.parseToInt(cr.substring(pos).trim(), -1);
		return tempbytes;
	}

	/**
	 * Saves the partial state of a download into DownloadCaches. The table is first trimmed to 20
	 * rows.
	 */
	public void insertDataBase(int transId, String url, String type,
			String cacheFile,int totalBtyes) {
		deleteDataByCount(20);// 删除多余的文件
		// App type: works from the matching task's own filePath_ and totals, and only when the
		// total is already known.
		if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_APP)) {
			for (int i = 0; i < downLoadingList_.size(); i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				if (info.transId_ == transId) {
					if (info.totalBytes_ > 0) {
						StringBuffer date = new StringBuffer();
						DateTime time = new DateTime();
						int n = time.getSeconds();
						date.append(n);
						File fi = new File(info.filePath_);
						int filesize = 0;
						if (fi.exists()) {
							filesize = (int) fi.length();
						}
						// A non-empty partial file marks the task paused (type 2) and updates or
						// inserts its row, with updatetime set in seconds.
						if (filesize > 0) {
							info.type_ = 2;
							info.isPause_ = true;
							DownLoadDataInfo data = getCacheFile(url, type);
							if (data != null) {
								upDateDataBase(url, filesize,info.totalBytes_);
							} else {
								StringBuffer tmpSql = new StringBuffer();
								tmpSql
										.append("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(");
								tmpSql.append('\'').append(escapeSql(url)).append('\'');
								tmpSql.append(",").append('\'').append(escapeSql(type))
										.append('\'');
								tmpSql.append(",").append('\'')
										.append(escapeSql(info.fileName_)).append('\'');
								tmpSql.append(",").append('\'')
										.append(filesize).append('\'');
								tmpSql.append(",").append('\'')
										.append(info.totalBytes_).append('\'');										
								tmpSql.append(",").append('\'')
										.append(escapeSql(info.filePath_)).append('\'');
								tmpSql.append(",").append('\'')
										.append(date.toString()).append('\'');
								tmpSql.append(");");
								String sql = tmpSql.toString();
								sysDb_.executeUpdate(sql);
							}
						} else {
							// An empty partial file is deleted and no row is written.
							if (fi.exists()) {
								boolean b = fi.delete();
								if (!b) {
									Log
											.e(
													tag,
													"insertDataBase():Can NOT make directory, path = "
															+ info.filePath_);
								}
							}

						}

					}
				}
			}
		}else if (type.equalsIgnoreCase(DOWNLOADCACHETYPE_APP)||type.equalsIgnoreCase(DOWNLOADCACHETYPE_CLIENT)||type.equalsIgnoreCase(DOWNLOADCACHETYPE_OPENFILE)) {
			// Type "1" or "3" uses the cacheFile and totalBtyes arguments instead of a task. Any
			// other type only gets the pruning.
			StringBuffer date = new StringBuffer();
			DateTime time = new DateTime();
			int n = time.getSeconds();
			date.append(n);
			int filelenth = 0;
			File fi = new File(cacheFile);
			if (fi.exists()) {
				filelenth = (int) fi.length();
			}
			DownLoadDataInfo data = getCacheFile(url, type);
			if (data != null) {
				upDateDataBase(url, filelenth,totalBtyes);
			} else {
				StringBuffer tmpSql = new StringBuffer();
				tmpSql
						.append("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(");
				tmpSql.append('\'').append(escapeSql(url)).append('\'');
				tmpSql.append(",").append('\'').append(escapeSql(type))
						.append('\'');
				// These rows store the fixed name appinfo.dat rather than a task file name.
				tmpSql.append(",").append('\'')
						.append("appinfo.dat").append('\'');
				tmpSql.append(",").append('\'')
				.append(filelenth).append('\'');
				tmpSql.append(",").append('\'')
				.append(totalBtyes).append('\'');
				tmpSql.append(",").append('\'')
						.append(escapeSql(cacheFile)).append('\'');
				tmpSql.append(",").append('\'')
						.append(date.toString()).append('\'');
				tmpSql.append(");");
				String sql = tmpSql.toString();
				sysDb_.executeUpdate(sql);
			}
		}
	}

	/**
	 * Stores only a weak reference, so callers must keep their own strong reference for as long as
	 * they want updates.
	 */
	public void addObserver(DownLoadManagerActivity.TaskObserver observer) {
		synchronized (lock) {
		WeakReference<DownLoadManagerActivity.TaskObserver> obs = new WeakReference<DownLoadManagerActivity.TaskObserver>(
				observer);
		mObservers.add(obs);
		}
	}
	
	/**
	 * Drops all observers at once, including live ones.
	 */
	public void removeAllObserver(){
		synchronized (lock) {
			if(mObservers !=null){
				mObservers.clear();
			}		
		}		
	}
	
	/**
	 * Matches by identity and removes every entry that refers to this observer.
	 */
	public void removelObserver(DownLoadManagerActivity.TaskObserver ob){
		synchronized (lock) {
		ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
		int count = observers.size();
		for (int i = count - 1; i >= 0; i--) {
			WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);
			DownLoadManagerActivity.TaskObserver obs = weak.get();
			if(obs == ob)
			{
				mObservers.remove(weak);
			}
		}
		}
	}
	
	public void removeAllDownLoading(){
		if(downLoadingList_!=null){
			downLoadingList_.clear();
		}
	}
	public void processOpenFile(final String id, final Context context) {
		
	}

	/**
	 * Removes every task whose app id matches and notifies observers once per removed task.
	 */
	public void installAppComplete(String appid) {
		synchronized (lock) {
			for (int i = 0; i < downLoadingList_.size(); i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				if (info.appinfo != null && info.appinfo.appid_.equals(appid)) {
					downLoadingList_.remove(info);
					// Steps the index back after a removal so that the element shifted into this
					// slot is not skipped.
					i--;
					this.notifyObservers();
				}
			}
		}
	}

	/**
	 * Finishes every task with this transaction id: removes its app cache row, marks it complete,
	 * starts install and notifies observers.
	 */
	public void downloadComplete(int transId, Context context) {
		synchronized (lock) {
			DownLoadInfo downLoadInfo = null;
			for (int i = 0; i < downLoadingList_.size(); i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				if (info.transId_ == transId) {
					String type =DOWNLOADCACHETYPE_APP;
					String sql = getSQLDeleteScript(info.url_.toString(),type);
					sysDb_.executeUpdate(sql);
					downLoadInfo = info;
					// If the total was never reported, the bytes received become the total, so
					// progress can reach 100%.
					if (downLoadInfo.totalBytes_ <= 0
							&& downLoadInfo.currentBytes_ > 0) {
						downLoadInfo.totalBytes_ = downLoadInfo.currentBytes_;
					}
					downLoadInfo.currentBytes_ = downLoadInfo.totalBytes_;
					downLoadInfo.startInstall();
					this.notifyObservers();
				}
			}
			
			// After a task finishes, only the first waiting task (type 4) is started, so waiting
			// tasks run one after another.
			if (downLoadInfo != null) {//下载的是安装包 downLoadInfo不为空
				for (int i = 0; i < downLoadingList_.size(); i++) {
					DownLoadInfo info = downLoadingList_.get(i);
					if (info.type_ == 4) {
						info.isPause_ = false;
						SrvManager.processEmpSetupScript(info.appinfo);
						info.startDownload();
						break; 
					}
				}
			} else {
				// With no matching task, the refresh depends on which activity GaeaMain.context_
				// currently is; the app detail page refreshes its image adapter instead of the
				// observers.
				if (GaeaMain.context_ instanceof EmpAppMarkActivity) {
					this.notifyObservers();
				} else if (GaeaMain.context_ instanceof EmpCategoryDetailActivity) {
					this.notifyObservers();
				} else if (GaeaMain.context_ instanceof EmpFileBoxActivity) {
					this.notifyObservers();
				} else if (GaeaMain.context_ instanceof EmpAppDetialActivity) {
					if (EmpAppDetialActivity.ImageAdapter != null) {
						EmpAppDetialActivity.ImageAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Moves the cached file into the global download directory under the name
	 * Utils.getFileNameIfFileExist returns. The task's path and name change only when the source
	 * file exists.
	 */
	private void moveFileToDownLoadDir(DownLoadInfo downLoadInfo){
		String path = Global.getGlobal().getDownLoadDirectory();
		String getName = Utils.getFileNameIfFileExist(path, downLoadInfo.fileName_);
		StringBuffer tempFilePath = new StringBuffer();
		tempFilePath.append(path).append('/').append(getName);
		String filepath = tempFilePath.toString();
		File fi = new File(downLoadInfo.filePath_);
		if (fi.exists()) {
			Utils.moveTo(downLoadInfo.filePath_, filepath);
			//重置临时文件路径名(移动到Download目录下的路径)
			downLoadInfo.filePath_ = filepath;
			downLoadInfo.fileName_ = getName;
		}
	
	}
	
	public void processRemovefileandtask(final String id, final Context context) {
		synchronized (lock) {
			// An id that does not parse becomes -1, which matches only tasks still holding the
			// unbound id.
			int id_ = Utils.parseToInt(id, -1);
			for(int i=0;i<downLoadingList_.size();i++) {
				final DownLoadInfo info = downLoadingList_.get(i);
				if(info.transId_== id_) {
					if (null!=info.filePath_) {
						// The file is deleted on a separate thread and any exception is dropped,
						// so the method does not wait for the delete.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									File file = new File(info.filePath_);
									file.delete();
								} catch (Exception e) {
									
								}
							}
						}).start();
						
					}
					// Posts an InterruptEvent with the task's transaction id to event target 3 to
					// stop its transfer.
					InterruptEvent event = new InterruptEvent(info.transId_);
					EventManager.getInstance().postEvent(3, event,context);
					// The size is checked again before removal, then observers are told about the
					// changed list.
					if (downLoadingList_.size()>i) {
						downLoadingList_.remove(i);
						notifyObservers();
					}
					break;
				}
			}
		}
	}

	/**
	 * Pauses the task with this id and posts an InterruptEvent for it. The task stays in
	 * downLoadingList_.
	 */
	public void processPausefileandtask(final String id, final Context context) {
		synchronized (lock) {
			int id_ = Utils.parseToInt(id, -1);
			for(int i=0;i<downLoadingList_.size();i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				if(info.transId_== id_) {
					info.pausenstall();
					InterruptEvent event = new InterruptEvent(info.transId_);
					EventManager.getInstance().postEvent(3, event,context);

					break;
				}
			}
		}
	}
	
	public void processSaveFile(String id, final Context context) {
		
	}

	/**
	 * Returns true when there is no cache row or the stored total matches totalbytes. On a
	 * mismatch it resets the row to 0 bytes with the new total and returns false. Example: stored
	 * 5000, reported 6000, so false.
	 */
	public boolean checkFile(String url, String type, int currbytes,
			int totalbytes,int Command) {
		boolean isGoOn = true;
		String urlkey = url;
		String urltype = type;
		DownLoadDataInfo info = getCacheFile(urlkey, urltype);
		if (info == null) {
			isGoOn = true;
		}else if(info.totalSize_!=totalbytes){
			upDateDataBase(url, 0, totalbytes);///如果发现实际与原有记录不一致，更新总长度为新值，已下载长度为0
			// Command 4 also deletes the stale cache file.
			if(Command==4)///需要删除缓存文件
			{
				File fi = new File(info.fileCachePath_);
				if(fi.exists())	{
					boolean b = fi.delete();
					if (!b) {
						Log.e(tag,
								"checkFile():Can NOT delete file, path = "
										+ info.fileCachePath_);
					}
				}
			}
			// Command 9 also removes the first pending task with this url.
			if(Command==9){
				for (int i = 0; i < downLoadingList_.size(); i++) {
						DownLoadInfo info1 = downLoadingList_.get(i);
						if (info1.url_.equals(url)) {
							downLoadingList_.remove(i);
						break; 
					}
				}
			}
			isGoOn = false;
		}
		return isGoOn;
	}
	
    /**
     * Tells each live observer that the task list changed through onNewTask, pruning cleared
     * references along the way.
     */
    public void notifyObservers() {
        ArrayList<WeakReference<DownLoadManagerActivity.TaskObserver>> observers = mObservers;
        int count = observers.size(); 
        for (int i = count-1; i >= 0; i--) {
            WeakReference<DownLoadManagerActivity.TaskObserver> weak = observers.get(i);  
            DownLoadManagerActivity.TaskObserver obs = weak.get(); 
             
            if (obs != null) { 
                obs.onNewTask();
            } else {
                observers.remove(weak); 
            }
        }    
    }

	/**
	 * Any type other than DOWN_LOADING counts the finished list.
	 */
	public int getCount(int type) {
		if (type == DOWN_LOADING) {
			return downLoadingList_.size();
		} else
			return downLoadedList_.size();
	}

    /**
     * Counts only active tasks (type_ 0); paused (2) and waiting (4) tasks in the same list are
     * not counted.
     */
    public int getDownloadIngCount() {
    	int result = 0;
        for(DownLoadInfo info : downLoadingList_) {
    		if (info.type_ == DOWN_LOADING) {
    			result++;
    		}
    	}
		return result;
	}
    
	/**
	 * An out-of-range location throws IndexOutOfBoundsException.
	 */
	public DownLoadInfo getItem(int type,int location) {
		if(type==DOWN_LOADING)
		{
			return downLoadingList_.get(location);	
		}
			return downLoadedList_.get(location);
		
	}
	/**
	 * Returns the live list itself, so changes made by callers alter the manager's state.
	 */
	public ArrayList<DownLoadInfo> getDownLoadInfos(int type)
    {
		if(type==DOWN_LOADING)
		{
			return downLoadingList_;
		}else{
		    return downLoadedList_;
		}
    }
	/**
	 * Adds a task to the chosen list and notifies observers.
	 */
	public void add(int type, DownLoadInfo downloadInfo) {
		
		// Overwrites type_ with the list kind, so a paused or waiting code is lost.
		downloadInfo.type_ = type;
		if(type==DOWN_LOADING)
		{
			int size = downLoadingList_.size();
			for (int i = 0; i < size; i++) {
				DownLoadInfo info = downLoadingList_.get(i);
				// A downloading task with the same fileName_ is replaced rather than duplicated.
				if (info.fileName_.equals(downloadInfo.fileName_)) {
					downLoadingList_.remove(i);
					break;
				}
			}
			downLoadingList_.add(downloadInfo);
		}else
		{
			// Finished entries get a timestamp and a path under data/download and go to the front
			// of the list.
			downloadInfo.updateTime_ = Utils.getFmtDateTime("%d-%02d-%02d %02d:%02d:%02d");
			downloadInfo.filePath_ = Global.getFileRootPath() + "data/download/" + downloadInfo.fileName_;
			downLoadedList_.add(0,downloadInfo);
		}
		this.notifyObservers();
		
		
	}
	/**
	 * Removes the entry from the chosen list and notifies observers even if nothing was removed.
	 */
	public void remove(int type, DownLoadInfo downloadInfo) {
		if(type==DOWN_LOADING)
		{
			downLoadingList_.remove(downloadInfo);	
		}else
		{
			downLoadedList_.remove(downloadInfo);
			
		}
		this.notifyObservers();

	}
	
	/**
	 * itemId is a position in the finished list; the file is opened by that entry's name.
	 */
	public void menuOpenFile(int itemId){
		DownLoadInfo task = gInstance_.getItem(DOWN_LOADED, itemId);
		openFile(task.fileName_);
	}
	
	/**
	 * Builds an ACTION_VIEW intent for the file under filePath, with a MIME type from
	 * Utils.getMIMEType, and starts it only when the file exists.
	 */
	private void openFile(String fileName) {
		 try{
		        File dir = new File(filePath);
		        // setReadable and setExecutable with ownerOnly false widen the permissions to all
		        // users, so the viewer app can reach the file.
		        dir.setReadable(true, false);
		        dir.setExecutable(true, false);
		        new File(filePath+fileName).setReadable(true, false);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		Intent intent = new Intent();
		// NEW_TASK is set because the intent is started from GaeaMain.context_, which may not be
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(filePath+fileName);
		String type = Utils.getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		
		if(file!=null && file.exists()){
			try{
				// A failure to start the viewer, such as no app handling the type, is swallowed
				// silently.
				GaeaMain.context_.startActivity(intent);
			}catch(Exception e){
			}
		}
		
	}
	
	 
    /**
     * Resolves the finished entry at this position to a full path through the sys:data/download
     * prefix.
     */
    public String getFilePath(int itemId){
		DownLoadInfo task = gInstance_.getItem(DOWN_LOADED, itemId);
		String path = Utils.getFileFullPath("", "sys:data/download/" + task.fileName_,"" , null);
		return path;
	}
	
	/**
	 * Deletes the finished entry's file, if present, and then removes the entry, which notifies
	 * observers.
	 */
	public void menuDelTaskAndFile(int itemId){
		final DownLoadInfo task = gInstance_.getItem(DOWN_LOADED, itemId);
		String path = Utils.getFileFullPath("","sys:data/download/" + task.fileName_ , "",null);
		File taskFile = new File(path);
		if (taskFile.exists()) {
			taskFile.delete();
		}
		gInstance_.remove(DOWN_LOADED, task);
	}
}
