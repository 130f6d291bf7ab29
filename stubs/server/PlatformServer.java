// Replacement platform server used by the start and the tests (a stand-in for the real server, which can't be had): HTTP/HTTPS on 127.0.0.1 and the non-EMP endpoints.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement platform server: EMP commands on /client (EmpCommands), page-engine commands on
 * /process/c (PREVIEW on /process/filepreview), downloads on /clientdownload, file previews on
 * /filepreview/, the device-management stand-in (DOWNLOADCONFIG on /clientdownload, REPORTSTATUS
 * and COMMANDRESULT on /mdm), the push stand-in (/services/register, subregister, subunregister,
 * poll, channellist, subscribe) and the analytics upload /uaaup.
 * Listens on 127.0.0.1 only; https uses &lt;data&gt;/server.p12. It holds no licence.
 */
public final class PlatformServer {
	/** Password of server.p12 and truststore.p12 in the data folder. */
	public static final String KEYSTORE_PASSWORD = "platform";

	final ServerData data;
	private final EmpCommands emp;
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	private final Map<String, byte[]> signatures = new LinkedHashMap<String, byte[]>();
	private final Set<String> subApps = new LinkedHashSet<String>();
	private final Map<String, List<String>> pushQueue = new LinkedHashMap<String, List<String>>();
	/** esn -> appid -> the channels it subscribed to */
	private final Map<String, Map<String, List<String>>> subscriptions = new LinkedHashMap<String, Map<String, List<String>>>();

