/*
 * Turns local SHOW_NOTIFICATION broadcasts into system notifications through Notifier. It reads a
 * JSON string from the RECEIVE_DATA extra, which must have title, message, URI and ext keys, as
 * NotificationService.onReceiveCmd always writes. This runs only while the ENABLE_NOTIFICATION
 * preference is true, and it is treated as true when the key is absent.
 */
package com.netease.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NtPush", "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		Log.d("NtPush", "action=" + action);
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Checking this on each broadcast means that changing the preference takes effect without
		// re-registering the receiver.
		boolean enable = sharedPrefs.getBoolean("ENABLE_NOTIFICATION", true);
		if ("com.netease.push.SHOW_NOTIFICATION".equals(action) && enable) {
			String rawMessage = intent.getStringExtra("RECEIVE_DATA");
			try {
				JSONObject jsonObj = new JSONObject(rawMessage);
				// getString throws JSONException on any missing key. The catch below then logs it
				// and no notification is shown.
				String notificationTitle = jsonObj.getString("NOTIFICATION_TITLE");
				String notificationMessage = jsonObj.getString("NOTIFICATION_MESSAGE");
				String notificationUri = jsonObj.getString("NOTIFICATION_URI");
				String notificationExt = jsonObj.getString("NOTIFICATION_EXT");

				Log.d("NtPush", "notificationTitle=" + notificationTitle);
				Log.d("NtPush", "notificationMessage=" + notificationMessage);
				Log.d("NtPush", "notificationUri=" + notificationUri);
				Log.d("NtPush", "notificationExt=" + notificationExt);

				Notifier notifier = new Notifier(context);
				notifier.notify(notificationTitle, notificationMessage, notificationUri, notificationExt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
