package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;

/**
 * A theme: its cdf.xml metadata and the skin table by tag id.
 */
public class ThemeInfo {

	public ArrayList<SkinManager.SkinInfo> skinInfo = new ArrayList<SkinManager.SkinInfo>();
	public String date = "";
	public String themeID = "";
	public String name = "";
	public String description = "";
	public String vendor = "";
	public String mail = "";
	public String url = "";

	/** A copy with its own list of copied SkinInfo entries, so edits leave this theme as it is. */
	public ThemeInfo clone() {
		ThemeInfo t = new ThemeInfo();
		t.date = date;
		t.themeID = themeID;
		t.name = name;
		t.description = description;
		t.vendor = vendor;
		t.mail = mail;
		t.url = url;
		for (int i = 0; i < skinInfo.size(); i++) {
			t.skinInfo.add(skinInfo.get(i).clone());
		}
		return t;
	}
}
