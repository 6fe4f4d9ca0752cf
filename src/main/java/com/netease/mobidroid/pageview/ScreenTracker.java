/*
 * Emits "pv" screen events. Activity callbacks keep a weak reference to the current activity.
 * Fragments report themselves through registerFragment and unregisterFragment, which record them
 * per activity and keep a weak reference to the current fragment. A resumed activity clears the
 * current fragment and is tracked at once, unless it enables fragment tracking; then the event
 * comes when a fragment registers. trackScreen builds the name, title, url, referrer and extra
 * properties and sends them to the tracker.
 */
package com.netease.mobidroid.pageview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobidroid.AgentHolder;
import com.netease.mobidroid.AgentHolder.FragmentTypes;
import com.netease.mobidroid.AgentHolder.KeyValuePair;
import com.netease.mobidroid.AgentHolder.Logger;
import com.netease.mobidroid.AnalyticsJsonBuilder;
import com.netease.mobidroid.DATracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@TargetApi(14)
public class ScreenTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "DA.ScreenLifecycleCallbacks";
    /**
     * Set by init; getInstance returns null before that.
     */
    public static ScreenTracker instance;
    private WeakReference activityRef = new WeakReference(null);
    private WeakReference fragmentRef = new WeakReference(null);
    /**
     * Keyed by activity hashCode, then by fragment hashCode, mapping to the fragment view's
     * hashCode and the fragment's simple class name. It is static, so all instances share it.
     */
    public static HashMap<Integer, HashMap<Integer, KeyValuePair<Integer, String>>> activityFragments = new HashMap<>();
    /**
     * The url of the last tracked PageInfoProvider screen, sent as the next such screen's
     * $referrer. For example, page A with url "a" followed by page B gives B a $referrer of "a".
     */
    private String lastReferrer;

    private ScreenTracker(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public static void init(Context context) {
        instance = new ScreenTracker(context);
    }

    public static ScreenTracker getInstance() {
        return instance;
    }

    private boolean isFragmentOfActivity(Activity activity, Object fragment) {
        // Accepts both platform and AndroidX fragments whose host is the given activity.
        return fragment != null && (((fragment instanceof Fragment) && ((Fragment) fragment).getActivity() == activity) ||
                ((fragment instanceof androidx.fragment.app.Fragment) && ((androidx.fragment.app.Fragment)fragment).getActivity() == activity));
    }

    private void trackScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        DATracker dATracker = DATracker.getTrackerInstance();
        if (dATracker == null) {
            return;
        }

        HashSet<String> presetEvents = dATracker.getPresetKeys();
        // Activities whose canonical name is among the preset keys are never tracked here.
        if (null != presetEvents && presetEvents.contains(activity.getClass().getCanonicalName())) {
            return;
        }
        if (!AgentHolder.getSettings().isPageTrackingEnabled()) {
            return;
        }

        Map<String, String> properties = new HashMap<>();
        String screenName = activity.getClass().getSimpleName();
        properties.put("$screenTitle", String.valueOf(activity.getTitle()));

        Object fragment = getCurrentFragment();
        if (fragment != null) {
            // A current fragment is reported only when its activity enables fragment tracking;
            // otherwise nothing is sent for this screen.
            if (!(activity instanceof FragmentTrackable) || !(((FragmentTrackable) activity).isTrackingEnabled())) {
                Logger.debug(TAG, String.format("Discards Fragment Screen: %s. Its activity does not enable it.", fragment));
                return;
            }

            // Activity连着Fragment
            screenName = screenName + "/" + fragment.getClass().getSimpleName();
        } else {
            // Activity没连着Fragment
            fragment = activity;
        }

        properties.put("$screenName", screenName);
        if (fragment instanceof PageInfoProvider) {
            PageInfoProvider trackable = (PageInfoProvider) fragment;
            String url = trackable.getUrl();
            String title = trackable.getTitle();

            Map<String, String> params = trackable.getProperties();
            if (null != params) {
                // The $referrer, $url and $screenTitle values written after this, when non-empty,
                // take precedence over provider keys of the same name.
                AnalyticsJsonBuilder.copyStringMap(params, properties, true);
            }
            if (!TextUtils.isEmpty(lastReferrer)) {
                properties.put("$referrer", lastReferrer);
            }
            if (!TextUtils.isEmpty(url)) {
                properties.put("$url", url);
            }
            // Assigned even when url is empty, so a screen without a url clears the referrer for
            // the next one.
            lastReferrer = url;
            if (!TextUtils.isEmpty(title)) {
                properties.put("$screenTitle", title);
            }
        }

        dATracker.trackCustomEventWithProps("pv", "da_screen", 0, 0.0, 0.0, properties);
    }

    private boolean isFragmentOfCurrentActivity(Object fragment) {
        Activity activity = getCurrentActivity();
        return activity != null && isFragmentOfActivity(activity, fragment);
    }

    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            // A null activity is ignored and the previous reference is kept.
            this.activityRef = new WeakReference(activity);
        }
    }

    // Records the fragment under its activity, makes it current and tracks the screen
    public void registerFragment(Object fragment) {
        // Fragments of any activity other than the current one are ignored.
        if (!isFragmentOfCurrentActivity(fragment)) {
            return;
        }
        int activityHash;
        int viewHash;
        if (fragment instanceof Fragment) {
            Fragment tempFragment = (Fragment) fragment;
            activityHash = tempFragment.getActivity().hashCode();
            // Requires the fragment's view to exist, because getView() is dereferenced.
            viewHash = tempFragment.getView().hashCode();
        } else if (FragmentTypes.isSupportFragment(fragment)) {
            androidx.fragment.app.Fragment tempFragment = (androidx.fragment.app.Fragment) fragment;
            activityHash = tempFragment.getActivity().hashCode();
            viewHash = tempFragment.getView().hashCode();
        } else {
            return;
        }

        HashMap<Integer, KeyValuePair<Integer, String>> fragments = activityFragments.get(activityHash);
        if (fragments == null) {
            fragments = new HashMap<>();
        }
        // Registering the same fragment again replaces its entry.
        fragments.put(fragment.hashCode(), new KeyValuePair<>(viewHash, fragment.getClass().getSimpleName()));
        activityFragments.put(activityHash, fragments);
        this.fragmentRef = new WeakReference(fragment);

        // The registered fragment becomes current, so this screen event carries the
        // activity/fragment name.
        trackScreen(getCurrentActivity());
    }

    public Object getCurrentFragment() {
        return fragmentRef.get();
    }

    public void unregisterFragment(Object fragment) {
        if (!isFragmentOfCurrentActivity(fragment)) {
            return;
        }

        int activityHash;
        if (fragment instanceof Fragment) {
            activityHash = ((Fragment) fragment).getActivity().hashCode();
        } else if (FragmentTypes.isSupportFragment(fragment)) {
            activityHash = ((androidx.fragment.app.Fragment) fragment).getActivity().hashCode();
        } else {
            return;
        }

        HashMap<Integer, KeyValuePair<Integer, String>> fragments = activityFragments.get(activityHash);
        int hashCode = fragment.hashCode();
        if (fragments != null && fragments.containsKey(hashCode)) {
            fragments.remove(hashCode);
        }

        // The current fragment is cleared only when it is the one leaving.
        if (fragment == getCurrentFragment()) {
            this.fragmentRef.clear();
        }
    }

    public Activity getCurrentActivity() {
        return (Activity) this.activityRef.get();
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.debug("DA.AppState", "onActivityCreated " + activity.toString());
        setCurrentActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {

        Logger.debug("DA.AppState", "onActivityDestroyed " + activity.toString());

        int activityHash = activity.hashCode();
        // Drops the destroyed activity's fragment records.
        if (activityFragments.containsKey(activityHash)) {
            HashMap<Integer, KeyValuePair<Integer, String>> fragments = activityFragments.get(activityHash);
            activityFragments.remove(activityHash);
        }
    }

    public void onActivityPaused(Activity activity) {
        Logger.debug("DA.AppState", "onActivityPaused " + activity.toString());
    }

    public void onActivityResumed(Activity activity) {
        Logger.debug("DA.AppState", "onActivityResumed " + activity.toString());

        setCurrentActivity(activity);
        // Clearing the fragment on resume keeps a fragment of an earlier screen from being
        // attributed to this activity.
        this.fragmentRef.clear();

        // Activities that enable fragment tracking send no event here; registerFragment tracks
        // them instead.
        if (((activity instanceof FragmentTrackable) && ((FragmentTrackable) activity).isTrackingEnabled())) {
            return;
        }
        trackScreen(activity);
    }

    public void onActivityStopped(Activity activity) {
        Logger.debug("DA.AppState", "onActivityStopped " + activity.toString());
    }

    public void onActivityStarted(Activity activity) {
        Logger.debug("DA.AppState", "onActivityStarted " + activity.toString());
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.debug("DA.AppState", "onActivitySaveInstanceState " + activity.toString());
    }
}
