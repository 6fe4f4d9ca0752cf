/*
 * Event data for one page duration. It holds a random uppercase UUID under the "$id" property, the
 * page name, and an event id that defaults to "da_duration_" plus the page name. For example, page
 * "com.a.Main" gives eventId "da_duration_com.a.Main".
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PageEventData {
    private final static String TITLE_KEY = "$title";
    private static final String ID_KEY = "$id";
    private static final String DURATION_PREFIX = "da_duration_";

    String pageName;

    public Map<String, String> properties;

    /**
     * 事件Id, 默认为 da_duration_ 加页面类名
     */
    public String eventId;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PageEventData(String pageName) {
        generateId();
        setPageName(pageName);
    }


    private void generateId() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(ID_KEY, uuid);
    }


    private void setPageName(String pageName) {
        this.pageName = pageName;
        // eventId is still null during construction, so the default is always applied here. A
        // provider's id can replace it later in PageTimer.
        if (TextUtils.isEmpty(eventId)) {
            eventId = DURATION_PREFIX + pageName;
        }
    }


    /**
     * Here eventId stays null and only "$id" is set. PageTimer copies a provider's eventId only
     * when it is non-empty.
     */
    public PageEventData() {
        generateId();
    }

}
