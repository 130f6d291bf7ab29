package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;

import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Push registration, channels and subscriptions for scripts (scripts see it as push), through the
 * page's own WizardSubscribePage.
 */
public class JSPushValue
{

	private WizardSubscribePage page_ = new WizardSubscribePage(GaeaMain.getContext());

	/** Fetches the push server's channels, then calls callback; getChannels gives them. */
	public void jsFunction_init(Function callback, boolean showProgress)
	{
		page_.init(callback, showProgress);
	}

	/** The channels init fetched (each with id, name, logofile, params), or null. */
	public List<ChannelInfo> jsFunction_getChannels()
	{
		return page_.channelinfos;
	}

	/** type: TCP, UDP (also when empty), POLL, ... */
	public void jsFunction_register(String type, Function callback, boolean showProgress)
	{
		page_.jstoRegister(GaeaMain.getContext(), type, null, callback, showProgress);
	}

	public void jsFunction_unRegister(Function callback, boolean showProgress)
	{
		page_.jstoUnRegister(GaeaMain.getContext(), callback, showProgress);
	}

	/** channels: those of getChannels to subscribe the page's app to, with their parameters. */
	public void jsFunction_subscribes(ChannelInfo[] channels, Function callback, boolean showProgress)
	{
		page_.jstoSubscribes(GaeaMain.getContext(), Arrays.asList(channels), callback, showProgress);
	}

	/** ids: channel ids. */
	public void jsFunction_unSubscribes(String[] ids, Function callback, boolean showProgress)
	{
		page_.jstoUnSubscribes(GaeaMain.getContext(), Arrays.asList(ids), callback, showProgress);
	}
}
