package com.welmerex.xpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;

/**
 * Push broadcasts: the timer alarm starts a timed fetch (BGForPushService); "delete all" clears the
 * message store and the notification; a login answered "derecttcppush.bomb" stops the TCP push;
 * a sub-app's "com.welmerex.sdk.push.register" / "unregister" (extras subappid and tag, base64)
 * registers or unregisters it, answered by the same action with its result (which this leaves be);
 * boot and the "startBackgroundService" alarm start the push process when push is on.
 */
public class EventBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pkg = context.getPackageName();
		if (Services.context == null)
			Services.context = context.getApplicationContext();
		if ((pkg + "com.fh.xpush.com.welmerex.timer").equals(action)) {
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, BGForPushService.class);
			i.setAction("osboot");
			context.startService(i);
		} else if ((pkg + "com.fh.xpush.openmessage.deleteall").equals(action)) {
			Services.docMng.deleteAllMessage();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo"));
		} else if ((pkg + "com.fh.xpush.derecttcppush.bomb").equals(action)) {
			context.stopService(new Intent(context, TCPPushService.class));
		} else if ("com.welmerex.sdk.push.register".equals(action) || "com.welmerex.sdk.push.unregister".equals(action)) {
			String subappid = intent.getStringExtra("subappid");
			if (subappid != null) {
				Services.initEventHandle();
				WizardSubscribePage page = new WizardSubscribePage(context.getApplicationContext());
				if (action.endsWith(".register"))
					page.toPushServerSubAppRegister(subappid, intent.getStringExtra("tag"));
				else
					page.toPushServerSubAppUnRegister(subappid, intent.getStringExtra("tag"));
			}
		} else {
			Global.getGlobal().init(context, 0, true);
			if (Global.getOaSetInfo().isUsePush) {
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(context, BackgroundService.class);
				i.setAction("osboot");
				context.startService(i);
			}
		}
	}
}
