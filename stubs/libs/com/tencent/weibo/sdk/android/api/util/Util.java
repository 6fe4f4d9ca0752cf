// Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android, no longer served by
// any package registry): values the SDK's authorisation stores (e.g. ACCESS_TOKEN) in its
// SharedPreferences file.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String PREFS_NAME = "ANDROID_SDK";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
