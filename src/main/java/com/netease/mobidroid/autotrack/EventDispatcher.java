package com.netease.mobidroid.autotrack;

import android.os.Handler;

/**
 * Runs the automatic tracking work on the main thread.
 */
public class EventDispatcher {
    private static volatile Handler mainHandler;

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    /**
     * Runs the task on the main thread; false before the tracker set the handler.
     */
    public static boolean post(Runnable task) {
        Handler handler = mainHandler;
        return handler != null && handler.post(task);
    }
}
