/*
 * Gives each activity its own page timer and drives it from activity lifecycle callbacks. The
 * timer is made on creation, or on resume if none exists. Resume and pause are forwarded to it,
 * and the entry is dropped on destroy. The factory may return null when page tracking is off; the
 * map then holds null and the calls are skipped.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.mobidroid.pageview.i.PageLifecycleListener;

import java.util.WeakHashMap;

public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak keys let an activity whose destroy callback never arrives still be collected with its
     * timer.
     */
    private WeakHashMap<Activity, PageLifecycleListener> trackerMap = new WeakHashMap<>();

    private WeakHashMap<Activity, PageLifecycleListener> getTrackerMap() {
        if (trackerMap == null) {
            trackerMap = new WeakHashMap<>();
        }
        return trackerMap;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        getTrackerMap().put(activity, PageTrackerFactory.getInstance().createActivityTimer(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getTrackerMap().remove(activity);
    }


    @Override
    public void onActivityPaused(Activity activity) {
        PageLifecycleListener lifecycleListener = getTrackerMap().get(activity);
        if (lifecycleListener != null) {
            lifecycleListener.onActivityPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PageLifecycleListener lifecycleListener = getTrackerMap().get(activity);
        if (lifecycleListener == null) {
            // Creation is retried on every resume while the entry is null. For example, an
            // activity created before the factory was enabled gets its timer on its first resume
            // after that.
            lifecycleListener = PageTrackerFactory.getInstance().createActivityTimer(activity);
            getTrackerMap().put(activity, lifecycleListener);
        }
        if (lifecycleListener != null) {
            lifecycleListener.onActivityResume();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }


}
