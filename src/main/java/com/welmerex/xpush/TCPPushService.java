package com.welmerex.xpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.RepRegpushServerEvt;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TCP push: keeps a connection open to the push server's TCP address (Services.pushPnsTCPUrl,
 * "[scheme://]host:port"). On connecting the client sends its register XML on one line; the server
 * then sends each message as one line holding a &lt;doc&gt; element (children title, url, appid,
 * channel, doctype, addational, cookie, identifier, operator, parameter, rid, updated). Each
 * message is stored and notified. A lost connection is opened again after 30 s, at once when the
 * start says the network changed.
 */
public class TCPPushService extends Service {
	private volatile boolean stopped;
	private volatile boolean reconnect;
	private volatile Socket socket;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Services.context == null)
			Services.context = getApplicationContext();
		if (Services.configMng == null)
			Services.configMng = new ConfigMng(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread() {
				@Override
				public void run() {
					while (!stopped) {
						try {
							socket = connect();
							if (!stopped)
								receive(TCPPushService.this, socket);
						} catch (Exception e) {
							Log.debugMessagePush("xpush---TCPPUSH connection: " + e);
						}
						close(socket);
						try {
							if (!stopped && !reconnect)
								Thread.sleep(30000);
						} catch (InterruptedException e) {
						}
						reconnect = false;
					}
				}
			};
			worker.start();
		} else if (intent != null && intent.getBooleanExtra("com.welmerex.tcppush.net.change", false)) {
			reconnect = true;
			close(socket);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		close(socket);
		if (worker != null)
			worker.interrupt();
		super.onDestroy();
	}

	private static void close(Socket s) {
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	/** Opens a connection to the push server and sends the register line. */
	private static Socket connect() throws IOException {
		String url = Services.pushPnsTCPUrl;
		if (url == null || url.length() == 0)
			url = Services.configMng.get("pushPnsTCPUrl");
		int p = url.indexOf("://");
		if (p >= 0)
			url = url.substring(p + 3);
		p = url.indexOf('/');
		if (p >= 0)
			url = url.substring(0, p);
		p = url.lastIndexOf(':');
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(url.substring(0, p), Integer.parseInt(url.substring(p + 1))), 30000);
			OutputStream os = s.getOutputStream();
			os.write((deviceXML("TCP") + "\n").getBytes("UTF-8"));
			os.flush();
		} catch (IOException e) {
			close(s);
			throw e;
		}
		Log.debugMessagePush("xpush---TCPPUSH connected " + url);
		return s;
	}

	/** The register XML naming this device (msisdn, esn) with the push type. */
	static String deviceXML(String pushtype) {
		RepRegpushServerEvt reg = new RepRegpushServerEvt();
		reg.pushtype = pushtype;
		reg.msisdn = Global.getOaSetInfo().userPhoneNum_;
		reg.esn = Global.getGlobal().imei_;
		return reg.getEventXML();
	}

	/** Stores and notifies every message read from the connection until it closes. */
	private static void receive(Context ctx, Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null)
			storeDocs(ctx, line);
	}

	/** Stores and notifies each &lt;doc&gt; element in text (also the timed fetch's reply). */
	static void storeDocs(Context ctx, String text) {
		int a, b = 0;
		while ((a = text.indexOf("<doc>", b)) >= 0 && (b = text.indexOf("</doc>", a)) > 0) {
			String doc = text.substring(a, b);
			DocInfo d = new DocInfo();
			d.title = Common.getTagText(doc, "title");
			d.url = Common.getTagText(doc, "url");
			d.appid = Common.getTagText(doc, "appid");
			d.channelId = Common.getTagText(doc, "channel");
			d.docType = Common.getTagText(doc, "doctype");
			d.addational = Common.getTagText(doc, "addational");
			d.cookie = Common.getTagText(doc, "cookie");
			d.identifier = Common.getTagText(doc, "identifier");
			d.operator = Common.getTagText(doc, "operator");
			d.parameter = Common.getTagText(doc, "parameter");
			d.rid = Common.getTagText(doc, "rid");
			d.updated = Common.getTagText(doc, "updated");
			if (d.updated == null || d.updated.length() == 0)
				d.updated = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			Services.docMng.addMessage(d);
			Log.debugMessagePush("xpush---message " + d.pushid + " " + d.title);
			notify(ctx, d);
		}
	}

	/** Notification with id R.drawable.exmobi_xpush_logo; a tap opens the app on its push list. */
	@SuppressWarnings("deprecation")
	private static void notify(Context ctx, DocInfo d) {
		int id = Utils.getResourcesIdentifier(ctx, "R.drawable.exmobi_xpush_logo");
		Intent open = new Intent(ctx, WelcomActivity.class);
		open.putExtra("showpushlist", true);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SettingActivity.PushNotiManner m = Global.getOaSetInfo().pushManner;
		int defaults = 0;
		if (m == SettingActivity.PushNotiManner.Ring || m == SettingActivity.PushNotiManner.RingAndVibrate)
			defaults |= Notification.DEFAULT_SOUND;
		if (m == SettingActivity.PushNotiManner.Vibrate || m == SettingActivity.PushNotiManner.RingAndVibrate)
			defaults |= Notification.DEFAULT_VIBRATE;
		Notification n = new Notification.Builder(ctx).setSmallIcon(id)
				.setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager())).setContentText(d.title)
				.setTicker(d.title).setDefaults(defaults).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
