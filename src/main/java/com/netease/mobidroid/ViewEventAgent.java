/*
 * Static entry points that turn fragment pause, resume and hidden changes into one visible flag.
 * They then register or unregister the fragment with the ScreenTracker.
 */
package com.netease.mobidroid;

import com.netease.mobidroid.pageview.ScreenTracker;

/**
 * Passes fragment visibility to the screen tracker: a shown fragment becomes the current screen.
 */
public class ViewEventAgent {
    public static void onFragmentPause(Object fragment) {
        trackFragmentVisibility(fragment, false);
    }

    public static void onFragmentResume(Object fragment) {
        trackFragmentVisibility(fragment, true);
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        // Hidden means not visible, so the flag is inverted.
        trackFragmentVisibility(fragment, !hidden);
    }

    public static void trackFragmentVisibility(Object fragment, boolean visible) {
        ScreenTracker screens = ScreenTracker.getInstance();
        // With no screen tracker instance, or with a null fragment, the call does nothing.
        if (screens == null || fragment == null) {
            return;
        }
        if (visible) {
            screens.registerFragment(fragment);
        } else {
            screens.unregisterFragment(fragment);
        }
    }
}
