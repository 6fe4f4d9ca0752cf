/*
 * Exposes two JavaScript-callable methods to web content. One returns device data as a JSON
 * string; the other turns a JSON event from the page into a tracked event with string attributes.
 * Only methods marked @JavascriptInterface can be called from the page.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The object web pages reach as "HubbleData_APP_JS_Bridge": they read the device data and
 * track events through the app's tracker.
 */
public class JsBridge {
    private final Context context;
    private final JSONObject deviceInfo;

    public JsBridge(Context context, JSONObject deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        // Keys from the constructor's JSON are copied first, so the four device fields put
        // afterwards replace any keys with the same name. On an exception the JSON built so far is
        // still returned.
        try {
            if (deviceInfo != null) {
                Iterator<String> keys = deviceInfo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    info.put(key, deviceInfo.opt(key));
                }
            }
            info.put("deviceUdid", DeviceInfo.getUdid(context));
            info.put("deviceOs", DeviceInfo.getOsName());
            info.put("deviceOsVersion", DeviceInfo.getOsVersion());
            info.put("deviceModel", DeviceInfo.getModel());
        } catch (Exception e) {
            Logger.debug("DA.JsBridge", "device info: " + e);
        }
        return info.toString();
    }

    /**
     * Tracks {"eventId": ..., "attributes": {...}} sent by the page.
     */
    @JavascriptInterface
    public void trackEvent(String json) {
        DATracker tracker = DATracker.getTrackerInstance();
        // Events sent before the tracker exists are dropped without a log.
        if (tracker == null) {
            return;
        }
        // A body that is not JSON, or that lacks "eventId", throws here, and the event is dropped
        // with a debug log.
        try {
            JSONObject event = new JSONObject(json);
            Map<String, String> attributes = new HashMap<>();
            AnalyticsJsonBuilder.jsonToStringMap(String.valueOf(event.optJSONObject("attributes")), attributes);
            tracker.trackEventWithProps(event.getString("eventId"), attributes);
        } catch (Exception e) {
            Logger.debug("DA.JsBridge", "Bad event from page: " + json);
        }
    }
}
