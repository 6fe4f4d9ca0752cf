/*
 * Sends the current activity's class name and title to the AB session as a "screen" message. It
 * does nothing unless a tracker, a connected session and a current activity all exist.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Context;

import com.netease.mobidroid.pageview.ScreenTracker;

import org.json.JSONObject;

/**
 * Tells the AB session which screen the app shows.
 */
public class DAScreenSharer {
    public static void start(Context context) {
        DATracker tracker = DATracker.getTrackerInstance();
        ConnectionHandle connection = tracker == null ? null : tracker.getVisualTracker();
        ScreenTracker screens = ScreenTracker.getInstance();
        Activity activity = screens == null ? null : screens.getCurrentActivity();
        // Each lookup above can give null, so all three are checked before the message is built.
        if (connection == null || !connection.isConnected() || activity == null) {
            return;
        }
        try {
            JSONObject screen = new JSONObject();
            screen.put("dataType", "screen");
            screen.put("screenName", activity.getClass().getSimpleName());
            // String.valueOf turns a null title into "null".
            screen.put("screenTitle", String.valueOf(activity.getTitle()));
            connection.sendEvent(screen.toString());
        } catch (Exception e) {
            Logger.debug("DA.ScreenSharer", "Cannot share screen: " + e);
        }
    }
}
