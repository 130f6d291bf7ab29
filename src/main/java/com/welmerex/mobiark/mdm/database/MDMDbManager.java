/*
 * Keeps hardware and app status reports in the SQLite file "mdm.db" until they are sent.
 * saveStatus inserts rows, and the two query methods return every row ordered by time.
 * deleteStatus removes the rows whose reports went through. One instance per process comes from
 * getInstance, and every public method is synchronized on it, so reads and writes from different
 * threads never interleave.
 */
package com.welmerex.mobiark.mdm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.mobiark.mdm.model.AppStatus;
import com.welmerex.mobiark.mdm.model.HandsetStatus;

import java.util.ArrayList;

/** Store of the status reports that could not be sent yet. */
public class MDMDbManager extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static MDMDbManager instance_;

	private MDMDbManager(Context context) {
		// Schema version 1; raising it calls onUpgrade, which is empty, so existing tables would
		// stay as they are.
		super(context, "mdm.db", null, 1);
	}

	public static synchronized MDMDbManager getInstance(Context context) {
		if (instance_ == null) {
			// The application context is kept because this object lives in a static field for the
			// whole process.
			instance_ = new MDMDbManager(context.getApplicationContext());
		}
		return instance_;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key leaves out status, so a second report for the same hardware and time string is
		// dropped on insert, whatever its status.
		db.execSQL("CREATE TABLE handsetstatus (hardware TEXT, status TEXT, time TEXT, PRIMARY KEY (hardware, time))");
		db.execSQL("CREATE TABLE appstatus (appid TEXT, operator TEXT, time TEXT, PRIMARY KEY (appid, operator, time))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized ArrayList<HandsetStatus> queryAllHandsetStatus() {
		ArrayList<HandsetStatus> list = new ArrayList<HandsetStatus>();
		// A null column list returns the columns in CREATE order, which the indexes 0 to 2 below
		// rely on; "time" sorts as text, which is chronological only for fixed-width strings such
		// as "yyyy-MM-dd HH:mm:ss".
		Cursor c = getReadableDatabase().query("handsetstatus", null, null, null, null, null, "time");
		while (c.moveToNext()) {
			HandsetStatus h = new HandsetStatus();
			h.hardware = c.getString(0);
			h.status = c.getString(1);
			h.time = c.getString(2);
			list.add(h);
		}
		c.close();
		return list;
	}

	public synchronized ArrayList<AppStatus> queryAllAppStatus() {
		ArrayList<AppStatus> list = new ArrayList<AppStatus>();
		Cursor c = getReadableDatabase().query("appstatus", null, null, null, null, null, "time");
		while (c.moveToNext()) {
			AppStatus a = new AppStatus();
			a.appid = c.getString(0);
			a.operator = c.getString(1);
			a.time = c.getString(2);
			list.add(a);
		}
		c.close();
		return list;
	}

	/** Keeps reports for a later send; ones already kept stay once. */
	public synchronized void saveStatus(ArrayList<HandsetStatus> handsetList, ArrayList<AppStatus> appList) {
		SQLiteDatabase db = getWritableDatabase();
		if (handsetList != null) {
			for (HandsetStatus h : handsetList) {
				ContentValues v = new ContentValues();
				v.put("hardware", h.hardware);
				v.put("status", h.status);
				v.put("time", h.time);
				// With CONFLICT_IGNORE, a row with the same key is left as it was and no exception
				// is raised, so saving a batch again after a failed send adds no duplicates.
				db.insertWithOnConflict("handsetstatus", null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		if (appList != null) {
			for (AppStatus a : appList) {
				ContentValues v = new ContentValues();
				v.put("appid", a.appid);
				v.put("operator", a.operator);
				v.put("time", a.time);
				db.insertWithOnConflict("appstatus", null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/** Drops reports that have been sent. */
	public synchronized void deleteStatus(ArrayList<HandsetStatus> handsetList, ArrayList<AppStatus> appList) {
		SQLiteDatabase db = getWritableDatabase();
		if (handsetList != null) {
			for (HandsetStatus h : handsetList) {
				// Matches on exactly the primary key columns, so it removes the one stored row for
				// that report and ignores status.
				db.delete("handsetstatus", "hardware=? AND time=?", new String[] { h.hardware, h.time });
			}
		}
		if (appList != null) {
			for (AppStatus a : appList) {
				db.delete("appstatus", "appid=? AND operator=? AND time=?", new String[] { a.appid, a.operator, a.time });
			}
		}
	}

	public synchronized void closeDataBase() {
		// SQLiteOpenHelper reopens the database on the next get call, so later queries still work
		// after this.
		close();
	}
}
