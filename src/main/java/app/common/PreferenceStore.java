/*
 * Wraps a private preferences file named SaveDate through static reader and editor handles, so
 * open must run on some instance before any static method is used, and the latest open replaces
 * the handles for every caller.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	private Context context;
	private String prefsName = "SaveDate";
	private static SharedPreferences.Editor editor;
	private static SharedPreferences prefs;

	public PreferenceStore(Context context) {
		this.context = context;
	}

	public  void open() {
		editor = context.getSharedPreferences(prefsName, 0).edit();

		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static String getStoredValue(String key) {
		if (prefs.contains(key)) {
			return prefs.getString(key, "0");
		} else {
			// An absent key yields the string -1 rather than null.
			return "-1";
		}
	}

	public static String getStringValue(String key) {
		return prefs.getString(key, "");
	}
	public static void putValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
}
