package ne.sc.scadj.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the analytics servers (/track/m/): the receiver stores each uploaded batch (one
 * JSON object a line); the experiments POST is stored and answered from
 * data/track/m/experiments.json; an AB session (/track/m/abtest/<token>) answers its versions
 * from data/track/m/abtest/<token>.json and stores what the app posts to it (picked versions,
 * events). The config GET is a plain data file: data/track/m/config/<app key>.
 */
public class AnalyticsRoutes {
	private static final List<String> batches = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> experimentRequests = Collections.synchronizedList(new ArrayList<String>());
	private static final List<JSONObject> sessionPosts = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static int refused;

	public static void register() {
		StubServer.route("/track/m/receiver", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (!"POST".equals(ex.getRequestMethod())) {
					StubServer.send(ex, 405, "POST only");
					return;
				}
				String batch = StubServer.body(ex);
				synchronized (AnalyticsRoutes.class) {
					if (refused > 0) {
						refused--;
						StubServer.send(ex, 503, "busy");
						return;
					}
				}
				batches.add(batch);
				StubServer.send(ex, 200, "ok");
			}
		});
		StubServer.route("/track/m/experiments", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				experimentRequests.add(StubServer.body(ex));
				StubServer.sendFile(ex, "/track/m/experiments.json");
			}
		});
		StubServer.route("/track/m/abtest/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String file = ex.getRequestURI().getPath() + ".json";
				if (!new File(StubServer.DATA, file).isFile()) {
					StubServer.send(ex, 404, "no such session");
					return;
				}
				if ("POST".equals(ex.getRequestMethod())) {
					try {
						JSONObject post = new JSONObject(StubServer.body(ex));
						sessionPosts.add(post);
						JSONObject answer = new JSONObject(StubServer.readFile(file));
						if ("select".equals(post.optString("type"))) {
							answer.put("selected", post.getJSONObject("data"));
						}
						StubServer.send(ex, 200, answer.toString());
					} catch (JSONException e) {
						StubServer.send(ex, 400, e.toString());
					}
					return;
				}
				StubServer.sendFile(ex, file);
			}
		});
	}

	/** The receiver answers 503 to the next n batches and stores none of them. */
	public static synchronized void refuse(int n) {
		refused = n;
	}

	/** The batches the receiver stored, oldest first. */
	public static List<String> batches() {
		synchronized (batches) {
			return new ArrayList<String>(batches);
		}
	}

	public static List<String> experimentRequests() {
		synchronized (experimentRequests) {
			return new ArrayList<String>(experimentRequests);
		}
	}

	/** What the app posted to AB sessions: {"type", "appKey", "data"}. */
	public static List<JSONObject> sessionPosts() {
		synchronized (sessionPosts) {
			return new ArrayList<JSONObject>(sessionPosts);
		}
	}
}
