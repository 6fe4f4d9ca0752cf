/*
 * AndroidX fragment base that forwards lifecycle and visibility changes to a page timer. The timer
 * is created on attach and dropped on detach, and is null when the factory declines, so each
 * callback checks it first.
 */
package com.netease.mobidroid.pageview;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.mobidroid.pageview.i.FragmentPageListener;

public class PageFragment extends Fragment {
    private FragmentPageListener pageTimer;

    @Override
    public void onDetach() {
        super.onDetach();
        pageTimer = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageTimer != null) {
            pageTimer.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTimer != null) {
            // The visibility hint keeps pages that aren't shown, such as off-screen pager pages,
            // from being timed.
            pageTimer.onPause(getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageTimer != null) {
            pageTimer.onResume(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageTimer != null) {
            pageTimer.onUserVisibleHintChanged(isVisibleToUser, isResumed());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // AndroidX always calls onAttach(Context), so this single hook creates the timer.
        pageTimer = PageTrackerFactory.getInstance().createFragmentTimer(this);
    }
}
