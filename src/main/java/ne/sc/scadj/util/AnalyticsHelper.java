/*
 * Sends an event name to the shared DATracker instance, which records it for analytics.
 */
package ne.sc.scadj.util;

import com.netease.mobidroid.DATracker;

public class AnalyticsHelper
{
    public static void trackEvent(String eventId)
    {
        DATracker.getTrackerInstance().trackEventName(eventId);
    }
}
