package com.welmerex.xpush.manager;

import android.content.Context;

/** Called on the main thread when a push-server request ends; param is the WebResponse. */
public interface Callback {
	void run(int arg1, int arg2, Object param, Context con);
}
