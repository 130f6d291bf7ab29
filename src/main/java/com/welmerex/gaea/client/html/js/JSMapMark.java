package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.GMapActivity;

/**
 * A mark added to a map, as scripts see it.
 */
public class JSMapMark
{

	public double latitude;

	public double longitude;

	public String name;

	public String city;

	public String description;

	public void setMarkInfo(GMapActivity.GmapInfo info)
	{
		latitude = info.latitude;
		longitude = info.longitude;
		name = info.storeName;
		city = info.city;
		description = info.description;
	}
}
