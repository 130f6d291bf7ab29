package com.welmerex.gaea.client.html.js;

/**
 * A place found by a map search, as scripts see it (degrees as text).
 */
public class JSAddrInfo
{

	public String latitude;

	public String longitude;

	public String name;

	public String address;

	public String city;
}
