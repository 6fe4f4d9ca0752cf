/*
 * Listens for mobile data connection changes, logs each state, and asks the NotificationService to
 * connect when data becomes connected.
 */
package com.netease.push;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateChangeListener extends PhoneStateListener {

	private final NotificationService notificationService;

	public PhoneStateChangeListener(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		Log.d("NtPush", "onDataConnectionStateChanged()... state=" + state);
		// Other states, such as disconnected or suspended, are only logged.
		if (state == TelephonyManager.DATA_CONNECTED) {
			notificationService.connect();
		}
	}
}
