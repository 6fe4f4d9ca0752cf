/*
 * Stand-in for the NGPush client library's log helper (com.netease.push.utils.PushLog), which no
 * package registry serves: writes to android.util.Log.
 */
package com.netease.push.utils;

import android.util.Log;

public class PushLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
