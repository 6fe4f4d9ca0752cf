package com.netease.mobidroid.pageview;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.mobidroid.pageview.i.FragmentPageListener;

/**
 * AndroidX counterpart of HubbleBaseFragment. pageTimer is null when page tracking is off or the
 * factory is not registered, so every callback checks it.
 */
public class PageFragment extends Fragment {
    private FragmentPageListener pageTimer;

    @Override
    public void E0() {
        super.E0();
        pageTimer = null;
    }

    @Override
    public void G0(boolean hidden) {
        super.G0(hidden);
        if (pageTimer != null) {
            pageTimer.onHiddenChanged(hidden);
        }
    }

    @Override
    public void M0() {
        super.M0();
        if (pageTimer != null) {
            pageTimer.onPause(U());
        }
    }

    @Override
    public void R0() {
        super.R0();
        if (pageTimer != null) {
            pageTimer.onResume(U());
        }
    }

    @Override
    public void e2(boolean isVisibleToUser) {
        super.e2(isVisibleToUser);
        if (pageTimer != null) {
            pageTimer.onUserVisibleHintChanged(isVisibleToUser, m0());
        }
    }

    @Override
    public void t0(Context context) {
        super.t0(context);
        pageTimer = PageTrackerFactory.getInstance().createFragmentTimer(this);
    }
}
