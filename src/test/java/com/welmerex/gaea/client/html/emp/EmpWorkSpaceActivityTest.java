/*
 * Tests the workspace grid and its timers while News 1.0 is installed and the server offers News
 * 2.0. workspaceWithOldNews writes the News config.xml between a first startApp and alice's login,
 * so the workspace lists the old version. grid takes the first page of the ViewPager and has
 * Robolectric lay out its cells. It is called again after any change, so that cells are read from
 * the current adapter.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Workspace grid, workspace timers. News 1.0 is installed; the server offers News 2.0. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpWorkSpaceActivityTest {

	private static void workspaceWithOldNews() throws Exception {
		startApp(null, null);
		write(Utils.getAppIdFilePath("news", "config.xml"), "<config clientversion=\"4\"><appid>news</appid>"
				+ "<appname>News</appname><version>1.0</version><homepage src=\"http://news.app/news/index.xhtml\"/></config>");
		startApp("alice", "alice123");
		assertTrue(current instanceof EmpWorkSpaceActivity);
	}

	/** The shown page of the workspace grid, its cells laid out. */
	private static GridView grid() {
		GridView g = (GridView) ((ViewPager) view("vPager")).getChildAt(0);
		// Without populateItems the GridView has no child views, so getChildAt would return null
		// for tapCell and view.
		Shadows.shadowOf(g).populateItems();
		return g;
	}

	private static void tapCell(GridView g, int i) {
		g.performItemClick(g.getChildAt(i), i, i);
	}

	@Test
	public void gridOpensMarketAndApps() throws Exception {
		workspaceWithOldNews();
		Activity workspace = current;
		assertEquals("Welmerex Demo workspace", ((TextView) view("emp_workspece_img_text")).getText().toString());
		GridView g = grid();
		// Two cells: News at index 0 and, at index 1, the entry that opens the market.
		assertEquals(2, g.getAdapter().getCount());
		tapCell(g, 1);
		assertTrue(screen(EmpAppMarkActivity.class, 5000));
		back(workspace);
		// an older app: the server offers its update first
		tapCell(g, 0);
		// Accepting the offer must install 2.0 within 10000 and show the start toast for News.
		assertEquals("News 2.0 is available", press(true));
		assertTrue(until(() -> "2.0".equals(AppManager.getInstance().getAppinfoByAppId("news").version_), 10000));
		assertTrue(ShadowToast.showedToast("开始更新News"));
		// The grid is fetched again after the update; News then opens directly with no offer.
		tapCell(grid(), 0);
		assertTrue(screen(GaeaAndroid.class, 5000));
	}

	@Test
	public void cancelOnOptionalUpdateOpensAppAsItIs() throws Exception {
		workspaceWithOldNews();
		tapCell(grid(), 0);
		// Declining the optional update still opens the app, and it stays at 1.0.
		assertEquals("News 2.0 is available", press(false));
		assertTrue(screen(GaeaAndroid.class, 5000));
		assertEquals("1.0", AppManager.getInstance().getAppinfoByAppId("news").version_);
	}

	@Test
	public void longPressThenDeleteRemovesApp() throws Exception {
		workspaceWithOldNews();
		GridView g = grid();
		// The long press is sent straight to the listener; the grid is then fetched again so the
		// delete badge exists on the cell.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		g = grid();
		view(g.getChildAt(0), "emp_grid_item_delete").performClick();
		assertEquals("确定卸载News?", press(true));
		assertTrue(until(() -> AppManager.getInstance().getAppinfoByAppId("news") == null, 5000));
		assertEquals(0, grid().getAdapter().getCount());
	}

	@Test
	public void timersFetchUpdateCountAndReportClientUpdate() throws Exception {
		workspaceWithOldNews();
		// as left by an accepted client update (the running client is newer)
		Global.getOaSetInfo().clientoldversion = "0.1";
		TextView badge = view("emp_appmng_img_tip_text");
		assertEquals(View.GONE, badge.getVisibility());
		// The clock advances 2600 before the badge is awaited, and the badge must show one update,
		// for News.
		later(2600);
		assertTrue(until(() -> badge.getVisibility() == View.VISIBLE, 5000));
		assertEquals("1", badge.getText().toString());
		// received is called on a local here with no try, unlike the lambdas that call server(),
		// whose checked exception they must catch.
		server.PlatformServer srv = server();
		assertTrue(until(() -> !srv.received("CLIENTUPDATEREPORT").isEmpty(), 5000));
		assertTrue(srv.received("CLIENTUPDATEREPORT").get(0).contains("\"clientversion\":\"1.0\""));
	}
}
