package com.welmerex.xpush.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

/**
 * The local store of push messages, the push cookie and the channel subscriptions (SQLite
 * database "xpush.db", shared by the app and its push process).
 */
public class DocMng {
	private SQLiteDatabase db;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "xpush.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table pushdoc (docid integer primary key autoincrement, appid text, channel text,"
					+ " doctype text, addational text, title text, url text, cookie text, updated text,"
					+ " identifier text, operator text, parameter text, rid text, readed integer default 0)");
			db.execSQL("create table pushcookie (cookie text, time text)");
			db.execSQL("create table subscribe (channelid text, name text, logofile text)");
			db.execSQL("create table channelapp (channelid text, appid text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Opened on first use (again if closed), with the push context or else Global's. */
	synchronized SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			Context c = Services.context != null ? Services.context : Global.context_;
			db = new Helper(c.getApplicationContext()).getWritableDatabase();
		}
		return db;
	}

	/** Stores a received message; sets its docId and pushid. */
	public void addMessage(DocInfo d) {
		ContentValues v = new ContentValues();
		v.put("appid", d.appid);
		v.put("channel", d.channelId);
		v.put("doctype", d.docType);
		v.put("addational", d.addational);
		v.put("title", d.title);
		v.put("url", d.url);
		v.put("cookie", d.cookie);
		v.put("updated", d.updated);
		v.put("identifier", d.identifier);
		v.put("operator", d.operator);
		v.put("parameter", d.parameter);
		v.put("rid", d.rid);
		d.docId = (int) db().insert("pushdoc", null, v);
		d.pushid = String.valueOf(d.docId);
	}

	/** Messages, newest first; where is "" or a where clause on appid and channel. */
	public ArrayList<DocInfo> getPushInfoList(String where) {
		ArrayList<DocInfo> list = new ArrayList<DocInfo>();
		Cursor c = db().rawQuery("select * from pushdoc " + where + " order by docid desc", null);
		try {
			while (c.moveToNext()) {
				DocInfo d = new DocInfo();
				d.docId = c.getInt(c.getColumnIndex("docid"));
				d.pushid = String.valueOf(d.docId);
				d.appid = c.getString(c.getColumnIndex("appid"));
				d.channelId = c.getString(c.getColumnIndex("channel"));
				d.docType = c.getString(c.getColumnIndex("doctype"));
				d.addational = c.getString(c.getColumnIndex("addational"));
				d.title = c.getString(c.getColumnIndex("title"));
				d.url = c.getString(c.getColumnIndex("url"));
				d.cookie = c.getString(c.getColumnIndex("cookie"));
				d.updated = c.getString(c.getColumnIndex("updated"));
				d.identifier = c.getString(c.getColumnIndex("identifier"));
				d.operator = c.getString(c.getColumnIndex("operator"));
				d.parameter = c.getString(c.getColumnIndex("parameter"));
				d.rid = c.getString(c.getColumnIndex("rid"));
				d.readed = c.getInt(c.getColumnIndex("readed")) != 0;
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public boolean deleteMessagebyDocId(String docId) {
		return db().delete("pushdoc", "docid=?", new String[] { docId }) > 0;
	}

	public void deleteMessagebyAppId(String appid) {
		db().delete("pushdoc", "appid=?", new String[] { appid });
	}

	/** 0 when every message was removed, -1 on failure. */
	public int deleteAllMessage() {
		try {
			db().delete("pushdoc", null, null);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public void upDateMsgReaded(String pushid) {
		ContentValues v = new ContentValues();
		v.put("readed", 1);
		db().update("pushdoc", v, "docid=?", new String[] { pushid });
	}

	/** Ids of all stored messages. */
	public int[] seleteMessageId() {
		Cursor c = db().rawQuery("select docid from pushdoc", null);
		try {
			int[] ids = new int[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
				ids[i] = c.getInt(0);
			return ids;
		} finally {
			c.close();
		}
	}

	/** Keeps the session cookie with the time (ms) it was received, for reuse by later starts. */
	public void updatePushCookie(String cookie, long time) {
		SQLiteDatabase d = db();
		d.delete("pushcookie", null, null);
		ContentValues v = new ContentValues();
		v.put("cookie", cookie);
		v.put("time", String.valueOf(time));
		d.insert("pushcookie", null, v);
	}

	/** The kept cookie, "" when none. */
	public String getPushCookie() {
		return cookieColumn(0, "");
	}

	/** The kept cookie's time in ms as text, "0" when none. */
	public String getPushCookieTime() {
		return cookieColumn(1, "0");
	}

	private String cookieColumn(int col, String def) {
		Cursor c = db().rawQuery("select cookie, time from pushcookie", null);
		try {
			return c.moveToFirst() && c.getString(col) != null ? c.getString(col) : def;
		} finally {
			c.close();
		}
	}
}
