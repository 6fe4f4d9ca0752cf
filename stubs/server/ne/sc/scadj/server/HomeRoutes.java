/*
 * Stand-in server routes for the home tab: the banner list, the paged article/video list, the
 * article pages and the video files (with byte ranges, as the downloader resumes by Range).
 * The data files name images and videos on the real hosts; served here, those hosts become this
 * server's own address, as a deployment at this address would write them.
 */
package ne.sc.scadj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeRoutes {

	/** Bytes written between pauses when serving a video, so a download takes a little while. */
	static final int CHUNK = 4 * 1024;

	/** "path bytes=a-b" of each ranged video request since the start. */
	public static final java.util.List<String> ranges = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

	public static void register() {
		StubServer.route("/blzapp/cms/sc2app/scroll.json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StubServer.sendJson(ex, StubServer.withOwnHost(ex, StubServer.readFile("blzapp/cms/sc2app/scroll.json")));
			}
		});
		StubServer.route("/external/article/list", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					list(ex);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		StubServer.route("/touch/app-article/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					article(ex);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		StubServer.route("/video/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				sendRange(ex, new File(StubServer.DATA, ex.getRequestURI().getPath()));
			}
		});
	}

	/** external/article/list?p=&pageSize=: one page of the data file's articles. */
	private static void list(HttpExchange ex) throws IOException, JSONException {
				Map<String, String> params = StubServer.params(ex);
				int page = Integer.parseInt(params.containsKey("p") ? params.get("p") : "1");
				int pageSize = Integer.parseInt(params.containsKey("pageSize") ? params.get("pageSize") : "20");
				JSONArray all = articles(ex);
				JSONArray articles = new JSONArray();
				for (int i = (page - 1) * pageSize; i < Math.min(all.length(), page * pageSize); i++) {
					articles.put(all.get(i));
				}
				JSONObject body = new JSONObject();
				body.put("totalPage", (all.length() + pageSize - 1) / pageSize);
				body.put("curPage", page);
				body.put("articles", articles);
				StubServer.sendJson(ex, body.toString());
	}

	/** touch/app-article/?id=: the article's page, id without dashes. */
	private static void article(HttpExchange ex) throws IOException, JSONException {
				String id = StubServer.params(ex).get("id");
				JSONArray all = articles(ex);
				for (int i = 0; i < all.length(); i++) {
					JSONObject a = all.getJSONObject(i);
					if (a.getString("id").replace("-", "").equals(id)) {
						String html = "<html><head><title>" + a.getString("title") + "</title></head><body><h1>"
								+ a.getString("title") + "</h1><p>" + a.optString("description") + "</p></body></html>";
						StubServer.send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
						return;
					}
				}
				StubServer.send(ex, 404, "no article " + id);
	}

	private static JSONArray articles(HttpExchange ex) throws IOException, JSONException {
		return new JSONArray(StubServer.withOwnHost(ex, StubServer.readFile("external/article/articles.json")));
	}

	/** Serves the file, or the part a "Range: bytes=a-b" header asks for (206). */
	private static void sendRange(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			StubServer.send(ex, 404, "not found");
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		int start = 0;
		int end = data.length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches()) {
			start = Integer.parseInt(m.group(1));
			if (!m.group(2).isEmpty()) {
				end = Math.min(end, Integer.parseInt(m.group(2)));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				StubServer.send(ex, 416, "");
				return;
			}
			code = 206;
			ranges.add(ex.getRequestURI().getPath() + " " + range);
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(code, end - start + 1);
		OutputStream out = ex.getResponseBody();
		try {
			for (int pos = start; pos <= end; pos += CHUNK) {
				out.write(data, pos, Math.min(CHUNK, end - pos + 1));
				out.flush();
				Thread.sleep(30);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped reading (a paused download)
		}
	}
}
