// Replacement platform server used by the start and the tests (a stand-in for the real server, which can't be had): the EMP commands 1000-1028 on POST /client.
package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One JSON answer per `cmd` header, computed from the data folder and the request. Every value
 * is a string; "resultcode" "0" is success except for the REGISTER* commands, where it is "1".
 */
final class EmpCommands {
	private final ServerData d;
	private final PlatformServer srv;

	EmpCommands(ServerData d, PlatformServer srv) {
		this.d = d;
		this.srv = srv;
	}

	private static Map<String, Object> result(String code, String msg) {
		return Json.obj("resultcode", code, "resultmessage", msg);
	}

	/** The login name of the request's session (Cookie JSESSIONID=...), or null. */
	String sessionUser(PlatformServer.Req r) {
		String sid = PlatformServer.cookie(r.header("Cookie"), "JSESSIONID");
		return sid == null ? null : d.sessions.get(sid);
	}

	/** Commands whose bodies the client sends plain even when it marks them Secretflag 1. */
	private static final List<String> PLAIN = Arrays.asList("CHECKORG", "CHECKFIRST", "ERRORLOGUPLOAD");

	/** True when the request's body, and so its answer, is in AES with the key CHECKFIRST issued. */
	private static boolean secret(String cmd, PlatformServer.Req r) {
		return "1".equals(r.header("Secretflag")) && !PLAIN.contains(cmd);
	}

