/*
 * Exercises push end to end against a local platform server. The first test installs app news and
 * logs in, then sees registration switch from TCP to POLL with a poll alarm. It fires that alarm
 * to receive a queued message, then lists and deletes the message on the push screen. The second
 * test wires Services by hand and checks the broadcast replies to sub-app register and unregister
 * requests, including a network failure and a UDP registration that cancels the timer. The third
 * runs a page script that subscribes to two channels and checks that only their messages arrive.
 */
package com.welmerex.xpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welmerex.gaea.client.AppHost;
import com.welmerex.gaea.client.AppTestRunner;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.emp.EmpPushListActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.DocInfo;
import com.welmerex.xpush.valueobj.SubscribeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import server.PlatformServer;

/** Push (issues 15, 25): registration, a delivered message listed by the push screen, its deletion; sub-apps asking by broadcast; a page script's channel subscriptions. */
@RunWith(AppTestRunner.class)
public class PushTest {

	@Test
	public void registersAsTheServerChoosesListsAndDeletesAMessage() throws Exception {
		PlatformServer server = AppHost.server();
		Context app = RuntimeEnvironment.getApplication();
		AppHost.startApp(null, null);
		// an installed app to group the message under
		ExecuteScriptEvent setup = new ExecuteScriptEvent();
		// Installing app news first lets the message below be grouped under an existing app.
		setup.script_ = "script:srvmng.setupimmediate?id=news";
		EventManager.getInstance().postEvent(2, setup, AppHost.current);
		assertTrue(AppHost.until(() -> AppManager.getInstance().getInstalledWidgets().stream()
				.anyMatch(a -> "news".equals(a.appid_)), 10000));
		AppHost.type("LoginID", "alice");
		AppHost.type("PassWord", "alice123");
		AppHost.view("ex_emp_ok").performClick();
		// asks for TCP, the stand-in offers POLL: the client registers again and polls on a timer
		assertTrue(AppHost.untilServices(() -> server.received("poll").size() > 0, 10000));
		List<String> reg = server.received("register");
		// The first registration asks for TCP and the second, after the server's answer, asks for
		// POLL.
		assertTrue(reg.get(0).contains("<pushtype>TCP</pushtype>") && reg.get(1).contains("<pushtype>POLL</pushtype>"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// pushFrequency_ is in minutes; for example 5 gives a 300000 ms alarm.
		assertEquals(Global.getOaSetInfo().pushFrequency_ * 60000, shadowOf(am).peekNextScheduledAlarm().interval);

		String esn = Global.getGlobal().imei_; // the device id, none under Robolectric
		// An empty esn addresses the message when the device has no id; the key-value pairs give
		// the title, app, doc type and URL.
		server.queuePush(esn == null ? "" : esn, "title", "Meeting at three", "appid", "news", "doctype", "true",
				"url", "http://news.app/news/index.xhtml");
		// Firing the poll alarm now fetches the queued message instead of waiting for the
		// interval.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		assertTrue(AppHost.untilServices(() -> Services.docMng.getPushInfoList("").size() == 1, 10000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Meeting at three", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

		AppHost.view("emp_search_img").performClick();
		assertTrue(AppHost.screen(EmpPushListActivity.class, 5000));
		EmpPushListActivity list = (EmpPushListActivity) AppHost.current;
		assertTrue(AppHost.until(() -> list.children.size() == 1, 5000));
		// children holds one list per group; the single group's first entry is the message.
		assertEquals("Meeting at three", list.children.get(0).get(0).title);

		AppHost.view("desktop_pushtaskbar_delete").performClick();
		// Confirms the deletion dialog; the message then leaves the store, the list and the
		// notification bar.
		AppHost.pressOk();
		assertTrue(AppHost.until(() -> Services.docMng.getPushInfoList("").isEmpty() && list.groups.isEmpty(), 5000));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void subAppsRegisterAndUnregisterAndFailuresAreReported() throws Exception {
		PlatformServer server = AppHost.server();
		Context app = AppHost.initApp();
		List<Intent> got = new ArrayList<Intent>();
		IntentFilter f = new IntentFilter("com.welmerex.sdk.push.register");
		f.addAction("com.welmerex.sdk.push.unregister");
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				if (i.hasExtra("resultcode")) // the answers, not the requests
					got.add(i);
			}
		}, f);
		// No login runs in this test, so the context, event handling and push server URL are set
		// directly.
		Services.context = app;
		Services.initEventHandle();
		Services.pushPNSUrl = "http://127.0.0.1:" + server.httpPort();
		WizardSubscribePage page = new WizardSubscribePage(app);
		// Sub-app ids travel base64-encoded and are echoed back in packagename.
		String sub = Utils.base64Encode("com.example.sub");
		// each asked by the sub-app's broadcast to the app's push receiver
		ask(app, "register", sub);
		assertTrue(AppHost.until(() -> got.size() == 1, 5000));
		ask(app, "unregister", sub);
		assertTrue(AppHost.until(() -> got.size() == 2, 5000));
		ask(app, "unregister", Utils.base64Encode("com.example.other"));
		assertTrue(AppHost.until(() -> got.size() == 3, 5000));
		// Register and unregister of the same sub-app succeed with 0; unregistering a sub-app that
		// was never registered gives 1.
		assertEquals("0|0|1", result(got.get(0)) + "|" + result(got.get(1)) + "|" + result(got.get(2)));
		assertEquals(sub, got.get(0).getStringExtra("packagename"));

		// no push server: the sub-app is told, and registration stops the push process and its timer
		ServerSocket s = new ServerSocket(0);
		// A port bound and then closed, so nothing answers at this URL.
		Services.pushPNSUrl = "http://127.0.0.1:" + s.getLocalPort();
		s.close();
		ask(app, "register", sub);
		assertTrue(AppHost.until(() -> got.size() == 4, 5000));
		assertEquals("1", result(got.get(3)));
		// The failure message is base64-encoded in the reply.
		assertEquals("网络连接失败", Utils.base64Decode(got.get(3).getStringExtra("resultmessage")));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Starting BGForPushService schedules the push timer that is checked next.
		app.startService(new Intent(app, BGForPushService.class));
		assertTrue(AppHost.untilServices(() -> shadowOf(am).peekNextScheduledAlarm() != null, 5000));
		// With the unreachable server, a UDP registration cancels the alarm and stops
		// BackgroundService.
		page.toPushServerRegister("UDP", null, false);
		assertTrue(AppHost.until(() -> shadowOf(am).peekNextScheduledAlarm() == null, 5000));
		assertEquals(BackgroundService.class.getName(), shadowOf((Application) app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aPageScriptSubscribesToChannelsWhoseMessagesArrive() throws Exception {
		PlatformServer server = AppHost.server();
		AppHost.startApp("alice", "alice123");
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Login schedules the push alarm, so waiting for it means push is set up before the page
		// runs.
		assertTrue(AppHost.untilServices(() -> shadowOf(am).peekNextScheduledAlarm() != null, 10000));
		// The script initialises push, appends each channel id to got, then subscribes to the
		// second and third channels and appends subscribed when done.
		HtmlPage page = AppHost.openPage("notes", "<html><head><script>var got = '';"
				+ "function load() { push.init(function () { var c = push.getChannels();"
				+ " for (var i = 0; c.size() > i; i++) got += c.get(i).id + ' ';"
				+ " push.subscribes([c.get(1), c.get(2)], function () { got += 'subscribed'; }, false); }, false); }"
				+ "</script></head><body onload=\"load()\">Channels</body></html>", GaeaAndroid.class);
		assertTrue(AppHost.until(() -> String.valueOf(page.getJS().callJSFunction("got")).endsWith("subscribed"), 10000));
		// Channels come in the order news, weather, notices; only weather and notices are
		// subscribed.
		assertEquals("news weather notices subscribed", page.getJS().callJSFunction("got"));
		// The subscribe request carries the channel parameter city=Shanghai.
		assertTrue(server.received("subscribe").get(0).contains("<param name=\"city\" value=\"Shanghai\"/>"));
		List<SubscribeInfo> subs = Services.channelMng.getSubscribedChannels();
		assertEquals("weather Weather, notices Notices", subs.get(0).channelId + " " + subs.get(0).name + ", "
				+ subs.get(1).channelId + " " + subs.get(1).name);
		// Both subscriptions are bound to the page's app, notes.
		assertEquals(2, Services.channelMng.isAppToChannel("notes").size());

		// One message goes to an unsubscribed channel and one to a subscribed channel.
		server.publish("news", "title", "Not subscribed");
		server.publish("weather", "title", "Rain at five");
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		assertTrue(AppHost.untilServices(() -> Services.docMng.getPushInfoList("").size() > 0, 10000));
		DocInfo d = Services.docMng.getPushInfoList("").get(0);
		// Only the weather message is stored, tagged with its channel and the subscribing app, so
		// the count is 1.
		assertEquals("Rain at five weather notes 1", d.title + " " + d.channelId + " " + d.appid + " "
				+ Services.docMng.getPushInfoList("").size());
	}

	/** A sub-app's request: its id and tag, base64. */
	private static void ask(Context app, String what, String subappid) {
		// The action suffix picks register or unregister; tag t1 is base64-encoded like the id.
		app.sendBroadcast(new Intent("com.welmerex.sdk.push." + what).putExtra("subappid", subappid)
				.putExtra("tag", Utils.base64Encode("t1")));
	}

	private static String result(Intent i) {
		// Reply codes are base64; once decoded, 0 means success and 1 means failure.
		return Utils.base64Decode(i.getStringExtra("resultcode"));
	}
}
