package com.welmerex.gaea.client.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * Files downloaded to be opened (download type 2): they are moved into their own folder and each
 * is recorded as url -> local path in a small table.
 */
public class OpenFileManager {

	private static final String OPENFILEDIR = "openfile";
	private static final String TABLE = "openfilecache";
	private static OpenFileManager instance_;
	private SQLiteDatabase db_;

	private OpenFileManager(Context context) {
		db_ = context.openOrCreateDatabase("openfile.db", Context.MODE_PRIVATE, null);
		db_.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (url TEXT PRIMARY KEY, path TEXT)");
	}

	public static synchronized OpenFileManager getInstance(Context context) {
		if (instance_ == null) {
			instance_ = new OpenFileManager(context.getApplicationContext());
		}
		return instance_;
	}

	/**
	 * Moves the finished download to the open-file folder under fileName (replacing a file of the
	 * same name) and returns the new absolute path.
	 */
	public String moveFileToOpenFileDir(String srcPath, String fileName) {
		File dir = new File(Utils.getSysFilePath("data", OPENFILEDIR));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dst = new File(dir, fileName);
		if (dst.exists()) {
			dst.delete();
		}
		Utils.moveTo(srcPath, dst.getAbsolutePath());
		return dst.getAbsolutePath();
	}

	public void insertDataBase(String url, String path) {
		db_.execSQL("REPLACE INTO " + TABLE + " (url, path) VALUES (?, ?)", new Object[] { url, path });
	}

	public void clearCacheTable() {
		db_.execSQL("DELETE FROM " + TABLE);
	}
}
