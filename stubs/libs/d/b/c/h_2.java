/*
 * Stand-in for the NGPush client library (its shipped, obfuscated entry class d.b.c.h_2), which no
 * package registry serves. It holds only the members MainActivity calls: o = init (reports ready
 * through a_2.b on the main thread, or a reason through a_2.a), y = push mode, E = start, f / g =
 * sound / vibrate on notifications, k = this install's push device id, r = permission results.
 * It connects to no push server.
 */
package d.b.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
	private static boolean sound;
	private static boolean vibrate;

	public static void o(Context ctx, final a_2 callback) {
		if (ctx == null) {
			callback.a("no context");
			return;
		}
		context = ctx.getApplicationContext();
		// 设备号：每次安装生成一次，存在本地
		SharedPreferences prefs = context.getSharedPreferences("ngpush", 0);
		devId = prefs.getString("devid", null);
		if (devId == null) {
			devId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("devid", devId).commit();
		}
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
		Log.i(TAG, "started, mode " + mode + ", sound " + sound + ", vibrate " + vibrate);
	}

	public static void f(boolean on) {
		sound = on;
	}

	public static void g(boolean on) {
		vibrate = on;
	}

	public static String k() {
		return devId;
	}

	public static void r(int requestCode, String[] permissions, int[] grantResults) {
		// the stand-in asks for no permission, so no result is its own
	}
}
