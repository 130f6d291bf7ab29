/*
 * Launches the app from the welcome activity, with the server started and an SD card mounted, and
 * waits for the first server settings screen. Leaving first shows a confirmation alert and keeps
 * the screen open. The first back press only shows a toast. The second finishes the screen, and
 * Robolectric records the process as killed.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Leaving the first server settings (opened by the launcher) exits the app. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpSetupExitTest {

	@Test
	public void backTwiceOnFirstSettingsExits() throws Exception {
		// The return value is not needed; the call only has to happen before the launch.
		server();
		mountSdCard();
		launch(new Intent(RuntimeEnvironment.getApplication(), WelcomActivity.class));
		assertTrue(screen(EmpSettingActivity.class, 15000));
		EmpSettingActivity settings = (EmpSettingActivity) current;
		view("emp_taskbar_goback").performClick();
		assertEquals("您确定要退出吗?", alert(1000));
		assertFalse(settings.isFinishing());
		// The same ACTION_DOWN event is dispatched twice, so the second press is the one that
		// exits.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		settings.dispatchKeyEvent(back);
		assertEquals(settings.getString(R.string.exmobi_desktop_press_exit), toast(1000));
		assertFalse(settings.isFinishing());
		settings.dispatchKeyEvent(back);
		assertTrue(until(() -> settings.isFinishing(), 5000));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
