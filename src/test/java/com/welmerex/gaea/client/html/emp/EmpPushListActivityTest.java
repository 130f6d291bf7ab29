package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The push message list: messages grouped by installed app; delete all; empty list; a page message. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpPushListActivityTest {

	/**
	 * Starts the app with News installed and a message of docType (with url) for News stored for
	 * each id, as the push service stores them, and opens the message list.
	 */
	private static ExpandableListView messages(String docType, String url, String... ids) throws Exception {
		placeApp("news", "News", "2.0");
		startApp("alice", "alice123");
		Services.docMng.deleteMessagebyAppId("news"); // none left by an earlier test
		for (String id : ids) {
			DocInfo d = new DocInfo();
			d.pushid = id;
			d.appid = "news";
			d.title = "Headline " + id;
			d.docType = docType;
			d.url = url;
			d.updated = "2024-06-01 10:00:00";
			Services.docMng.addMessage(d);
		}
		view("emp_search_img").performClick();
		assertTrue(screen(EmpPushListActivity.class, 3000));
		ExpandableListView list = view("push_listview");
		assertTrue(until(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.isGroupExpanded(0), 5000));
		return list;
	}

	@Test
	public void listsMessagesPerAppAndDeletesAll() throws Exception {
		ExpandableListView list = messages("false", null, "p1", "p2");
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		view("desktop_pushtaskbar_delete").performClick();
		assertEquals("是否要清空所有推送消息?", press(true));
		later(100);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, view("nopushinfo").getVisibility());
		view("desktop_pushtaskbar_delete").performClick();
		assertEquals(current.getString(com.welmerex.gaea.client.R.string.exmobi_res_msg_nopushmessage), toast(2000));
	}

	@Test
	public void pageMessageOpensItsPage() throws Exception {
		ExpandableListView list = messages("true", "http://news.app/news/article.xhtml?id=7&title=Hello", "p3");
		list.performItemClick(row("push_listview", 1), 1, 0);
		assertTrue(until(() -> current instanceof GaeaAndroid && page() != null && "Hello".equals(page().title_), 10000));
	}
}
