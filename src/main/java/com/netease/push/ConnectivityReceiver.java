/*
 * Reacts to connectivity broadcasts by asking the owning NotificationService to connect when an
 * active network is connected, or to disconnect when there is no active network. When a network
 * exists but is not yet connected, it does nothing and waits for the next broadcast. The service
 * registers it for Wi-Fi state, connectivity and reconnect actions, so the reconnect broadcast
 * from Network also reaches this method.
 */
package com.netease.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

public class ConnectivityReceiver extends BroadcastReceiver {

	private NotificationService notificationService;

	/**
	 * The service reference is kept so that each broadcast can call its connect and disconnect,
	 * which queue the work on the service's executor.
	 */
	public ConnectivityReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NtPush", "ConnectivityReceiver.onReceive()...");
		Log.d("NtPush", "action=" + intent.getAction());
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			Log.d("NtPush", "Network Type  = " + networkInfo.getTypeName());
			Log.d("NtPush", "Network State = " + networkInfo.getState());
			if (networkInfo.isConnected()) {
				Log.i("NtPush", "Network connected");
				// Have Network Connection
				SharedPreferences vSharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
				// All stored preferences are logged here for diagnosis only; nothing read in this
				// loop affects whether the connection is made.
				Map<String, ?> s = vSharedPrefs.getAll();
				Iterator<?> it = s.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry mEntry = (Map.Entry) it.next();
					Log.d("NtPush", "onReceive :" + mEntry.getKey() + " val:" + mEntry.getValue().toString());
				}
				Log.d("NtPush", "new context serv:" + vSharedPrefs.getString("PUSH_SERV", ""));
				// This only queues a connect; Network.connectAuto then ignores the request if a
				// socket already exists or connecting is disabled.
				this.notificationService.connect();

				Log.d("NtPush", "initServicePref ctx:"+context.toString());

				return;
			}
		} else {
			Log.e("NtPush", "Network unavailable");
			// No Network Connection
			this.notificationService.disconnect();
		}
	}
}
