/*
 * Callbacks a fragment page gets for pause, resume, hidden and user-visible-hint changes.
 */
package com.netease.mobidroid.pageview.i;

public interface FragmentPageListener {
    void onPause(boolean visible);

    void onResume(boolean visible);

    void onHiddenChanged(boolean hidden);

    void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isResumed);
}
