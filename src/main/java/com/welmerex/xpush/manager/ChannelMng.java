/*
 * Reads and rewrites the channel subscriptions in DocMng's database. The channelapp table links
 * each channel to the apps bound to it. The subscribe table holds a channel's name and logo file,
 * and a row stays only while some app links that channel.
 */
package com.welmerex.xpush.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import java.util.ArrayList;
import java.util.List;

/** The channel subscriptions kept in the push store. */
public class ChannelMng {

	public List<SubscribeInfo> getSubscribedChannels() {
		List<SubscribeInfo> list = new ArrayList<SubscribeInfo>();
		Cursor c = Services.docMng.db().rawQuery("select channelid, name, logofile from subscribe", null);
		try {
			while (c.moveToNext()) {
				SubscribeInfo s = new SubscribeInfo();
				s.channelId = c.getString(0);
				s.name = c.getString(1);
				s.logofile = c.getString(2);
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The channels the app is bound to, each as {channelid, appid}. */
	public List<String[]> isAppToChannel(String appid) {
		List<String[]> list = new ArrayList<String[]>();
		Cursor c = Services.docMng.db().rawQuery("select channelid, appid from channelapp where appid=?",
				new String[] { appid });
		try {
			while (c.moveToNext())
				list.add(new String[] { c.getString(0), c.getString(1) });
		} finally {
			c.close();
		}
		return list;
	}

	/** Keeps channels as the app's subscriptions (null: it has none); channels no app holds go. */
	public void setAppChannels(String appid, List<ChannelInfo> channels) {
		SQLiteDatabase db = Services.docMng.db();
		// The app's old links are removed first, so the new list replaces them; a null or empty
		// list leaves the app with no channels.
		db.delete("channelapp", "appid=?", new String[] { appid });
		for (int i = 0; channels != null && i < channels.size(); i++) {
			ChannelInfo ch = channels.get(i);
			ContentValues v = new ContentValues();
			v.put("channelid", ch.id);
			v.put("appid", appid);
			db.insert("channelapp", null, v);
			// Deleting before inserting leaves one subscribe row for the channel, holding the
			// latest name and logo, even when another app already links it.
			db.delete("subscribe", "channelid=?", new String[] { ch.id });
			v = new ContentValues();
			v.put("channelid", ch.id);
			v.put("name", ch.name);
			v.put("logofile", ch.logofile);
			db.insert("subscribe", null, v);
		}
		// This runs after every link is written. For example, if app A drops channel 7 and no
		// other app links it, its subscribe row goes; a channel that app B still links stays.
		db.delete("subscribe", "channelid not in (select channelid from channelapp)", null);
	}
}