	/** AES (ECB, PKCS5 padding) with the UTF-8 bytes of the issued key, as the client's KAesUtil does it. */
	byte[] aes(int mode, byte[] b) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(d.ent.getProperty("secretkey", "").getBytes(StandardCharsets.UTF_8), "AES"));
		return c.doFinal(b);
	}

	/** The answer's body and its Secretflag header: Base64 of its AES where the request came so. */
	byte[] answer(String cmd, PlatformServer.Req r, Map<String, Object> m, Map<String, String> outHeaders)
			throws GeneralSecurityException {
		byte[] b = Json.write(m).getBytes(StandardCharsets.UTF_8);
		outHeaders.put("Secretflag", secret(cmd, r) ? "1" : "0");
		return secret(cmd, r) ? Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, b)) : b;
	}

	Map<String, Object> handle(String cmd, PlatformServer.Req r, Map<String, String> outHeaders) {
		if (secret(cmd, r))
			try {
				r.body = aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(r.text().trim()));
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				return result("1", "the body is not encrypted with the issued secretkey");
			}
		Map<String, Object> in = Json.parse(r.text());
		synchronized (d) {
			if (cmd.equals("CHECKORG"))
				return checkOrg(in);
			if (cmd.equals("CHECKFIRST"))
				return checkFirst(in);
			if (cmd.equals("LOGIN"))
				return login(in, r, outHeaders);
			if (cmd.startsWith("REGISTER"))
				return register(cmd, in, r);
			if (cmd.equals("GETAPPCATEGORYLIST"))
				return categories();
			// the client without EMP (no login) reports its native apps' installs too
			if (cmd.equals("APPUPDATEREPORT")) {
				d.keep(cmd, r.text());
				return result("0", "ok");
			}
			String user = sessionUser(r);
			if (user == null || !d.users.containsKey(user))
				return result("1", "not logged in");
			return command(cmd, in, user, r);
		}
	}

	private Map<String, Object> checkOrg(Map<String, Object> in) {
		if (!Json.str(in, "ecid").equals(d.ent.getProperty("ec")))
			return result("1", "unknown enterprise code");
		Map<String, Object> m = result("0", "ok");
		m.put("serviceport", String.valueOf(srv.httpPort()));
		return m;
	}

	private static String esn(Map<String, Object> in) {
		String esn = Json.str(in, "esn");
		return esn.length() > 0 ? esn : "s00000000000004";
	}

	private Map<String, Object> checkFirst(Map<String, Object> in) {
		if (!Json.str(in, "ecid").equals(d.ent.getProperty("ec")))
			return result("1", "unknown enterprise code");
		String regid = UUID.randomUUID().toString().replace("-", "");
		d.registerIds.put(regid, esn(in));
		Map<String, Object> m = result("0", "ok");
		m.put("policies", Json.obj("registerflag", d.registerFlag(esn(in)),
				"checkusername", d.ent.getProperty("checkusername", "0"),
				"checkphonenumber", d.ent.getProperty("checkphonenumber", "0"),
				"checkemail", d.ent.getProperty("checkemail", "0"),
				"checkimsi", d.ent.getProperty("checkimsi", "0"),
				"checkdescription", d.ent.getProperty("checkdescription", "0")));
		m.put("secretkey", d.ent.getProperty("secretkey", ""));
		m.put("registerid", regid);
		return m;
	}

	private Map<String, Object> login(Map<String, Object> in, PlatformServer.Req r, Map<String, String> outHeaders) {
		ServerData.User u = d.users.get(Json.str(in, "loginname"));
		if (u == null || !u.password.equals(Json.str(in, "password")))
			return result("1", "wrong login name or password");
		if ("disabled".equals(u.state))
			return result("2", "this account is disabled");
		d.keep("LOGIN", Json.write(in));
		String sid = UUID.randomUUID().toString().replace("-", "");
		d.sessions.put(sid, u.login);
		outHeaders.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		Map<String, Object> m = result("0", "welcome " + u.name);
		m.put("sessionid", sid);
		m.put("serverabilitylist", new ArrayList<Object>());
		List<Object> logos = new ArrayList<Object>();
		for (String[] l : ServerData.lines(d.file("logos.txt")))
			logos.add(Json.obj("logoid", l[0], "logoimage", ServerData.at(l, 1), "logotext", ServerData.at(l, 2),
					"logoclick", ServerData.at(l, 3)));
		m.put("logoInfos", logos);
		String cfg = d.ent.getProperty("mobileconfigurl", "");
		m.put("policies", Json.obj("rememberpasswd", d.ent.getProperty("rememberpasswd", "0"),
				"isupdateclient", clientUpdate(Json.str(in, "clientversion")),
				"updateurl", d.ent.getProperty("client.updateurl", ""),
				"mdmstatus", d.ent.getProperty("mdmstatus", "0"),
				"mobileconfigmd5", srv.md5(srv.mdmConfigTemplate()), "mobileconfigurl", cfg));
		m.put("secrettoken", UUID.randomUUID().toString().replace("-", ""));
		m.put("tokentimeout", d.ent.getProperty("tokentimeout", "30"));
		String host = r.host();
		m.put("bcsurl", "http://" + host + ":" + srv.httpPort() + "/process/c");
		m.put("bcssslurl", "https://" + host + ":" + srv.httpsPort() + "/process/c");
		m.put("pnsurl", "http://" + host + ":" + srv.httpPort());
		m.put("pnssslurl", "https://" + host + ":" + srv.httpsPort());
		m.put("pnstcpurl", "");
		return m;
	}

	/**
	 * "2" up to date (or no client to offer), "0" a newer client may be fetched from
	 * client.updateurl, "1" it must be (client.forced=1).
	 */
	private String clientUpdate(String clientVersion) {
		String latest = d.ent.getProperty("client.version", "");
		return latest.length() > 0 && d.ent.getProperty("client.updateurl", "").length() > 0
				&& ServerData.compareVersion(latest, clientVersion) > 0
				? ("1".equals(d.ent.getProperty("client.forced")) ? "1" : "0") : "2";
	}

	private Map<String, Object> register(String cmd, Map<String, Object> in, PlatformServer.Req r) {
		String esn = d.registerIds.get(PlatformServer.cookie(r.header("Cookie"), "registerid"));
		if (esn == null)
			return result("6", "registration expired, please check again");
		String login = Json.str(in, "loginname");
		ServerData.User u = d.users.get(login);
		if (cmd.equals("REGISTERCHECKUSER")) {
			Map<String, Object> m = result("0", "ok");
			m.put("usertype", u == null ? "1" : "2");
			return m;
		}
		if ("1".equals(d.ent.getProperty("checkphonenumber")) && Json.str(in, "phonenumber").length() == 0)
			return result("3", "a phone number is required");
		if ("1".equals(d.ent.getProperty("checkdescription")) && Json.str(in, "description").length() == 0)
			return result("3", "a description is required");
		if (cmd.equals("REGISTERUSER")) {
			if (u != null)
				return result("3", "login name already taken");
			if (login.length() == 0 || Json.str(in, "password").length() == 0)
				return result("3", "login name and password are required");
			if ("1".equals(d.ent.getProperty("checkemail")) && Json.str(in, "email").length() == 0)
				return result("3", "an email address is required");
			if ("1".equals(d.ent.getProperty("checkusername")) && Json.str(in, "username").length() == 0)
				return result("3", "a user name is required");
			u = new ServerData.User();
			u.login = login;
			u.password = Json.str(in, "password");
			u.name = Json.str(in, "username");
			u.email = Json.str(in, "email");
			u.phone = Json.str(in, "phonenumber");
			u.state = "active";
			d.users.put(login, u);
		} else if (u == null || !u.password.equals(Json.str(in, "password")))
			return result("3", "wrong login name or password");
		else if ("disabled".equals(u.state))
			return result("2", "this account is disabled");
		for (ServerData.User o : d.users.values())
			o.devices.remove(esn);
		u.devices.add(esn);
		d.keep(cmd, r.text());
		return result("1", "device registered");
	}

	private Map<String, Object> command(String cmd, Map<String, Object> in, String user, PlatformServer.Req r) {
		ServerData.User u = d.users.get(user);
		if (cmd.equals("LOGOUT")) {
			d.keep(cmd, r.text());
			d.sessions.remove(PlatformServer.cookie(r.header("Cookie"), "JSESSIONID"));
			return result("0", "logged out");
		}
		if (cmd.equals("UNBINDING")) {
			u.devices.clear();
			d.sessions.values().removeIf(user::equals);
			return result("0", "device unbound");
		}
		if (cmd.equals("MODIFYPASSWD")) {
			if (!u.password.equals(Json.str(in, "passwd")))
				return result("1", "the old password is wrong");
			if (Json.str(in, "newpasswd").length() == 0)
				return result("1", "the new password is empty");
			u.password = Json.str(in, "newpasswd");
			return result("0", "password changed");
		}
		if (cmd.equals("GETAPPLIST"))
			return appList(d.appsIn(Json.str(in, "appcategory")));
		if (cmd.equals("GETAPPUPDATELIST")) {
			List<ServerData.App> l = new ArrayList<ServerData.App>();
			for (Object o : list(in.get("applications"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> a = (Map<String, Object>) o;
				ServerData.App s = d.apps.get(Json.str(a, "applicationid"));
				if (s != null && ServerData.compareVersion(s.get("version"), Json.str(a, "applicationversion")) > 0)
					l.add(s);
			}
			return appList(l);
		}
		if (cmd.equals("GETAPPDOWNLOADURL") || cmd.equals("CHECKAPPINFO")) {
			String id = Json.str(in, "appid").length() > 0 ? Json.str(in, "appid") : Json.str(in, "applicationid");
			ServerData.App a = d.apps.get(id);
			if (a == null)
				return result("1", "no such application");
			Map<String, Object> m = result("0", "ok");
			if (cmd.equals("CHECKAPPINFO")) {
				String v = Json.str(in, "appversion").length() > 0 ? Json.str(in, "appversion") : Json.str(in, "applicationversion");
				boolean newer = ServerData.compareVersion(a.get("version"), v) > 0;
				m.put("latestversion", newer ? a.get("version") : "");
				m.put("downloadurl", d.packagePath(a));
				m.put("updateflag", "1".equals(a.get("updateflag")) ? "1" : "0");
				m.put("updatescription", newer ? a.get("name") + " " + a.get("version") + " is available" : "");
				return m;
			}
			m.putAll(d.appJson(a));
			return m;
		}
		if (cmd.equals("APPEVALUATION")) {
			String id = Json.str(in, "appid");
			if (!d.apps.containsKey(id))
				return result("1", "no such application");
			int stars = ServerData.num(Json.str(in, "starnumber"));
			if (stars < 0 || stars > 5)
				return result("1", "stars must be 0 to 5");
			List<Map<String, Object>> l = d.comments.get(id);
			if (l == null)
				d.comments.put(id, l = new ArrayList<Map<String, Object>>());
			l.add(0, Json.obj("commentinfo", Json.str(in, "message"), "loginid", user, "starnumber",
					String.valueOf(stars), "commenttime", ServerData.now("yyyy-MM-dd HH:mm:ss")));
			return result("0", "comment saved");
		}
		if (cmd.equals("GETAPPEVALUATION")) {
			String id = Json.str(in, "appid");
			if (!d.apps.containsKey(id))
				return result("1", "no such application");
			List<Map<String, Object>> l = d.comments.get(id);
			String[] s = d.rating(id);
			Map<String, Object> m = result("0", "ok");
			m.put("commentinfos", l == null ? new ArrayList<Object>() : new ArrayList<Object>(l));
			m.put("comments", s[1]);
			m.put("starnumber", s[0]);
			return m;
		}
		if (cmd.equals("GETLATESTCLIENT")) {
			Map<String, Object> m = result("0", "ok");
			m.put("isupdateclient", clientUpdate(Json.str(in, "clientversion")));
			m.put("updateurl", d.ent.getProperty("client.updateurl", ""));
			return m;
		}
		if (cmd.equals("GETFILECATEGORYLIST")) {
			List<Object> l = new ArrayList<Object>();
			for (java.io.File c : d.fileCategories()) {
				String[] n = c.list();
				l.add(Json.obj("filecategory", c.getName(), "filenumber", String.valueOf(n == null ? 0 : n.length),
						"artworkurl", d.file("files/" + c.getName() + ".png").isFile() ? "files/" + c.getName() + ".png" : ""));
			}
			Map<String, Object> m = result("0", "ok");
			m.put("filecategory", l);
			return m;
		}
		if (cmd.equals("GETFILELIST")) {
			java.io.File c = d.file("files/" + Json.str(in, "filecategory"));
			if (Json.str(in, "filecategory").length() == 0 || Json.str(in, "filecategory").contains("..") || !c.isDirectory())
				return result("1", "no such file category");
			List<Object> l = new ArrayList<Object>();
			java.io.File[] fs = c.listFiles();
			java.util.Arrays.sort(fs);
			for (java.io.File f : fs)
				l.add(d.fileJson(f));
			Map<String, Object> m = result("0", "ok");
			m.put("fileinfos", l);
			return m;
		}
		if (cmd.equals("PROPOSALREPORT")) {
			if (Json.str(in, "message").trim().length() == 0)
				return result("1", "the message is empty");
			d.keep(cmd, Json.write(Json.obj("loginname", user, "contactinfo", Json.str(in, "contactinfo"),
					"message", Json.str(in, "message"), "time", ServerData.now("yyyy-MM-dd HH:mm:ss"))));
			return result("0", "thank you");
		}
		if (cmd.equals("APPUNINSTALLREPORT") || cmd.equals("ERRORLOGUPLOAD")
				|| cmd.equals("CLIENTUPDATEREPORT") || cmd.equals("NORMALLOGUPLOAD")) {
			d.keep(cmd, r.text());
			return result("0", "ok");
		}
		return result("1", "unknown command " + cmd);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private Map<String, Object> appList(List<ServerData.App> apps) {
		List<Object> l = new ArrayList<Object>();
		for (ServerData.App a : apps)
			l.add(d.appJson(a));
		Map<String, Object> m = result("0", "ok");
		m.put("applicationinfos", l);
		return m;
	}

	/**
	 * The native-app store (page-engine commands 100-102): GETAPPCATEGORYLIST the categories of
	 * the native apps, GETCATEGORYAPPLIST those of "appcategory", GETOFFICEAPPLIST all of them.
	 */
	Map<String, Object> nativeList(String cmd, PlatformServer.Req r) {
		String cat = Json.str(Json.parse(r.text()), "appcategory");
		List<ServerData.App> l = new ArrayList<ServerData.App>();
		Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
		synchronized (d) {
			for (ServerData.App a : d.nativeApps.values()) {
				counts.merge(a.get("category"), 1, Integer::sum);
				if (cmd.equals("GETOFFICEAPPLIST") || a.get("category").equals(cat))
					l.add(a);
			}
			if (!cmd.equals("GETAPPCATEGORYLIST"))
				return appList(l);
		}
		List<Object> cats = new ArrayList<Object>();
		for (Map.Entry<String, Integer> c : counts.entrySet())
			cats.add(Json.obj("appcategory", c.getKey(), "appnumber", String.valueOf(c.getValue()), "artworkrul", ""));
		Map<String, Object> m = result("0", "ok");
		m.put("applicationcategory", cats);
		return m;
	}

	private Map<String, Object> categories() {
		List<Object> cats = new ArrayList<Object>();
		for (String[] c : d.appCategories)
			cats.add(Json.obj("appcategory", c[0], "appnumber", String.valueOf(d.appsIn(c[0]).size()),
					"artworkrul", ServerData.at(c, 1)));
		Map<String, Object> m = result("0", "ok");
		m.put("applicationcategory", cats);
		List<Object> rec = new ArrayList<Object>();
		for (ServerData.App a : d.apps.values())
			if ("true".equals(a.get("recommend")))
				rec.add(d.appJson(a));
		m.put("recommendapps", rec);
		return m;
	}
}
