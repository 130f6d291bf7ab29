/*
 * Opens a page whose links carry script: hrefs and taps them. desktop_openapp(news) must bring up
 * the installed news app's own page, and gosetting must bring up the settings activity.
 */
package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.*;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.emp.EmpSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The built-in script verbs a page's links run (module 2). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class PageScriptsTest {

	static final String PAGE = "<html><body><a href=\"script:desktop_openapp(news)\">News</a>"
			+ "<a href=\"script:gosetting\">Settings</a></body></html>";

	/**
	 * Matches the href attribute's full text, so the string must equal the one written in PAGE.
	 */
	static void click(HtmlPage page, String href) throws Exception {
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", href));
	}

	@Test
	public void linkOpensAnotherApp() throws Exception {
		AppHost.startApp(null, null);
		assertTrue(AppHost.installApp("news"));
		HtmlPage page = AppHost.openPage("notes", PAGE, GaeaAndroid.class);
		// click searches from rootView_, so the tap must wait until the page has one.
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		click(page, "script:desktop_openapp(news)");
		// The news page replaces the current one asynchronously; the wait needs a different,
		// non-null page titled News.
		assertTrue(AppHost.until(() -> AppHost.page() != page && AppHost.page() != null && "News".equals(AppHost.page().title_), 10000));
		assertEquals("news", AppHost.page().appid_);
	}

	@Test
	public void linkOpensTheSettings() throws Exception {
		AppHost.startApp(null, null);
		HtmlPage page = AppHost.openPage("notes", PAGE, GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		click(page, "script:gosetting");
		assertTrue(AppHost.screen(EmpSettingActivity.class, 5000));
	}
}
