package com.welmerex.mobiark.mdm.model;

/** One alarm on a watched app: package name, operator "1" installed / "2" removed, when. */
public class AppStatus {
	public String appid;
	public String operator;
	public String time;
}
