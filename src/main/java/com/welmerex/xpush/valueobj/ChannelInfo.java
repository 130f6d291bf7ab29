package com.welmerex.xpush.valueobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A push channel as the server lists it, with its subscribe parameters (name to value). */
public class ChannelInfo {
	public String id;
	public String name;
	public String logofile;
	public ArrayList<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
}
