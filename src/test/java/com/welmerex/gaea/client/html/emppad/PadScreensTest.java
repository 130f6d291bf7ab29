/*
 * Runs the pad client under an extra-large landscape configuration and checks its screens by
 * driving them with clicks, swipes, popups and dialogs, starting from login. A @Before hook marks
 * the device as a pad once the launcher screen is created, so the flag is set before later screens
 * read it. View ids are resolved first in the screen the current ActivityGroup has embedded
 * through its LocalActivityManager, then in the whole window. Shared flows (news, padWorkspace,
 * market) bring the app into each test's starting state. Checks that depend on later work poll
 * with until and a timeout.
 */
package com.welmerex.gaea.client.html.emppad;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.*;
import com.welmerex.gaea.client.os.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pad client (login settings panel, workspace, market, rating, app manager,
 * file box, about) on a large landscape device, through the app's own flow.
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = PadScreensTest.NoSdkSandbox.class)
public class PadScreensTest {

	/** The device has no SDK sandbox (Robolectric's system context can't tell, for LocalActivityManager). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(android.content.Context c, android.content.Intent i) {
			// Answers false for every context and intent.
			return false;
		}
	}

	/**
	 * A pad build's assets say key.emp.ispad=true: the flag is set once the launcher screen has read
	 * them (AppConstant.init in its onCreate), before any other screen reads it.
	 */
	@Before
	public void padDevice() {
		// Registered on the application before startApp, so the callback sees each activity the
		// test then launches.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
			public void onActivityPostCreated(Activity a, Bundle b) {
				// Post-create runs after WelcomActivity's onCreate returns, so a value written
				// during that onCreate cannot overwrite the flag set here.
				if (a instanceof WelcomActivity)
					Global.isPAD = true;
			}
			// The remaining callbacks exist only to satisfy the interface and do nothing.
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/** The screen embedded in the pad workspace's main area, or its side panel when open. */
	private static Activity shown() {
		// Valid only while the pad workspace is current, since the cast throws otherwise; the
		// result is null when nothing is embedded.
		return ((EmpWorkspecePadActivity) current).getLocalActivityManager().getCurrentActivity();
	}

	private static boolean shows(Class<? extends Activity> cls) throws Exception {
		// Polls for up to 5 seconds until the embedded screen is an instance of cls; false on
		// timeout, which callers assert on.
		return until(() -> cls.isInstance(shown()), 5000);
	}

	/**
	 * The view id of the screen embedded last (the side panel's when open), else anywhere in the
	 * window (each embedded screen is its own id namespace, as on Android).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T v(String id) {
		// Turns the id name into a resource id of the app's package.
		int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
		// Here current must be an ActivityGroup; the login screen and the pad workspace both are.
		// The last embedded screen is searched first, so an id repeated across embedded screens
		// resolves there.
		Activity a = ((android.app.ActivityGroup) current).getLocalActivityManager().getCurrentActivity();
		View f = a == null ? null : a.findViewById(res);
		// The unchecked cast lets callers assign to any View subtype; a wrong type fails with
		// ClassCastException at the caller's assignment, and an id found nowhere gives null.
		return (T) (f != null ? f : find(current.getWindow().getDecorView(), res));
	}

	/**
	 * Depth-first search that tests a view before its children, so the first match in tree order
	 * wins.
	 */
	private static View find(View v, int res) {
		if (v.getId() == res)
			return v;
		// The instanceof test in the loop condition makes leaf views end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), res);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Row i of list id, laid out as on screen. */
	private static View row(String id, int i) {
		ListView l = v(id);
		// populateItems has the shadow lay out the adapter's rows as child views of the list.
		Shadows.shadowOf(l).populateItems();
		// Children are counted from the first visible position, so row i is child i minus that
		// position; for example, row 3 with first visible 1 is child 2. A row that is not laid out
		// gives null.
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	private static String text(View v, String id) {
		// The cast assumes the id names a TextView inside v.
		return ((TextView) view(v, id)).getText().toString();
	}

	/** A quick swipe to the right, from x1 to x2, across the current screen. */
	private static void fling(int x1, int x2) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		// All three events share down time t; MOVE and UP are stamped 20 and 40 ms later at y 300,
		// so a 700 to 950 swipe covers 250 pixels in 40 ms.
		current.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		current.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0));
		current.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 300, 0));
		// Waits 600 ms before the caller checks the panel's visibility.
		later(600);
	}

	/** News 2.0 (the server's version) is installed, as an earlier install left it. */
	private static void news() throws Exception {
		java.io.File c = new java.io.File(placeApp("news", "News", "2.0"), "config.xml");
		// The config.xml in the directory that placeApp returns has .app/index rewritten to
		// .app/news/index, read and written back as UTF-8.
		write(c.getPath(), new String(java.nio.file.Files.readAllBytes(c.toPath()), "UTF-8").replace(".app/index", ".app/news/index"));
	}

	private static void padWorkspace() throws Exception {
		startApp("alice", "alice123");
		// With the pad flag set by padDevice, login must land on the pad workspace.
		assertTrue(current instanceof EmpWorkspecePadActivity);
	}

	private static void market() throws Exception {
		padWorkspace();
		// btnModule3 is the tab whose screen is titled 应用超市 in the test below.
		v("btnModule3").performClick();
		assertTrue(shows(EmpMarkPadActivity.class));
	}

	@Test
	public void loginSettingsSlideInAsSidePanel() throws Exception {
		// a fresh install (the settings page reloads the device's stored settings when it closes)
		if (Global.getOaSetInfo() != null)
			Global.getOaSetInfo().mngIp_ = "";
		// With no credentials the app stops at the login screen.
		startApp(null, null);
		assertTrue(current instanceof EmpLoginActivity);
		// login_containerBody is the side panel holding the settings page, and it starts hidden.
		View panel = v("login_containerBody");
		assertEquals(View.GONE, panel.getVisibility());
		v("emp_login_tosetting_img").performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("127.0.0.1", ((TextView) v("emp_setting_ipdomain_input")).getText().toString());
		((TextView) v("emp_setting_ec_num_input")).setText("");
		// An empty EC number is refused with the input-is-null toast, and the panel stays open.
		v("emp_pad_oprator").performClick();
		assertEquals(current.getString(R.string.res_msg_input_isnull), toast(2000));
		((TextView) v("emp_setting_ec_num_input")).setText("wmxdemo");
		v("emp_pad_oprator").performClick();
		// With a value present, the confirm button closes the panel; 600 ms passes before its
		// visibility is checked.
		later(600);
		assertEquals(View.GONE, panel.getVisibility());
		// opened again, a swipe to the right on the right half closes it
		v("emp_login_tosetting_img").performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The swipe runs from x 700 to 950, on the right half of the landscape screen.
		fling(700, 950);
		assertEquals(View.GONE, panel.getVisibility());
		type("LoginID", "alice");
		type("PassWord", "alice123");
		v("ex_emp_ok").performClick();
		assertTrue(screen(EmpWorkspecePadActivity.class, 5000));
		java.util.List<String> l = server().received("LOGIN");
		// The most recent LOGIN request must carry clientid 000005.
		assertTrue(l.get(l.size() - 1).contains("\"clientid\":\"000005\""));
	}

	@Test
	public void workspaceTabsShowEachScreen() throws Exception {
		// With News installed, the workspace grid holds 2 cells: News at 0 and the add cell at 1,
		// as the clicks below rely on.
		news();
		padWorkspace();
		assertTrue(shows(EmpWorkSpaceActivity.class));
		GridView g = (GridView) ((ViewGroup) v("vPager")).getChildAt(0);
		Shadows.shadowOf(g).populateItems();
		// The extra-large landscape grid uses 4 columns.
		assertEquals(4, g.getNumColumns());
		assertEquals(2, g.getAdapter().getCount());
		TextView title = v("emp_pad_workspece_tip_text");
		// Each side-bar tab swaps the embedded screen and the shared title: btnModule2 is the app
		// manager and btnModule6 the file box.
		v("btnModule2").performClick();
		assertTrue(shows(EmpAppManagerActivity.class));
		assertEquals("我的应用", title.getText().toString());
		// btnManager is visible on the app manager tab and gone on the file box tab.
		assertEquals(View.VISIBLE, v("btnManager").getVisibility());
		v("btnModule6").performClick();
		assertTrue(shows(EmpFileBoxPadActivity.class));
		assertEquals("文件柜", title.getText().toString());
		assertEquals(View.GONE, v("btnManager").getVisibility());
		v("btnModule5").performClick();
		assertTrue(shows(EmpMoreActivity.class));
		v("btnModule1").performClick();
		assertTrue(shows(EmpWorkSpaceActivity.class));
		// the add cell opens the market in the main area, an app opens full screen
		g = (GridView) ((ViewGroup) v("vPager")).getChildAt(0);
		Shadows.shadowOf(g).populateItems();
		// Clicks cell 1, the add cell, with position and id 1; the market opens in the main area.
		g.performItemClick(g.getChildAt(1), 1, 1);
		assertTrue(shows(EmpMarkPadActivity.class));
		v("btnModule1").performClick();
		assertTrue(shows(EmpWorkSpaceActivity.class));
		v("btnModule3").performClick();
		assertTrue(shows(EmpMarkPadActivity.class));
		assertEquals("应用超市", title.getText().toString());
		v("btnModule1").performClick();
		assertTrue(shows(EmpWorkSpaceActivity.class));
		g = (GridView) ((ViewGroup) v("vPager")).getChildAt(0);
		Shadows.shadowOf(g).populateItems();
		// Cell 0 is News, which opens as a GaeaAndroid screen instead of being embedded.
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertTrue(screen(GaeaAndroid.class, 5000));
	}

	@Test
	public void marketTabsListCategoryAppsAndSort() throws Exception {
		market();
		ViewGroup tabs = v("indicator_radio");
		// The market has 3 category tabs; the first lists only Notes, and the third, Tools, lists
		// only News.
		assertEquals(3, tabs.getChildCount());
		ListView list = v("emp_appmark_list");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Notes", text(row("emp_appmark_list", 0), "emp_category_app_name"));
		assertEquals("Tools", text(tabs.getChildAt(2), "emp_tab_text"));
		tabs.getChildAt(2).performClick();
		// Polled because the list updates after the tab click; it needs both a count of 1 and News
		// in row 0.
		assertTrue(until(() -> list.getAdapter().getCount() == 1 && "News".equals(text(row("emp_appmark_list", 0), "emp_category_app_name")), 5000));
		assertEquals("版本:2.0", text(row("emp_appmark_list", 0), "emp_category_app_version"));
		// Only the selected tab shows its indicator image.
		assertEquals(View.VISIBLE, view(tabs.getChildAt(2), "emp_tab_text_indi_img").getVisibility());
		assertEquals(View.GONE, view(tabs.getChildAt(0), "emp_tab_text_indi_img").getVisibility());
		// the title's sort button drops the sort menu; a choice closes it
		v("emp_title_pad_opretor").performClick();
		// The sort menu is a PopupWindow, taken as the latest one shown by the application.
		android.widget.PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// its first row sorts by download count (type 1, SORT_BY_DOWNLOAD) and says so
		ViewGroup byDownload = pop.getContentView().findViewById(R.id.emp_sort_byname);
		assertEquals("按下载量", ((TextView) byDownload.getChildAt(0)).getText().toString());
		byDownload.performClick();
		assertFalse(pop.isShowing());
		tabs.getChildAt(0).performClick();
		// Back on the first tab, Notes must be row 0 again.
		assertTrue(until(() -> "Notes".equals(text(row("emp_appmark_list", 0), "emp_category_app_name")), 5000));
	}

	@Test
	public void ratingDialogPostsComment() throws Exception {
		market();
		// Clicking a row's item opens the app's detail in the half-width side panel.
		view(row("emp_appmark_list", 0), "emp_category_list_item").performClick();
		assertEquals(View.VISIBLE, v("containerHalftBody").getVisibility());
		assertTrue(shows(EmpAppDetialActivity.class));
		assertEquals("Notes", ((TextView) v("appdetial_name")).getText().toString());
		ListView comments = v("emp_appdetial_comments_list");
		// The comment count before posting, used for the +1 check below.
		int before = comments.getAdapter().getCount();
		v("emp_writeCommant_btn").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof EmpPinfenCustomDialog && d.isShowing());
		// The fourth star gives the rating that is recorded below as starnumber 4.
		d.findViewById(R.id.emp_star_image4).performClick();
		((TextView) d.findViewById(R.id.emp_comments)).setText("Good on a pad");
		d.findViewById(R.id.emp_appcomment_submit_button).performClick();
		// Submitting closes the dialog at once; the toast then confirms the post.
		assertFalse(d.isShowing());
		assertEquals("发表评论成功！", toast(5000));
		// the detail in the panel lists it
		assertTrue(until(() -> comments.getAdapter().getCount() == before + 1, 5000));
		// The new comment is first in the list held by the detail screen's static app info.
		com.welmerex.gaea.client.os.AppCommentInfo c = EmpAppDetialActivity.currentAppInfo.commentList.get(0);
		assertEquals("Good on a pad", c.commentinfo);
		assertEquals("4", c.starnumber);
	}

	@Test
	public void appManagerListsMyAppsAndUninstalls() throws Exception {
		news();
		padWorkspace();
		v("btnModule2").performClick();
		assertTrue(shows(EmpAppManagerActivity.class));
		// news() left one installed app, so row 0 is News.
		View news = row("emp_appmange_myapplist", 0);
		assertEquals("News", text(news, "emp_local_app_name"));
		assertEquals("版本: 2.0", text(news, "emp_local_app_version"));
		// the side bar's sub-tabs switch the manager's pages: News is up to date
		v("btnAppUpdata").performClick();
		assertEquals("更新", ((TextView) v("emp_pad_workspece_tip_text")).getText().toString());
		assertTrue(until(() -> "您的应用是最新的".equals(((TextView) v("emp_appm_emptyinfo4")).getText().toString()), 5000));
		assertTrue(v("emp_appm_emptylinear1").isShown());
		v("btnMyapp").performClick();
		assertTrue(v("emp_appmange_myapplist").isShown());
		view(news, "widget_view_app").performClick();
		assertTrue(shows(EmpAppLocalDetialActivity.class));
		assertEquals(View.VISIBLE, v("containerHalftBody").getVisibility());
		// A right swipe closes the local detail panel.
		fling(700, 950);
		assertEquals(View.GONE, v("containerHalftBody").getVisibility());
		// Row 0 is looked up afresh here rather than reusing the earlier news view.
		view(row("emp_appmange_myapplist", 0), "widget_view_operate_uninstall").performClick();
		assertEquals("确定卸载News?", press(true));
		// After the uninstall is confirmed, the test polls until AppManager no longer knows the
		// app id, and the list must then be empty.
		assertTrue(until(() -> AppManager.getInstance().getAppinfoByAppId("news") == null, 5000));
		assertEquals(0, ((ListView) v("emp_appmange_myapplist")).getAdapter().getCount());
	}

	@Test
	public void fileBoxListsCategoriesFilesAndLocalTab() throws Exception {
		padWorkspace();
		v("btnModule6").performClick();
		assertTrue(shows(EmpFileBoxPadActivity.class));
		// Waits 500 ms, then polls until the network list holds 2 categories.
		later(500);
		assertTrue(until(() -> ((ListView) v("emp_filebox_net_list")).getCount() == 2, 5000));
		View docs = row("emp_filebox_net_list", 0);
		assertEquals("Documents", text(docs, "emp_mark_list_item_text_nane"));
		view(docs, "emp_mark_list_item").performClick();
		// the category's files in the side panel
		assertTrue(shows(EmpFileCategoryDetailActivity.class));
		assertEquals(View.VISIBLE, v("containerHalftBody").getVisibility());
		View handbook = row("emp_category_detail_list", 0);
		assertEquals("handbook.txt", text(handbook, "emp_local_filebox_name"));
		// The row's app area is clicked before its download button; the toast names the file and
		// points to the local file box.
		view(handbook, "widget_view_app").performClick();
		view(handbook, "widget_view_operate_download").performClick();
		assertEquals("已下载handbook.txt,请到本地文件柜查看", toast(5000));
		// Closing the panel returns to the file box's tabs.
		fling(700, 950);
		assertEquals(View.GONE, v("containerHalftBody").getVisibility());
		// the local tab lists it
		v("emp_filebox_local_pad").performClick();
		assertEquals(View.VISIBLE, v("emp_tab_text_indi_img1").getVisibility());
		assertEquals(View.GONE, v("emp_tab_text_indi_img").getVisibility());
		ListView local = v("emp_filebox_local_list");
		assertTrue(local.isShown());
		boolean listed = false;
		// Any row may hold the file, so listed ORs the match over every row.
		for (int i = 0; i < local.getCount(); i++)
			listed |= "handbook.txt".equals(text(row("emp_filebox_local_list", i), "emp_local_filebox_name"));
		assertTrue(listed);
	}

	@Test
	public void aboutOpensInSidePanelWithPadImage() throws Exception {
		padWorkspace();
		v("btnModule5").performClick();
		assertTrue(shows(EmpMoreActivity.class));
		// The about item opens in the side panel, where its own taskbar is hidden.
		v("emp_more_about_rl").performClick();
		assertTrue(shows(EmpAboutActivity.class));
		assertEquals(View.VISIBLE, v("containerHalftBody").getVisibility());
		assertEquals(View.GONE, v("emp_about_taskbar").getVisibility());
		android.widget.ImageView img = v("emp_about_img");
		// getCreatedFromResId confirms the pad about image is the drawable shown.
		assertEquals(R.drawable.emp_about_pad_img, Shadows.shadowOf(img.getDrawable()).getCreatedFromResId());
		assertTrue(((TextView) v("emp_about_version")).getText().toString().startsWith("版本："));
		fling(700, 950);
		assertEquals(View.GONE, v("containerHalftBody").getVisibility());
	}
}
