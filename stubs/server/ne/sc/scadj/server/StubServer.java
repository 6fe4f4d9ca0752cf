/*
 * Stand-in for the app's HTTP servers (resource CDN, app backend, training, sign-up, login portal).
 * Listens on the address of the system property scadj.server, serves files from stubs/server/data/
 * by request path and hands dynamic paths to the routes registered below.
 */
package ne.sc.scadj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	public static final File DATA = new File("stubs/server/data");

	private static HttpServer server;
	private static final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once for this JVM; later calls only clear the request log. */
	public static synchronized void start() throws IOException {
		requests.clear();
		if (server != null) {
			return;
		}
		// Each Robolectric sandbox loads this class anew: the newest copy takes the port over.
		Object old = System.getProperties().get(StubServer.class.getName());
		if (old instanceof HttpServer) {
			((HttpServer) old).stop(0);
		}
		URI uri = URI.create(System.getProperty("scadj.server", "http://127.0.0.1:18080"));
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		registerRoutes();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				dispatch(ex);
			}
		});
		server.start();
		System.getProperties().put(StubServer.class.getName(), server);
	}

	/** Each area's dynamic paths, one line an area. */
	private static void registerRoutes() {
		// start
		StartRoutes.register();

		// analytics
		AnalyticsRoutes.register();

		// share
		ShareRoutes.register();

		// service
		ServiceRoutes.register();

		// home
		HomeRoutes.register();

		// tactics
		TacticsRoutes.register();

		// resource
		ResourceRoutes.register();

	}

	/** Registers a handler for every path that starts with prefix (the longest prefix wins). */
	public static synchronized void route(String prefix, HttpHandler handler) {
		routes.put(prefix, handler);
	}

	/** The paths (with query) requested since the last start(). */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		try {
			HttpHandler best = null;
			int bestLength = -1;
			synchronized (StubServer.class) {
				for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
					if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
						best = e.getValue();
						bestLength = e.getKey().length();
					}
				}
			}
			if (best != null) {
				best.handle(ex);
			} else {
				sendFile(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	/** Serves data/<path>, or 404. */
	public static void sendFile(HttpExchange ex, String path) throws IOException {
		File f = new File(DATA, path);
		if (!f.isFile()) {
			send(ex, 404, "not found: " + path);
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	public static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	public static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
	}

	/** The text with each placeholder host swapped for this server's own address. */
	public static String withOwnHost(HttpExchange ex, String text) {
		return text.replaceAll("https?://[a-z0-9.-]+\\.example", "http://" + ex.getRequestHeaders().getFirst("Host"));
	}

	public static void sendJson(HttpExchange ex, String text) throws IOException {
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
	}

	public static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Query and form parameters (a form body is read for POST). */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		if ("POST".equals(ex.getRequestMethod())) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parse(body(ex), map);
			}
		}
		return map;
	}

	private static void parse(String s, Map<String, String> map) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".json")) return "application/json; charset=utf-8";
		if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
}
