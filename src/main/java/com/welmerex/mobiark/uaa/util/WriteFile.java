package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

/**
 * Adds one record to the local store, a JSON object: arrays ("normallog", "customlog",
 * "errorlog") are appended to, other values ("clientinfo") replaced.
 */
public class WriteFile extends Thread {

	/** Guards the store file for WriteFile and ReadFile. */
	static final Object lock = new Object();

	private Context context;
	private JSONObject record;

	public WriteFile(Context context, JSONObject record) {
		this.context = context;
		this.record = record;
	}

	@Override
	public void run() {
		synchronized (lock) {
			try {
				File f = storeFile(context);
				String text = read(f);
				JSONObject store = text == null ? new JSONObject() : new JSONObject(text);
				for (Iterator<String> it = record.keys(); it.hasNext();) {
					String key = it.next();
					Object v = record.get(key);
					JSONArray old = store.optJSONArray(key);
					if (v instanceof JSONArray && old != null) {
						for (int i = 0; i < ((JSONArray) v).length(); i++) {
							old.put(((JSONArray) v).get(i));
						}
					} else {
						store.put(key, v);
					}
				}
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(store.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (Exception e) {
				Utils.printLog("e", "WriteFile", "write record failed: " + e);
			}
		}
	}

	static File storeFile(Context context) {
		return new File(context.getFilesDir(), UaaConstants.RECORD_FILE);
	}

	/** Text of the store, null when there is none. */
	static String read(File f) throws Exception {
		if (!f.exists() || f.length() == 0) {
			return null;
		}
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		int n = 0;
		while (n < b.length) {
			int r = in.read(b, n, b.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		in.close();
		return new String(b, 0, n, "UTF-8");
	}
}
