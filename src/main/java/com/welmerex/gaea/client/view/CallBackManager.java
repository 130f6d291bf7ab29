package com.welmerex.gaea.client.view;

import java.util.ArrayList;

/**
 * Registry of live asynchronous callback targets (pages and script managers). A late reply is
 * delivered only while its target is still registered here.
 */
public class CallBackManager {

	private static CallBackManager instance_;
	private final ArrayList<Object> callBacks_ = new ArrayList<Object>();

	/** A system view (map, web view or native component) registered with the window manager. */
	public static class CallBackInfo {
		public Object pCallback_;

		public CallBackInfo(Object callback) {
			pCallback_ = callback;
		}
	}

	private CallBackManager() {
	}

	public static synchronized CallBackManager getInstance() {
		if (instance_ == null) {
			instance_ = new CallBackManager();
		}
		return instance_;
	}

	/** Adds the target once; putting it again keeps a single entry. */
	public synchronized void put(Object callback) {
		if (callback != null && !callBacks_.contains(callback)) {
			callBacks_.add(callback);
		}
	}

	public synchronized void remove(Object callback) {
		callBacks_.remove(callback);
	}

	/** False for null, so callers may pass a page that was never set. */
	public synchronized boolean isExist(Object callback) {
		return callback != null && callBacks_.contains(callback);
	}
}
