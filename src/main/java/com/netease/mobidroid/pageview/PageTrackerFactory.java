/*
 * Singleton, created on first use, that produces page timers. register hooks an
 * ActivityPageTracker into the application's activity callbacks and marks the factory initialized.
 * Until then, and whenever page tracking is off in settings, both create methods return null, so
 * callers must check. Each successful call returns a new PageTimer under one of its two
 * interfaces.
 */
package com.netease.mobidroid.pageview;

import android.app.Application;
import android.content.Context;

import com.netease.mobidroid.AgentHolder;
import com.netease.mobidroid.pageview.i.FragmentPageListener;
import com.netease.mobidroid.pageview.i.PageLifecycleListener;

public class PageTrackerFactory {

    private static class Holder {

        private static PageTrackerFactory INSTANCE;

        public static PageTrackerFactory getInstance() {
            if (INSTANCE == null) {
                INSTANCE = new PageTrackerFactory();
            }
            return INSTANCE;
        }
    }

    private boolean initialized;


    public static PageTrackerFactory getInstance() {
        return Holder.getInstance();
    }


    public void register(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityPageTracker());
        initialized = true;
    }


    public FragmentPageListener createFragmentTimer(Object context) {
        if (initialized && AgentHolder.getSettings().isPageTrackingEnabled()) {
            return new PageTimer(context);
        }
        return null;
    }

    public PageLifecycleListener createActivityTimer(Object context) {
        if (initialized && AgentHolder.getSettings().isPageTrackingEnabled()) {
            return new PageTimer(context);
        }
        return null;
    }
}
