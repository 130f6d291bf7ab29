package com.welmerex.xloc.model;

import android.content.Context;
import android.location.Location;

/**
 * The location task: how often LocalService takes a fix, and the last fix taken (none while
 * location_ is null). One per process.
 */
public class LocTaskInfo {
	private static LocTaskInfo global_;

	/** Time between two fixes, ms (5 minutes, as the device-management task). */
	public long interval_ = 300000;
	public Location location_;

	public static synchronized LocTaskInfo getGlobal() {
		if (global_ == null)
			global_ = new LocTaskInfo();
		return global_;
	}

	/** Called on start; the task needs nothing of the context. */
	public void init(Context context) {
	}
}
