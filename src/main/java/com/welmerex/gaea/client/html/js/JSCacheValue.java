package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.SharedPreferences;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Persistent key/value cache of the page's app (scripts see it as cache; native components use
 * it through Component). Kept in the app's own preferences file.
 */
public class JSCacheValue
{

	private String appid_;

	private SharedPreferences prefs_;

	public void setValue(HtmlPage page)
	{
		appid_ = page == null ? null : page.appid_;
	}

	private SharedPreferences prefs()
	{
		if (prefs_ == null)
			prefs_ = GaeaMain.getContext().getSharedPreferences("jscache_" + appid_, Context.MODE_PRIVATE);
		return prefs_;
	}

	/** args: key, value. */
	public void jsFunction_setCache(Object[] args)
	{
		prefs().edit().putString(String.valueOf(args[0]), String.valueOf(args[1])).commit();
	}

	/** args: key; null when absent. */
	public String jsFunction_getCache(Object[] args)
	{
		return prefs().getString(String.valueOf(args[0]), null);
	}

	/** args: key. */
	public void jsFunction_remove(Object[] args)
	{
		prefs().edit().remove(String.valueOf(args[0])).commit();
	}

	public void release()
	{
		prefs_ = null;
	}
}
