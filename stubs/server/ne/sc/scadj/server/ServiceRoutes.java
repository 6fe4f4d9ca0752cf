/*
 * Stand-in for the service tab's outside services: the shop's goods list, the sign-in portal
 * (login page and the profile page it redirects to), the login statistics receiver, the pushed
 * messages, and the billing pages wybpay (order) and wybcb (callback). Billing never takes
 * money: an order stays unpaid unless a test marks it paid with markPaid.
 */
package ne.sc.scadj.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceRoutes {

	/** The forms stats/login received, in order. */
	public static final List<Map<String, String>> logins = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Orders wybpay opened: index + 1 is the order number, the value the goods id. */
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

	/** Marks an order paid, as a real payment would; only a test calls this. */
	public static void markPaid(String order) {
		paid.add(order);
	}

	public static void register() {
		// the shop's goods, their pictures on this server's own address (plain files under data/)
		StubServer.route("/2/app/goods.json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StubServer.sendJson(ex, StubServer.withOwnHost(ex, StubServer.readFile("2/app/goods.json")));
			}
		});
		StubServer.route("/battlenet/login", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				html(ex, StubServer.readFile("battlenet/login.html"));
			}
		});
		StubServer.route("/app/nebnlogin", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				html(ex, "<html><body>" + StubServer.readFile("app/nebnlogin.json").trim() + "</body></html>");
			}
		});
		StubServer.route("/hosapp-1.0/stats/login", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				logins.add(StubServer.params(ex));
				StubServer.send(ex, 200, "ok");
			}
		});
		StubServer.route("/app/getpushchat", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String num = StubServer.params(ex).get("num");
				JsonArray all = JsonParser.parseString(StubServer.readFile("app/getpushchat.json")).getAsJsonArray();
				JsonArray out = new JsonArray();
				int n = num == null ? all.size() : Math.min(all.size(), Integer.parseInt(num));
				for (int i = 0; i < n; i++) {
					out.add(all.get(i));
				}
				StubServer.sendJson(ex, out.toString());
			}
		});
		StubServer.route("/app/wybpay", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				String goods = p.get("goods");
				boolean known = false;
				for (JsonElement e : JsonParser.parseString(StubServer.readFile("2/app/goods.json")).getAsJsonArray()) {
					known |= e.getAsJsonObject().get("goods").getAsString().equals(goods);
				}
				if (!known || p.get("bnac") == null || p.get("token") == null) {
					html(ex, "<html><body>error:" + (known ? "参数错误" : "商品已下架") + "<br></body></html>");
					return;
				}
				orders.add(goods);
				String order = String.valueOf(orders.size());
				html(ex, "<html><body><p>订单 " + order + "</p><a href=\"/app/wybcb?order=" + order + "\">支付</a></body></html>");
			}
		});
		StubServer.route("/app/wybcb", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String order = StubServer.params(ex).get("order");
				html(ex, "<html><body>" + (paid.contains(order) ? "ok" : "error: unpaid") + "</body></html>");
			}
		});
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}
}
