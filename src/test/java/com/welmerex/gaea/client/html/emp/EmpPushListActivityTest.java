package com.welmerex.gaea.client.html.emp;

import static com.welmerex.gaea.client.AppHost.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** S19 the push message list: messages grouped by installed app; delete all; empty list. */
@RunWith(com.welmerex.gaea.client.AppTestRunner.class)
public class EmpPushListActivityTest {

	@Test
	public void listsMessagesPerAppAndDeletesAll() throws Exception {
		placeApp("news", "News", "2.0");
		startApp("alice", "alice123");
		// two messages for News arrived (the push service stores them)
		for (String id : new String[] { "p1", "p2" }) {
			DocInfo d = new DocInfo();
			d.pushid = id;
			d.appid = "news";
			d.title = "Headline " + id;
			d.docType = "false";
			d.updated = "2024-06-01 10:00:00";
			Services.docMng.addMessage(d);
		}
		view("emp_search_img").performClick();
		assertTrue(screen(EmpPushListActivity.class, 3000));
		ExpandableListView list = view("push_listview");
		assertTrue(until(() -> list.getExpandableListAdapter().getGroupCount() == 1, 5000));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		view("desktop_pushtaskbar_delete").performClick();
		assertEquals("是否要清空所有推送消息?", press(true));
		later(100);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, view("nopushinfo").getVisibility());
		view("desktop_pushtaskbar_delete").performClick();
		assertEquals(current.getString(com.welmerex.gaea.client.R.string.exmobi_res_msg_nopushmessage), toast(2000));
	}
}
