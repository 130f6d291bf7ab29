/*
 * Tests the app market screens: recommended apps, category lists, app detail with install, and
 * comments with star ratings. market() logs in and opens the market from the workspace, and
 * notesDetail() goes on to the detail of the single recommended app. Tests that move between
 * screens keep the earlier activity and return to it with back(), because the helpers act on
 * current. Comments are posted on the comment screen and must come back on the detail screen,
 * whose state the test reads from EmpAppDetialActivity.currentAppInfo.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.AppCommentInfo;
import com.welmerex.gaea.client.os.AppDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** App market, category app list, app detail and install, rate and comment. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpAppMarkActivityTest {

	private static void market() throws Exception {
		startApp("alice", "alice123");
		view("emp_appmark_img").performClick();
		assertTrue(screen(EmpAppMarkActivity.class, 5000));
	}

	private static String text(View v, String id) {
		return ((TextView) view(v, id)).getText().toString();
	}

	/** Opens the recommended app (Notes) from the market. */
	private static void notesDetail() throws Exception {
		market();
		GridView g = view("emp_mark_gridview");
		// Creates the grid's cell views; without them there is no child to pass to
		// performItemClick.
		org.robolectric.Shadows.shadowOf(g).populateItems();
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertTrue(screen(EmpAppDetialActivity.class, 5000));
	}

	@Test
	public void marketListsRecommendedAppsAndCategories() throws Exception {
		market();
		GridView g = view("emp_mark_gridview");
		assertEquals(1, g.getAdapter().getCount());
		assertEquals("Notes", ((AppDataInfo) g.getAdapter().getItem(0)).name_);
		ListView l = view("emp_appmark_list");
		// Each category row is a String[] with the category name at index 0; Office comes before
		// Tools.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Office", ((String[]) l.getAdapter().getItem(0))[0]);
		assertEquals("Tools", ((String[]) l.getAdapter().getItem(1))[0]);
		org.robolectric.Shadows.shadowOf(g).populateItems();
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertTrue(screen(EmpAppDetialActivity.class, 5000));
		assertEquals("Notes", ((TextView) view("appdetial_name")).getText().toString());
		assertEquals("1.0.1", ((TextView) view("appdetial_version")).getText().toString());
	}

	@Test
	public void categoryListDownloadsAndOpensDetail() throws Exception {
		market();
		view("emp_appmark_fenlei").performClick();
		ListView l = view("emp_appmark_list");
		// Row 1 is the Tools category, whose list holds only News.
		l.performItemClick(row("emp_appmark_list", 1), 1, 1);
		assertTrue(screen(EmpCategoryDetailActivity.class, 5000));
		ListView apps = view("emp_category_detail_list");
		assertEquals(1, apps.getAdapter().getCount());
		View news = row("emp_category_detail_list", 0);
		assertEquals("News", text(news, "emp_category_app_name"));
		assertEquals("版本2.0", text(news, "emp_category_app_version"));
		// The size must start with a non-zero digit and end with a unit letter, for example
		// "1.2K".
		assertTrue(text(news, "emp_category_app_size").matches("[1-9][0-9.]*[BKMG]"));
		view(news, "emp_category_btn").performClick();
		assertTrue(ShadowToast.showedToast("开始下载News"));
		// The download runs in the background; the app manager must know news within 10 seconds.
		assertTrue(until(() -> AppManager.getInstance().getAppinfoByAppId("news") != null, 10000));
		view(news, "emp_category_list_item").performClick();
		assertTrue(screen(EmpAppDetialActivity.class, 5000));
		assertEquals("News", ((TextView) view("appdetial_name")).getText().toString());
	}

	@Test
	public void detailInstallsThenOpensApp() throws Exception {
		notesDetail();
		view("emp_install_btn").performClick();
		// The first tap on the install button downloads and installs Notes, and the toasts for
		// both steps must appear.
		assertTrue(until(() -> ShadowToast.showedToast("Notes安装完成"), 10000));
		assertTrue(ShadowToast.showedToast("开始下载Notes"));
		assertNotNull(AppManager.getInstance().getAppinfoByAppId("notes"));
		// Once Notes is installed, the same button opens the app in GaeaAndroid.
		view("emp_install_btn").performClick();
		assertTrue(screen(GaeaAndroid.class, 5000));
	}

	@Test
	public void commentPostedIsListedOnDetail() throws Exception {
		notesDetail();
		Activity detail = current;
		ListView comments = view("emp_appdetial_comments_list");
		// other tests' comments, as the market listed them (the detail's own list may not be there yet)
		int before = Integer.parseInt(EmpAppDetialActivity.currentAppInfo.comments);
		view("emp_writeCommant_btn").performClick();
		assertTrue(screen(EmpAppCommentActivity.class, 3000));
		// Star image 4 gives a rating of 4, which is stored as the comment's starnumber "4".
		view("emp_star_image4").performClick();
		type("emp_comments", "Handy notes");
		view("emp_appcomment_submit").performClick();
		assertTrue(current.isFinishing());
		back(detail);
		assertEquals("发表评论成功！", toast(5000));
		// The comment list and its "共N条评论" label must both grow by exactly one.
		assertTrue(until(() -> comments.getAdapter().getCount() == before + 1, 5000));
		assertTrue(until(() -> ("共" + (before + 1) + "条评论").equals(((TextView) view("emp_appcomment_num")).getText().toString()), 5000));
		// The newly posted comment must come first in the detail's list.
		AppCommentInfo c = EmpAppDetialActivity.currentAppInfo.commentList.get(0);
		assertEquals("Handy notes", c.commentinfo);
		assertEquals("alice", c.loginid);
		assertEquals("4", c.starnumber);
	}

	/** The category list's row i, given a comment of the given stars from its detail screen. */
	private static void rate(int i, int stars) throws Exception {
		// The category list is kept, so back() can return to it after the detail screen.
		Activity list = current;
		view(row("emp_category_detail_list", i), "emp_category_list_item").performClick();
		assertTrue(screen(EmpAppDetialActivity.class, 5000));
		Activity detail = current;
		view("emp_writeCommant_btn").performClick();
		assertTrue(screen(EmpAppCommentActivity.class, 3000));
		view("emp_star_image" + stars).performClick();
		type("emp_comments", "ok");
		view("emp_appcomment_submit").performClick();
		// The comment screen finishes on submit; the detail screen then shows the success toast.
		back(detail);
		assertEquals("发表评论成功！", toast(5000));
		back(list);
	}

	@Test
	public void sortByStarsListsTheMostStarsFirst() throws Exception {
		market();
		Activity market = current;
		view("emp_appmark_fenlei").performClick();
		((ListView) view("emp_appmark_list")).performItemClick(row("emp_appmark_list", 0), 0, 0);
		assertTrue(screen(EmpCategoryDetailActivity.class, 5000));
		// Before any rating, Memo is the first row in the Office category.
		assertEquals("Memo", text(row("emp_category_detail_list", 0), "emp_category_app_name"));
		// Memo gets 2 and 3 stars, an average of 2.5; row 1, Notes, gets 3.
		rate(0, 2);
		rate(0, 3);
		rate(1, 3);
		// Memo 2.5 stars, Notes 3, in the list the category shows anew
		back(market);
		((ListView) view("emp_appmark_list")).performItemClick(row("emp_appmark_list", 0), 0, 0);
		// The category must be opened as a new screen, not the one left earlier, so that it shows
		// the ratings just posted.
		assertTrue(until(() -> current != market && current instanceof EmpCategoryDetailActivity, 5000));
		view("emp_taskbar_gohome").performClick();
		// The sort choices are in a PopupWindow, found as the latest one the application shows.
		android.widget.PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(com.welmerex.gaea.client.R.id.emp_sort_bystar).performClick();
		// Sorted by stars, Notes with 3 must come above Memo with 2.5.
		assertEquals("Notes", text(row("emp_category_detail_list", 0), "emp_category_app_name"));
		assertEquals("Memo", text(row("emp_category_detail_list", 1), "emp_category_app_name"));
	}
}
