/*
 * Measures how long a page is visible and reports it as a tracker event. Each lifecycle hook maps
 * to a start or a stop. startTimer records the wall-clock start and sets running, and stopTimer
 * reports the elapsed time and clears it. On stop, the target's PageDataProvider, if it implements
 * one, may add properties and override the event id first. The provider is held weakly so the
 * timer doesn't keep the page alive.
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import com.netease.mobidroid.AgentHolder.Logger;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.pageview.i.FragmentPageListener;
import com.netease.mobidroid.pageview.i.PageDataProvider;
import com.netease.mobidroid.pageview.i.PageLifecycleListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PageTimer implements PageLifecycleListener, FragmentPageListener {

    /**
     * A stop under this many milliseconds after the start is ignored and the timer keeps running.
     * For example, with a start at 1000, a stop at 1030 is skipped and a later stop at 1200
     * reports 200.
     */
    private static final long MIN_DURATION_MS = 50L;
    private static final String TAG = "PageTrack23";
    private static final String PAGE_DURATION_EVENT = "page_duration";

    private WeakReference<PageDataProvider> trackerRef;
    private PageEventData pageData;

    private boolean running;
    private long startTime;


    public PageTimer(Object context) {
        bindTarget(context);
    }


    private void reportDuration(PageEventData event) {
        if (null == event || TextUtils.isEmpty(event.eventId)) {
            return;
        }
        int duration = -1;
        try {
            duration = (int) (System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DATracker.getTrackerInstance().trackEventWithTagsAndProps(event.eventId, duration, PAGE_DURATION_EVENT, "", event.properties);
        Logger.info(TAG, event.pageName + ": stopTimer ; eventId: " + event.eventId + "; costTime: " + duration);
    }


    private void bindTarget(Object context) {
        if (context == null) {
            return;
        }
        if (context instanceof PageDataProvider) {
            trackerRef = new WeakReference<>((PageDataProvider) context);
        }
        // The canonical name becomes the page name. It is null for anonymous or local classes,
        // which gives the event id "da_duration_null".
        pageData = new PageEventData(context.getClass().getCanonicalName());
    }


    private void log(String log) {
        if (pageData == null) {
            return;
        }
        Logger.info(TAG, pageData.pageName + ": " + log);
    }


    private void startTimer() {
        if (running) {
            log("Already started");
            return;
        }
        startTime = System.currentTimeMillis();
        running = true;
        Logger.info(TAG, pageData.pageName + ": " + "startTimer");
    }


    private void stopTimer() {

        // This check runs before the running check, so a quick stop leaves the timer running and
        // the next stop measures from the original start.
        if (System.currentTimeMillis() - startTime < MIN_DURATION_MS) {
            log("Too short to stop");
            return;
        }
        if (!running) {
            log("Already stopped");
            return;
        }

        if (trackerRef != null && trackerRef.get() != null && trackerRef.get().getPageData() != null) {
            PageEventData pageEventData = trackerRef.get().getPageData();
            Map<String, String> properties = pageEventData.properties;
            if (properties != null && !properties.isEmpty()) {
                // Properties merge into the same pageData on every stop. Keys from earlier stops
                // persist and same-named keys are overwritten, and one "$id" is reused for all
                // reports from this timer unless the provider supplies its own.
                pageData.properties.putAll(pageEventData.properties);
            }
            if (!TextUtils.isEmpty(pageEventData.eventId)) {
                pageData.eventId = pageEventData.eventId;
            }
        }
        reportDuration(pageData);
        running = false;
    }


    @Override
    public void onActivityPause() {
        log("onActivityPause");
        stopTimer();
    }

    @Override
    public void onActivityResume() {
        log("onActivityResume");
        startTimer();
    }


    @Override
    public void onPause(boolean visible) {
        log("onPause");
        // Fragment pause and resume act only when the fragment is visible to the user.
        if (visible) {
            stopTimer();
        }
    }

    @Override
    public void onResume(boolean visible) {
        log("onResume");
        if (visible) {
            startTimer();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        log("onHiddenChanged : " + hidden);
        if (!hidden) {
            startTimer();
        } else {
            stopTimer();
        }
    }


    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isResumed) {
        log("setUserVisibleHint : isVisibleToUser : " + isVisibleToUser);
        // Hint changes count only while resumed; before that, onResume starts the timer.
        if (isResumed) {
            if (isVisibleToUser) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

}
