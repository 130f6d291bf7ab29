/*
 * Opens pages whose links run srvmng scripts and checks their effects. These are files on disk for
 * install and removal, toasts, the server services list, the info page that srvmng.open shows, and
 * the alert page when setup asks for an app the server lacks. Every test starts the app and waits
 * for the page's root view before tapping.
 */
package com.welmerex.gaea.client.manager;

import static org.junit.Assert.*;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** App management scripts (srvmng) run from a page's links. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class SrvManagerTest {

	@Test
	public void pageLinksInstallAndRemoveAnApp() throws Exception {
		AppHost.startApp(null, null);
		HtmlPage page = AppHost.openPage("notes", "<html><body><a href=\"script:srvmng.setup?id=news.@%#*2.0\">Get</a>"
				+ "<a href=\"script:srvmng.remove?id=news\">Drop</a><a href=\"script:srvmng.remove?id=nothing\">None</a></body></html>",
				GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		// The app's config.xml marks an installed app: it appears on setup, and its folder
		// disappears on removal.
		File news = new File(Utils.getAppIdFilePath("news", "config.xml"));
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng.setup?id=news.@%#*2.0"));
		assertTrue("installed", AppHost.until(() -> news.exists(), 10000));
		// The config parsed from that file must carry a home url on the news host.
		assertTrue(Utils.getAppDataInfo(news.getPath(), AppHost.current).homeurl_.startsWith("http://news.app/"));
		// A fixed one-second pause before the removal.
		AppHost.until(() -> false, 1000);
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng.remove?id=news"));
		assertTrue("removed", AppHost.until(() -> !news.getParentFile().exists(), 10000));
		assertNotNull(AppHost.toast(5000));
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng.remove?id=nothing"));
		// Removing an app that is not installed shows no toast within 2 seconds and leaves the
		// same page current.
		assertNull("an app not installed is left alone", AppHost.toast(2000));
		assertSame(page, AppHost.page());
	}

	@Test
	public void pageLinkOpensAnAppsInfoPage() throws Exception {
		AppHost.startApp(null, null);
		assertTrue(AppHost.installApp("news"));
		HtmlPage page = AppHost.openPage("notes", "<html><body><a href=\"script:srvmng\">Apps</a>"
				+ "<a href=\"script:srvmng.open?id=news\">About</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng"));
		// The bare srvmng link fills the static SrvManager.serverServices_ list before open is
		// tapped.
		assertTrue(AppHost.until(() -> !SrvManager.serverServices_.isEmpty(), 5000));
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng.open?id=news"));
		assertTrue(AppHost.until(() -> AppHost.page() != page, 5000));
		// The info page must show its title, an app id line, and a status line that reads
		// installed because the local version matches the server's.
		assertEquals("应用信息", AppHost.page().title_);
		assertEquals(ResMng.getResString("exmobi_res_msg_appid") + ":news",
				AppHost.find(AppHost.page().rootView_, 37, null, null).getAttributes().getAttribute_Str(201, ""));
		assertNotNull("same version as the server: installed", AppHost.find(AppHost.page().rootView_, 37, "text",
				ResMng.getResString("exmobi_res_msg_status") + ":" + ResMng.getResString("exmobi_res_msg_setuped")));
	}

	@Test
	public void setupOfAnAppTheServerLacksEndsInAnAlert() throws Exception {
		AppHost.startApp(null, null);
		HtmlPage page = AppHost.openPage("notes", "<html><body><a href=\"script:srvmng.setup?id=ghost.@%#*1.0\">Get</a></body></html>",
				GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "script:srvmng.setup?id=ghost.@%#*1.0"));
		// the page engine's alert (a page over the app's)
		assertTrue(AppHost.until(() -> AppHost.page() instanceof AlertPage, 15000));
		// The alert's message is the connect-failure resource string.
		assertEquals(ResMng.getResString("EXMOBI_RES_MSG_CONNECTFAIL"), ((AlertPage) AppHost.page()).msg_);
		// Also, no CustomDialog, such as the progress shown during setup, may still be showing.
		assertTrue("the progress is gone", AppHost.until(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof CustomDialog && d.isShowing()), 2000));
	}
}
