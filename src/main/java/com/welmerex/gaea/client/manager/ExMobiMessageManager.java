package com.welmerex.gaea.client.manager;

import android.content.Context;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.xpush.manager.Callback;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import org.mozilla.javascript.Function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client side of the push channels: the push server addresses from the settings, the channel
 * list (POST <pns>/services/channellist, reply
 * <channels><channel id name logofile><param .../></channel></channels>) and subscribing
 * (POST <pns>/services/subscribe with <subscribe appid><channel id><param .../></channel>...</subscribe>,
 * the app's channels from then on, kept in ChannelMng; no channel unsubscribes from all).
 */
public class ExMobiMessageManager {

	private static final int TIMEOUT = 30000;

	/** The push BCS url of the settings, also kept in the preferences ("pushBCSUrl"). */
	public String getPushBCSUrl(Context context) {
		String url = Global.getGlobal().getPushBCSUrl();
		ActivityUtil.savePreference(context, "pushBCSUrl", url);
		return url;
	}

	/** Takes the push server urls (PNS, PNS TCP) from the settings into Services and the preferences. */
	public void getPushParams(Context context) {
		Services.pushPNSUrl = Global.getGlobal().getPushPNSUrl();
		Services.pushPnsTCPUrl = Global.getGlobal().getPushPNSTCPUrl();
		ActivityUtil.savePreference(context, "pushPNSUrl", Services.pushPNSUrl);
		ActivityUtil.savePreference(context, "pushPnsTCPUrl", Services.pushPnsTCPUrl);
	}

	/** Asks the push server for its channels and waits for the reply; empty on failure. */
	public List<ChannelInfo> getChannelList(WizardSubscribePage page, Context context, Function callback,
			boolean showProgress, String appid) {
		final List<ChannelInfo> list = new ArrayList<ChannelInfo>();
		final CountDownLatch done = new CountDownLatch(1);
		LinkedHashMap headers = new LinkedHashMap();
		Common.setCommonHeader(headers);
		String body = "<channellist appid=\"" + Utils.escapexml(appid) + "\"/>";
		Services.ajaxMng.post(Services.pushPNSUrl + "/services/channellist", headers, body, false, new Callback() {
			public void run(int arg1, int arg2, Object param, Context con) {
				WebResponse rsp = (WebResponse) param;
				DomElement root = rsp.statusCode == 200 ? DomParser.parseXmlText(rsp.body) : null;
				ArrayList<DomElement> channels = root == null ? null : root.selectChildNodes("channel");
				for (int i = 0; channels != null && i < channels.size(); i++) {
					DomElement el = channels.get(i);
					ChannelInfo info = new ChannelInfo();
					info.id = el.getAttribute("id");
					info.name = el.getAttribute("name");
					info.logofile = el.getAttribute("logofile");
					ArrayList<DomElement> params = el.selectChildNodes("param");
					for (int j = 0; params != null && j < params.size(); j++) {
						info.params.add(new LinkedHashMap<String, String>(params.get(j).attributes_));
					}
					list.add(info);
				}
				done.countDown();
			}
		}, TIMEOUT);
		try {
			done.await(TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (page != null) {
			page.isGetChannelling = false;
		}
		return list;
	}

	/**
	 * Subscribes the app to channels with their parameters (null: unsubscribes it) and keeps what
	 * it holds (ChannelMng); then the page's pending flags are cleared, the progress dialog closed
	 * (when shown for this) and callback called, on the openPageHander looper.
	 */
	public void Subscribe(final List<ChannelInfo> channels, Context context, final Function callback,
			final boolean showProgress, final String appid, final WizardSubscribePage page,
			final CustomDialog progressDialog) {
		final boolean subscribe = channels != null && channels.size() > 0;
		StringBuffer body = new StringBuffer();
		body.append("<subscribe appid=\"").append(Utils.escapexml(appid)).append("\">");
		for (int i = 0; channels != null && i < channels.size(); i++) {
			body.append("<channel id=\"").append(Utils.escapexml(channels.get(i).id)).append("\">");
			for (Map<String, String> p : channels.get(i).params) {
				body.append("<param");
				for (Map.Entry<String, String> e : p.entrySet())
					body.append(' ').append(e.getKey()).append("=\"").append(Utils.escapexml(e.getValue())).append('"');
				body.append("/>");
			}
			body.append("</channel>");
		}
		body.append("</subscribe>");
		LinkedHashMap headers = new LinkedHashMap();
		Common.setCommonHeader(headers);
		Services.ajaxMng.post(Services.pushPNSUrl + "/services/subscribe", headers, body.toString(), false,
				new Callback() {
					public void run(int arg1, int arg2, Object param, Context con) {
						if (((WebResponse) param).statusCode == 200) {
							Services.pushSubscribed = subscribe;
							Services.channelMng.setAppChannels(appid, subscribe ? channels : null);
						}
						Utils.openPageHander.post(new Runnable() {
							public void run() {
								if (page != null) {
									page.isSubscribeing = false;
									page.isUnSubscribeing = false;
								}
								if (showProgress && progressDialog != null) {
									progressDialog.dismiss();
								}
								if (callback != null) {
									callback.call();
								}
							}
						});
					}
				}, TIMEOUT);
	}
}
