// Replacement platform server used by the start and the tests (a stand-in for the real server, which can't be had): its data folder and what clients sent.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The data folder read at start (enterprise.properties, users.txt, appcategories.txt,
 * apps/&lt;appid&gt;/, nativeapps/&lt;appid&gt;/, files/&lt;category&gt;/, web/, mdm/) and the state the clients change. Only memory
 * changes; the folder is never written.
 */
final class ServerData {
	static final class User {
		String login, password, name, phone, email, state;
		final Set<String> devices = new LinkedHashSet<String>();
	}

	static final class App {
		String id;
		File dir;
		Properties p;
		int downloads;

		String get(String k) {
			return p.getProperty(k, "");
		}
	}

	final File dir;
	final Properties ent;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<String[]> appCategories = new ArrayList<String[]>();
	final Map<String, App> apps = new LinkedHashMap<String, App>();
	/** native (Android package) apps: nativeapps/&lt;appid&gt;/, their package/ holding application.apk */
	final Map<String, App> nativeApps = new LinkedHashMap<String, App>();
	/** session id -> login name */
	final Map<String, String> sessions = new LinkedHashMap<String, String>();
	/** registerid (from CHECKFIRST) -> esn */
	final Map<String, String> registerIds = new LinkedHashMap<String, String>();
	/** appid -> comments, each {commentinfo, loginid, starnumber, commenttime} */
	final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** what the clients sent that has no other use here, by kind (cmd name or path) */
	final Map<String, List<String>> received = new LinkedHashMap<String, List<String>>();

	ServerData(File dir) throws IOException {
		this.dir = dir;
		ent = props(new File(dir, "enterprise.properties"));
		for (String[] f : lines(new File(dir, "users.txt"))) {
			User u = new User();
			u.login = f[0];
			u.password = at(f, 1);
			u.name = at(f, 2);
			u.phone = at(f, 3);
			u.email = at(f, 4);
			u.state = at(f, 5);
			for (String d : at(f, 6).split(","))
				if (d.length() > 0)
					u.devices.add(d);
			users.put(u.login, u);
		}
		appCategories.addAll(lines(new File(dir, "appcategories.txt")));
		loadApps(new File(dir, "apps"), apps);
		loadApps(new File(dir, "nativeapps"), nativeApps);
	}

	/** Each sub-folder of folder with an app.properties, by folder name. */
	private static void loadApps(File folder, Map<String, App> into) throws IOException {
		File[] ad = folder.listFiles();
		if (ad != null) {
			Arrays.sort(ad);
			for (File d : ad) {
				File pf = new File(d, "app.properties");
				if (!pf.isFile())
					continue;
				App a = new App();
				a.id = d.getName();
				a.dir = d;
				a.p = props(pf);
				into.put(a.id, a);
			}
		}
	}

	File file(String rel) {
		return new File(dir, rel);
	}

	static String at(String[] f, int k) {
		return k < f.length ? f[k].trim() : "";
	}

