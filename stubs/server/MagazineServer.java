/*
 * Stand-in for the magazine's servers (content, members, feedback, push), used by the tests and the
 * start in place of the real ones, which cannot be had here. One HTTP server on 127.0.0.1:80 answers
 * every host that stubs/hosts maps to it; its articles are in articles.tsv and its releases in
 * releases.tsv beside this file, and it keeps what the app sends it in memory.
 * Run alone from the project's folder: java stubs/server/MagazineServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class MagazineServer {
	static final Path DIR = Paths.get("stubs", "server");
	/** uid -> phone model of each registered install */
	public static final Map<String, String> installs = Collections.synchronizedMap(new HashMap<>());
	/** the usage periods, the feedback and the shares the app sent, each as its form fields */
	public static final List<Map<String, String>> usage = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<>());
	/** "uid:sname" of each user bound to a weibo */
	public static final Set<String> bound = Collections.synchronizedSet(new HashSet<>());
	/** pid -> latest release: version, force, update_url, alert */
	public static final Map<String, String[]> releases = Collections.synchronizedMap(new HashMap<>());
	private static HttpServer server;
	private static List<String[]> articles;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("magazine stub server on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		articles = new ArrayList<>();
		for (String line : Files.readAllLines(DIR.resolve("articles.tsv")))
			if (!line.isEmpty())
				articles.add(line.split("\t"));
		for (String line : Files.readAllLines(DIR.resolve("releases.tsv")))
			if (!line.isEmpty())
				releases.put(line.split("\t")[0], line.substring(line.indexOf('\t') + 1).split("\t"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", MagazineServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = ex.getRequestURI().getPath(), action = q.getOrDefault("action", "");
			if (path.startsWith("/images/"))
				send(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("picture.png")));
			else if (path.equals("/api/api_new.php") && action.equals("new"))
				xml(ex, register(q));
			else if (path.equals("/api/api_new.php") && action.equals("update"))
				xml(ex, update(q));
			else if (path.equals("/api/api_member.php") && action.equals("exit"))
				xml(ex, keep(usage, q));
			else if (path.equals("/api.php") && action.equals("list"))
				xml(ex, list(q));
			else if (path.equals("/api.php") && action.equals("article"))
				article(ex, q.get("id"));
			else if (path.equals("/api.php") && action.equals("suggest"))
				xml(ex, keep(feedback, q));
			else if (path.equals("/api.php") && action.equals("share"))
				xml(ex, share(q));
			else if (path.equals("/api.php") && action.equals("bind")) {
				bound.add(q.get("uid") + ":" + q.get("sname"));
				ex.getResponseHeaders().set("Location", "http://weibo_binded/");
				send(ex, 302, "text/html", new byte[0]);
			} else if (path.equals("/api.php") && action.equals("unbind"))
				xml(ex, bound.remove(q.get("uid") + ":" + q.get("sname"))
						? "<unbind_success code=\"1\" msg=\"取消成功\"/>"
						: "<unbind_success code=\"0\" msg=\"您还没有绑定微博\"/>");
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static synchronized String register(Map<String, String> q) {
		String uid = String.valueOf(installs.size() + 1);
		installs.put(uid, q.get("phone_model"));
		return "<uid uid=\"" + uid + "\"/>";
	}

	static String update(Map<String, String> q) {
		String[] r = releases.get(q.get("pid"));
		if (r == null || compare(r[0], q.getOrDefault("version", "0")) <= 0)
			return "<version available=\"0\" code=\"1\"/>";
		return "<version available=\"1\" update_url=\"" + esc(r[2]) + "\" force=\"" + r[1] + "\" alert=\""
				+ esc(r[3]) + "\" code=\"1\" latestversion=\"" + r[0] + "\"/>";
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	static String keep(List<Map<String, String>> to, Map<String, String> q) {
		to.add(q);
		return "<success code=\"1\"/>";
	}

	static String share(Map<String, String> q) {
		if (bound.contains(q.get("uid") + ":" + q.get("sname")))
			return keep(shares, q);
		return "<success code=\"2\" redirect=\"" + esc("/api.php?action=bind&uid=" + q.get("uid") + "&sname="
				+ q.get("sname")) + "\"/>";
	}

	/** articles.tsv: id, type, title, abstract, text; the first article of a type is its head picture */
	static String list(Map<String, String> q) {
		List<String[]> of = new ArrayList<>();
		for (String[] a : articles)
			if (a[1].equals(q.get("sa")))
				of.add(a);
		StringBuilder sb = new StringBuilder("<zmReader template_name=\"filelist\">");
		if (!of.isEmpty())
			sb.append("<head_picture").append(attrs(of.get(0))).append(" src=\"/images/head_")
					.append(of.get(0)[0]).append(".jpg\"/>");
		int ds = Integer.parseInt(q.getOrDefault("ds", "0")), dl = Integer.parseInt(q.getOrDefault("dl", "20"));
		for (String[] a : of.subList(Math.min(ds, of.size()), Math.min(ds + dl, of.size())))
			sb.append("<item").append(attrs(a)).append(" largeicon=\"/images/large_").append(a[0]).append(".jpg\"/>");
		return sb.append("</zmReader>").toString();
	}

	static String attrs(String[] a) {
		return " title=\"" + esc(a[2]) + "\" abstract=\"" + esc(a[3]) + "\" icon=\"/images/icon_" + a[0]
				+ ".png\" url=\"" + esc("/api.php?action=article&id=" + a[0] + "&mobile=iphone")
				+ "\" update=\"2012-05-01\"";
	}

	static void article(HttpExchange ex, String id) throws IOException {
		for (String[] a : articles)
			if (a[0].equals(id)) {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + a[2] + "</title><style>.s{font-size:14px}"
						+ ".m{font-size:16px}.b{font-size:20px}</style><script>function fontSize(s){"
						+ "document.body.className=s;}</script></head><body class=\"m\"><h1>" + a[2]
						+ "</h1><a href=\"/images/big_" + id + ".jpg\"><img src=\"/images/pic_" + id
						+ ".jpg\"/></a><p>" + a[4] + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		send(ex, 404, "text/plain", "no such article".getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(kv.split("=", 2)[0], StandardCharsets.UTF_8),
							kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		return m;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
