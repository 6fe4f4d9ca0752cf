/*
 * Shows a toast and a system notification for one pushed message. The icon and the sound and
 * vibration choices come from shared preferences, and light is always on. Tapping the notification
 * starts the launch activity of the package named by uri, with title, message, uri and ext added
 * as extras. If that package has no launch intent, only the toast appears.
 */
package com.netease.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.Random;

public class Notifier {
	/**
	 * Shared across all instances and seeded with the current time. It supplies both the
	 * notification id and the PendingIntent request code.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(String title, String message, String uri, String ext) {
		
		// The toast is shown before the launch-intent check, so it appears even when no
		// notification follows.
		Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
		String tickerText = message;
		
		Notification notification = new Notification();
		notification.icon = getNotificationIcon();
		// A missing NOTIFICATION_ICON preference yields 0 as the small icon.
		notification.icon = this.sharedPrefs.getInt("NOTIFICATION_ICON", 0);
		notification.defaults = 0;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Sound and vibration are on unless their preference is stored as false.
		if (this.sharedPrefs.getBoolean("ENABLE_NOTIFICATION_SOUND", true))
			notification.defaults |= Notification.DEFAULT_SOUND;
		if (this.sharedPrefs.getBoolean("ENABLE_NOTIFICATION_VIBRATE", true))
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerText;

		PackageManager packageManager = this.context.getPackageManager();
		// uri must be a package name, as onReceiveCmd supplies. A null result ends the method
		// without posting anything.
		Intent intent = packageManager.getLaunchIntentForPackage(uri);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", tickerText);
		intent.putExtra("NOTIFICATION_URI", uri);
		intent.putExtra("NOTIFICATION_EXT", ext);

		// Using the same random value as the request code gives each notification its own
		// PendingIntent. With FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of an
		// earlier notification.
		int notificationId = random.nextInt();
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first Notification object only collects icon, defaults and time, and the builder
		// result replaces it.
		notification = new Notification.Builder(this.context).setSmallIcon(notification.icon).setDefaults(notification.defaults).setAutoCancel(true)
				.setWhen(notification.when).setTicker(tickerText).setContentTitle(title).setContentText(tickerText).setContentIntent(contentIntent).build();
		this.notificationManager.notify(notificationId, notification);
	}

	private int getNotificationIcon() {
		int result = this.sharedPrefs.getInt("NOTIFICATION_ICON", 0);
		return result;
	}
}
