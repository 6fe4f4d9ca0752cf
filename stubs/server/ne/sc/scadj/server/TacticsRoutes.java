/*
 * Stand-in for the training server's paged lists and the app backend's praise counts and
 * comment threads (tactics tab, tactic detail, comments). The lists name their step pictures on
 * this server's own address; the pictures are plain files under data/.
 */
package ne.sc.scadj.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TacticsRoutes {

	private static final int POSTS_PAGE = 10;
	private static Map<String, Integer> counts;
	private static Map<String, List<JsonObject>> threads;

	public static void register() {
		StubServer.route("/app/training/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				training(ex);
			}
		});
		StubServer.route("/app/getpscript", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				counts(ex);
			}
		});
		StubServer.route("/app/praise", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				praise(ex);
			}
		});
		StubServer.route("/app/getposts", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				posts(ex);
			}
		});
		StubServer.route("/app/postcont", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				post(ex);
			}
		});
	}

	/** training/<race>?page=N&pagesize=M: page N (from 1) of data/app/training/<race>.json; total = number of pages. */
	private static void training(HttpExchange ex) throws IOException {
		String race = ex.getRequestURI().getPath().substring("/app/training/".length());
		Map<String, String> p = StubServer.params(ex);
		JsonArray all;
		try {
			all = new Gson().fromJson(StubServer.withOwnHost(ex, StubServer.readFile("app/training/" + race + ".json")), JsonArray.class);
		} catch (IOException e) {
			StubServer.send(ex, 404, "no such race: " + race);
			return;
		}
		int page = Integer.parseInt(p.getOrDefault("page", "1"));
		int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
		JsonArray content = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(page * size, all.size()); i++) {
			content.add(all.get(i));
		}
		JsonObject out = new JsonObject();
		out.addProperty("total", (all.size() + size - 1) / size);
		out.add("content", content);
		json(ex, out);
	}

	/** getpscript?ids=a,b: ["a:12","b:null"], in the order asked. */
	private static void counts(HttpExchange ex) throws IOException {
		String ids = StubServer.params(ex).get("ids");
		JsonArray out = new JsonArray();
		synchronized (TacticsRoutes.class) {
			Map<String, Integer> c = counts();
			for (String id : ids == null ? new String[0] : ids.split(",")) {
				out.add(id + ":" + (c.containsKey(id) ? c.get(id).toString() : "null"));
			}
		}
		json(ex, out);
	}

	/** praise?id=N: the tactic's count goes up by one; answers "ok". */
	private static void praise(HttpExchange ex) throws IOException {
		String id = StubServer.params(ex).get("id");
		if (id == null || id.isEmpty()) {
			StubServer.send(ex, 200, "fail");
			return;
		}
		synchronized (TacticsRoutes.class) {
			Map<String, Integer> c = counts();
			c.put(id, c.containsKey(id) ? c.get(id) + 1 : 1);
		}
		StubServer.send(ex, 200, "ok");
	}

	/** getposts?threadname=T[&startid=N]: up to 10 posts, newest first, older than N when given; empty body when none. */
	private static void posts(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String start = p.get("startid");
		int startId = start == null || start.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(start);
		JsonArray out = new JsonArray();
		synchronized (TacticsRoutes.class) {
			List<JsonObject> posts = thread(p.get("threadname"));
			for (int i = posts.size() - 1; i >= 0 && out.size() < POSTS_PAGE; i--) {
				if (posts.get(i).get("id").getAsInt() < startId) {
					out.add(posts.get(i));
				}
			}
		}
		if (out.size() == 0) {
			StubServer.send(ex, 200, "");
		} else {
			json(ex, out);
		}
	}

	/** postcont (form name, threadname, cont, pfid): stores the post; answers "ok". */
	private static void post(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String name = p.get("name"), cont = p.get("cont");
		if (name == null || name.isEmpty() || cont == null || cont.isEmpty()) {
			StubServer.send(ex, 200, "fail");
			return;
		}
		synchronized (TacticsRoutes.class) {
			List<JsonObject> posts = thread(p.get("threadname"));
			JsonObject post = new JsonObject();
			post.addProperty("id", posts.isEmpty() ? 1 : posts.get(posts.size() - 1).get("id").getAsInt() + 1);
			post.addProperty("poster_name", name);
			post.addProperty("cont", cont);
			post.addProperty("ding", 0);
			post.addProperty("cai", 0);
			post.addProperty("pfId", p.get("pfid"));
			posts.add(post);
		}
		StubServer.send(ex, 200, "ok");
	}

	private static Map<String, Integer> counts() throws IOException {
		if (counts == null) {
			counts = new Gson().fromJson(StubServer.readFile("app/getpscript.json"), new TypeToken<HashMap<String, Integer>>() {
			}.getType());
		}
		return counts;
	}

	/** The thread's posts, oldest first; seeded from data/app/getposts.json. */
	private static List<JsonObject> thread(String name) throws IOException {
		if (threads == null) {
			threads = new HashMap<String, List<JsonObject>>();
			JsonObject seed = new Gson().fromJson(StubServer.readFile("app/getposts.json"), JsonObject.class);
			for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement post : e.getValue().getAsJsonArray()) {
					list.add(post.getAsJsonObject());
				}
				threads.put(e.getKey(), list);
			}
		}
		if (!threads.containsKey(name)) {
			threads.put(name, new ArrayList<JsonObject>());
		}
		return threads.get(name);
	}

	private static void json(HttpExchange ex, JsonElement body) throws IOException {
		StubServer.sendJson(ex, body.toString());
	}
}
