/*
 * Stores start-up image records in a SQLite table keyed by id, behind a lazily created singleton
 * opened on the app context. Writes go through values, which maps each record field to its column
 * in COLUMNS order. Reads go through query, which rebuilds records from cursor columns by the same
 * positions. The public methods are synchronized on the instance, so the one database handle
 * serves one caller at a time.
 */
package com.welmerex.gaea.client.html.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.GaeaMain;

import java.util.ArrayList;

/**
 * The server-pushed start-up (splash) images, kept in a small database so that they survive a
 * restart. DataManagerModule keeps it in step with the server's list.
 */
public class ImageManager {
	/** One start-up image: id, validity window, message, url, local path, update time. */
	public static class StartUpImageInfo {
		public String id = "";
		public String startTime = "";
		public String endTime = "";
		public String msg = "";
		public String url = "";
		public String path = "";
		public String updateTime = "";
	}

	/**
	 * This order must match the field order in values() and the cursor indices 0 to 6 in query();
	 * reordering one without the others mixes up the fields.
	 */
	private static final String[] COLUMNS = { "id", "starttime", "endtime", "msg", "url", "path", "updatetime" };
	private static ImageManager instance_;
	private SQLiteDatabase db_;

	private ImageManager(Context context) {
		db_ = context.openOrCreateDatabase("startupimage.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS keeps an existing table and its rows when the file is reopened after a
		// restart.
		db_.execSQL("CREATE TABLE IF NOT EXISTS startupimage (id TEXT PRIMARY KEY, starttime TEXT, endtime TEXT,"
				+ " msg TEXT, url TEXT, path TEXT, updatetime TEXT)");
	}

	public static synchronized ImageManager getInstance() {
		if (instance_ == null) {
			instance_ = new ImageManager(GaeaMain.getContext());
		}
		return instance_;
	}

	private static ContentValues values(StartUpImageInfo info) {
		ContentValues v = new ContentValues();
		String[] data = { info.id, info.startTime, info.endTime, info.msg, info.url, info.path, info.updateTime };
		for (int i = 0; i < COLUMNS.length; i++) {
			// A null field is stored as empty text.
			v.put(COLUMNS[i], data[i] == null ? "" : data[i]);
		}
		return v;
	}

	private ArrayList<StartUpImageInfo> query(String where, String[] args) {
		ArrayList<StartUpImageInfo> list = new ArrayList<StartUpImageInfo>();
		// A null where and null args select every row.
		Cursor c = db_.query("startupimage", COLUMNS, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				StartUpImageInfo info = new StartUpImageInfo();
				info.id = c.getString(0);
				info.startTime = c.getString(1);
				info.endTime = c.getString(2);
				info.msg = c.getString(3);
				info.url = c.getString(4);
				info.path = c.getString(5);
				info.updateTime = c.getString(6);
				list.add(info);
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			c.close();
		}
		return list;
	}

	/** The image with that id, or null. */
	public synchronized StartUpImageInfo getStartUpImageInfoById(String id) {
		ArrayList<StartUpImageInfo> list = query("id = ?", new String[] { id });
		// id is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized ArrayList<StartUpImageInfo> getAllStartUpImages() {
		return query(null, null);
	}

	/** Stamps info with the time it arrived (the newest image in its window is shown). */
	public synchronized void insertStartUpImageToDataBase(StartUpImageInfo info) {
		info.updateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		// CONFLICT_REPLACE makes an insert with an existing id replace that row instead of
		// failing.
		db_.insertWithOnConflict("startupimage", null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updateStartUpImageToDataBase(StartUpImageInfo info) {
		// Unlike insert, this keeps the record's updateTime as given; if the id has no row,
		// nothing changes.
		db_.update("startupimage", values(info), "id = ?", new String[] { info.id });
	}

	public synchronized void deleteStartUpImage(String id) {
		db_.delete("startupimage", "id = ?", new String[] { id });
	}
}
