/*
 * Exercises PluginManager (module 5) and the nativecomponent element without a real apk. Factory,
 * Ctx and Echo supply the methods and constructor the engine calls through a ComponentFactory's
 * reflective handles. The first test puts such a factory into compMap and records the apk's size
 * in nativeApkSizeMap, so opening the page finds the component loaded. The page then reads
 * attributes and child names through get, sees the native view on screen and round-trips a value
 * through call. The second test uses no apk, then a file that isn't one, and expects empty
 * results.
 */
package com.welmerex.gaea.client.core.plugin;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.HashMap;

/**
 * A page with a native plug-in component (nativecomponent element, apk under the app's plugin
 * folder), opened by the engine; module 5 (PluginManager) supplies the component.
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class PluginManagerTest {

	/**
	 * Builds a page whose script keeps what fromPlugin receives in seen, with one nativecomponent
	 * of type echo naming the apk, a color attribute and one item child.
	 */
	static String page(String apk) {
		return "<html><head><script>var seen = '';function fromPlugin(v){ seen = v; }</script></head><body style=\"padding:40px 10px\">"
				+ "<nativecomponent id=\"nc\" type=\"echo\" apkname=\"" + apk + "\" style=\"height:100px\" color=\"red\"><item name=\"a\"/>"
				+ "</nativecomponent></body></html>";
	}

	/** The plug-in an apk brings (its com.appplugin.ComponentFactory, stub.ComponentContext and component). */
	public static class Factory {
		/**
		 * Returns a new Echo for any type string.
		 */
		public Object createComponent(String type) {
			return new Echo();
		}
	}

	public static class Ctx {
		final Component comp;
		final Context context;

		/**
		 * appId is not kept; comp must be a Component, since call goes through its helper methods,
		 * or the cast throws.
		 */
		public Ctx(Object comp, String appId, Context context) {
			this.comp = (Component) comp;
			this.context = context;
		}
	}

	/** Keeps what it is given; call(f, v) stores v in the app cache under f and hands v to the page's fromPlugin. */
	public static class Echo {
		Ctx ctx;
		final HashMap<String, String> values = new HashMap<String, String>();
		TextView view;

		/**
		 * Must run before init, which reads ctx.context.
		 */
		public void _sys_initComponent(Object ctx) {
			this.ctx = (Ctx) ctx;
		}

		public void init() {
			view = new TextView(ctx.context);
		}

		public void release() {
		}

		public android.view.View getView() {
			return view;
		}

		public void setViewSize(int w, int h) {
			values.put("size", w + "x" + h);
		}

		public void setProjectName(String name) {
		}

		public void set(String n, String v) {
			values.put(n, v);
		}

		public String get(String n) {
			return values.get(n);
		}

		/**
		 * Only the child's tag name is kept, the last one winning; the page has one item child, so
		 * get('child') yields item.
		 */
		public void addChildElement(String name, Object attrs) {
			values.put("child", name);
		}

		/**
		 * Uses only f and v; the helper's result is returned as text, which the first test expects
		 * to be "true".
		 */
		public String call(String f, String v, String a2, String a3, String a4, String a5, String a6, String a7) {
			ctx.comp.helper_setCacheItem(f, v);
			return "" + ctx.comp.helper_callJsScript("javascript:fromPlugin('" + v + "')");
		}
	}

	@Test
	public void componentInAPage() throws Exception {
		AppHost.initApp();
		PluginManager pm = (PluginManager) EventManager.getInstance().getModule(5);
		// the plug-in as loaded from echo.apk before: module 5 skips an apk it holds unchanged
		pm.loadNativeComponents("plugtest", "echo.apk");
		File apk = new File(Utils.getFilePath("plugtest", "/plugin/", "echo.apk"));
		// Its length (three bytes) is what nativeApkSizeMap must hold for the apk to count as
		// unchanged.
		AppHost.write(apk.getPath(), "apk");
		ComponentFactory cf = new ComponentFactory();
		cf.instance = new Factory();
		// Handles to create a component by type and wrap it with its context; the signatures must
		// match Factory and Ctx exactly or getMethod and getConstructor throw.
		cf.createComponentMethod = Factory.class.getMethod("createComponent", String.class);
		cf.componentContextConstructor = Ctx.class.getConstructor(Object.class, String.class, Context.class);
		pm.compMap.put("echo.apk", cf);
		pm.nativeApkSizeMap.put("echo.apk", apk.length());

		HtmlPage page = AppHost.openPage("plugtest", page("echo.apk"), GaeaAndroid.class);
		assertEquals("red", page.js_.callJSFunction("document.getElementById('nc').get('color')"));
		assertEquals("item", page.js_.callJSFunction("document.getElementById('nc').get('child')"));
		android.view.View v = page.nativecomponentView.nativeView;
		// The native view must end up a child of GaeaMain's screenView and shown, which happens
		// after layout, so this polls.
		assertTrue("plug-in view on the page", AppHost.until(() -> v.getParent() == GaeaMain.getInstance().screenView && v.isShown(), 3000));
		com.welmerex.gaea.client.html.view.View body = AppHost.find(page.rootView_, HtmlConst.getTagId("body"), null, null);
		// Body padding 40px 10px gives the second value to left and right; the expected width
		// subtracts both side paddings as the body view holds them.
		assertEquals("as wide as the body inside its side padding", Utils.getScreenWidth() - body.viewPadding.leftPadding
				- body.viewPadding.rightPadding, v.getLayoutParams().width);
		// call(['echo','hi']) reaches Echo.call with f echo and v hi, so hi is cached under echo
		// and handed to fromPlugin; seen and cache.getCache('echo') then both read hi.
		assertEquals("true", page.js_.callJSFunction("document.getElementById('nc').call(['echo', 'hi'])"));
		assertEquals("hi", page.js_.callJSFunction("seen"));
		assertEquals("hi", page.js_.callJSFunction("cache.getCache('echo')"));
	}

	@Test
	public void missingOrBrokenApkLeavesAnEmptyComponent() throws Exception {
		AppHost.initApp();
		HtmlPage page = AppHost.openPage("plugnone", page("echo.apk"), GaeaAndroid.class);
		// With no apk in plugnone's plugin folder the element still exists, but get and call give
		// empty strings and no native view is made.
		assertEquals("", page.js_.callJSFunction("document.getElementById('nc').get('color')"));
		assertEquals("", page.js_.callJSFunction("document.getElementById('nc').call(['echo', 'hi'])"));
		assertNull(page.nativecomponentView.nativeView);

		AppHost.write(Utils.getFilePath("plugbad", "/plugin/", "bad.apk"), "not an apk");
		page = AppHost.openPage("plugbad", page("bad.apk"), GaeaAndroid.class);
		assertEquals("", page.js_.callJSFunction("document.getElementById('nc').get('color')"));
		// A failed load leaves no size entry for bad.apk, so it is not recorded as loaded.
		assertNull(((PluginManager) EventManager.getInstance().getModule(5)).nativeApkSizeMap.get("bad.apk"));
	}
}
