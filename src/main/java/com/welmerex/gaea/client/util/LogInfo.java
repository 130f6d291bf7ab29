package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.IOException;

/**
 * The log configuration (logconfig.xml), loaded from the SD copy or from the bundled asset
 * ("sys/logconfig.xml" is read as assets "data/sys/logconfig.xml") and saved to the SD copy.
 */
public class LogInfo {

	public String config_;

	/** Returns null when the file can't be read. */
	public static LogInfo loadLogConfig(String path, Context context) {
		String text;
		if (new File(path).isAbsolute()) {
			text = FileUtils.readFile(path, context);
		} else {
			text = null;
			try {
				text = FileUtils.toText(FileUtils.readStream(context.getAssets().open("data/" + path)));
			} catch (IOException e) {
				Log.e("LogInfo.loadLogConfig: " + e.getMessage());
			}
		}
		if (text == null) {
			return null;
		}
		LogInfo info = new LogInfo();
		info.config_ = text;
		return info;
	}

	public void saveLogConfig() {
		FileUtils.writeFile(Global.getFileRootPath() + "data/sys/logconfig.xml", config_);
	}
}
