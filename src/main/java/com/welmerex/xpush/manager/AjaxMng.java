package com.welmerex.xpush.manager;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Push-server HTTP requests, sent on a worker thread; the callback runs on the main thread. */
public class AjaxMng {
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * POSTs body (UTF-8) with the headers to url. The callback always gets a WebResponse: on no
	 * reply its statusCode is 0. The flag is passed as false by every caller and not used.
	 */
	@SuppressWarnings("rawtypes")
	public void post(final String url, final Map headers, final String body, boolean flag, final Callback cb,
			final int timeout) {
		new Thread() {
			@Override
			public void run() {
				final WebResponse rsp = new WebResponse();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					for (Object k : headers.keySet())
						conn.setRequestProperty(String.valueOf(k), String.valueOf(headers.get(k)));
					OutputStream os = conn.getOutputStream();
					os.write((body == null ? "" : body).getBytes("UTF-8"));
					os.close();
					rsp.statusCode = conn.getResponseCode();
					for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
						if (h.getKey() != null && h.getValue() != null && h.getValue().size() > 0)
							rsp.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
					}
					InputStream is = rsp.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (is != null) {
						ByteArrayOutputStream bo = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = is.read(buf)) > 0)
							bo.write(buf, 0, n);
						is.close();
						rsp.body = new String(bo.toByteArray(), "UTF-8");
					}
				} catch (Exception e) {
					Log.debugMessagePush("xpush---post " + url + " failed: " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				handler.post(new Runnable() {
					public void run() {
						cb.run(rsp.statusCode, 0, rsp, Services.context);
					}
				});
			}
		}.start();
	}
}
