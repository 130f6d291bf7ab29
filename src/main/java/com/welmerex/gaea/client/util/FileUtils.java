/*
 * Resolves root-relative, "sys:" and "file:" paths against the client's root folder, and reads,
 * writes, copies, deletes, gzips and unzips files there. All reading goes through readStream,
 * which loads a whole stream into memory and closes it. All writing goes through writeBytes, which
 * creates missing parent folders first. Most methods report failure by returning null, false or -1
 * instead of throwing, so callers must test the result.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.os.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers around the client's root folder (Global.getFileRootPath()). Text is UTF-8.
 */
public class FileUtils {

	/**
	 * Absolute path for a root-relative or "sys:" path ("res" gives "<root>res"); backslashes
	 * become "/". A "file:" path or a path already under the root is returned as it is.
	 */
	public static String getFilePath(String path) {
		String root = Global.getFileRootPath();
		String p = path.replace("\\", "/");
		// A "file:" prefix is stripped and the rest returned without joining the root, e.g.
		// "file:/sdcard/a.txt" gives "/sdcard/a.txt".
		if (p.startsWith("file:")) {
			return p.substring("file:".length());
		}
		if (p.startsWith("sys:")) {
			p = p.substring("sys:".length());
		}
		// A path already under the root is not joined again, so passing a result back in returns
		// it unchanged.
		if (p.startsWith(root)) {
			return p;
		}
		// Leading slashes are dropped because the root is joined by plain concatenation:
		// "/img/a.png" becomes root plus "img/a.png".
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return root + p;
	}

	/** An existing absolute file, else the path taken as root-relative. */
	private static File resolve(String path) {
		File f = new File(path.replace("\\", "/"));
		// An absolute path is used only if the file exists; otherwise getFilePath drops its
		// leading slashes and reads it as relative to the root.
		if (f.isAbsolute() && f.exists()) {
			return f;
		}
		return new File(getFilePath(path));
	}

	public static String readFile(String path, Context context) {
		if (path == null) {
			return null;
		}
		byte[] data = readFileBytes(path, context);
		return data == null ? null : toText(data);
	}

