package com.welmerex.gaea.client.manager;

/**
 * Screen size to report for this phone model instead of the real one (Global.phoneModleInfo_).
 */
public class PhoneModleInfo {

	public int screenWidth_;
	public int screenHeight_;
}
