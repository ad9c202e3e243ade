/*
 * Local replacement for the app's backend, which cannot be had: a small HTTP server (the JDK's
 * com.sun.net.httpserver, org.json) that answers the paths and fields the app sends and reads,
 * keeps its state in memory and computes every answer from it. Each area's paths are in its own
 * *Routes class beside this one; reference data (couriers, cities, schools, a demo account) is in
 * data.json. Run alone: see README.md.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {

	/** One request: path without leading slashes, JSON body (or form fields), token header. */
	public static class Request {
		public String path;
		public JSONObject body;
		public String token;
		public Map<String, String> query = new LinkedHashMap<String, String>();
		public String raw;
	}

	/** Raised when the token names no session: answered with code "100". */
	public static class Unauthorized extends RuntimeException {
	}

	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** A raw answer (not JSON), e.g. a file. */
	public static class Raw {
		public final byte[] bytes;
		public final String type;

		public Raw(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, Route> prefixes = new ConcurrentHashMap<String, Route>();
	public final JSONObject data;
	/** accounts by phone; each a JSONObject the areas add fields to */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** sessions: token -> phone */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	public final SmsGateway sms = new SmsGateway();

	public final AppRoutes app;
	public final AccountRoutes account;
	public final HomeRoutes home;
	public final ProfileRoutes profile;
	public final IdentityRoutes identity;
	public final SmsRoutes notice;
	public final TemplateRoutes template;
	public final SignRoutes sign;
	public final QueryRoutes query;
	public final WalletRoutes wallet;
	public final CrowdRoutes crowd;

	public LocalServer(int port) throws Exception {
		data = new JSONObject(new String(readAll(LocalServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8));
		JSONArray accounts = data.optJSONArray("accounts");
		for (int i = 0; accounts != null && i < accounts.length(); i++) {
			JSONObject a = new JSONObject(accounts.getJSONObject(i).toString());
			users.put(a.getString("phone"), a);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		app = new AppRoutes(this);
		account = new AccountRoutes(this);
		home = new HomeRoutes(this);
		profile = new ProfileRoutes(this);
		identity = new IdentityRoutes(this);
		notice = new SmsRoutes(this);
		template = new TemplateRoutes(this);
		sign = new SignRoutes(this);
		query = new QueryRoutes(this);
		wallet = new WalletRoutes(this);
		crowd = new CrowdRoutes(this);
	}

	public LocalServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void route(String path, Route r) {
		routes.put(path.toLowerCase(), r);
	}

	/** a route for every path that starts with the prefix */
	public void routePrefix(String prefix, Route r) {
		prefixes.put(prefix.toLowerCase(), r);
	}

	// ---- helpers for the routes ----

	public static JSONObject ok(Object data) throws Exception {
		JSONObject o = new JSONObject();
		o.put("success", 0);
		o.put("code", "0");
		o.put("message", "操作成功");
		o.put("data", data == null ? new JSONObject() : data);
		return o;
	}

	public static JSONObject fail(String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("success", 1);
		o.put("code", "1");
		o.put("message", message);
		o.put("data", new JSONObject());
		return o;
	}

	/** The logged-in account of this request, or Unauthorized. */
	public JSONObject user(Request req) {
		String phone = req.token == null ? null : sessions.get(req.token);
		JSONObject u = phone == null ? null : users.get(phone);
		if (u == null)
			throw new Unauthorized();
		return u;
	}

	public String newSession(String phone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, phone);
		return token;
	}

	private void serve(HttpExchange ex) {
		try {
			Request req = new Request();
			// the raw text: "//path" (a base URL ending in "/" plus a path with one) is no authority here
			String path = ex.getRequestURI().toString().split("\\?")[0];
			while (path.startsWith("/"))
				path = path.substring(1);
			req.path = path;
			req.token = ex.getRequestHeaders().getFirst("token");
			req.raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String q = ex.getRequestURI().getRawQuery();
			parseForm(q, req.query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded"))
				parseForm(req.raw, req.query);
			req.body = req.raw.trim().startsWith("{") ? new JSONObject(req.raw) : new JSONObject(req.query);
			Route r = routes.get(path.toLowerCase());
			for (Map.Entry<String, Route> e : prefixes.entrySet())
				if (r == null && path.toLowerCase().startsWith(e.getKey()))
					r = e.getValue();
			Object answer;
			if (r == null) {
				send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
				return;
			}
			try {
				answer = r.handle(req);
			} catch (Unauthorized u) {
				JSONObject o = fail("用户未登录，请重新登陆");
				o.put("code", "100");
				answer = o;
			}
			System.out.println("[server] " + path + " " + req.raw + " -> " + (answer instanceof Raw ? "file" : answer));
			if (answer instanceof Raw)
				send(ex, 200, ((Raw) answer).bytes, ((Raw) answer).type);
			else
				send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		LocalServer s = new LocalServer(port).start();
		System.out.println("local server at " + s.baseUrl());
	}
}
