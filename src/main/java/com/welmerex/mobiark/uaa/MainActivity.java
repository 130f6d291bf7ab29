/*
 * Screen that exercises the MobArkAgent analytics calls. On creation it sets the server base,
 * registers crash handling and client info via onError, then fires a burst of labelled custom
 * events. onResume and onPause bracket each visible period so the agent can record its start and
 * end times.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//R.layout.activity_main是当前布局
		setContentView(R.layout.activity_main);
		
		// Must run before reporting begins; the agent keeps this base with "/uaaup" appended and
		// ignores null or empty input.
		MobArkAgent.setReportUrl("http://192.168.4.96:8086/emp");
		
		
		// Installs the crash handler as the default uncaught-exception handler and builds the
		// client-info record before any events are queued.
		MobArkAgent.onError(this);
		// Twenty-six identical calls follow. Each only posts a task to the agent's background
		// thread, so onCreate returns at once and each call yields its own customlog record in
		// call order.
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");
		MobArkAgent.onEvent(this, "中文中文中文--中文编辑拉拉垃圾啊","中文中文中文中文编辑拉拉垃圾啊");


	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Log.i("test", "Resume");
		// Queues the task that records the current activity, creates the session id on first use
		// and stores the start time.
		MobArkAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Log.i("test", "Pause");
		// Queues the normallog record built from the start time saved by the matching onResume;
		// both tasks run in order on one background thread.
		MobArkAgent.onPause(this);
		
		Button btn = (Button)findViewById(R.id.TextView01);
		btn.setText("123");
	}

}
