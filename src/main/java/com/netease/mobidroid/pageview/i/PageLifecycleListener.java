/*
 * Callbacks for the pause and resume of an activity.
 */
package com.netease.mobidroid.pageview.i;

public interface PageLifecycleListener {
    void onActivityPause();

    void onActivityResume();
}
