/*
 * Keeps one process-wide store for the EMP screens: menu entries, local file-box files, file-box
 * details, category names and a count of apps needing update. searchFileboxLocalInfo rebuilds the
 * local file list from the file-box cache directory. Listeners are kept as weak references, and
 * only addFileCategoryList and addFileLocalList call notifyObservers; the other mutators and
 * direct edits of the public lists notify no one.
 */
package com.welmerex.gaea.client.html.emp;

import android.database.DataSetObserver;

import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.EmpFileBoxDetailInfo;
import com.welmerex.gaea.client.os.EmpFileBoxInfo;
import com.welmerex.gaea.client.os.EmpLogoInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * EMP应用管理 单例模式 负责emp数据
 * 
 *
 */
public class EmpManager {

	private static EmpManager sInstance;
	
    /**
     * Holds WeakReferences to DataSetObserver, so registering doesn't keep a listener alive;
     * cleared entries are removed during notifyObservers.
     */
    private final ArrayList mObservers = new ArrayList();// 数据变化监听集合
	public ArrayList<EmpLogoInfo> logoInfo =new ArrayList<EmpLogoInfo>(); // 菜单项
	public ArrayList<EmpFileBoxInfo> fileBoxInfo =new ArrayList<EmpFileBoxInfo>(); // 文件项
	public ArrayList<EmpFileBoxDetailInfo> fileBoxDetailInfo =new ArrayList<EmpFileBoxDetailInfo>(); // 文件夹下细目录文件项
	public ArrayList<String[]> fileCategoryList =new ArrayList<String[]>(); // 文件夹名称
	public int needUpdataAppConut = 0;

	private EmpManager() {
	}

	/**
	 * Created lazily on first call, with no locking.
	 */
	public static EmpManager getInstance() {
		if (sInstance == null) {
			sInstance = new EmpManager();
		}
		return sInstance;
	}
	
	public ArrayList<EmpLogoInfo> getEmpLogoInfo(){
		return logoInfo;
	}
	
	/**
	 * Null entries are ignored; adding sends no notification.
	 */
	public void addEmpLogoInfo(EmpLogoInfo obj){
		if(obj!=null){
			logoInfo.add(obj);
		}
	}
	
	public void clearEmpLogoInfo(){
		logoInfo.clear();
	}
	
	public void setUpdataConut(int conut){
		needUpdataAppConut = conut;
	}
	
	public  int getUpdataConut(){
		return needUpdataAppConut;
	}
	
	/**
	 * Clears fileBoxInfo first, so each call replaces the list instead of appending, and sends no
	 * notification.
	 */
	public void searchFileboxLocalInfo(){
		fileBoxInfo.clear();
		PreviewManager manager = PreviewManager.getInstance();
		String path = manager.getFileBoxCacheDirPath();
		File dir = new File(path);
		File[] subdirs = null;
		// dir is never null here; listFiles returns null when the path is not a readable
		// directory, which leaves FileCount at 0 and the list empty.
		if(dir!=null){
			subdirs = dir.listFiles();
		}
		int FileCount = 0;
		if(subdirs!=null){
			FileCount=subdirs.length;
		}
		for(int i=0;i<FileCount;i++){
	           EmpFileBoxInfo info=new EmpFileBoxInfo();
	           File subfile = subdirs[i];
	           String p = subfile.getPath();
	           // Takes the text after the last '/', the same as subfile.getName(), and uses it
	           // only to find the extension for the icon name.
	           int location = p.lastIndexOf('/');
	           String filename = p.substring(location + 1, p.length());
	           String Jsfilename = filename;
	           // Hidden entries are skipped, after their info object has already been made.
	           if (subfile.isHidden()){
	               continue;
	           }
	           StringBuffer s = new StringBuffer(100);
	           Date dNow = new Date(subfile.lastModified());
	           // Description is the modification time as "yyyy-MM-dd  kk:mm" (kk runs 1 to 24),
	           // three spaces, then the size text from Utils.getFileSizeDescription.
	           s.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm").format(dNow));
	           String iconPath = Utils.getEMPIcoName(Utils.getFileExt(Jsfilename));
	           String text = Utils.getFileSizeDescription(subfile.length());
	           s.append("   ").append(text);
	           String Description = s.toString();
	           info.fileotype = iconPath;
	           info.filename = subfile.getName();
	           info.filecreatetime = Description;
	           fileBoxInfo.add(info);
		    }
	}
	
	public void addFileCategoryList(String[] obj){
		fileCategoryList.add(obj);
		notifyObservers();
		
	}
	
	public void addFileList(EmpFileBoxDetailInfo obj){
		fileBoxDetailInfo.add(obj);
	}
	
	public void addFileLocalList(EmpFileBoxInfo obj){
		fileBoxInfo.add(obj);
		notifyObservers();
	}

    public void addObserver(DataSetObserver observer) {
        WeakReference obs = new WeakReference(observer);
        mObservers.add(obs);
    }
    
    public void clearAllObserver(){
    	if(mObservers!=null){
    		mObservers.clear();
    	}
    }
    
    /**
     * Walks backwards so that removing a cleared reference at index i does not shift the entries
     * still to be visited; each live observer gets onChanged once.
     */
    public void notifyObservers() {
        final ArrayList observers = mObservers;
        final int count = observers.size();
        for (int i=count-1; i>=0; i--) {
            WeakReference weak = (WeakReference)observers.get(i);
            DataSetObserver obs = (DataSetObserver)weak.get();
            if (obs != null) {
                obs.onChanged();
            } else {
                observers.remove(i);
            }
        }
    }

}
