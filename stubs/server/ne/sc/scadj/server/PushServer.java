/*
 * Stand-in for the push server that the push client (com.netease.push.Network) connects to over TCP.
 * Speaks its protocol: each packet is a 2-byte length followed by JSON. It hands out ids
 * (get_newid -> newid), accepts the login of an id it gave out (an unknown id is told to reset),
 * sends the messages queued for an id to that id's connection (msg) until the client acknowledges
 * them (got), takes heartbeats (hb), and can reset an id or drop its connection. Listens on
 * 127.0.0.1:18091, the address in res/raw/pushconfig.
 */
package ne.sc.scadj.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {

	public static final int PORT = 18091;

	private static ServerSocket server;
	/** Messages not yet acknowledged, by id; an id is known while it has an entry. */
	private static final Map<String, List<JSONObject>> queues = new HashMap<String, List<JSONObject>>();
	private static final Map<String, Client> online = new HashMap<String, Client>();
	private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static long lastTime;

	/** Starts the server once for this JVM; later calls only clear the log of received packets. */
	public static synchronized void start() throws IOException {
		received.clear();
		if (server != null) {
			return;
		}
		// Each Robolectric sandbox loads this class anew: the newest copy takes the port over.
		Object old = System.getProperties().get(PushServer.class.getName());
		if (old instanceof ServerSocket) {
			((ServerSocket) old).close();
		}
		server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		System.getProperties().put(PushServer.class.getName(), server);
		final ServerSocket listening = server;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!listening.isClosed()) {
					try {
						new Client(listening.accept()).start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "push-server");
		t.setDaemon(true);
		t.start();
	}

	/** Queues a message for an id; it is sent at once if the id is logged in, else at its next login. */
	public static void queue(String id, String str, String ext) throws JSONException {
		JSONObject m = new JSONObject().put("str", str).put("time", nextTime());
		if (ext != null) {
			m.put("ext", ext);
		}
		Client c;
		synchronized (PushServer.class) {
			List<JSONObject> q = queues.get(id);
			if (q == null) {
				throw new IllegalArgumentException("unknown id " + id);
			}
			q.add(m);
			c = online.get(id);
		}
		if (c != null) {
			c.send(new JSONObject().put("cmd", "msg").put("list", new JSONArray().put(m)));
		}
	}

	/** Forgets an id with its messages and tells its connection to reset. */
	public static void reset(String id) throws JSONException {
		Client c;
		synchronized (PushServer.class) {
			queues.remove(id);
			c = online.remove(id);
		}
		if (c != null) {
			c.send(new JSONObject().put("cmd", "reset"));
		}
	}

	/** Drops an id's connection as a server that goes down while sending: half a packet, then closed. */
	public static void drop(String id) throws IOException {
		Client c;
		synchronized (PushServer.class) {
			c = online.remove(id);
		}
		if (c != null) {
			synchronized (c) {
				c.out.writeShort(20);
				c.out.write("{\"cmd\":".getBytes(StandardCharsets.UTF_8));
				c.out.flush();
				c.socket.close();
			}
		}
	}

	/** The packets received since start(), as text. */
	public static List<String> received() {
		return received;
	}

	private static synchronized long nextTime() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static class Client extends Thread {
		private final Socket socket;
		private final DataOutputStream out;
		private String id;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] b = new byte[in.readUnsignedShort()];
					in.readFully(b);
					String text = new String(b, StandardCharsets.UTF_8);
					received.add(text);
					handle(new JSONObject(text));
				}
			} catch (IOException e) {
				// the client went away
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				synchronized (PushServer.class) {
					if (id != null && online.get(id) == this) {
						online.remove(id);
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
					// closed
				}
			}
		}

		private void handle(JSONObject p) throws JSONException {
			String cmd = p.getString("cmd");
			if (cmd.equals("get_newid")) {
				String newId = UUID.randomUUID().toString().replace("-", "");
				synchronized (PushServer.class) {
					queues.put(newId, new ArrayList<JSONObject>());
				}
				send(new JSONObject().put("cmd", "newid").put("id", newId));
			} else if (cmd.equals("login")) {
				String loginId = p.getString("id");
				List<JSONObject> q;
				JSONArray pending = new JSONArray();
				synchronized (PushServer.class) {
					q = queues.get(loginId);
					if (q != null) {
						id = loginId;
						online.put(id, this);
						for (JSONObject m : q) {
							pending.put(m);
						}
					}
				}
				if (q == null) {
					send(new JSONObject().put("cmd", "reset"));
				} else if (pending.length() > 0) {
					send(new JSONObject().put("cmd", "msg").put("list", pending));
				}
			} else if (cmd.equals("got")) {
				synchronized (PushServer.class) {
					List<JSONObject> q = queues.get(String.valueOf(id));
					if (q != null) {
						for (Iterator<JSONObject> it = q.iterator(); it.hasNext();) {
							if (it.next().getLong("time") <= p.getLong("time")) {
								it.remove();
							}
						}
					}
				}
			}
		}

		synchronized void send(JSONObject p) {
			try {
				byte[] b = p.toString().getBytes(StandardCharsets.UTF_8);
				out.writeShort(b.length);
				out.write(b);
				out.flush();
			} catch (IOException e) {
				// the client went away
			}
		}
	}
}
