/*
 * Runs pages end to end: pages of installed apps opened through Utils.openApp, or markup given to
 * AppHost.openPage, then painted, tapped, submitted and left with the back key. The helpers read
 * parsed text, look for dark pixels inside a view's rect in a screenshot, press back, wait for an
 * alert dialog, and drain the activity's started intents to spot file viewers. Tests cover a form
 * round trip with the server stub, a server page's link, and pages that fail to parse or link
 * nowhere. They also cover row and rich-text layout and painting, and files opened from a form and
 * from an open: link.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Pages of installed apps opened (Utils.openApp), painted, tapped and left as the app does it. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlPageTest {

	/** The text of the page's element with id, as parsed. */
	static String text(HtmlPage page, String id) {
		// Searches from the page root for tag id 4 with the given id attribute and reads attribute
		// 201, defaulting to empty; null only when no such view is found.
		View v = AppHost.find(page.rootView_, 4, "id", id);
		return v == null ? null : v.getAttributes().getAttribute_Str(201, "");
	}

	/** True when something dark is painted inside v's last painted rect. */
	static boolean inked(Bitmap b, View v) {
		// Scans every pixel of the rect; dark means red and blue both under 100, so black text
		// counts while the pure blue box (blue 255) does not.
		for (int x = v.viewRc.x_; x < v.viewRc.x_ + v.viewRc.width_; x++)
			for (int y = v.viewRc.y_; y < v.viewRc.y_ + v.viewRc.height_; y++)
				if (Color.red(b.getPixel(x, y)) < 100 && Color.blue(b.getPixel(x, y)) < 100)
					return true;
		return false;
	}

	static void back() throws Exception {
		// A full press: a down followed by an up.
		for (int a : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			AppHost.current.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
	}

	/** True when an alert (AlertCustomDialog) with text in its message shows within a few seconds. */
	static boolean alerted(String text) throws Exception {
		// Polls all shown dialogs for up to eight seconds; only an AlertCustomDialog whose msg_
		// contains the text counts.
		return AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof
				com.welmerex.gaea.client.html.activity.AlertCustomDialog && ((com.welmerex.gaea.client.html.activity.AlertCustomDialog) d).msg_.contains(text)), 8000);
	}

	/** True when the app has asked (since the last call) for a viewer of a file named name. */
	static boolean viewed(String name) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r;
		boolean seen = false;
		// Each call pops intents off the activity, so one is seen only once; seen is OR-ed over
		// all of them, so a later unrelated intent can't hide a match.
		while ((r = org.robolectric.Shadows.shadowOf(AppHost.current).getNextStartedActivityForResult()) != null)
			seen |= android.content.Intent.ACTION_VIEW.equals(r.intent.getAction()) && r.intent.getData().getPath().endsWith("/" + name);
		return seen;
	}

	static HtmlPage open(String appId) throws Exception {
		// Kept so the wait below can tell the newly opened page from the one already showing.
		HtmlPage before = AppHost.page();
		Utils.openApp(appId, AppHost.current);
		assertTrue(AppHost.screen(GaeaAndroid.class, 10000));
		assertTrue(AppHost.until(() -> AppHost.page() != null && AppHost.page() != before && AppHost.page().rootView_ != null, 8000));
		// A half-second settle after the root view appears, before callers take screenshots.
		AppHost.until(() -> false, 500);
		return AppHost.page();
	}

	@Test
	public void localPagePaintsSubmitsItsFormAndBackLeaves() throws Exception {
		AppHost.startApp(null, null);
		assertTrue(AppHost.installApp("notes"));
		HtmlPage home = open("notes");
		assertEquals("Notes", home.title_);
		assertTrue("link text painted", inked(AppHost.shot(), AppHost.find(home.rootView_, 44, null, null)));
		// Sets the title field's value straight on its attributes instead of typing; the submit
		// carries it to the server.
		AppHost.find(home.rootView_, 51, "name", "title").getAttributes().setAttribute(HtmlConst.getAttrId("value"), "Groceries");
		AppHost.tap(AppHost.find(home.rootView_, 51, "type", "submit"));
		assertTrue(AppHost.until(() -> AppHost.page() != null && AppHost.page() != home, 8000));
		// The server stub's first recorded FORMSUBMIT body must contain the field as
		// "#title":"Groceries".
		assertTrue(AppHost.server().received("FORMSUBMIT").get(0).contains("\"#title\":\"Groceries\""));
		assertEquals("Note saved", AppHost.page().title_);
		assertEquals("Groceries", text(AppHost.page(), "title"));
		back();
		assertTrue("back closes the page", AppHost.until(() -> AppHost.page() == home, 3000));
		back();
		// With only the first page left, back finishes the activity and WinManagerModule (module
		// 0) no longer holds a window for the app.
		assertTrue("back on the first page leaves the app", AppHost.until(() -> AppHost.current.isFinishing(), 3000));
		assertNull("and drops its window", ((com.welmerex.gaea.client.core.view.WinManagerModule) com.welmerex.gaea.client.core.event.EventManager
				.getInstance().getModule(0)).getWindowByAppid("notes"));
	}

	@Test
	public void serverPageOpensAndItsLinkLoadsTheNext() throws Exception {
		AppHost.startApp(null, null);
		assertTrue(AppHost.installApp("news"));
		HtmlPage index = open("news");
		assertEquals("News", index.title_);
		AppHost.tap(AppHost.find(index.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> AppHost.page() != null && AppHost.page() != index, 8000));
		assertEquals("Article 1: Office move", text(AppHost.page(), "article"));
		assertTrue(inked(AppHost.shot(), AppHost.find(AppHost.page().rootView_, 4, "id", "article")));
	}

	@Test
	public void faultyPagesAndLinks() throws Exception {
		AppHost.startApp(null, null);
		AppHost.write(Utils.getAppIdFilePath("bad", "config.xml"), "<config clientversion=\"4\"><appid>bad</appid><appname>Bad</appname>"
				+ "<homepage src=\"res:page/index.xhtml\"/></config>");
		// Not markup, so parsing fails: the open is refused with the xml error alert and no window
		// is made.
		AppHost.write(Utils.getAppIdFilePath("bad", "page/index.xhtml"), "Server error, sorry");
		Utils.openApp("bad", AppHost.current);
		assertTrue("a page that fails to parse is refused with an alert",
				alerted(com.welmerex.gaea.client.os.ResMng.getResString("exmobi_add_xml_error")));
		assertNull(((com.welmerex.gaea.client.core.view.WinManagerModule) com.welmerex.gaea.client.core.event.EventManager
				.getInstance().getModule(0)).getWindowByAppid("bad"));
		// Rewritten so the app now opens; the first link names a page file that doesn't exist, the
		// second a URL the server has no page for.
		AppHost.write(Utils.getAppIdFilePath("bad", "page/index.xhtml"), "<html><body><a href=\"res:page/gone.xhtml\">Gone</a>"
				+ "<a href=\"http://news.app/news/gone.xhtml\">Lost</a></body></html>");
		HtmlPage page = open("bad");
		AppHost.tap(AppHost.find(page.rootView_, 44, null, null));
		// Nothing should change, so there is no condition to wait on, only a fixed second.
		AppHost.until(() -> false, 1000);
		assertSame("a missing page file opens nothing", page, AppHost.page());
		AppHost.tap(AppHost.find(page.rootView_, 44, "href", "http://news.app/news/gone.xhtml"));
		assertTrue(alerted("no such page: http://news.app/news/gone.xhtml"));
		assertSame(page, AppHost.page());
	}

	@Test
	public void rowAndRichTextWidgetsLayOutAndPaint() throws Exception {
		AppHost.startApp(null, null);
		HtmlPage page = AppHost.openPage("widgets", "<html><body><hlayout><div style=\"width:100\">One</div>"
				+ "<div style=\"width:100\">Two</div><div style=\"width:100\">Three</div></hlayout>"
				+ "<efont>Plain <font style=\"color:#ff0000\">red</font> text</efont>"
				+ "<div id=\"box\" style=\"background-color:#0000ff;height:30\"><div>Nested</div></div></body></html>", GaeaAndroid.class);
		AppHost.until(() -> false, 1000);
		// Three 100-wide divs: the second must start exactly 100 right of the first and the third
		// must share the first's top, so all sit in one row.
		java.util.List<View> cells = ((com.welmerex.gaea.client.html.view.BlockView) AppHost.find(page.rootView_,
				HtmlConst.getTagId("hlayout"), null, null)).childViews_;
		assertEquals(3, cells.size());
		assertEquals("cells side by side", 100, cells.get(1).viewRc.x_ - cells.get(0).viewRc.x_);
		assertEquals(cells.get(0).viewRc.y_, cells.get(2).viewRc.y_);
		// The rich-text view is found by its tag id alone, and its rect is scanned for a strong
		// red below.
		View rich = AppHost.find(page.rootView_, 143, null, null);
		Bitmap b = AppHost.shot();
		assertTrue(inked(b, cells.get(2)));
		boolean red = false;
		// Red means a red channel over 200 and green under 80, which the #ff0000 run gives but
		// black or grey text does not.
		for (int x = rich.viewRc.x_; x < rich.viewRc.x_ + rich.viewRc.width_; x++)
			for (int y = rich.viewRc.y_; y < rich.viewRc.y_ + rich.viewRc.height_; y++)
				red |= Color.red(b.getPixel(x, y)) > 200 && Color.green(b.getPixel(x, y)) < 80;
		assertTrue("the red run is red", red);
		View box = AppHost.find(page.rootView_, 4, "id", "box");
		// A point 3 pixels in from the box's right and top edges must be pure blue from its
		// background.
		assertEquals(Color.BLUE, b.getPixel(box.viewRc.x_ + box.viewRc.width_ - 3, box.viewRc.y_ + 3));
		assertTrue("nested text painted on it", inked(b, ((com.welmerex.gaea.client.html.view.BlockView) box).childViews_.get(0)));
	}

	@Test
	public void linkWorksAfterAnOpenFileSubmit() throws Exception {
		AppHost.startApp(null, null);
		// urltype openfile makes the submit fetch the action's file and ask for a viewer rather
		// than load a page.
		HtmlPage page = AppHost.openPage("files", "<html><body><form action=\"http://notes.app/notes/guide.txt\" urltype=\"openfile\">"
				+ "<input type=\"submit\" value=\"Open\"/></form><a href=\"http://news.app/news/index.xhtml\">News</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(page.rootView_, 51, "type", "submit"));
		assertTrue("the file is fetched and opened", AppHost.until(() -> viewed("guide.txt"), 8000));
		AppHost.tap(AppHost.find(page.rootView_, 44, null, null));
		assertTrue("then a link still loads its page", AppHost.until(() -> AppHost.page() != null && AppHost.page() != page, 8000));
		assertEquals("News", AppHost.page().title_);
	}

	@Test
	public void openLinkOpensTheFile() throws Exception {
		AppHost.startApp(null, null);
		String path = Utils.getAppIdFilePath("opener", "page/readme.txt");
		AppHost.write(path, "Read me");
		// An open: href with a local path asks for a viewer of that file directly.
		HtmlPage page = AppHost.openPage("opener", "<html><body><a href=\"open:" + path + "\">Read me</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> page.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(page.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> viewed("readme.txt"), 5000));
	}
}
