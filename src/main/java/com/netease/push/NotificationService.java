/*
 * Background service that owns the push connection and turns server commands into local
 * notification broadcasts. onCreate resolves the preference and token-service names, creates an
 * enabled Network, and registers two receivers: a local one for SHOW_NOTIFICATION and a system one
 * for connectivity and reconnect actions. Those receivers call connect and disconnect, which run
 * in order on a single-thread executor through TaskSubmitter. The Network thread passes each JSON
 * command to onReceiveCmd, which stores tokens, acknowledges and rebroadcasts messages, or resets
 * the token. onDestroy unregisters both receivers and shuts the executor down, after which
 * submitted tasks are dropped.
 */
package com.netease.push;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotificationService extends Service {

	/**
	 * Opened in onCreate under the name from ServiceManager, and null before that point.
	 */
	private SharedPreferences sharedPrefs;

	public static final String SERVICE_NAME = "com.netease.push.NotificationService";

	private ExecutorService executorService;
	
	private Network network;
	/**
	 * Publish time of the newest accepted message. It starts at 0 and lives only in memory, so a
	 * new service instance accepts everything again.
	 */
	private long LastReceiveTime = 0;
	private TaskSubmitter taskSubmitter;

	private TelephonyManager telephonyManager;
	private String deviceId;
	private PhoneStateListener phoneStateListener;
	private BroadcastReceiver notificationReceiver;
	private BroadcastReceiver connectivityReceiver;

	/**
	 * The receivers are only created here. start registers them and stop unregisters them.
	 */
	public NotificationService() {
		this.notificationReceiver = new NotificationReceiver();
		this.connectivityReceiver = new ConnectivityReceiver(this);
		this.phoneStateListener = new PhoneStateChangeListener(this);
		this.executorService = Executors.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
	}

	/**
	 * Submits tasks to the service's executor unless it has been shut down.
	 */
	public class TaskSubmitter {

		final NotificationService notificationService;

		public TaskSubmitter(NotificationService notificationService) {
			this.notificationService = notificationService;
		}

		/**
		 * Returns null when the executor is shut down or terminated or when the task is null. The
		 * callers in this class ignore the result.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!this.notificationService.getExecutorService().isTerminated() && !this.notificationService.getExecutorService().isShutdown()
					&& task != null)
				result = this.notificationService.getExecutorService().submit(task);
			return result;
		}
	}

	@Override
	public void onCreate() {
		Log.d("NtPush", "onCreate()...");
		Constants.SHARED_PREFERENCE_NAME = ServiceManager.getInstance().getPreferenceName(this);  
		Constants.TOKEN_SERVICE = ServiceManager.getInstance().getTokenServiceName(this);
		Log.d("NtPush", "onCreate token_service:"+Constants.TOKEN_SERVICE);
		this.sharedPrefs = this.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// deviceId is filled in asynchronously, so getDeviceId_2 returns null until this task has
		// run.
		this.taskSubmitter.submit(new Runnable() {
			public void run() {
				NotificationService.this.deviceId = NotificationService.this.telephonyManager.getDeviceId();
			}
		});
		this.network = new Network(this);
		// Enabling comes before start so that connect requests from the receivers registered in
		// start pass Network's isEnable check.
		this.network.setEnable(true);
		start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("NtPush", "onStart()...");
	}

	@Override
	public void onDestroy() {
		Log.d("NtPush", "onDestroy()...");
		stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("NtPush", "onBind()...");
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d("NtPush", "onRebind()...");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("NtPush", "onUnbind()...");
		// Returning true asks the system to call onRebind on later binds instead of onBind.
		return true;
	}

	public static Intent getIntent() {
		return new Intent(SERVICE_NAME);
	}

	public ExecutorService getExecutorService() {
		return this.executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return this.taskSubmitter;
	}

	public Network getNetwork() {
		return this.network;
	}

	public SharedPreferences getSharedPreferences() {
		return this.sharedPrefs;
	}

	public String getDeviceId_2() {
		return this.deviceId;
	}

	/**
	 * The call returns at once. connectAuto runs on the executor thread, so the socket's connect
	 * timeout of up to 5 seconds delays later queued tasks, not the broadcast receiver.
	 */
	public void connect() {
		Log.d("NtPush", "connect()...");
		this.taskSubmitter.submit(new Runnable() {
			public void run() {
				if (NotificationService.this != null){
					Log.d("NtPush", "initServicePref ctx:"+NotificationService.this.toString());
					NotificationService.this.network.connectAuto(NotificationService.this);
				}
			}
		});
	}

	/**
	 * Network.disconnect only clears its running flag. The reader thread closes the socket on its
	 * next pass and then schedules the reconnect broadcast.
	 */
	public void disconnect() {
		Log.d("NtPush", "disconnect()...");
		this.taskSubmitter.submit(new Runnable() {
			public void run() {
				if (NotificationService.this != null)
					NotificationService.this.network.disconnect();
			}
		});
	}

	private void registerNotificationReceiver() {
		Log.d("NtPush", "registerNotificationReceiver()...");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.netease.push.SHOW_NOTIFICATION");
		// A local registration only receives intents sent through LocalBroadcastManager in this
		// process, which is how onReceiveCmd delivers messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(this.notificationReceiver, filter);
	}

	private void unregisterNotificationReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.notificationReceiver);
	}

	private void registerConnectivityReceiver() {
		Log.d("NtPush", "registerConnectivityReceiver()...");
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// RECONNECT_ACTION is included so that Network's delayed broadcast after a dropped
		// connection triggers a new connect.
		filter.addAction(Constants.RECONNECT_ACTION);
		registerReceiver(this.connectivityReceiver, filter);
	}

	private void unregisterConnectivityReceiver() {
		Log.d("NtPush", "unregisterConnectivityReceiver()...");
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(this.connectivityReceiver);
	}

	final void start() {
		Log.d("NtPush", "start()...");
		registerNotificationReceiver();
		registerConnectivityReceiver();
	}

	private void stop() {
		Log.d("NtPush", "stop()...");
		unregisterNotificationReceiver();
		unregisterConnectivityReceiver();
		// After shutdown, TaskSubmitter.submit returns null, so later connect and disconnect calls
		// do nothing.
		this.executorService.shutdown();
	}

	/**
	 * Runs on the Network reader thread. A missing key throws JSONException, which Network.run
	 * catches, and the frame is dropped.
	 */
	public void onReceiveCmd(JSONObject json) throws JSONException, IOException {
	   
	  String tk = json.getString("cmd");
	  final String cmd = String.format("Receive %s", tk);
      Log.d("NtPush", cmd);

      String NOTIFICATION_TITLE;
      String NOTIFICATION_MESSAGE;
      String NOTIFICATION_URI;
      String NOTIFICATION_EXT;

	  // token-id
	  if (tk.equals("newid")) {
        String id = json.getString("id");
        
        updateToken(id);
	  } else if(tk.equals("msg")) {

        // Each list entry needs "str" and "time", and "ext" is optional, so an entry without time
        // throws and the rest of the list is skipped.
        JSONArray jsonData = json.getJSONArray("list");
        String defaultTitle = this.sharedPrefs.getString("NOTIFICATION_TITLE","");
        // a title set by the callback is kept for the following messages
        NOTIFICATION_TITLE = defaultTitle; 
        for(int i=0;i<jsonData.length(); i++)
        {
          JSONObject obj = jsonData.getJSONObject(i);
          NOTIFICATION_MESSAGE = obj.getString("str");
          NOTIFICATION_EXT = "";
          if(obj.has("ext")) NOTIFICATION_EXT = obj.getString("ext");
          long publishTime = obj.getLong("time");

          // Only entries older than the last accepted one are skipped, and equal times pass. With
          // a last time of 100, entries timed 90, 100 and 120 give skip, accept, accept, leaving
          // 120.
          if(LastReceiveTime > publishTime) continue;
          LastReceiveTime = publishTime;
          // The acknowledgement goes out before the callback, so a message the callback suppresses
          // is still confirmed to the server.
          sendFeedback(publishTime);
          
          // The URI is this app's package name, and Notifier uses it to look up the launch intent.
          NOTIFICATION_URI = getPackageName();
          
          NotifyHandlerStruct handle = ServiceManager.getInstance().doNotifyCallback(NOTIFICATION_TITLE, NOTIFICATION_MESSAGE);
          if(handle != null) {
              // A handler with EnableNotify false suppresses only the broadcast for this entry.
              // The time and acknowledgement were already recorded.
              if(!handle.EnableNotify) continue;
              if(!handle.Title.equals("")) NOTIFICATION_TITLE = handle.Title;
              // The message override applies to this entry only, because NOTIFICATION_MESSAGE is
              // reassigned at the top of each pass.
              if(!handle.Message.equals("")) NOTIFICATION_MESSAGE = handle.Message;
          }

          JSONObject msgData = new JSONObject();
          msgData.put("NOTIFICATION_TITLE", NOTIFICATION_TITLE);
          msgData.put("NOTIFICATION_MESSAGE", NOTIFICATION_MESSAGE);
          msgData.put("NOTIFICATION_EXT", NOTIFICATION_EXT);
          msgData.put("NOTIFICATION_URI", NOTIFICATION_URI);
          Intent intent = new Intent("com.netease.push.SHOW_NOTIFICATION");
          // Setting the package keeps the broadcast within this app, matching the local
          // registration in registerNotificationReceiver.
          intent.setPackage(getPackageName());
          intent.putExtra("RECEIVE_DATA", msgData.toString());
          LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
      } else if(tk.equals("reset")) {
          // With the stored token removed, refreshToken falls through to requireToken and asks the
          // server for a new id.
          this.sharedPrefs.edit().remove(Constants.NEW_TOKEN()).commit();
          this.refreshToken();
      }
	}

    private void sendFeedback(long publishTime) {
       // Time 42 produces {"cmd":"got","time":42}.
       String feedback = String.format("{\"cmd\":\"got\",\"time\":%d}", publishTime);
       this.getNetwork().sendData(feedback);
    }

	private void updateToken(String id) throws IOException {

	   Log.i("NtPush", String.format("Write token: %s", id));
	   this.sharedPrefs.edit();
	   SharedPreferences.Editor editor = this.sharedPrefs.edit();
	   editor.putString(Constants.NEW_TOKEN(), id);
	   // The callback receives the id before the commit. The commit must come before refreshToken,
	   // which rereads the token from preferences to send the login.
	   ServiceManager.getInstance().doCallback(id);
	   editor.commit();
	   this.refreshToken();
    }

	private void requireToken()
	{
        String model = android.os.Build.MODEL;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // A 1080 by 1920 display produces "1080*1920".
        String screen = String.format("%d*%d", screenWidth, screenHeight);
        // RELEASE "10" with SDK "29" produces "10_29".
        String os_ver = android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK; 
        WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan == null ? null : wifiMan.getConnectionInfo();
        // Falls back to an empty string when the Wi-Fi service or its connection info is
        // unavailable.
        String mac =  wifiInf != null ? wifiInf.getMacAddress() : "";

        JSONObject tk = new JSONObject();
        try {
            tk.put("cmd", "get_newid");
			tk.put("model",model);
			tk.put("screen",screen);
			tk.put("os", "android");
			tk.put("os_ver",os_ver);
			tk.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.i("NtPush", tk.toString());
        this.getNetwork().sendData(tk.toString());
    }

	/*
	 * 
	 * 注册token获取
	 */
	public void refreshToken() {
		try {
			// A stored non-empty token means a login with that id. An empty one triggers a
			// get_newid request instead.
			String id = this.sharedPrefs.getString(Constants.NEW_TOKEN(), "");
            if(!id.equals("")) {
                JSONObject tk = new JSONObject();
                tk.put("cmd", "login");
                tk.put("id", id);
                this.getNetwork().sendData(tk.toString());
            } else {
                this.requireToken();
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
