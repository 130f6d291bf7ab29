package com.welmerex.xpush.manager;

import android.content.Context;

/** Push state shared by the push classes and the app: settings, server addresses and managers. */
public class Services {
	public static Context context;
	public static ConfigMng configMng;
	/** null until the push settings have been read from the preferences. */
	public static String pushServerVersion;
	public static String pushPNSUrl;
	public static String pushPnsTCPUrl;
	public static boolean pushSubscribed;
	public static boolean isSuportTCPPush;
	public static boolean isUdppoll;

	public static AjaxMng ajaxMng;
	public static ChannelMng channelMng;
	/**
	 * Made at once: the app keeps and reads the push cookie through it (os/net/Http, os/Global)
	 * before the push part is started; it opens its database on first use.
	 */
	public static DocMng docMng = new DocMng();

	public static void initEventHandle() {
		if (ajaxMng == null)
			ajaxMng = new AjaxMng();
		if (channelMng == null)
			channelMng = new ChannelMng();
	}
}
