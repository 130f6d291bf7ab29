package com.welmerex.gaea.client.core.view;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Pages of a window: pop pages over a page, and three-pane page groups. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowTest {

	@Test
	public void popPageShowsOverThePageAndClosesOnATapOutside() throws Exception {
		AppHost.startApp(null, null);
		AppHost.write(Utils.getAppIdFilePath("pops", "page/pop.xhtml"), "<html type=\"pop\" style=\"left:40;top:150;width:240;height:100\">"
				+ "<body><div>Pick one</div></body></html>");
		HtmlPage home = AppHost.openPage("pops", "<html><head><title>Home</title></head><body>"
				+ "<a href=\"res:page/pop.xhtml\">Choose</a></body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> home.rootView_ != null, 5000));
		AppHost.tap(AppHost.find(home.rootView_, 44, null, null));
		assertTrue(AppHost.until(() -> AppHost.page() != null && AppHost.page() != home, 5000));
		HtmlPage pop = AppHost.page();
		assertTrue(pop.isPopPage_);
		assertEquals(240, pop.pageRect_.width_);
		AppHost.until(() -> false, 500);
		android.graphics.Bitmap shot = AppHost.shot();
		assertTrue("the page below is veiled, the pop page not", Color.red(shot.getPixel(300, 400)) < Color.red(shot.getPixel(270, 240)) - 40);
		AppHost.tap(150, 200);
		AppHost.until(() -> false, 500);
		assertSame("a tap inside keeps it", pop, AppHost.page());
		AppHost.tap(10, 400);
		assertTrue("a tap outside closes it", AppHost.until(() -> AppHost.page() == home, 5000));
		AppHost.until(() -> false, 500);
		assertTrue("and its veil goes", Color.red(AppHost.shot().getPixel(300, 400)) > 240);
	}

	@Test
	public void pageGroupLoadsItsPanesAndSlidesToTheLeftOne() throws Exception {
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
		Utils.openPageHander.post(() -> group.showLeftPage(HtmlGroup.GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE));
		assertTrue(AppHost.until(() -> group.getStatus() == HtmlGroup.GROUPPAGESTATUS.GROUPPAGESTATUS_SHOWLEFTPAGE, 5000));
	}
}
