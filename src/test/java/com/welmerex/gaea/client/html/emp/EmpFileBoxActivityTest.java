/*
 * Checks the file box against the test server's network files. It covers downloading, refusing a
 * repeat or preview-only download, previewing, deleting from the local tab, sorting, the bytes
 * kept for an encrypted file, and local files after a second login. openCategory logs in as alice
 * and walks to one category's detail list. act then taps a file row to reveal its action panel and
 * taps one action on it. Downloads land in PreviewManager's file box cache directory, which the
 * tests read directly to check files on disk.
 */
package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.html.view.preview.PreviewManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** File box, network file list, document preview. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmpFileBoxActivityTest {

	/**
	 * Casts the child found by id to TextView and returns its text as a String, so it can be
	 * compared with equals.
	 */
	private static String text(View row, String id) {
		return ((TextView) view(row, id)).getText().toString();
	}

	/** Workspace -> file box -> the network category cat; returns the file rows' names. */
	private static void openCategory(String cat) throws Exception {
		startApp("alice", "alice123");
		view("emp_filebox_image").performClick();
		assertTrue(screen(EmpFileBoxActivity.class, 3000));
		later(500);
		// Exactly two network categories are expected; the half-second pause and the wait of up to
		// 5000 cover the server reply.
		assertTrue(until(() -> ((ListView) view("emp_filebox_net_list")).getCount() == 2, 5000));
		// Both category rows are compared by label and only the match is tapped; an unknown cat
		// taps nothing, so the screen assertion below fails.
		for (int i = 0; i < 2; i++)
			if (text(row("emp_filebox_net_list", i), "emp_mark_list_item_text_nane").equals(cat))
				view(row("emp_filebox_net_list", i), "emp_mark_list_item").performClick();
		assertTrue(screen(EmpFileCategoryDetailActivity.class, 5000));
	}

	/** Taps the file row i, then the action id in its panel. */
	private static void act(int i, String id) {
		// The first tap opens the row's panel; the action is then looked up on the same row.
		view(row("emp_category_detail_list", i), "widget_view_app").performClick();
		view(row("emp_category_detail_list", i), id).performClick();
	}

	@Test
	public void downloadListDeleteAndPreview() throws Exception {
		openCategory("Documents");
		View handbook = row("emp_category_detail_list", 0);
		assertEquals("handbook.txt", text(handbook, "emp_local_filebox_name"));
		// The info line must read date, time, three spaces and size; handbook.txt is 1KB.
		assertTrue(text(handbook, "emp_local_file_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d   1KB"));
		// the file type's icon (res/fileicon, installed with the bundled content)
		assertNotNull(((ImageView) view(handbook, "widget_icon")).getDrawable());
		act(0, "widget_view_operate_download");
		assertEquals("已下载handbook.txt,请到本地文件柜查看", toast(5000));
		// The download must exist as a plain file named after the server file inside the cache
		// directory.
		File local = new File(PreviewManager.getInstance().getFileBoxCacheDirPath(), "handbook.txt");
		assertTrue(local.isFile());
		// Repeating the download of a file already present gives a different toast instead of a
		// second copy.
		act(0, "widget_view_operate_download");
		assertEquals("此文件已下载,在本地文件柜查看", toast(2000));
		// plan.html may only be previewed: the preview shows the server's file
		act(1, "widget_view_operate_download");
		assertEquals("此文件只允许在线预览", toast(2000));
		act(1, "widget_view_operate_preview");
		assertTrue(screen(EmpWebviewActivity.class, 3000));
		assertEquals("plan.html", ((TextView) view("emp_webview_text")).getText().toString());
		// The web view must have loaded the server's preview path for this category and file.
		assertTrue(shadowOf((android.webkit.WebView) view("emp_webview")).getLastLoadedUrl().endsWith("/filepreview/Documents/plan.html"));
		// the local tab lists the download; deleting removes the file
		current.finish();
		// Finishing the preview does not move current, so it is set back to the file box through
		// its static instance before view is used on it.
		current = EmpFileBoxActivity.EmpFileBoxActivityInstense;
		view("emp_filebox_local").performClick();
		ListView localList = view("emp_filebox_local_list");
		// The count is taken before deleting so the list can be checked to shrink by exactly one.
		int n = localList.getCount();
		View row = null;
		// If handbook.txt were not listed, row would stay null and the taps below would fail.
		for (int i = 0; i < n; i++)
			if (text(row("emp_filebox_local_list", i), "emp_local_filebox_name").equals("handbook.txt"))
				row = row("emp_filebox_local_list", i);
		view(row, "widget_view_app").performClick();
		view(row, "widget_view_operate_uninstall").performClick();
		assertEquals("handbook.txt已删除", toast(2000));
		assertFalse(local.exists());
		assertEquals(n - 1, localList.getCount());
	}

	@Test
	public void importanceSortPutsHighThenMiddleThenTheRest() throws Exception {
		openCategory("Documents");
		view("emp_category_taskbar_gohome").performClick();
		// The sort choice appears in a popup window, fetched through Robolectric's application
		// shadow, and its emp_sort_byname item is tapped.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.welmerex.gaea.client.R.id.emp_sort_byname).performClick();
		// The expected order by importance: plan.html, then report.txt, then handbook.txt, matched
		// row by row for rows 0 to 2.
		String[] names = { "plan.html", "report.txt", "handbook.txt" };
		for (int i = 0; i < 3; i++)
			assertEquals(names[i], text(row("emp_category_detail_list", i), "emp_local_filebox_name"));
	}

	@Test
	public void encryptedFileIsKeptDecrypted() throws Exception {
		openCategory("Documents");
		assertEquals("report.txt", text(row("emp_category_detail_list", 2), "emp_local_filebox_name"));
		act(2, "widget_view_operate_download");
		assertEquals("已下载report.txt,请到本地文件柜查看", toast(5000));
		// The cached copy must equal the plain file under stubs/server-data byte for byte, so
		// report.txt must be stored decrypted.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/server-data/files/Documents/report.txt").toPath()),
				java.nio.file.Files.readAllBytes(new File(PreviewManager.getInstance().getFileBoxCacheDirPath(), "report.txt").toPath()));
	}

	@Test
	public void localFilesListedOnceAfterLoggingInAgain() throws Exception {
		// a file an earlier download left in the file box
		mountSdCard();
		// The file is written before any login, so it already sits in the file box folder when the
		// local list is built.
		write(root() + "data/filebox/notes.txt", "notes");
		startApp("alice", "alice123");
		view("emp_more_img").performClick();
		assertTrue(screen(EmpMoreActivity.class, 3000));
		// Switching account needs the confirmation and leads back to login; bob's login then
		// reaches the workspace a second time in the same run.
		view("emp_user_change").performClick();
		press(true);
		assertTrue(screen(EmpLoginActivity.class, 5000));
		type("LoginID", "bob");
		type("PassWord", "bob123");
		view("ex_emp_ok").performClick();
		assertTrue(screen(EmpWorkSpaceActivity.class, 15000));
		view("emp_filebox_image").performClick();
		assertTrue(screen(EmpFileBoxActivity.class, 3000));
		view("emp_filebox_local").performClick();
		ListView local = view("emp_filebox_local_list");
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (int i = 0; i < local.getCount(); i++)
			assertTrue(names.add(((com.welmerex.gaea.client.os.EmpFileBoxInfo) local.getItemAtPosition(i)).filename));
		assertTrue(names.contains("notes.txt"));
	}
}
