/*
 * Checks that submitting a page form marked urltype="download" in the app built without EMP opens
 * the download manager, lists the file and saves it. The test points the client at the local test
 * server, starts the desktop and then loads an inline HTML page. It taps the form's submit input
 * and waits for the download manager screen. It then checks the single list entry's state and
 * label, and the saved file's content.
 */
package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

/** The download manager of the client without EMP, fed by a page form's download (urltype="download"). */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class DownLoadManagerActivityTest {

	@Test
	public void formsDownloadIsListedAndKept() throws Exception {
		initNonEmpApp();
		OaSetInfo set = Global.getOaSetInfo();
		// The management address and HTTP port come from the local test server and are set before
		// the desktop starts.
		set.mngIp_ = "127.0.0.1";
		set.mngPort_ = server().httpPort();
		launch(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), DeskTopActivity.class));
		HtmlPage page = openPage("docs", "<html><body><form action=\"http://notes.app/notes/guide.txt\" urltype=\"download\">"
				+ "<input type=\"submit\" value=\"Get\"/></form></body></html>", GaeaAndroid.class);
		// The page's root view is not there at once, so the test waits up to 5 seconds before
		// searching it for the submit input.
		assertTrue(until(() -> page.rootView_ != null, 5000));
		tap(find(page.rootView_, 51, "value", "Get"));
		assertTrue(screen(DownLoadManagerActivity.class, 10000));
		// The download manager's list is the first child of the activity's content view.
		ListView l = (ListView) ((android.view.ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0);
		// Passes only when the list holds exactly one entry and that entry has reached the
		// DOWN_LOADED state, within 10 seconds.
		assertTrue(until(() -> l.getCount() == 1 && ((DownLoadInfo) l.getItemAtPosition(0)).type_ == DownLoadManager.DOWN_LOADED, 10000));
		// Makes the ListView create its row views; without this, getChildAt(0) has no row to read
		// the label from.
		org.robolectric.Shadows.shadowOf(l).populateItems();
		assertEquals("guide.txt", ((TextView) l.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// The file is kept under the client's file root in data/download, named after the last
		// path segment of the form's action URL.
		File f = new File(Global.getFileRootPath() + "data/download/guide.txt");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").startsWith("Notes guide"));
	}
}
