package com.welmerex.xpush.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File helpers of the push part. */
public class IOUtil {

	/** The whole file as UTF-8 text. */
	public static String readTextFile(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0)
				bo.write(buf, 0, n);
			return new String(bo.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}
}
