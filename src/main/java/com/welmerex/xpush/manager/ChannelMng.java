package com.welmerex.xpush.manager;

import android.database.Cursor;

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
}
