/*
 * Stand-in server routes for the app's start (splash, alert popup, update check, IP blacklist).
 * The JSON files name their images and pages on the real hosts; served here, those hosts become
 * this server's own address, as a deployment at this address would write them.
 */
package ne.sc.scadj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StartRoutes {

	/** Addresses blacklisted besides those in the data file (a test adds its own). */
	public static final Set<String> blocked = Collections.synchronizedSet(new HashSet<String>());

	public static void register() {
		HttpHandler withOwnHost = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StubServer.sendJson(ex, StubServer.withOwnHost(ex, StubServer.readFile(ex.getRequestURI().getPath())));
			}
		};
		StubServer.route("/blzapp/cms/sc2app/preview.json", withOwnHost);
		StubServer.route("/blzapp/cms/sc2app/alert.json", withOwnHost);
		StubServer.route("/app/getversioninfo", withOwnHost);
		StubServer.route("/hosapp-1.0/login/ip", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				boolean listed = blocked.contains(ip);
				for (String line : StubServer.readFile("hosapp-1.0/login/ip_blacklist.txt").split("\n")) {
					listed |= line.trim().equals(ip);
				}
				StubServer.send(ex, 200, listed ? "1" : "0");
			}
		});
	}
}
