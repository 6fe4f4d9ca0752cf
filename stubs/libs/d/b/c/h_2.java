/*
 * Stand-in for the NGPush client library (its shipped, obfuscated entry class d.b.c.h_2), which no
 * package registry serves. It holds only the members MainActivity calls and hands their work on to
 * the project's own push client (com.netease.push): o = init (ServiceManager with the settings of
 * res/raw/pushconfig and the application's icon and label for its notifications; reports ready
 * through a_2.b on the main thread, or a reason through a_2.a), y = push mode, E = start the push
 * service, f / g = sound / vibrate on notifications, k = this install's push device id,
 * r = permission results.
 */
package d.b.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.push.ServiceManager;

import java.util.UUID;

public class h_2 {

	public interface a_2 {
		void a(String reason);

		void b();
	}

	private static final String TAG = "NGPush";
	private static Context context;
	private static String devId;
	private static int mode;

	public static void o(Context ctx, final a_2 callback) {
		if (ctx == null) {
			callback.a("no context");
			return;
		}
		context = ctx.getApplicationContext();
		// 设备号：每次安装生成一次，存在本地
		SharedPreferences prefs = context.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
		devId = prefs.getString("devid", null);
		if (devId == null) {
			devId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("devid", devId).commit();
		}
		ServiceManager manager = ServiceManager.getInstance();
		manager.init(context);
		if (manager.getPreferenceVal("PUSH_SERV", context).equals("")) {
			callback.a("no push server in pushconfig");
			return;
		}
		ApplicationInfo app = context.getApplicationInfo();
		manager.setNotificationIcon(app.icon);
		manager.setNotificationTitle(String.valueOf(context.getPackageManager().getApplicationLabel(app)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.b();
			}
		});
	}

	public static void y(int pushMode) {
		mode = pushMode;
	}

	public static void E() {
		if (context == null) {
			Log.w(TAG, "start before init");
			return;
		}
		ServiceManager.getInstance().startService();
		Log.i(TAG, "started, mode " + mode);
	}

	public static void f(boolean on) {
		ServiceManager.getInstance().enableSound(on);
	}

	public static void g(boolean on) {
		ServiceManager.getInstance().enableVibrate(on);
	}

	public static String k() {
		return devId;
	}

	public static void r(int requestCode, String[] permissions, int[] grantResults) {
		// the stand-in asks for no permission, so no result is its own
	}
}
