/*
 * Turns the app's activity lifecycle into tracking sessions by counting started activities. The
 * start that takes the count from 0 to 1 opens a session, and the stop that takes it back to 0
 * closes one. Created activities are counted separately for getCreatedActivityCount. Opening reads
 * the last session's uuid, start and stop from the preferences, picks a start type, stores the new
 * uuid, start and type, and then reports them. Closing stores the stop time first and then reports
 * the close. sessionMap builds the property map that both paths send to the tracker.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens a session when the first activity starts and closes it when the last one stops; the
 * app comes to the foreground and goes to the background with them. Session times are in
 * seconds and kept in the preferences (da_session), so a session left by a killed process is
 * closed at the next start.
 */
public class ForegroundSessionTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "DA.ForegroundSession";
    private final Context context;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; only the 0-to-1 and
     * 1-to-0 steps do session work.
     */
    private int startedActivities = 0;
    private int createdActivities = 0;
    /**
     * Set by the first trip to the background and never reset, so each later opening that is not a
     * crash is typed as a background start.
     */
    private boolean wentBackground = false;

    public ForegroundSessionTracker(Context context, DiskBasedCache abTestStore) {
        this.context = context.getApplicationContext();
    }

    public int getCreatedActivityCount() {
        return createdActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count changes before the tracker check, so a start with no tracker still counts. If
        // the first start finds no tracker, no session opens until the count returns to 0 and
        // rises again.
        startedActivities++;
        DATracker tracker = DATracker.getTrackerInstance();
        if (startedActivities != 1 || tracker == null) {
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String lastUuid = prefs.getString(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_UUID_KEY, null);
        long lastStart = prefs.getLong(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_START_TIME_KEY, 0);
        long lastStop = prefs.getLong(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_STOP_TIME_KEY, 0);
        String startType = PreferenceStore.NORMAL;
        // A finished session has its stop at or after its start, for example start 500 and stop
        // 620. Start 500 with stop 0 or 480 means no stop was written for it. With no stored uuid
        // nothing is closed.
        if (lastUuid != null && lastStop < lastStart) {
            // The last session never stopped: the process ended with it.
            tracker.closeWithProperties(sessionMap(lastUuid, lastStart, lastStart, null));
            // The crash type wins over the background type when both apply.
            startType = PreferenceStore.CRASH;
        } else if (wentBackground) {
            startType = PreferenceStore.BACKGROUND;
        }
        // Seconds by integer division: 5123 ms gives 5.
        long now = System.currentTimeMillis() / 1000;
        String uuid = UUID.randomUUID().toString().toUpperCase();
        prefs.putString(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_UUID_KEY, uuid);
        prefs.putLong(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_START_TIME_KEY, now);
        prefs.putString(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_START_TYPE_KEY, startType);
        // Stop time 0 marks the new session as open in the reported properties.
        tracker.resumeTracking(sessionMap(uuid, now, 0, startType));
        tracker.notifyAppForeground();
        Logger.debug(TAG, "The app comes to the foreground");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        DATracker tracker = DATracker.getTrackerInstance();
        if (startedActivities != 0 || tracker == null) {
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String uuid = prefs.getString(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_UUID_KEY, null);
        long start = prefs.getLong(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_START_TIME_KEY, 0);
        long now = System.currentTimeMillis() / 1000;
        // Writing the stop before reporting lets the next opening see this session as finished, so
        // it is not closed a second time as a crash.
        prefs.putLong(PreferenceStore.DA_SESSION_KEY, PreferenceStore.SESSION_STOP_TIME_KEY, now);
        wentBackground = true;
        tracker.closeWithProperties(sessionMap(uuid, start, now, null));
        tracker.notifyAppBackground();
        tracker.stopAbTestExperiment();
        Logger.debug(TAG, "The app enters into the background");
    }

    private Map<String, Object> sessionMap(String uuid, long start, long stop, String startType) {
        Map<String, Object> map = new HashMap<>();
        map.put(PreferenceStore.SESSION_UUID_KEY, uuid);
        map.put(PreferenceStore.SESSION_START_TIME_KEY, start);
        map.put(PreferenceStore.SESSION_STOP_TIME_KEY, stop);
        // Close maps carry no start type; only openings pass one.
        if (startType != null) {
            map.put(PreferenceStore.SESSION_START_TYPE_KEY, startType);
        }
        return map;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Decremented on destroy, so the count is the number of created activities not yet
        // destroyed.
        createdActivities--;
    }
}
