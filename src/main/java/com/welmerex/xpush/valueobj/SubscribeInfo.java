package com.welmerex.xpush.valueobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** A channel subscription: the channel's parameters and the values subscribed with. */
public class SubscribeInfo {
	public String channelId;
	public String name;
	public String logofile;
	public ArrayList<LinkedHashMap<String, String>> channelParams;
	public ArrayList<LinkedHashMap<String, String>> subParams;
}
