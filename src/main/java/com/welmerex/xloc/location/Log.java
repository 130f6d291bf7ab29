package com.welmerex.xloc.location;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug log of the location and push parts and of page opening: logcat, and one file each under
 * the app's root folder (log/), while AppConstant.printLog is on. A file over 5 MB starts again.
 */
public class Log {
	public static final String LOGTAG = "xloc";

	public static void debugMessage(String msg) {
		write("xloc.txt", msg);
	}

	public static void debugMessagePush(String msg) {
		write("xpush.txt", msg);
	}

	public static void debugMessageOpenPage(String msg) {
		write("openpage.txt", msg);
	}

	private static synchronized void write(String file, String msg) {
		if (!AppConstant.printLog)
			return;
		android.util.Log.i(LOGTAG, String.valueOf(msg));
		try {
			File dir = new File(Global.getFileRootPath() + "log/");
			dir.mkdirs();
			File f = new File(dir, file);
			if (f.length() > 5 * 1024 * 1024)
				f.delete();
			FileOutputStream os = new FileOutputStream(f, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			os.write((time + "   " + msg + "\r\n").getBytes("UTF-8"));
			os.close();
		} catch (Exception e) {
			android.util.Log.e(LOGTAG, "write log: " + e.getMessage());
		}
	}
}
