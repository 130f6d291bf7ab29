package com.welmerex.gaea.client.core.mng;

import android.content.Context;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.io.File;
import java.util.HashMap;

/** The per-app databases: "<appId>.db3" in the client's database folder. */
public class DataBaseManager {
	private static DataBaseManager instance_;
	private final HashMap<String, BasicDataBase> appDbs_ = new HashMap<String, BasicDataBase>();

	private DataBaseManager() {
	}

	/** The one manager; every call returns the same instance. */
	public static synchronized DataBaseManager createInstance(Context context) {
		if (instance_ == null)
			instance_ = new DataBaseManager();
		return instance_;
	}

	private static File dbFile(String appId) {
		return new File(Global.getGlobal().getDataBaseDirectory(), appId + ".db3");
	}

	/** The app's database (to be opened by the caller), or null when it has none. */
	public synchronized BasicDataBase getAppDb(String appId) {
		BasicDataBase db = appDbs_.get(appId);
		if (db == null && dbFile(appId).exists()) {
			db = new BasicDataBase();
			appDbs_.put(appId, db);
		}
		return db;
	}

	/** Creates the app's database file if it is missing. */
	public synchronized void createAppDataBase(String appId) {
		if (appDbs_.get(appId) != null)
			return;
		BasicDataBase db = new BasicDataBase();
		db.open(appId + ".db3", true, "", "", appId);
		appDbs_.put(appId, db);
	}

	public synchronized void closeAppDataBase(String appId) {
		BasicDataBase db = appDbs_.get(appId);
		if (db != null)
			db.close();
	}

	/** Closes and deletes the app's database (the app was removed). */
	public synchronized void removeAppDataBase(String appId) {
		BasicDataBase db = appDbs_.remove(appId);
		if (db != null)
			db.close();
		dbFile(appId).delete();
	}
}
