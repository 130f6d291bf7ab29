package com.welmerex.mobiark.mdm.model;

/** One hardware alarm: which hardware ("gps", "network", "wifi", "bluetooth"), its status, when. */
public class HandsetStatus {
	public String hardware;
	public String status;
	public String time;
}
