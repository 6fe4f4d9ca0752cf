/*
 * Base for platform fragments that forwards lifecycle and visibility changes to a page timer from
 * the factory. The timer exists from attach until detach. Every callback checks it for null,
 * because the factory returns null while tracking is off.
 */
package com.netease.mobidroid.pageview;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.netease.mobidroid.pageview.i.FragmentPageListener;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class HubbleBaseFragment extends Fragment {
    private FragmentPageListener pageTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pageTracker = PageTrackerFactory.getInstance().createFragmentTimer(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23, the framework calls onAttach(Context), which in turn calls this method.
        // Creating the timer only below API 23 avoids replacing the one just made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pageTracker = PageTrackerFactory.getInstance().createFragmentTimer(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageTracker = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageTracker != null) {
            pageTracker.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageTracker != null) {
            // The visibility hint lets the timer ignore pause and resume of fragments the user
            // can't see, such as off-screen pages.
            pageTracker.onPause(getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageTracker != null) {
            pageTracker.onResume(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (pageTracker != null) {
            // isResumed keeps hint changes that arrive before resume from starting the timer;
            // onResume covers that case instead.
            pageTracker.onUserVisibleHintChanged(isVisibleToUser, isResumed());
        }
    }
}
