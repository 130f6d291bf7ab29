package com.welmerex.gaea.client.html.view.preview;

import android.content.Context;

import com.welmerex.gaea.client.core.data.DataManagerModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * File preview: the server converts a file to text, an image or a page; the result is cached
 * under its request md5 and shown as a page. It also owns the local file box folder.
 */
public class PreviewManager {
	private static PreviewManager instance_;

	public static synchronized PreviewManager getInstance() {
		if (instance_ == null) {
			instance_ = new PreviewManager();
		}
		return instance_;
	}

	private static String dir(String name) {
		File dir = new File(Utils.getAppSysPath() + "data/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getFileBoxCacheDirPath() {
		return dir("filebox");
	}

	/** Key of a preview request: the same file, page and type give the same md5. */
	public String getMd5(PreviewFileEvent event) {
		return Utils.md5(event.url_ + "|" + event.pageNum_ + "|" + event.type_ + "|" + event.path_);
	}

	/** Shows a cached preview; false when there is none and the server must be asked. */
	public boolean processPreviewFileEvent(PreviewFileEvent event, String md5, Context context) {
		File cached = new File(dir("preview"), md5);
		File type = new File(dir("preview"), md5 + ".type");
		if (!cached.exists() || !type.exists()) {
			return false;
		}
		openPreview(event.appid_, event.target_, cached.getAbsolutePath(), new String(readAll(type)), event.charset_, context);
		return true;
	}

	/** The fields of the "filepreview" header (";"-separated: content type first), or null. */
	public String[] parseDataInfo(String header) {
		if (header == null) {
			return null;
		}
		String[] values = header.split(";");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}

	public void processPreviewFileRsp(DataManagerModule.HttpSession session, byte[] body, String[] headValue,
			Context context, String charset) {
		String type = headValue != null && headValue.length > 0 && headValue[0].length() > 0 ? headValue[0] : "text";
		String name = session.fileMd5_ != null && session.fileMd5_.length() > 0 ? session.fileMd5_ : Utils.md5(session.url_);
		File file = new File(dir("preview"), name);
		write(file, body);
		if (file.length() == body.length) {
			write(new File(dir("preview"), name + ".type"), type.getBytes());
		}
		openPreview(session.appId_, session.target_, file.getAbsolutePath(), type, charset, context);
	}

	/** A signed file: a preview is shown, otherwise the file goes into the file box. */
	public void processSignatureFileRsp(DataManagerModule.HttpSession session, byte[] body, String[] headValue,
			boolean isSignaturePreview, Context context, String charset) {
		if (isSignaturePreview) {
			processPreviewFileRsp(session, body, headValue, context, charset);
		} else {
			String name = session.url_ == null ? Utils.md5(String.valueOf(body.length))
					: session.url_.substring(session.url_.lastIndexOf('/') + 1);
			write(new File(getFileBoxCacheDirPath(), name), body);
		}
	}

	/** Moves a downloaded file into the file box; returns its new path. */
	public String moveFileToFileBoxDir(String srcPath, String fileName) {
		File dst = new File(getFileBoxCacheDirPath(), fileName);
		File src = new File(srcPath);
		if (!src.renameTo(dst)) {
			write(dst, readAll(src));
			if (dst.length() == src.length()) {
				src.delete();
			}
		}
		return dst.getAbsolutePath();
	}

	/**
	 * Opens the cached result as a page: markup as is, an image or text wrapped in a page. Markup
	 * and text are read in charset when one is given.
	 */
	private void openPreview(String appId, int target, String path, String type, String charset, Context context) {
		String xhtml;
		if (type.indexOf("xml") >= 0 || type.indexOf("html") >= 0) {
			xhtml = decode(readAll(new File(path)), charset);
		} else if (type.startsWith("image")) {
			xhtml = "<html><body><img src=\"file:" + path + "\"/></body></html>";
		} else {
			String text = decode(readAll(new File(path)), charset).replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;");
			xhtml = "<html><body><div>" + text + "</div></body></html>";
		}
		OpenPageEvent event = new OpenPageEvent();
		event.appId_ = appId;
		event.target_ = target;
		event.xhtml_ = xhtml;
		event.hrefFilename_ = path;
		EventManager.getInstance().postEvent(0, event, context);
	}

	private static String decode(byte[] data, String charset) {
		try {
			return charset != null && charset.length() > 0 ? new String(data, charset) : new String(data);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	private static void write(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] readAll(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
