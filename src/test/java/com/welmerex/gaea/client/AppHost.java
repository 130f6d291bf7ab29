package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.EmpLoginActivity;
import com.welmerex.gaea.client.html.emp.EmpSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * The host's part for the start and the tests: the replacement server on 127.0.0.1, and the
 * launching of each activity the app starts, as Android would. The app creates everything else.
 */
public final class AppHost {
	private static PlatformServer server;
	public static Activity current;

	private AppHost() {
	}

	/** The replacement server (stubs/server), started once on free ports of 127.0.0.1. */
	public static synchronized PlatformServer server() throws Exception {
		if (server == null)
			server = PlatformServer.start(0, 0, new File("stubs/server-data"));
		return server;
	}

	/** The device's part: an SD card is mounted, as the app requires. */
	public static void mountSdCard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** Creates, starts and resumes the activity of intent, as the system does for startActivity. */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		current = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("screen: " + cls.getSimpleName());
		return current;
	}

	/**
	 * Runs the main looper (the app's own threads run meanwhile) until cond holds or ms pass,
	 * launching each activity the app starts; true when cond held.
	 */
	public static boolean until(BooleanSupplier cond, long ms) throws Exception {
		// Three times the bound: a loaded machine (CI runs a JVM per core) must not fail a test.
		long end = System.currentTimeMillis() + 3 * ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				launch(next);
				continue;
			}
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the app from its launcher activity on a device with an SD card; when it asks for the
	 * server settings, enters the replacement server and its EC code, and when it asks for a login
	 * and user is given, logs in with user and password, as a person would.
	 */
	public static Activity startApp(String user, String password) throws Exception {
		return startApp(user, password, null);
	}

	/** startApp, the launcher intent carrying extras (as a notification's start of the app does). */
	public static Activity startApp(String user, String password, android.os.Bundle extras) throws Exception {
		PlatformServer server = server();
		mountSdCard();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.content.pm.ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo;
		if (extras != null)
			main.putExtras(extras);
		launch(main.setClassName(launcher.packageName, launcher.name));
		until(() -> !(current instanceof WelcomActivity), 15000);
		if (current instanceof EmpSettingActivity) {
			((EditText) view("emp_setting_ipdomain_input")).setText("127.0.0.1");
			((EditText) view("emp_setting_port_input")).setText("" + server.httpsPort());
			((EditText) view("emp_setting_ec_num_input")).setText("wmxdemo");
			view("emp_taskbar_gohome").performClick();
			until(() -> !(current instanceof EmpSettingActivity), 15000);
		}
		if (current instanceof EmpLoginActivity && user != null) {
			((EditText) view("LoginID")).setText(user);
			((EditText) view("PassWord")).setText(password);
			view("ex_emp_ok").performClick();
			until(() -> !(current instanceof EmpLoginActivity), 15000);
		}
		return current;
	}

	/**
	 * The app's start without its screens, as WelcomActivity does it off the UI thread: settings,
	 * bundled content, modules. Returns the application context.
	 */
	public static android.content.Context initApp() {
		mountSdCard();
		android.content.Context app = RuntimeEnvironment.getApplication();
		com.welmerex.gaea.client.os.AppConstant.init(app);
		com.welmerex.gaea.client.base.GaeaMain.setContext(app);
		com.welmerex.gaea.client.os.Global.getGlobal().init(app, 0, false);
		com.welmerex.gaea.client.base.GaeaMain.installPreload(app);
		com.welmerex.gaea.client.os.ResMng.createInstance();
		com.welmerex.gaea.client.base.GaeaMain.initAppData(app);
		return app;
	}

	/**
	 * initApp for the client built without EMP (data/sys/system.properties key.isemp=false), its
	 * settings read as at a start (Robolectric clears the preferences between tests).
	 */
	public static android.content.Context initNonEmpApp() {
		mountSdCard();
		android.content.Context app = RuntimeEnvironment.getApplication();
		com.welmerex.gaea.client.os.AppConstant.init(app);
		com.welmerex.gaea.client.os.Global.isEMP = false;
		com.welmerex.gaea.client.base.GaeaMain.setContext(app);
		com.welmerex.gaea.client.os.Global.getGlobal().init(app, 0, false);
		com.welmerex.gaea.client.base.GaeaMain.installPreload(app);
		com.welmerex.gaea.client.os.ResMng.createInstance();
		com.welmerex.gaea.client.base.GaeaMain.initAppData(app);
		com.welmerex.gaea.client.os.Global.getGlobal().loadSetting(app);
		return app;
	}

	private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
	private static Object servicesApp;

	/**
	 * Like until, also creating (once per class, again after it stopped itself) and starting each
	 * service the app starts, as Android would; services run in this one process.
	 */
	public static boolean untilServices(BooleanSupplier cond, long ms) throws Exception {
		if (servicesApp != RuntimeEnvironment.getApplication())
			services.clear();
		servicesApp = RuntimeEnvironment.getApplication();
		return until(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
				try {
					String cls = next.getComponent().getClassName();
					org.robolectric.android.controller.ServiceController<?> c = services.get(cls);
					// a service that stopped itself is gone: a later start creates it anew
					if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
						c.destroy();
						c = null;
					}
					if (c == null)
						services.put(cls, c = Robolectric.buildService(Class.forName(cls).asSubclass(android.app.Service.class), next).create());
					c.withIntent(next).startCommand(0, 1);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			return cond.getAsBoolean();
		}, ms);
	}

	/** Waits until the current screen is of class cls. */
	public static boolean screen(Class<? extends Activity> cls, long ms) throws Exception {
		return until(() -> cls.isInstance(current), ms);
	}

	/** The current screen's view with the resource name id, e.g. "LoginID". */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(String id) {
		int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
		return (T) current.findViewById(res);
	}

	/** Goes back to screen a, which the system resumes (the screens above it have finished). */
	public static void back(Activity a) throws Exception {
		current = a;
		new android.app.Instrumentation().callActivityOnResume(a);
		until(() -> true, 0);
	}

	/** Types text into the current screen's EditText with the resource name id. */
	public static void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Waits up to ms for an alert of the app (AlertCustomDialog); closes it and returns its message, or null. */
	public static String alert(long ms) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertCustomDialog && ShadowDialog.getLatestDialog().isShowing(), ms);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertCustomDialog) || !d.isShowing())
			return null;
		d.dismiss();
		return ((AlertCustomDialog) d).msg_;
	}

	/** Presses OK on the showing alert (AlertCustomDialog) with a touch on its button, as a person would. */
	public static void pressOk() throws Exception {
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertCustomDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
		AlertCustomDialog d = (AlertCustomDialog) ShadowDialog.getLatestDialog();
		java.lang.reflect.Field f = AlertCustomDialog.class.getDeclaredField("okRect_");
		f.setAccessible(true);
		com.welmerex.gaea.client.os.Rect_ r = (com.welmerex.gaea.client.os.Rect_) f.get(d);
		float x = r.x_ + r.width_ / 2f, y = r.y_ + r.height_ / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ms for a toast; returns the latest one's text and forgets those shown, or null. */
	public static String toast(long ms) throws Exception {
		until(() -> ShadowToast.shownToastCount() > 0, ms);
		String text = ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null;
		ShadowToast.reset();
		return text;
	}

	/** Lets ms pass on the device's clock (posts delayed on the main thread run), then idles as until does. */
	public static void later(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		until(() -> true, 0);
	}

	/**
	 * Taps the showing alert's (AlertCustomDialog) OK button, or Cancel when ok is false, as a finger
	 * would (the dialog paints its own buttons: the bottom 48dp row, OK on the left); returns its message.
	 */
	public static String press(boolean ok) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertCustomDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
		AlertCustomDialog d = (AlertCustomDialog) ShadowDialog.getLatestDialog();
		View v = d.findViewById(d.getContext().getResources().getIdentifier("exmobi_alert_customlinear", "id", d.getContext().getPackageName()));
		// a dialog shown from a module's thread belongs to that thread: it is laid out there, and
		// touched there, as Android does
		for (int i = 0; i < 100 && (v.getHandler() == null || v.getWidth() == 0); i++) {
			later(20);
			Thread.sleep(20);
		}
		float x = v.getWidth() / 4f * (ok ? 1 : 3), y = v.getHeight() - 24 * v.getResources().getDisplayMetrics().density;
		Runnable tap = () -> {
			for (int a : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
				d.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, a, x, y, 0));
		};
		if (v.getHandler().getLooper() == Looper.getMainLooper())
			tap.run();
		else
			v.getHandler().post(tap);
		for (int i = 0; i < 5; i++) {
			later(20);
			Thread.sleep(20);
		}
		return d.msg_;
	}

	/** The app's folder on the SD card (<sdcard>/<projectname>/), also before the app has set it. */
	public static String root() {
		return com.welmerex.gaea.client.os.Global.fileRootPath_.length() > 0 ? com.welmerex.gaea.client.os.Global.fileRootPath_
				: android.os.Environment.getExternalStorageDirectory() + "/"
						+ RuntimeEnvironment.getApplication().getString(R.string.projectname) + "/";
	}

	/**
	 * The device already holds EMP app appid (name, version) of EC wmxdemo, as an earlier install
	 * left it: its config.xml in the app's storage (kept for the whole JVM); call before startApp.
	 */
	public static File placeApp(String appid, String name, String version) throws Exception {
		mountSdCard();
		File dir = new File(root() + "apps/wmxdemo/" + appid);
		dir.mkdirs();
		java.nio.file.Files.write(new File(dir, "config.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<config scope=\"all\" clientversion=\"4\" defaultunit=\"dp\"><appid>" + appid + "</appid><appname>" + name
				+ "</appname><description>" + name + "</description><version>" + version + "</version><date>2024-01-01</date>"
				+ "<homepage src=\"http://" + appid + ".app/index.xhtml\"/><vendor url=\"\" email=\"\">Welmerex</vendor>"
				+ "<access land=\"true\" orientation=\"port\"/></config>").getBytes("UTF-8"));
		return dir;
	}

	/** The view with the resource name id inside parent (e.g. a list row). */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View parent, String id) {
		return (T) parent.findViewById(parent.getResources().getIdentifier(id, "id", current.getPackageName()));
	}

	/** The row at position i of the current screen's list with the resource name id, laid out as on screen. */
	public static View row(String id, int i) {
		android.widget.ListView l = view(id);
		shadowOf(l).populateItems();
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	/**
	 * Installs a page app appId (config.xml and page/index.xhtml = xhtml) in the apps folder of
	 * the started app, opens it as the app does (Utils.openApp) and returns its page once the
	 * screen of class cls shows it.
	 */
	public static com.welmerex.gaea.client.html.HtmlPage openPage(String appId, String xhtml,
			Class<? extends Activity> cls) throws Exception {
		write(com.welmerex.gaea.client.util.Utils.getAppIdFilePath(appId, "config.xml"), "<config clientversion=\"4\"><appid>"
				+ appId + "</appid><appname>" + appId + "</appname><homepage src=\"res:page/index.xhtml\"/></config>");
		write(com.welmerex.gaea.client.util.Utils.getAppIdFilePath(appId, "page/index.xhtml"), xhtml);
		com.welmerex.gaea.client.core.view.WinManagerModule wmm = (com.welmerex.gaea.client.core.view.WinManagerModule)
				com.welmerex.gaea.client.core.event.EventManager.getInstance().getModule(0);
		java.util.function.Supplier<com.welmerex.gaea.client.html.HtmlPage> page = () -> wmm.getActiveWindow() == null ? null
				: wmm.getActiveWindow().getActivePage();
		com.welmerex.gaea.client.html.HtmlPage before = page.get();
		com.welmerex.gaea.client.util.Utils.openApp(appId, RuntimeEnvironment.getApplication());
		return until(() -> cls.isInstance(current) && page.get() != null && page.get() != before && appId.equals(page.get().appid_), 10000) ? page.get() : null;
	}

	/** The page shown by the active page-engine window, or null. */
	public static com.welmerex.gaea.client.html.HtmlPage page() {
		com.welmerex.gaea.client.core.view.Window w = ((com.welmerex.gaea.client.core.view.WinManagerModule)
				com.welmerex.gaea.client.core.event.EventManager.getInstance().getModule(0)).getActiveWindow();
		return w == null ? null : w.getActivePage();
	}

	/** A finger's tap at (x, y) on the page-engine window's canvas (GaeaAndroid). */
	public static void tap(int x, int y) throws Exception {
		View c = current.findViewById(android.R.id.content);
		while (c instanceof android.view.ViewGroup && ((android.view.ViewGroup) c).getChildCount() > 0)
			c = ((android.view.ViewGroup) c).getChildAt(0);
		for (int a : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			c.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, a, x, y, 0));
			until(() -> true, 0);
			Thread.sleep(200);
		}
	}

	/** The first page view of tag (with attribute attr = value when attr is given) in the tree of v. */
	public static com.welmerex.gaea.client.html.view.View find(com.welmerex.gaea.client.html.view.View v, int tag, String attr, String value) {
		if (v.getTagType() == tag && (attr == null || value.equals(v.getAttributes().getAttribute_Str(
				com.welmerex.gaea.client.html.model.HtmlConst.getAttrId(attr), ""))))
			return v;
		if (v instanceof com.welmerex.gaea.client.html.view.BlockView)
			for (com.welmerex.gaea.client.html.view.View c : ((com.welmerex.gaea.client.html.view.BlockView) v).childViews_) {
				com.welmerex.gaea.client.html.view.View f = find(c, tag, attr, value);
				if (f != null)
					return f;
			}
		return null;
	}

	/** A tap in the middle of page view v, where it was last painted (once it has been, on a loaded machine). */
	public static void tap(com.welmerex.gaea.client.html.view.View v) throws Exception {
		until(() -> v.viewRc.width_ > 0, 5000);
		tap(v.viewRc.x_ + v.viewRc.width_ / 2, v.viewRc.y_ + v.viewRc.height_ / 2);
	}

	/** The current screen as drawn (needs GraphicsMode NATIVE). */
	public static android.graphics.Bitmap shot() {
		View root = current.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		return b;
	}

	/** Installs the server's app appId as its srvmng script does; true once its config.xml is there. */
	public static boolean installApp(String appId) throws Exception {
		com.welmerex.gaea.client.core.event.ExecuteScriptEvent ev = new com.welmerex.gaea.client.core.event.ExecuteScriptEvent();
		ev.script_ = "script:srvmng.setupimmediate?id=" + appId;
		com.welmerex.gaea.client.core.event.EventManager.getInstance().postEvent(2, ev, current);
		File f = new File(com.welmerex.gaea.client.util.Utils.getAppIdFilePath(appId, "config.xml"));
		return until(() -> f.exists(), 10000) && until(() -> false, 500) | true;
	}

	/** Writes text (UTF-8) to path, making its folders. */
	public static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/**
	 * The system's broadcast of intent to the matching receivers the app registered on screen a,
	 * which Android hands a as their context (Robolectric's record keeps only the application's).
	 */
	public static void broadcast(Intent intent, Activity a) throws Exception {
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.intentFilter.match(a.getContentResolver(), intent, false, "host") >= 0)
				w.broadcastReceiver.onReceive(a, intent);
		until(() -> true, 0);
	}
}
