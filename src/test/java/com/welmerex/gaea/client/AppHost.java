package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.emp.EmpLoginActivity;
import com.welmerex.gaea.client.html.emp.EmpSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		long end = System.currentTimeMillis() + ms;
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
		PlatformServer server = server();
		mountSdCard();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.content.pm.ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo;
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
}
