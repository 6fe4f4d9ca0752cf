/*
 * Reads and writes long and string values in named private SharedPreferences files through one
 * process-wide instance. Each getInstance call stores the given context in a static field,
 * replacing the earlier one, and returns the holder's instance, which is created when the holder
 * class is first loaded. Because the constructor is private, an instance exists only after
 * getInstance has set the context that getPrefs needs. Every method takes the preference file name
 * separately from the key. None of the public constants is used inside the class.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * SharedPreferences读写操作
 *
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "DASharePref";

    public static final String DA_ACTIVATE_KEY = "da_activate";
    public static final String ACTIVATE_KEY = "activate";

    public static final String DA_SESSION_KEY = "da_session";
    public static final String SESSION_STOP_TIME_KEY = "session_stop_time";
    public static final String SESSION_START_TIME_KEY = "session_start_time";
    public static final String SESSION_UUID_KEY = "session_uuid";       //最近一次的SessionId
    public static final String SESSION_START_TYPE_KEY = "session_start_type";
    public static final String NORMAL = "normal";
    public static final String BACKGROUND = "background";
    public static final String CRASH = "crash";

    private static Context appContext = null;

    private SharedPreferences getPrefs(String fileName) {
        return appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static final PreferenceStore getInstance(@NonNull Context applicationContext) {
        appContext = applicationContext;
        return PreferenceStoreHolder.INSTANCE;
    }

    /**
     * commit writes to disk synchronously before returning; its boolean result is discarded.
     */
    public void putLong(@NonNull String fileName, @NonNull String key, long value) {
        SharedPreferences.Editor editor = getPrefs(fileName).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(@NonNull String fileName, @NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = getPrefs(fileName).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public long getLong(@NonNull String fileName, @NonNull String key, long defaultValue) {
        return getPrefs(fileName).getLong(key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is absent from that file.
     */
    public String getString(@NonNull String fileName, @NonNull String key, String defaultValue) {
        return getPrefs(fileName).getString(key, defaultValue);
    }

    private PreferenceStore() {
    }

    private static class PreferenceStoreHolder {
        private final static PreferenceStore INSTANCE = new PreferenceStore();
    }

}
