/*
 * Drives the app manager's updates tab while two apps are outdated. It updates the first row,
 * waits for the start toast and then the completion toast, and reopens the tab. It then checks
 * that the row now at position 0 belongs to the other app and that its update button shows the
 * plain start image.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static com.welmerex.gaea.client.html.emp.EmpAppManagerActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app manager's updates tab with two apps to update (own JVM: the second app stays installed). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpAppUpdateListTest {

	@Test
	public void finishedUpdateLeavesNoUpdatingLookOnTheNextAppsRow() throws Exception {
		placeApp("notes", "Notes", "1.0");
		openWithOldNews();
		view("appmanager_operate_update").performClick();
		ListView list = view("emp_appmange_appupdate");
		// Two rows are expected before any row is read: Notes, placed above, and the app set up by
		// openWithOldNews. The wait is given up to 5000.
		assertTrue(until(() -> list.getCount() == 2, 5000));
		String first = text(row("emp_appmange_appupdate", 0), "emp_local_app_name");
		// The first row's name is saved before the update so both toasts and the later row can be
		// compared against it.
		view(row("emp_appmange_appupdate", 0), "emp_appupdate_btn").performClick();
		assertEquals("开始更新" + first, toast(1000));
		assertEquals(first + "更新完成", toast(8000));
		view("appmanager_operate_update").performClick();
		// Reopening the tab rebuilds the list; once the updated app drops out, only one row may
		// remain.
		assertTrue(until(() -> list.getCount() == 1, 5000));
		View next = row("emp_appmange_appupdate", 0);
		assertNotEquals(first, text(next, "emp_local_app_name"));
		// The button background's resource entry name is read back from Robolectric's drawable
		// shadow, so any other image left on this row fails the check.
		assertEquals("the row that showed the finished update no longer shows updating", "emp_appstart_img",
				next.getResources().getResourceEntryName(shadowOf(view(next, "emp_appupdate_btn").getBackground()).getCreatedFromResId()));
	}
}
