/*
 * Static wrappers over android.util.Log that drop every message while enabled is false, except
 * error, which always writes. dump and trace both write at verbose level, and d is a short form of
 * debug.
 */
package com.netease.mobidroid;

import android.util.Log;

/**
 * Log output of the tracker, written only while logging is enabled
 * ({@link AgentHolder#setLogEnabled(boolean)}).
 */
public class Logger {
    /**
     * volatile, so a change made on one thread is seen by log calls on any other thread.
     */
    static volatile boolean enabled = false;

    public static void dump(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // No enabled check: errors are logged even with logging off.
        Log.e(tag, msg);
    }
}
