/*
 * Drives page changes within one window, with native graphics so screenshots hold real pixels.
 * Each test writes page files under an app id, opens a home page, taps its link and watches the
 * current page and the screen. The cases are a veiled pop page closed by a tap outside its rect,
 * and a page group whose panes switch on horizontal swipes. The others are a slide-in animation
 * caught by drawing the canvas from a second thread, and an alert page sized by its style.
 */
package com.welmerex.gaea.client.core.view;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Pages of a window: pop and alert pages over a page, page animations, and three-pane page groups. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowTest {

	@Test
	public void popPageShowsOverThePageAndClosesOnATapOutside() throws Exception {
		AppHost.startApp(null, null);
		// By left, top, width and height the pop rect spans x 40 to 280 and y 150 to 250.
		AppHost.write(Utils.getAppIdFilePath("pops", "page/pop.xhtml"), "<html type=\"pop\" style=\"left:40;top:150;width:240;height:100\">"
				+ "<body><div>Pick one</div></body></html>");
		HtmlPage home = AppHost.openPage("pops", "<html><head><title>Home</title></head><body>"
				+ "<a href=\"res:page/pop.xhtml\">Choose</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> home.rootView_ != null, 5000));
		// The home page has a single link, so the first match is it.
		AppHost.tap(AppHost.find(home.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> AppHost.page() != null && AppHost.page() != home, 5000));
		HtmlPage pop = AppHost.page();
		assertTrue(pop.isPopPage_);
		assertEquals(240, pop.pageRect_.width_);
		// until with a false condition just waits out its timeout, here a half-second pause for
		// drawing to finish.
		AppHost.until(() -> false, 500);
		android.graphics.Bitmap shot = AppHost.shot();
		// (300,400) lies outside the pop rect, on the veiled home page; (270,240) lies inside it,
		// and its red value must exceed the veiled one by more than 40.
		assertTrue("the page below is veiled, the pop page not", Color.red(shot.getPixel(300, 400)) < Color.red(shot.getPixel(270, 240)) - 40);
		// (150,200) falls inside the pop rect; (10,400) below falls outside.
		AppHost.tap(150, 200);
		AppHost.until(() -> false, 500);
		assertSame("a tap inside keeps it", pop, AppHost.page());
		AppHost.tap(10, 400);
		assertTrue("a tap outside closes it", AppHost.until(() -> AppHost.page() == home, 5000));
		AppHost.until(() -> false, 500);
		// Red above 240 at the same point means the home page is no longer darkened.
		assertTrue("and its veil goes", Color.red(AppHost.shot().getPixel(300, 400)) > 240);
	}

	@Test
	public void pageGroupLoadsItsPanesAndSwipesSlideThemInAndOut() throws Exception {
		AppHost.startApp(null, null);
		AppHost.write(Utils.getAppIdFilePath("group", "page/main.xhtml"), "<html><head><title>Main</title></head><body><div>Main pane</div></body></html>");
		AppHost.write(Utils.getAppIdFilePath("group", "page/left.xhtml"), "<html><head><title>Left</title></head><body><div>Menu</div></body></html>");
		AppHost.write(Utils.getAppIdFilePath("group", "page/right.xhtml"), "<html><head><title>Right</title></head><body><div>Info</div></body></html>");
		HtmlPage page = AppHost.openPage("group", "<htmlgroup><main src=\"res:page/main.xhtml\"/><left src=\"res:page/left.xhtml\"/>"
				+ "<right src=\"res:page/right.xhtml\"/></htmlgroup>", GaeaAndroid.class);
		assertTrue(page instanceof HtmlGroup);
		HtmlGroup group = (HtmlGroup) page;
		assertTrue(AppHost.until(() -> group.mainPage_ != null && group.mainPage_.rootView_ != null
				&& group.leftPage_ != null && group.rightPage_ != null, 5000));
		assertEquals("Main", group.mainPage_.title_);
		assertEquals("Left", group.leftPage_.title_);
		assertEquals(HtmlGroup.GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWMAINPAGE, group.getStatus());
		// Each row is start x, end x and expected status: 60 to 260 shows the left pane, 200 to 20
		// gives status 0, 260 to 60 shows the right pane, and 120 to 300 gives status 0 again.
		int[][] swipes = { { 60, 260, HtmlGroup.GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE }, { 200, 20, 0 },
				{ 260, 60, HtmlGroup.GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWRIGHTPAGE }, { 120, 300, 0 } };
		for (int[] s : swipes) {
			android.view.View c = GaeaMain.getInstance().getCanvas(null);
			// Each swipe is down, a move to the midpoint, a move to the end and up, all at y 300;
			// 60 to 260 passes through 160.
			for (int[] m : new int[][] { { MotionEvent.ACTION_DOWN, s[0] }, { MotionEvent.ACTION_MOVE, (s[0] + s[1]) / 2 },
					{ MotionEvent.ACTION_MOVE, s[1] }, { MotionEvent.ACTION_UP, s[1] } })
				c.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 300, 0));
			assertTrue("a swipe from " + s[0] + " to " + s[1] + " shows pane " + s[2], AppHost.until(() -> group.getStatus() == s[2], 5000));
			AppHost.until(() -> false, 300);
		}
	}

	@Test
	public void slideBottomPageComesDownFromTheTop() throws Exception {
		AppHost.startApp(null, null);
		Global.getOaSetInfo().isUseOpenSwitch = true; // page animations on, as in the settings
		AppHost.write(Utils.getAppIdFilePath("slides", "page/next.xhtml"), "<html style=\"openanimation:slidebottom\">"
				+ "<body style=\"background-color:#0000ff\"><div>Next</div></body></html>");
		HtmlPage home = AppHost.openPage("slides", "<html><body><a href=\"res:page/next.xhtml\">Next</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> home.rootView_ != null, 5000));
		android.view.View c = GaeaMain.getInstance().getCanvas(null);
		AtomicBoolean slid = new AtomicBoolean(), done = new AtomicBoolean();
		// the UI thread paints the frames and sleeps between them; a second thread looks at the screen meanwhile
		Thread watch = new Thread(() -> {
			Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
			while (!done.get()) {
				c.draw(new Canvas(b));
				slid.compareAndSet(false, b.getPixel(20, 5) == Color.BLUE && b.getPixel(20, c.getHeight() - 5) != Color.BLUE);
			}
		});
		watch.start();
		AppHost.tap(AppHost.find(home.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> AppHost.page() != home, 5000));
		AppHost.until(() -> false, 500);
		// Stops the watcher and joins it so slid holds its final value before the check.
		done.set(true);
		watch.join();
		assertTrue("a frame shows the page part way down", slid.get());
		// At rest the blue page reaches the bottom row too.
		assertEquals("and it comes to rest on the screen", Color.BLUE, AppHost.shot().getPixel(20, c.getHeight() - 5));
	}

	@Test
	public void alertPageTakesItsStylesSize() throws Exception {
		AppHost.startApp(null, null);
		AppHost.write(Utils.getAppIdFilePath("alerts", "page/alert.xhtml"), "<html type=\"alert\" style=\"width:260;height:120\">"
				+ "<body><div>Saved</div></body></html>");
		HtmlPage home = AppHost.openPage("alerts", "<html><body><a href=\"res:page/alert.xhtml\">Save</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> home.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(home.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> AppHost.page() instanceof AlertPage, 5000));
		// Width and height come from the alert page's style, 260 and 120.
		assertEquals(260, AppHost.page().pageRect_.width_);
		assertEquals(120, AppHost.page().pageRect_.height_);
	}
}