	/** Args: http port, https port, data folder (defaults 8001, 8443, stubs/server-data). */
	public static void main(String[] args) throws Exception {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001,
				args.length > 1 ? Integer.parseInt(args[1]) : 8443,
				new File(args.length > 2 ? args[2] : "stubs/server-data"));
		System.out.println("platform server: http://127.0.0.1:" + s.httpPort() + " https://127.0.0.1:" + s.httpsPort());
	}

	/** Starts both listeners; port 0 picks a free port (see httpPort(), httpsPort()). */
	public static PlatformServer start(int httpPort, int httpsPort, File dataDir) throws IOException {
		try {
			return new PlatformServer(httpPort, httpsPort, dataDir);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private PlatformServer(int httpPort, int httpsPort, File dataDir) throws Exception {
		data = new ServerData(dataDir);
		emp = new EmpCommands(data, this);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dataDir, "server.p12"));
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		http.createContext("/", ex -> handle(ex, false));
		https.createContext("/", ex -> handle(ex, true));
		http.setExecutor(pool);
		https.setExecutor(pool);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	/**
	 * What clients sent, by kind: a cmd name (PROPOSALREPORT, APPUPDATEREPORT, FORMSUBMIT,
	 * REPORTSTATUS, COMMANDRESULT, DOWNLOADCONFIG, ...), "uaaup", or a push path ("register", ...).
	 */
	public List<String> received(String kind) {
		synchronized (data) {
			List<String> l = data.received.get(kind);
			return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
		}
	}

	/** Tests: sets an enterprise property (e.g. mdmstatus), or with "mdm." before the key a value of the served MDM policy. */
	public void setPolicy(String key, String value) {
		synchronized (data) {
			data.ent.setProperty(key, value);
		}
	}

	/** Tests: queues a push message for device esn from name/value pairs (title, appid, ...); its next poll takes it, once. */
	public void queuePush(String esn, String... fields) {
		StringBuilder b = new StringBuilder("<doc>");
		for (int i = 0; i + 1 < fields.length; i += 2)
			b.append(el(fields[i], fields[i + 1]));
		synchronized (pushQueue) {
			pushQueue.computeIfAbsent(esn, k -> new ArrayList<String>()).add(b.append("</doc>").toString());
		}
	}

	/** Tests: queues a message on channel (name/value pairs as queuePush) for each device and app subscribed to it. */
	public void publish(String channel, String... fields) {
		synchronized (subscriptions) {
			for (Map.Entry<String, Map<String, List<String>>> d : subscriptions.entrySet())
				for (Map.Entry<String, List<String>> a : d.getValue().entrySet())
					if (a.getValue().contains(channel)) {
						List<String> f = new ArrayList<String>(java.util.Arrays.asList(fields));
						f.addAll(java.util.Arrays.asList("channel", channel, "appid", a.getKey()));
						queuePush(d.getKey(), f.toArray(new String[0]));
					}
		}
	}

	/** One request: headers, body (un-gzipped; decrypted once EmpCommands has read it), and whether it came over TLS. */
	static final class Req {
		final HttpExchange ex;
		byte[] body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			byte[] b = ServerData.read(ex.getRequestBody());
			if ("gzip".equalsIgnoreCase(header("Content-Encoding")))
				b = ServerData.read(new GZIPInputStream(new ByteArrayInputStream(b)));
			body = b;
		}

		String header(String n) {
			String v = ex.getRequestHeaders().getFirst(n);
			return v == null ? "" : v;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The host the client addressed (Host header without port). */
		String host() {
			String h = header("Host");
			int c = h.lastIndexOf(':');
			h = c > 0 ? h.substring(0, c) : h;
			return h.length() > 0 ? h : "127.0.0.1";
		}
	}

	private void handle(HttpExchange ex, boolean tls) {
		try {
			Req r = new Req(ex);
			String p = ex.getRequestURI().getPath();
			String cmd = r.header("cmd").toUpperCase();
			if (p.equals("/client")) {
				Map<String, String> h = new LinkedHashMap<String, String>();
				byte[] b = emp.answer(cmd, r, emp.handle(cmd, r, h), h);
				send(ex, 200, "application/json; charset=UTF-8", b, h);
			} else if (p.equals("/process/c"))
				process(r, cmd);
			else if (p.equals("/process/filepreview"))
				preview(r, cmd);
			else if (p.equals("/clientdownload"))
				clientDownload(r, cmd, ex.getRequestURI().getQuery());
			else if (p.startsWith("/filepreview/")) {
				File f = dataFile("files/" + p.substring(13));
				if (f == null)
					fault(ex, 404, "404", "no such file");
				else
					send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()), null);
			} else if (p.equals("/mdm") && (cmd.equals("REPORTSTATUS") || cmd.equals("COMMANDRESULT"))) {
				data.keep(cmd, r.text());
				sendJson(ex, Json.obj("resultcode", "0", "resultmessage", "ok"));
			} else if (p.startsWith("/services/"))
				push(r, p.substring(10));
			else if (p.equals("/uaaup")) {
				data.keep("uaaup", r.text());
				sendJson(ex, Json.obj("resultcode", "0", "resultmessage", "ok"));
			} else
				fault(ex, 404, "404", "not found: " + p);
		} catch (Exception e) {
			try {
				fault(ex, 500, "500", String.valueOf(e));
			} catch (IOException e1) {
			}
		} finally {
			ex.close();
		}
	}

	private void process(Req r, String cmd) throws IOException {
		HttpExchange ex = r.ex;
		String host = r.host();
		if (cmd.equals("QUERYLATESTCLIENT")) {
			Map<String, String> h = new LinkedHashMap<String, String>();
			h.put("interfaceversion", data.ent.getProperty("interfaceversion", "3.0.0"));
			String x = "<clientinfo>" + el("bcsurl", "http://" + host + ":" + httpPort() + "/process/c")
					+ el("bcssslurl", "https://" + host + ":" + httpsPort() + "/process/c")
					+ el("pnsurl", "http://" + host + ":" + httpPort()) + el("pnssslurl", "https://" + host + ":" + httpsPort())
					+ el("clientdownloadurl", data.ent.getProperty("client.updateurl", ""))
					+ el("version", data.ent.getProperty("client.version", ""))
					+ el("type", "0") + el("msg", "This server holds no licence.") + el("licenseserveraddress", "")
					+ "</clientinfo>";
			xml(ex, 200, x, h);
		} else if (cmd.equals("QUERYLATESTAPP")) {
			ServerData.App a = data.apps.get(r.header("appid"));
			if (a == null)
				fault(ex, 404, "404", "no such application");
			else
				xml(ex, 200, "<latestapp>" + el("latestversion", a.get("version"))
						+ el("msg", a.get("name") + " " + a.get("version"))
						+ el("updatepolicy", a.p.getProperty("updatepolicy", "3")) + "</latestapp>", null);
		} else if (cmd.equals("GETAPPLIST")) {
			StringBuilder b = new StringBuilder("<applist>");
			for (ServerData.App a : data.apps.values()) {
				String c = data.configXml(a, false);
				b.append("<app size=\"").append(data.packageZip(a).length).append("\">")
						.append(c, c.indexOf('>') + 1, c.lastIndexOf("</config>")).append("</app>");
			}
			xml(ex, 200, b.append("</applist>").toString(), null);
		} else if (cmd.equals("GETAPP")) {
			ServerData.App a = (r.header("native").endsWith("1") ? data.nativeApps : data.apps).get(r.header("appid"));
			if (a == null)
				fault(ex, 404, "404", "no such application");
			else
				sendPackage(r, a);
		} else if (cmd.equals("URLREQ") || cmd.equals("AJAXREQ") || cmd.equals("DOWNLOAD")) {
			Map<String, String> rec = records(r.body, null);
			String url = rec.containsKey("url") ? rec.get("url") : "";
			if (cmd.equals("AJAXREQ"))
				data.keep(cmd, Json.write(new LinkedHashMap<String, Object>(rec)));
			File f = target(url);
			if (f == null)
				fault(ex, 404, "404", "no such page: " + url);
			else if (cmd.equals("DOWNLOAD"))
				download(r, f.getName(), Files.readAllBytes(f.toPath()), null);
			else if (type(f.getName()).startsWith("application/uixml"))
				page(ex, f, query(url));
			else
				send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()), null);
		} else if (cmd.equals("FORMSUBMIT"))
			formSubmit(r);
		else if (cmd.equals("SIGNATURE") || cmd.equals("SIGNATURESUBMIT"))
			preview(r, cmd);
		else if (cmd.equals("QUERYFORMSUBMITSTAT")) {
			byte[] b;
			synchronized (uploads) {
				b = uploads.get(r.header("formsubmitid"));
			}
			xml(ex, 200, "<formsubmitstat>" + el("receivedlength", String.valueOf(b == null ? 0 : b.length)) + "</formsubmitstat>", null);
		} else if (cmd.equals("GETCLIENTSTARTUPIMAGE")) {
			StringBuilder b = new StringBuilder("<images>");
			for (String[] l : ServerData.lines(data.file("startup.txt")))
				b.append("<image>").append(el("id", l[0])).append(el("starttime", ServerData.at(l, 1)))
						.append(el("endtime", ServerData.at(l, 2))).append(el("msg", ServerData.at(l, 3)))
						.append(el("url", "clientdownload?" + ServerData.at(l, 4))).append("</image>");
			xml(ex, 200, b.append("</images>").toString(), null);
		} else if (cmd.equals("USERREGISTER")) {
			String ec = b64(r.header("$ec")), name = b64(r.header("$name"));
			if (!ec.equals(data.ent.getProperty("ec")))
				fault(ex, 403, "1", "unknown enterprise code");
			else if (name.length() == 0)
				fault(ex, 403, "1", "a user name is required");
			else {
				data.keep(cmd, name + "|" + r.header("msisdn"));
				xml(ex, 200, "<result>" + el("code", "0") + el("msg", "registration of " + name + " received") + "</result>", null);
			}
		} else if (cmd.equals("UNINSTALLAPP")) {
			data.keep(cmd, r.header("appid"));
			xml(ex, 200, "<result>" + el("code", "0") + el("msg", "ok") + "</result>", null);
		} else if (cmd.equals("EXITCLIENT") || cmd.equals("EXITAPP") || cmd.equals("EXITPUSHPROCESS")) {
			data.keep(cmd, r.header("appid"));
			send(ex, 200, "text/plain", new byte[0], null);
		} else if (cmd.equals("GETAPPCATEGORYLIST") || cmd.equals("GETCATEGORYAPPLIST") || cmd.equals("GETOFFICEAPPLIST")
				|| cmd.equals("ERRORLOGUPLOAD") || cmd.equals("NORMALLOGUPLOAD") || cmd.equals("CLIENTUPDATEREPORT")) {
			if (cmd.endsWith("LIST"))
				sendJson(ex, emp.nativeList(cmd, r));
			else {
				data.keep(cmd, r.text());
				sendJson(ex, Json.obj("resultcode", "0", "resultmessage", "ok"));
			}
		} else
			fault(ex, 400, "400", "unknown command " + cmd);
	}

	/**
	 * FORMSUBMIT: records "key:value\0", files as "@f.data=&lt;size&gt;:&lt;bytes&gt;\0". A resumed upload
	 * (header formsubmitid, Content-Range bytes a-b/total) is gathered until complete. The reply
	 * is the page at the form's url with ${field} filled in, or a page listing the fields; a form
	 * of an application the server does not serve is refused (403).
	 */
	private void formSubmit(Req r) throws IOException {
		byte[] body = r.body;
		String id = r.header("formsubmitid");
		Matcher cr = Pattern.compile("bytes (\\d+)-\\d+/(\\d+)").matcher(r.header("Content-Range"));
		if (id.length() > 0 && cr.find()) {
			synchronized (uploads) {
				byte[] old = uploads.get(id);
				int at = Math.min(Integer.parseInt(cr.group(1)), old == null ? 0 : old.length);
				byte[] b = new byte[at + body.length];
				if (old != null)
					System.arraycopy(old, 0, b, 0, at);
				System.arraycopy(body, 0, b, at, body.length);
				uploads.put(id, b);
				if (b.length < Integer.parseInt(cr.group(2))) {
					xml(r.ex, 200, "<formsubmitstat>" + el("receivedlength", String.valueOf(b.length)) + "</formsubmitstat>", null);
					return;
				}
				body = b;
			}
		}
		Map<String, String> rec = records(body, "");
		data.keep("FORMSUBMIT", Json.write(new LinkedHashMap<String, Object>(rec)));
		if (!data.apps.containsKey(rec.get("appid"))) {
			fault(r.ex, 403, "403", "form of an unknown application");
			return;
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, String> e : rec.entrySet()) {
			String k = e.getKey();
			if (k.startsWith("#") || k.startsWith("@")) {
				fields.put(k.substring(1), e.getValue());
				list.append("<div>").append(esc(k.substring(1))).append(": ").append(esc(e.getValue())).append("</div>");
			}
		}
		String url = rec.containsKey("url") ? rec.get("url") : "";
		fields.putAll(query(url));
		File f = target(url);
		if (f != null && type(f.getName()).startsWith("application/uixml"))
			page(r.ex, f, fields);
		else
			send(r.ex, 200, "application/uixml+xml; charset=UTF-8", ("<html><head><title>Submitted</title></head><body>"
					+ list + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * PREVIEW (/process/filepreview), SIGNATURE and SIGNATURESUBMIT; the file is the one the
	 * header $url (base64) names. A preview is the file converted: an image as it is, any other
	 * file as its text without markup; header filepreview is "type;page;pages". A submitted
	 * signature (the body) is kept for its url, and SIGNATURE returns it, else the file itself.
	 */
	private void preview(Req r, String cmd) throws IOException {
		String url = b64(r.header("$url"));
		data.keep(cmd, url);
		Map<String, String> h = new LinkedHashMap<String, String>();
		byte[] sign;
		synchronized (signatures) {
			if (cmd.equals("SIGNATURESUBMIT"))
				signatures.put(url, r.body);
			sign = cmd.equals("SIGNATURE") ? signatures.get(url) : null;
		}
		File f = target(url);
		boolean image = sign != null || f != null && type(f.getName()).startsWith("image");
		h.put("filepreview", image ? "image;1;1" : "text;1;1");
		if (cmd.equals("SIGNATURESUBMIT"))
			send(r.ex, 200, "text/plain; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8), h);
		else if (sign != null)
			send(r.ex, 200, "image/png", sign, h);
		else if (f == null)
			fault(r.ex, 404, "404", "no such file: " + url);
		else if (image)
			send(r.ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()), h);
		else
			send(r.ex, 200, "text/plain; charset=UTF-8", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
					.replaceAll("<[^>]*>", "").trim().getBytes(StandardCharsets.UTF_8), h);
	}

	/** Parses "key:value\0" records; keys unescaped ($colon, $dollar); file data becomes its size. */
	static Map<String, String> records(byte[] b, String charset) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Charset cs = StandardCharsets.UTF_8;
		String all = new String(b, StandardCharsets.ISO_8859_1);
		Matcher cm = Pattern.compile("(?:^|\0)charset:([^\0]*)").matcher(all);
		if (charset != null && cm.find())
			try {
				cs = Charset.forName(cm.group(1));
			} catch (RuntimeException e) {
			}
		int i = 0;
		while (i < b.length) {
			int c = all.indexOf(':', i);
			if (c < 0)
				break;
			String key = new String(b, i, c - i, cs).replace("$colon", ":").replace("$dollar", "$");
			int end;
			String value;
			int dp = key.indexOf(".data=");
			if (key.startsWith("@") && dp > 0) {
				int n = Math.min(ServerData.num(key.substring(dp + 6)), b.length - c - 1);
				key = key.substring(0, dp + 5);
				value = String.valueOf(n);
				end = c + 1 + n;
			} else {
				end = all.indexOf('\0', c + 1);
				if (end < 0)
					end = b.length;
				value = new String(b, c + 1, end - c - 1, cs);
			}
			m.put(key, value);
			i = end + 1;
		}
		return m;
	}

	/** The query parameters of a url (not decoded beyond %xx). */
	static Map<String, String> query(String url) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		int q = url.indexOf('?');
		if (q >= 0)
			for (String p : url.substring(q + 1).split("&")) {
				int e = p.indexOf('=');
				if (e > 0)
					try {
						m.put(p.substring(0, e), java.net.URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
					} catch (RuntimeException ex) {
						m.put(p.substring(0, e), p.substring(e + 1));
					}
			}
		return m;
	}

	/** A page from web/ with ${name} replaced by the (escaped) values; unknown names become empty. */
	private void page(HttpExchange ex, File f, Map<String, String> vals) throws IOException {
		String t = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(t);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(vals.containsKey(m.group(1)) ? esc(vals.get(m.group(1))) : ""));
		m.appendTail(b);
		send(ex, 200, "application/uixml+xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/** The file a page-engine url names: /clientdownload?path in the data folder, any other path under web/. */
	private File target(String url) {
		String p = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("^/+", "");
		if (p.startsWith("clientdownload?"))
			return dataFile(p.substring(15));
		int q = p.indexOf('?');
		return dataFile("web/" + (q >= 0 ? p.substring(0, q) : p));
	}

	/** A downloadable file of the data folder: inside a sub-folder, no "..", no .properties. */
	private File dataFile(String rel) {
		if (rel == null || rel.contains("..") || rel.indexOf('/') <= 0 || rel.endsWith(".properties"))
			return null;
		File f = data.file(rel);
		return f.isFile() ? f : null;
	}

	private void clientDownload(Req r, String cmd, String q) throws IOException, java.security.GeneralSecurityException {
		if (cmd.equals("DOWNLOADCONFIG")) {
			data.keep(cmd, r.text());
			String cfg = mdmConfigTemplate().replace("${mdmurl}", "http://" + r.host() + ":" + httpPort() + "/mdm");
			send(r.ex, 200, "text/plain; charset=UTF-8", cfg.getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		for (ServerData.App a : data.apps.values())
			if (data.packagePath(a).equals(q)) {
				sendPackage(r, a);
				return;
			}
		File f = dataFile(q);
		if (f == null)
			fault(r.ex, 404, "404", "no such file: " + q);
		else if ("1".equals(data.fileJson(f).get("aesflag"))) // a file-box file sent in AES with the issued key
			download(r, f.getName(), emp.aes(javax.crypto.Cipher.ENCRYPT_MODE, Files.readAllBytes(f.toPath())), null);
		else
			download(r, f.getName(), Files.readAllBytes(f.toPath()), null);
	}

	private void sendPackage(Req r, ServerData.App a) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("gettype", "0");
		synchronized (data) {
			if (r.header("Range").length() == 0)
				a.downloads++;
		}
		download(r, a.id + "_" + a.get("version") + ".zip", data.packageZip(a), h);
	}

	/** octet-stream, filename base64 in Content-Disposition, "Range: bytes=n-" answered with Content-Range. */
	private void download(Req r, String name, byte[] all, Map<String, String> h) throws IOException {
		if (h == null)
			h = new LinkedHashMap<String, String>();
		h.put("Content-Disposition", "attachment;filename="
				+ Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)));
		byte[] b = all;
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.header("Range"));
		if (m.find()) {
			int from = Math.min(Integer.parseInt(m.group(1)), all.length);
			int to = m.group(2).length() > 0 ? Math.min(Integer.parseInt(m.group(2)), all.length - 1) : all.length - 1;
			b = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(all, from, b, 0, b.length);
			h.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
		}
		send(r.ex, 200, "application/octet-stream", b, h);
	}

	/** Push stand-in: answers in the request's own format (XML when it starts with '&lt;', else JSON). */
	private void push(Req r, String op) throws IOException {
		String t = r.text().trim();
		Map<String, String> f = new LinkedHashMap<String, String>();
		if (t.startsWith("<")) {
			Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(t);
			while (m.find())
				f.put(m.group(1), m.group(2));
		} else
			for (Map.Entry<String, Object> e : Json.parse(t).entrySet())
				f.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : "");
		Map<String, Object> out;
		if (op.equals("register")) {
			String type = f.containsKey("pushtype") && f.get("pushtype").length() > 0 ? f.get("pushtype").toUpperCase() : "UDP";
			boolean ok = type.equals("UDP") || type.equals("POLL");
			out = Json.obj("resultcode", ok ? "0" : "1", "defaulttype", ok ? type : "POLL",
					"msg", ok ? "registered" : type + " push is not offered here");
		} else if (op.equals("poll")) {
			List<String> docs;
			synchronized (pushQueue) {
				docs = pushQueue.remove(f.containsKey("esn") ? f.get("esn") : "");
			}
			data.keep(op, t);
			xml(r.ex, 200, "<docs>" + (docs == null ? "" : String.join("", docs)) + "</docs>", null);
			return;
		} else if (op.equals("subregister") || op.equals("subunregister")) {
			String id = f.containsKey("subappid") ? f.get("subappid") : "";
			boolean ok;
			synchronized (subApps) {
				ok = id.length() > 0 && (op.equals("subregister") ? subApps.add(id) | true : subApps.remove(id));
			}
			out = Json.obj("resultcode", ok ? "0" : "1", "msg", ok ? "ok" : "not registered");
		} else if (op.equals("channellist")) {
			// <data>/channels.txt: id|name|logofile|name=value,...
			StringBuilder b = new StringBuilder("<channels>");
			for (String[] c : ServerData.lines(data.file("channels.txt"))) {
				b.append("<channel id=\"").append(esc(c[0])).append("\" name=\"").append(esc(ServerData.at(c, 1)))
						.append("\" logofile=\"").append(esc(ServerData.at(c, 2))).append("\">");
				for (String p : ServerData.at(c, 3).split(","))
					if (p.indexOf('=') > 0)
						b.append("<param name=\"").append(esc(p.substring(0, p.indexOf('=')))).append("\" value=\"")
								.append(esc(p.substring(p.indexOf('=') + 1))).append("\"/>");
				b.append("</channel>");
			}
			xml(r.ex, 200, b.append("</channels>").toString(), null);
			return;
		} else if (op.equals("subscribe")) {
			// <subscribe appid><channel id><param .../></channel>...</subscribe>: the app's channels from now on
			Matcher app = Pattern.compile("<subscribe appid=\"([^\"]*)\"").matcher(t);
			List<String> ids = new ArrayList<String>();
			for (Matcher m = Pattern.compile("<channel id=\"([^\"]*)\"").matcher(t); m.find();)
				ids.add(m.group(1));
			synchronized (subscriptions) {
				subscriptions.computeIfAbsent(r.header("esn"), k -> new LinkedHashMap<String, List<String>>())
						.put(app.find() ? app.group(1) : "", ids);
			}
			out = Json.obj("resultcode", "0", "msg", "ok");
		} else {
			fault(r.ex, 404, "404", "not found: /services/" + op);
			return;
		}
		data.keep(op, t);
		if (t.startsWith("<")) {
			StringBuilder b = new StringBuilder("<response>");
			for (Map.Entry<String, Object> e : out.entrySet())
				b.append(el(e.getKey(), (String) e.getValue()));
			xml(r.ex, 200, b.append("</response>").toString(), null);
		} else
			sendJson(r.ex, out);
	}

	String mdmConfigTemplate() {
		try {
			String t = new String(Files.readAllBytes(data.file("mdm/config.json").toPath()), StandardCharsets.UTF_8);
			synchronized (data) {
				for (String k : data.ent.stringPropertyNames())
					if (k.startsWith("mdm."))
						t = t.replaceFirst("\"" + k.substring(4) + "\":\"[^\"]*\"", "\"" + k.substring(4) + "\":\"" + data.ent.getProperty(k) + "\"");
			}
			return t;
		} catch (IOException e) {
			return "";
		}
	}

	String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The value of one cookie in a Cookie header, or null. */
	static String cookie(String header, String name) {
		for (String p : header.split(";")) {
			int e = p.indexOf('=');
			if (e > 0 && p.substring(0, e).trim().equals(name))
				return p.substring(e + 1).trim();
		}
		return null;
	}

	private static String b64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String el(String n, String v) {
		return "<" + n + ">" + esc(v) + "</" + n + ">";
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".xhtml") || n.endsWith(".uixml"))
			return "application/uixml+xml; charset=UTF-8";
		if (n.endsWith(".html") || n.endsWith(".htm"))
			return "text/html; charset=UTF-8";
		if (n.endsWith(".txt"))
			return "text/plain; charset=UTF-8";
		if (n.endsWith(".xml"))
			return "text/xml; charset=UTF-8";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".gif"))
			return "image/gif";
		return "application/octet-stream";
	}

	private static void xml(HttpExchange ex, int status, String body, Map<String, String> h) throws IOException {
		send(ex, status, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + body).getBytes(StandardCharsets.UTF_8), h);
	}

	/** A fault document (root "fault"), as the client's fault check reads it. */
	private static void fault(HttpExchange ex, int status, String code, String msg) throws IOException {
		xml(ex, status, "<fault>" + el("faultcode", code) + el("faultstring", msg) + el("faultactor", "platform server")
				+ el("detail", msg) + "</fault>", null);
	}

	private static void sendJson(HttpExchange ex, Map<String, Object> m) throws IOException {
		Map<String, String> h = new LinkedHashMap<String, String>();
		h.put("Secretflag", "0");
		send(ex, 200, "application/json; charset=UTF-8", Json.write(m).getBytes(StandardCharsets.UTF_8), h);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> h) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (h != null)
			for (Map.Entry<String, String> e : h.entrySet())
				ex.getResponseHeaders().set(e.getKey(), e.getValue());
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}
}
