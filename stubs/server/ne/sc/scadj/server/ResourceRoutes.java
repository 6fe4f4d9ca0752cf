/*
 * Stand-in server routes of the resource centre: the resource CDN's data files (unit and building
 * lists and details, tech tree, counters, maps) name their pictures on the CDN's host; these
 * routes serve the files with that host swapped for this server's own address, as the app does
 * with its own URLs. The pictures themselves are plain files under data/.
 */
package ne.sc.scadj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class ResourceRoutes {

	static final String BASE = "/blzapp/cms/sc2app/";

	public static void register() {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				if (!new File(StubServer.DATA, path).isFile()) {
					StubServer.send(ex, 404, "not found: " + path);
					return;
				}
				StubServer.sendJson(ex, StubServer.withOwnHost(ex, StubServer.readFile(path)));
			}
		};
		for (String name : new String[] {"unit_list.json", "building_list.json", "tree.json", "unitrestraint.json", "map.json"}) {
			StubServer.route(BASE + name, handler);
		}
		// <id>.json of each unit and building
		File[] files = new File(StubServer.DATA, BASE).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().matches("\\d+\\.json")) {
					StubServer.route(BASE + f.getName(), handler);
				}
			}
		}
	}
}
