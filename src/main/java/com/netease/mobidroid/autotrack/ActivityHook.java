/*
 * Tracks the activity in front through lifecycle callbacks that init registers on the Application.
 * A resumed activity becomes current, and its pause clears it. Each init call registers another
 * instance.
 */
package com.netease.mobidroid.autotrack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Knows the activity in front, for the automatic tracking.
 */
public class ActivityHook implements Application.ActivityLifecycleCallbacks {
    /**
     * volatile so getCurrentActivity reads the latest value from any thread. It is null between a
     * pause and the next resume.
     */
    private static volatile Activity current;

    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityHook());
    }

    public static Activity getCurrentActivity() {
        return current;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check stops a late pause of one activity from clearing another activity
        // that has already resumed.
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