	public static byte[] readFileBytes(String path, Context context) {
		if (path == null) {
			return null;
		}
		File f = resolve(path);
		// Folders and missing files both give null, since isFile is false for either.
		if (!f.isFile()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(f));
		} catch (IOException e) {
			return null;
		}
	}

	public static void readTxtFile(String path, StringBuffer out) {
		// A missing or unreadable file leaves out unchanged.
		String text = readFile(path, null);
		if (text != null) {
			out.append(text);
		}
	}

	/** Reads a page template and puts each vars value in place of "${name}". */
	public static String readTxtFile(String path, HashMap<String, String> vars, Context context) {
		String text = readFile(path, context);
		if (text != null && vars != null) {
			for (Map.Entry<String, String> v : vars.entrySet()) {
				// Every occurrence of each placeholder is replaced; placeholders with no entry in
				// vars stay in the text as written.
				text = text.replace("${" + v.getKey() + "}", v.getValue());
			}
		}
		return text;
	}

	/** Reads a file as text in the given encoding, UTF-8 when null; null if unreadable. */
	public static String getFileInputString(String path, String encoding) {
		byte[] data = readFileBytes(path, null);
		if (data == null) {
			return null;
		}
		try {
			// An unknown encoding name throws UnsupportedEncodingException, an IOException, so it
			// also yields null.
			return encoding == null ? toText(data) : new String(data, encoding);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeFile(String path, String text) {
		try {
			// writeBytes replaces any existing file and creates missing parent folders.
			return writeBytes(new File(path), text.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	public static void createFile(String path) {
		File f = new File(path);
		try {
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			// createNewFile leaves an existing file untouched, and errors are only logged.
			f.createNewFile();
		} catch (IOException e) {
			Log.e("FileUtils.createFile: " + e.getMessage());
		}
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		// Only plain files are deleted; a folder or a missing path gives false.
		return f.isFile() && f.delete();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles is null for a plain file, which then goes straight to its own delete. Folders
		// are emptied depth-first first, because a non-empty folder cannot be deleted. Only the
		// top delete decides the result.
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteFolder(c);
			}
		}
		return file.delete();
	}

	public static boolean copyFile(String src, String dst) {
		return copyFile(new File(src), new File(dst));
	}

	public static boolean copyFile(File src, File dst) {
		try {
			// The source is read whole into memory before dst is opened, so a missing source gives
			// false without touching dst.
			return writeBytes(dst, readStream(new FileInputStream(src)));
		} catch (IOException e) {
			return false;
		}
	}

	public static void copyAllDirectory(String src, String dst, Context context) {
		File from = new File(src);
		File[] children = from.listFiles();
		// dst is created even when src is missing or not a folder, and nothing is copied then.
		// Failures of single file copies are not reported.
		new File(dst).mkdirs();
		if (children == null) {
			return;
		}
		for (File c : children) {
			File to = new File(dst, c.getName());
			if (c.isDirectory()) {
				copyAllDirectory(c.getPath(), to.getPath(), context);
			} else {
				copyFile(c, to);
			}
		}
	}

	/** Unpacks a zip into destDir; 0 on success, -1 on failure. */
	public static int unZipFile(String zipPath, String destDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File dest = new File(destDir);
			String base = dest.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName().replace("\\", "/"));
				String target = out.getCanonicalPath();
				// Each entry's canonical target must be destDir itself or lie below it. A name
				// such as "../x" that would land outside aborts with -1, and entries written
				// before it stay on disk.
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new IOException("Entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// writeBytes creates parent folders, so a file entry unpacks even if its
					// folder entry comes later or is absent.
					writeBytes(out, readStream(zip.getInputStream(entry)));
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e("FileUtils.unZipFile: " + e.getMessage());
			return -1;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Gunzips data; returns it unchanged when it is not gzip. */
	public static byte[] gzipDecode(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			// Any IOException, including input without a gzip header, returns the input as it was,
			// so plain data passes through unchanged.
			return readStream(new GZIPInputStream(new java.io.ByteArrayInputStream(data)));
		} catch (IOException e) {
			return data;
		}
	}

	public static boolean gzipFile(String src, String dst, Context context) {
		try {
			byte[] data = readStream(new FileInputStream(src));
			// The gzip stream is closed in finally because closing writes the gzip trailer and
			// releases the file.
			OutputStream os = new GZIPOutputStream(new FileOutputStream(dst));
			try {
				os.write(data);
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Adds every file below dir (recursively) to out. */
	public static void listFiles(String dir, ArrayList<File> out) {
		File[] children = new File(dir).listFiles();
		if (children == null) {
			return;
		}
		for (File c : children) {
			if (c.isDirectory()) {
				listFiles(c.getPath(), out);
			} else {
				out.add(c);
			}
		}
	}

	public static String getFileShortName(String path) {
		String p = path.replace("\\", "/");
		// With no slash lastIndexOf gives -1, so the whole path is returned; a path ending in "/"
		// gives "".
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** Decodes an image file; null when it is missing or not an image. */
	public static Drawable getDrawable(String path, Context context) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bmp);
	}

	static String toText(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			// Java requires every platform to support UTF-8, so this fallback to the default
			// charset is not expected to run.
			return new String(data);
		}
	}

	static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The loop stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			// The stream is closed here even when reading fails, so callers need not close the
			// stream they pass in.
			in.close();
		}
	}

	static boolean writeBytes(File f, byte[] data) throws IOException {
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream os = new FileOutputStream(f);
		try {
			os.write(data);
		} finally {
			os.close();
		}
		// Failures throw instead of returning false, so true is the only value returned.
		return true;
	}
}
