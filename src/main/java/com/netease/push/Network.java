/*
 * Keeps one TCP connection to the push server, with frames made of a 2-byte unsigned length
 * followed by the payload. connect opens the socket with a 5-second timeout and starts run on a
 * new thread. run polls once a second, sends a heartbeat every 300 seconds, asks the service to
 * log in or request a token once per connection, and passes each decoded JSON frame to
 * NotificationService.onReceiveCmd. When the loop ends it closes and clears the socket, then
 * broadcasts RECONNECT_ACTION after 3 seconds. isEnable gates all connecting, and the context must
 * be the NotificationService because it is cast to that type.
 */
package com.netease.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class Network implements Runnable {
	private InetAddress inetAddr = null;
	private SocketAddress socketAddr = null;
	private Socket socket = null;
	private DataOutputStream socketWriter;
	private DataInputStream socketReader;
	Context context;
	private SharedPreferences sharedPrefs;
	private String getPushServAddr = null;

	/**
	 * This is volatile because disconnect writes it from another thread while the reader loop
	 * reads it on every pass.
	 */
	private volatile boolean running = false;

	/**
	 * It is cleared when the loop exits, so each new connection sends exactly one login or token
	 * request.
	 */
	private boolean initToken = false;

	// whether connecting is allowed
	private boolean isEnable = false;

	/**
	 * Counts failed connects since the last success and sets the backoff delay in the IOException
	 * branch of connect.
	 */
	private int retryCount = 0;

	public Network(Context context) {
		this.setContect(context);
	}

	public void setContect(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void connectAuto(Context context) {
		Log.d("NtPush", "ConnectAuto");
		if (!this.isEnable) {
			Log.d("NtPush", "ConnectAuto not enable");
			return;
		}
		if (this.socket != null) {
			Log.d("NtPush", "ConnectAuto socket alive");
			return;
		}
		this.setContect(context);
		Log.d("NtPush", "try get push_serv from sharedPrefs");
		String pshServ = this.sharedPrefs.getString("PUSH_SERV", "");
		Log.d("NtPush", "push serv:" + pshServ);
		// PUSH_SERV holds "host:port" and is split at the first colon, so "h:8080" gives host "h"
		// and port 8080. With no colon nothing is attempted and no retry is scheduled.
		int pos = pshServ.indexOf(":");
		if (pos != -1) {
			String host = pshServ.substring(0, pos);
			String portStr = pshServ.substring(pos + 1);
			int port = Integer.parseInt(portStr);
			Log.d("NtPush", String.format("Connect To Push Serv %s:%s", host, portStr));
			this.connect(host, port);
		}
	}

	public void connect(String host, int port) {
		if (!this.isEnable) {
			Log.d("NtPush", "Disable Network");
			return;
		}
		// A non-null socket means a connection is live or being made, and this guard keeps a
		// second reader thread from starting.
		if (this.socket != null) {
			Log.d("NtPush", "Socket is not null");
			return;
		}

		Log.d("NtPush", String.format("Connect to %s:%d", host, port));
		try {

			this.inetAddr = InetAddress.getByName(host);
			this.socketAddr = new InetSocketAddress(this.inetAddr, port);
			this.socket = new Socket();
			this.socket.connect(this.socketAddr, 5000);

			this.socketReader = new DataInputStream(this.socket.getInputStream());
			this.socketWriter = new DataOutputStream(this.socket.getOutputStream());

			// Only a successful connect resets the backoff, so a later failure waits 30 seconds
			// again.
			this.retryCount = 0;
			Thread t = new Thread(this);
			// running must be true before the thread starts, or its while condition would end the
			// loop at once.
			this.running = true;
			t.start();

		} catch (UnknownHostException e) {
			this.socket = null;
			e.printStackTrace();
		} catch (IOException e) {
			this.socket = null;
			e.printStackTrace();
			// The delay grows linearly with the failure count. On the third failure, retryCount is
			// 3 and the retry runs after 3 * 30 * 1000 = 90000 ms; after the tenth failure, no
			// further timer is set.
			this.retryCount++;
			if (this.retryCount <= 10) {
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						connectAuto(Network.this.context);
					}
				}, this.retryCount * 30 * 1000);
			}
		}

	}

	public void disconnect() {
		this.running = false;
	}
	
	public void sendData(String cmd) {
		if (this.socketWriter != null && this.socket.isConnected()) {
			try {
				Log.i("NtPush", String.format("%d: %s", cmd.length(), cmd));
				// The prefix equals the byte count because writeBytes writes one byte, the low
				// eight bits, for each char.
				this.socketWriter.writeShort(cmd.length());
				this.socketWriter.writeBytes(cmd);
			} catch (SocketException e) {
				this.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onReceive(byte[] buffer) throws JSONException, IOException {
		NotificationService notificationService = (NotificationService) this.context;
		Log.i("NtPush", String.format("OnReceive %d, %s", buffer.length, new String(buffer)));
		JSONObject jsonData = new JSONObject(new String(buffer));
		notificationService.onReceiveCmd(jsonData);
	}

	@Override
	public void run() {
		long lastHeartBeatTime = System.currentTimeMillis() / 1000;
		int recvLen = 0;
		int len = 0;
		byte[] buffer = null;
		while (running && this.socket != null && isEnable) {
			if (!this.socket.isConnected()) {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			if (this.socket.isClosed()) {
				Log.i("NtPush", "Disconnect");
				break;
			}
			long nowTime = System.currentTimeMillis() / 1000;
			// A heartbeat is sent when more than 300 seconds have passed. A loop started at second
			// 1000 sends its first at second 1301 or later.
			if (nowTime > lastHeartBeatTime + 300) {
				this.heartBeat();
				lastHeartBeatTime = nowTime;
			}

			if (!this.initToken) {
				NotificationService notificationService = (NotificationService) this.context;
				notificationService.refreshToken();
				this.initToken = true;
			}

			try {
				Thread.sleep(1000L);
				// len == 0 means a header is expected. It is read only once more than two bytes
				// are buffered, and the payload is read on a later pass.
				if (len == 0 && this.socketReader.available() > 2) {
					// each packet is a 2-byte length followed by the payload
					len = this.socketReader.readUnsignedShort();
					buffer = new byte[len];
					Log.i("NtPush", String.format("receive %d", len));
					recvLen = 0;
				} else if (len != 0 && buffer != null) {

					// This blocks until the whole payload has arrived. A negative read means end
					// of stream, which leaves recvLen short and ends the connection.
					while (recvLen < len) {
						int n = this.socketReader.read(buffer, recvLen, len - recvLen);
						if (n < 0) {
							break;
						}
						recvLen += n;
						Log.i("NtPush", String.format("%d", recvLen));
					}
					if (recvLen < len) {
						Log.i("NtPush", "Disconnect");
						break;
					}
					try {
						this.onReceive(buffer);
						buffer = null;
						len = 0;
					} catch (Exception e) {
						// A frame that fails to parse or to be handled is dropped. Resetting len
						// makes the next pass read a new header, and the buffer is replaced then.
						len = 0;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			this.socketReader.close();
			this.socketWriter.close();
			this.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("NtPush", "Disconnect end");

		this.socketReader = null;
		this.socketWriter = null;
		this.socket = null;
		this.initToken = false;
		// The delayed broadcast comes back to ConnectivityReceiver, whose connect call rebuilds
		// the socket through connectAuto.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				Network.this.context.sendBroadcast(new Intent(Constants.RECONNECT_ACTION));
			}
		}, 3000L);

	}

	protected void heartBeat() {
		String cmd = "{\"cmd\":\"hb\"}";
		this.sendData(cmd);
	}

	/**
	 * Turning it off also stops the reader loop, because both connect and run check isEnable.
	 */
	protected void setEnable(boolean value) {
		this.isEnable = value;
		if (!this.isEnable) {
			this.disconnect();
		}
	}
}
