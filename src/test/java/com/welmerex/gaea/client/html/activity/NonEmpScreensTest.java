/*
 * Tests the settings, registration, desktop and launcher screens of the client built without EMP.
 * start() initialises the app and saves the local test server's address and ports on the settings
 * screen, and most tests begin with it. launchNonEmp() drives the launcher intent through the
 * welcome screen instead. The helpers all() and collect() find views by class in tree order, so
 * the tests reach fields by index: the first EditText is the address, then the HTTP port, then the
 * HTTPS port.
 */
package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the client built without EMP (data/sys/system.properties key.isemp=false): the
 * desktop of installed apps, the settings, the user registration and an app's detail, started
 * with the intents the app's own code (ExMobiObject, WelcomActivity) uses for them.
 */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class NonEmpScreensTest {

	/** The start of the client without EMP; the server is entered on the settings screen. */
	private static Context start() throws Exception {
		Context app = initNonEmpApp();
		open(SettingActivity.class);
		// Indexes follow tree order: 0 is the address, 1 the HTTP port and 2 the HTTPS port;
		// settingsSavedSurviveAReload reads them back in that order.
		List<EditText> e = all(EditText.class);
		e.get(0).setText("127.0.0.1");
		e.get(1).setText("" + server().httpPort());
		e.get(2).setText("" + server().httpsPort());
		save();
		return app;
	}

	/**
	 * The client without EMP started from its launcher (with extras, as a notification's start
	 * gives them) up to its first screen; this build's system.properties says key.isemp=false.
	 */
	private static void launchNonEmp(android.os.Bundle extras) throws Exception {
		mountSdCard();
		// An intent with ACTION_MAIN and CATEGORY_LAUNCHER is the same one the system sends for a
		// tap on the launcher icon; a null extras becomes an empty Bundle.
		Intent main = new Intent(RuntimeEnvironment.getApplication(), WelcomActivity.class).setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras == null ? new android.os.Bundle() : extras);
		org.robolectric.android.controller.ActivityController<WelcomActivity> c = org.robolectric.Robolectric
				.buildActivity(WelcomActivity.class, main).create();
		Global.isEMP = false;
		current = c.start().resume().visible().get();
		// The result of the wait is ignored, so callers check for themselves which screen the
		// welcome activity handed over to.
		until(() -> !(current instanceof WelcomActivity), 15000);
	}

	private static void open(Class<?> cls) throws Exception {
		launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The current screen's views of class cls, in the order shown. */
	private static <T extends View> List<T> all(Class<T> cls) {
		List<T> out = new ArrayList<T>();
		// The search starts at the decor view, so it covers the whole window and not just the
		// content view.
		collect(current.getWindow().getDecorView(), cls, out);
		return out;
	}

	private static <T extends View> void collect(View v, Class<T> cls, List<T> out) {
		// The view tree is walked depth-first, each parent before its children, which gives the
		// order in which the tests index fields.
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), cls, out);
	}

	/** Presses the screen's one button (settings: save; registration: OK). */
	private static void save() throws Exception {
		// CheckBox is a subclass of Button, so it is filtered out to reach the real button;
		// findFirst().get() throws if the screen has no other button.
		all(android.widget.Button.class).stream().filter(b -> !(b instanceof CheckBox)).findFirst().get().performClick();
		until(() -> true, 0);
	}

	@Test
	public void settingsSavedSurviveAReload() throws Exception {
		Context app = start();
		open(SettingActivity.class);
		List<EditText> e = all(EditText.class);
		assertEquals("127.0.0.1", e.get(0).getText().toString());
		assertEquals("" + server().httpPort(), e.get(1).getText().toString());
		// An empty address must be refused with the input-is-null toast, and the settings screen
		// must stay open.
		e.get(0).setText("");
		save();
		assertEquals(app.getString(R.string.res_msg_input_isnull), toast(1000));
		assertFalse(current.isFinishing());
		e.get(0).setText("127.0.0.1");
		List<Spinner> s = all(Spinner.class);
		// Spinner 0 is the cache period; position 2 is saved as "30" days, as the assertions below
		// check.
		s.get(0).setSelection(2);
		s.get(1).setSelection(SettingActivity.PushNotiManner.Mute.ordinal());
		s.get(2).setSelection(SettingActivity.OpenSwitchManner.fadein.ordinal());
		save();
		assertTrue(current.isFinishing());
		// loadSetting reads the saved settings back from storage, so the assertions test
		// persistence and not only the in-memory object.
		Global.getGlobal().loadSetting(app);
		OaSetInfo set = Global.getOaSetInfo();
		assertEquals("127.0.0.1", set.mngIp_);
		assertEquals(server().httpPort(), set.mngPort_);
		assertEquals(server().httpsPort(), set.mngSslPort_);
		assertEquals("30", set.saveCacheDays_);
		assertEquals(SettingActivity.PushNotiManner.Mute, set.pushManner);
		assertEquals(SettingActivity.OpenSwitchManner.fadein, set.openSwitchManner);
		open(SettingActivity.class);
		// A new settings screen must show the stored cache period again at position 2.
		assertEquals(2, all(Spinner.class).get(0).getSelectedItemPosition());
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		start();
		open(RegisterActivity.class);
		List<EditText> e = all(EditText.class);
		e.get(0).setText("wmxdemo");
		// An empty second field must be refused with the input-is-null toast before anything
		// reaches the server.
		e.get(1).setText("");
		save();
		assertEquals(current.getString(R.string.res_msg_input_isnull), toast(1000));
		e.get(1).setText("zoe");
		e.get(2).setText("13800000009");
		save();
		assertTrue(current.isFinishing());
		server.PlatformServer srv = server();
		// The server must receive a USERREGISTER request whose content holds the name and the
		// number joined by "|".
		assertTrue(until(() -> srv.received("USERREGISTER").contains("zoe|13800000009"), 10000));
		assertEquals("zoe", Global.getOaSetInfo().userName_);
	}

	@Test
	public void desktopListsInstalledAppsOneRemovedOneOpened() throws Exception {
		start();
		open(DeskTopActivity.class);
		DeskTopActivity desk = (DeskTopActivity) current;
		for (String app : new String[] { "notes", "news" }) {
			// Each install is confirmed through a dialog whose message must be the install-success
			// text.
			assertTrue(installApp(app));
			assertEquals(ResMng.getResString("exmobi_RES_MSG_INSTASUCC"), press(true));
		}
		GridView grid = view("BtnPage");
		assertEquals(2, grid.getCount());
		// a long press on the cell of notes opens its detail
		org.robolectric.Shadows.shadowOf(grid).populateItems();
		// The grid's order of the two apps is not fixed, so the cell of notes is chosen by its
		// appid.
		int at = "notes".equals(((com.welmerex.gaea.client.os.AppDataInfo) grid.getItemAtPosition(0)).appid_) ? 0 : 1;
		grid.getChildAt(at).performLongClick();
		assertTrue(screen(AppViewActivity.class, 3000));
		assertEquals("Notes", ((TextView) view("appdetial_name")).getText().toString());
		view("emp_uninstall_btn").performClick();
		assertEquals(ResMng.getResString("exmobi_res_msg_removesuccess"), press(true));
		assertTrue(until(() -> current.isFinishing(), 3000));
		assertNull(AppManager.getInstance().getAppinfoByAppId("notes"));
		// Returning to the same desktop instance must refresh its grid, so that only News remains.
		back(desk);
		assertEquals(1, grid.getCount());
		org.robolectric.Shadows.shadowOf(grid).populateItems();
		assertEquals("News", ((TextView) view(grid.getChildAt(0), "emp_grid_item_name")).getText().toString());
		// A tap on a desktop cell must open GaeaAndroid with a page of that app's appid.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(until(() -> current instanceof GaeaAndroid && page() != null && "news".equals(page().appid_), 10000));
	}

	@Test
	public void settingsSavedSurviveALaterStart() throws Exception {
		// The first launch runs on a fresh state; start() then saves the server settings.
		launchNonEmp(null);
		Context app = start();
		// a later start in this process, e.g. a notification's tap
		launchNonEmp(null);
		assertTrue(current instanceof DeskTopActivity);
		// a new process reads them
		Global.getGlobal().loadSetting(app);
		assertEquals("127.0.0.1", Global.getOaSetInfo().mngIp_);
		assertEquals(server().httpPort(), Global.getOaSetInfo().mngPort_);
	}

	@Test
	public void aPushNotificationsStartShowsThePushList() throws Exception {
		android.os.Bundle extras = new android.os.Bundle();
		// This is the extra a push notification's start carries; the push list must open and the
		// flag must be cleared afterwards.
		extras.putBoolean("showpushlist", true);
		launchNonEmp(extras);
		assertTrue(screen(com.welmerex.gaea.client.html.emp.EmpPushListActivity.class, 5000));
		assertFalse(Global.getGlobal().isShowpushlist);
	}
}