	static Properties props(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
			try {
				p.load(r);
			} finally {
				r.close();
			}
		}
		return p;
	}

	/** Non-comment lines of a '|'-separated UTF-8 text file. */
	static List<String[]> lines(File f) {
		List<String[]> l = new ArrayList<String[]>();
		try {
			if (f.isFile())
				for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
					if (s.trim().length() > 0 && !s.startsWith("#"))
						l.add(s.split("\\|", -1));
		} catch (IOException e) {
		}
		return l;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	synchronized void keep(String kind, String body) {
		List<String> l = received.get(kind);
		if (l == null)
			received.put(kind, l = new ArrayList<String>());
		l.add(body);
	}

	/** Compares dotted versions numerically ("1.10" > "1.9"). */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = num(k < x.length ? x[k] : "0") - num(k < y.length ? y[k] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The device-registration answer for an esn: 0 when a user holds the device. */
	String registerFlag(String esn) {
		for (User u : users.values())
			if (u.devices.contains(esn))
				return "disabled".equals(u.state) ? "3" : "0";
		return ent.getProperty("registerflag", "2");
	}

	List<App> appsIn(String category) {
		List<App> l = new ArrayList<App>();
		for (App a : apps.values())
			if (category.equals(a.get("category"))
					|| (category.equals(ent.getProperty("recommendcategory")) && "true".equals(a.get("recommend"))))
				l.add(a);
		return l;
	}

	String packagePath(App a) {
		return "apps/" + a.id + "/" + a.id + "_" + a.get("version") + ".zip";
	}

	List<String> screenshots(App a) {
		List<String> l = new ArrayList<String>();
		String[] n = a.dir.list();
		if (n != null) {
			Arrays.sort(n);
			for (String s : n)
				if (s.startsWith("shot"))
					l.add("apps/" + a.id + "/" + s);
		}
		return l;
	}

	/** An app as the EMP commands carry it. */
	Map<String, Object> appJson(App a) {
		String[] stars = rating(a.id);
		return Json.obj("applicationid", a.id, "applicationname", a.get("name"),
				"applicationversion", a.get("version"), "description", a.get("description"),
				"date", a.get("date"), "apptype", a.get("apptype"), "apppackage", a.get("apppackage"),
				"category", a.get("category"), "artworkurl", "apps/" + a.id + "/icon.png",
				"screenshoturls", screenshots(a), "downloadurl", packagePath(a),
				"filesize", String.valueOf(packageZip(a).length), "updateflag", a.get("updateflag"),
				"starnumber", stars[0], "comments", stars[1], "totaldowns", String.valueOf(a.downloads));
	}

	/** Average stars and count of an app's comments. */
	synchronized String[] rating(String appid) {
		List<Map<String, Object>> l = comments.get(appid);
		if (l == null || l.isEmpty())
			return new String[] { "0.0", "0" };
		double sum = 0;
		for (Map<String, Object> c : l)
			sum += num(Json.str(c, "starnumber"));
		// one form with one decimal ("2.5", "3.0"): the client sorts averages as text
		return new String[] { String.valueOf(Math.round(sum * 2 / l.size()) / 2.0), String.valueOf(l.size()) };
	}

	/** The app's config.xml, in the layout of the client's AppDataInfo.toXml. */
	String configXml(App a, boolean header) {
		StringBuilder s = new StringBuilder();
		if (header)
			s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		s.append("<config scope=\"all\" clientversion=\"4\" defaultunit=\"dp\">\r\n");
		s.append("  <appid>").append(a.id).append("</appid>\r\n");
		s.append("  <appname>").append(PlatformServer.esc(a.get("name"))).append("</appname>\r\n");
		s.append("  <description>").append(PlatformServer.esc(a.get("description"))).append("</description>\r\n");
		s.append("  <version>").append(a.get("version")).append("</version>\r\n");
		s.append("  <date>").append(a.get("date")).append("</date>\r\n");
		s.append("  <homepage src=\"").append(PlatformServer.esc(a.get("homepage"))).append("\"/>\r\n");
		s.append("  <vendor url=\"\" email=\"\">").append(PlatformServer.esc(a.get("vendor"))).append("</vendor>\r\n");
		if (a.get("apppackage").length() > 0)
			s.append("  <apptype>2</apptype>\r\n  <apppackage>").append(a.get("apppackage")).append("</apppackage>\r\n");
		s.append("  <access land=\"true\" orientation=\"port\"/>\r\n");
		s.append("  <icon main=\"res:image/icon.png\" logo=\"res:image/icon.png\" selectedlogo=\"res:image/icon.png\"/>\r\n");
		s.append("</config>\r\n");
		return s.toString();
	}

	private final Map<String, byte[]> zips = new LinkedHashMap<String, byte[]>();

	/** The installable package: config.xml, image/icon.png and everything under package/. */
	synchronized byte[] packageZip(App a) {
		byte[] z = zips.get(a.id);
		if (z != null)
			return z;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zo = new ZipOutputStream(out);
			zo.putNextEntry(new ZipEntry("config.xml"));
			zo.write(configXml(a, true).getBytes(StandardCharsets.UTF_8));
			File icon = new File(a.dir, "icon.png");
			if (icon.isFile()) {
				zo.putNextEntry(new ZipEntry("image/icon.png"));
				zo.write(Files.readAllBytes(icon.toPath()));
			}
			addTree(zo, new File(a.dir, "package"), "");
			zo.close();
			zips.put(a.id, z = out.toByteArray());
			return z;
		} catch (IOException e) {
			return new byte[0];
		}
	}

	private static void addTree(ZipOutputStream zo, File d, String prefix) throws IOException {
		File[] l = d.listFiles();
		if (l == null)
			return;
		Arrays.sort(l);
		for (File f : l) {
			if (f.isDirectory())
				addTree(zo, f, prefix + f.getName() + "/");
			else {
				zo.putNextEntry(new ZipEntry(prefix + f.getName()));
				zo.write(Files.readAllBytes(f.toPath()));
			}
		}
	}

	/** File-box categories: the folders under files/. */
	List<File> fileCategories() {
		List<File> l = new ArrayList<File>();
		File[] d = new File(dir, "files").listFiles();
		if (d != null) {
			Arrays.sort(d);
			for (File f : d)
				if (f.isDirectory())
					l.add(f);
		}
		return l;
	}

	/** A file of the file box; files/files.txt may set filetype, aesflag, filegrade, transmissionmode. */
	Map<String, Object> fileJson(File f) {
		String rel = f.getParentFile().getName() + "/" + f.getName();
		String[] meta = { rel, "0", "0", "0", "1" };
		for (String[] m : lines(new File(dir, "files/files.txt")))
			if (m[0].equals(rel))
				meta = m;
		String n = f.getName().toLowerCase();
		List<String> preview = new ArrayList<String>();
		if (n.endsWith(".txt") || n.endsWith(".html") || n.endsWith(".png") || n.endsWith(".jpg"))
			preview.add(rel);
		return Json.obj("filetype", at(meta, 1), "filename", f.getName(),
				"filecreatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.lastModified())),
				"filesize", String.valueOf((f.length() + 1023) / 1024), "aesflag", at(meta, 2),
				"filegrade", at(meta, 3), "transmissionmode", at(meta, 4), "fileurl", "files/" + rel,
				"filepreviewurl", preview);
	}
}
