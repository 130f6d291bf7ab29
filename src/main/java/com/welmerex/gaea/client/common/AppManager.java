package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;

import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The installed apps as the EMP screens show them: found from their config.xml under
 * apps[/ec]/, split into my apps (type 1) and downloaded Android apps waiting to be installed
 * (type 5); adapters hear about changes as DataSetObservers, held weakly so that a closed
 * screen's adapter is not kept.
 */
public class AppManager {

	public static final int TYPE_MYAPP = 1;
	public static final int TYPE_WAITINSTALL = 5;

	private static AppManager instance_;

	/** The market's categories: {category, app count, icon url}. */
	public ArrayList<String[]> appCategoryList = new ArrayList<String[]>();

	private final ArrayList<AppDataInfo> installed_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> notComponent_ = new ArrayList<AppDataInfo>();
	private final ArrayList<WeakReference<DataSetObserver>> observers_ = new ArrayList<WeakReference<DataSetObserver>>();

	public static synchronized AppManager getInstance() {
		if (instance_ == null) {
			instance_ = new AppManager();
		}
		return instance_;
	}

	/** The live list of installed apps. */
	public ArrayList<AppDataInfo> getInstalledWidgets() {
		return installed_;
	}

	/** Scans the apps folder again. */
	public void searchInstalledWidget() {
		ArrayList<AppDataInfo> found = new ArrayList<AppDataInfo>();
		Utils.getAllAppDataInfo(found);
		synchronized (installed_) {
			installed_.clear();
			installed_.addAll(found);
		}
	}

	/** The installed apps that are not components (the workspace grid). */
	public void searchInstalledButConponentWidgets() {
		notComponent_.clear();
		for (AppDataInfo app : installed_) {
			if (!"1".equals(app.iscomponent) && !"true".equalsIgnoreCase(app.iscomponent)) {
				notComponent_.add(app);
			}
		}
	}

	public ArrayList<AppDataInfo> getInstalledButConponentWidgets() {
		return notComponent_;
	}

	public AppDataInfo getAppinfoByAppId(String appId) {
		synchronized (installed_) {
			for (AppDataInfo app : installed_) {
				if (app.appid_.equals(appId)) {
					return app;
				}
			}
		}
		return null;
	}

	/** Removes an installed app (folder and database, with the user told) and forgets it. */
	public void removeWidget(String appId, String version, Context ctx) {
		removeWidget(appId, version, ctx, false);
	}

	/** isBackground removes it without telling the user (its Android package is already gone). */
	public void removeWidget(String appId, String version, Context ctx, boolean isBackground) {
		SrvManager.processUnloadScript(appId, version, ctx, null, isBackground);
		AppDataInfo app = getAppinfoByAppId(appId);
		if (app != null) {
			synchronized (installed_) {
				installed_.remove(app);
			}
			notComponent_.remove(app);
			notifyObservers();
		}
	}

	/** Rescans and tells the observers. */
	public void updateAllWidget() {
		searchInstalledWidget();
		searchInstalledButConponentWidgets();
		notifyObservers();
	}

	/**
	 * Compares the server's app list with the installed apps: an installed app becomes
	 * NEEDUPDATE, SETUPED or HIGHVERSION (with serversion_ the server's version), a server app
	 * not installed NOTSETUP.
	 */
	public void handlerSrvList(ArrayList<AppDataInfo> serverApps) {
		// the srvmng pages (app info) read their statuses from SrvManager.localServices_
		new SrvManager().getLocalAppAndSeverApp(SrvManager.context_);
		for (AppDataInfo srv : serverApps) {
			AppDataInfo local = getAppinfoByAppId(srv.appid_);
			if (local == null) {
				srv.setupStatus_ = AppDataInfo.SETUP_STATUS.NOTSETUP;
				continue;
			}
			local.serversion_ = srv.serversion_;
			int c = Utils.compareVersion(srv.serversion_, local.version_);
			local.setupStatus_ = c > 0 ? AppDataInfo.SETUP_STATUS.NEEDUPDATE
					: c == 0 ? AppDataInfo.SETUP_STATUS.SETUPED : AppDataInfo.SETUP_STATUS.HIGHVERSION;
			srv.setupStatus_ = local.setupStatus_;
		}
		notifyObservers();
	}

	private boolean isOfType(AppDataInfo app, int widgetType) {
		return widgetType == TYPE_WAITINSTALL ? app.waitInstall : !app.waitInstall;
	}

	/** Number of apps of a type (1 my apps, 5 waiting installs). */
	public int size(int widgetType) {
		int n = 0;
		synchronized (installed_) {
			for (AppDataInfo app : installed_) {
				if (isOfType(app, widgetType)) {
					n++;
				}
			}
		}
		return n;
	}

	public AppDataInfo get(int position, int widgetType) {
		synchronized (installed_) {
			for (AppDataInfo app : installed_) {
				if (isOfType(app, widgetType) && position-- == 0) {
					return app;
				}
			}
		}
		return null;
	}

	public void addObserver(DataSetObserver observer) {
		for (WeakReference<DataSetObserver> o : observers_) {
			if (o.get() == observer) {
				return;
			}
		}
		observers_.add(new WeakReference<DataSetObserver>(observer));
	}

	public void notifyObservers() {
		for (WeakReference<DataSetObserver> w : new ArrayList<WeakReference<DataSetObserver>>(observers_)) {
			DataSetObserver o = w.get();
			if (o != null) {
				o.onChanged();
			} else {
				observers_.remove(w);
			}
		}
	}
}
