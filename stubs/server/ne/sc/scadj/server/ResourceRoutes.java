/*
 * Stand-in server routes of the resource centre: the resource CDN's data files (unit and building
 * lists and details, tech tree, counters, maps) name their pictures on the CDN's host; these
 * routes serve the files with that host swapped for the scadj.server setting, as the app does
 * with its own URLs. The pictures themselves are plain files under data/.
 */
package ne.sc.scadj.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ResourceRoutes {

	static final String BASE = "/blzapp/cms/sc2app/";
	static final String CDN_HOST = "http://static-files.example";

	public static void register() {
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				if (!new File(StubServer.DATA, path).isFile()) {
					StubServer.send(ex, 404, "not found: " + path);
					return;
				}
				String server = System.getProperty("scadj.server", "http://127.0.0.1:18080");
				String text = StubServer.readFile(path).replace(CDN_HOST, server);
				StubServer.send(ex, 200, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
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
