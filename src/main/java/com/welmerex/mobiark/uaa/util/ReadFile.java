/*
 * Background thread that sends the whole record store in one POST. It holds WriteFile.lock from
 * reading the file until after the delete, so a record added by WriteFile cannot land between the
 * upload and the delete and be lost.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the local records to UaaConstants.Url (POST of the JSON store) when an address is set,
 * and clears them once the server has answered 200.
 */
public class ReadFile extends Thread {

	private Context context;

	public ReadFile(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Without an address, nothing is read and the records stay in the file.
		if (UaaConstants.Url == null || UaaConstants.Url.equals("")) {
			return;
		}
		synchronized (WriteFile.lock) {
			try {
				File f = WriteFile.storeFile(context);
				String text = WriteFile.read(f);
				// Returns when there is no store or the file is empty, so no request is sent.
				if (text == null) {
					return;
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(UaaConstants.Url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				int code;
				try {
					OutputStream out = conn.getOutputStream();
					try {
						out.write(text.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					code = conn.getResponseCode();
				} finally {
					// Disconnects even when writing the body or reading the status code throws.
					conn.disconnect();
				}
				Utils.printLog("i", "ReadFile", "upload " + code);
				if (code == HttpURLConnection.HTTP_OK) {
					// Only 200 clears the store; any other code, or an exception, keeps every
					// record, and the next upload sends them all again.
					f.delete();
				}
			} catch (Exception e) {
				Utils.printLog("e", "ReadFile", "upload failed: " + e);
			}
		}
	}
}
