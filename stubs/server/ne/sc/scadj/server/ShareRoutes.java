package ne.sc.scadj.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the Weibo status API that SinaShareActivity posts to: it stores each status it
 * receives and answers with the stored status as JSON, or a Weibo-style error when the form lacks
 * the token or the text. Also the Tencent Weibo t/add API that TencentShareActivity posts to
 * through WeiboAPI: it stores the content and answers ret 0, ret 3 without a token, ret 1 without
 * content.
 */
public class ShareRoutes {
	private static final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());
	private static final List<String[]> tencentPosts = Collections.synchronizedList(new ArrayList<String[]>());

	public static void register() {
		posts.clear();
		tencentPosts.clear();
		StubServer.route("/2/statuses/update.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				Map<String, String> p = StubServer.params(ex);
				String token = p.get("access_token");
				String status = p.get("status");
				if (!"POST".equals(ex.getRequestMethod()) || token == null || status == null || status.isEmpty()) {
					StubServer.send(ex, 400, "{\"error\":\"bad request\",\"error_code\":10008}");
					return;
				}
				posts.add(new String[] {token, status});
				try {
					StubServer.send(ex, 200, new JSONObject().put("id", posts.size()).put("text", status).toString());
				} catch (org.json.JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
		StubServer.route("/api/t/add", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				Map<String, String> p = StubServer.params(ex);
				String token = p.get("access_token");
				String content = p.get("content");
				int ret = token == null || token.isEmpty() ? 3 : content == null || content.isEmpty() ? 1 : 0;
				if (ret == 0) {
					tencentPosts.add(new String[] {token, content});
				}
				StubServer.send(ex, 200, "{\"ret\":" + ret + ",\"errcode\":" + ret + ",\"msg\":\""
						+ (ret == 0 ? "ok" : ret == 3 ? "授权已过期" : "内容为空") + "\"}");
			}
		});
	}

	/** The stored posts, each {access_token, status}. */
	public static List<String[]> posts() {
		synchronized (posts) {
			return new ArrayList<String[]>(posts);
		}
	}

	/** The stored Tencent Weibo posts, each {access_token, content}. */
	public static List<String[]> tencentPosts() {
		synchronized (tencentPosts) {
			return new ArrayList<String[]>(tencentPosts);
		}
	}
}
