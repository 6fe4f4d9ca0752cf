package ne.sc.scadj.util;

import com.netease.mobidroid.d_2;

public class AnalyticsHelper
{
    /**
     * Passes eventId on unchanged; nothing is checked or caught here.
     */
    public static void trackEvent(String eventId)
    {
        d_2.c0().O0(eventId);
    }
}
