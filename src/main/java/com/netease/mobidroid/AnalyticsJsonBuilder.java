/*
 * Turns session, activation, campaign, device-head and custom events into JSON strings, each
 * terminated by a newline. Every builder catches JSONException, logs it and returns "", so a
 * failed line adds nothing when lines are joined. The two session builders share sessionJson for
 * their common fields, and the head, activation and campaign builders take device facts from
 * DeviceInfo. The remaining helpers convert between JSON text and Java maps and copy one map into
 * another.
 */
package com.netease.mobidroid;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the lines of an upload: one JSON object a line, each ending with "\n".
 */
public class AnalyticsJsonBuilder {
    private static final String TAG = "DA.JsonBuilder";

    /**
     * Start line of a session: sessionStart becomes occurTime, and sessionNum and
     * lastSessionLength are put as given.
     */
    public static String buildSessionSummaryWithAttributesJson(String sessionUuid, String userId,
            long sessionStart, long sessionNum, long lastSessionLength, double latitude, double longitude,
            Map<String, String> attributes) {
        try {
            JSONObject json = sessionJson("da_session_start", sessionUuid, userId, sessionStart, latitude, longitude);
            json.put("sessionNum", sessionNum);
            json.put("lastSessionLength", lastSessionLength);
            // Null attributes become an empty map, so "attributes" is written as {} rather than
            // left out.
            json.put("attributes", new JSONObject(attributes == null ? new HashMap<String, String>() : attributes));
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "session start: " + e);
            return "";
        }
    }

    public static String buildSessionSummaryJson(String sessionUuid, String userId, long sessionStart,
            long sessionNum, long lastSessionLength, double latitude, double longitude) {
        // Delegates with null attributes, so the line carries "attributes": {}.
        return buildSessionSummaryWithAttributesJson(sessionUuid, userId, sessionStart, sessionNum,
                lastSessionLength, latitude, longitude, null);
    }

    /**
     * Close line: occurTime is sessionStop, and sessionLength is stop minus start in whatever unit
     * the two share; 1000 and 1600 give 600.
     */
    public static String buildSessionEndJson(String sessionUuid, long sessionStart, long sessionStop,
            String userId, double latitude, double longitude) {
        try {
            JSONObject json = sessionJson("da_session_close", sessionUuid, userId, sessionStop, latitude, longitude);
            json.put("sessionStart", sessionStart);
            json.put("sessionLength", sessionStop - sessionStart);
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "session end: " + e);
            return "";
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so a null sessionUuid or userId is left
     * out. A NaN or infinite latitude or longitude makes put throw JSONException, which the
     * callers turn into "".
     */
    private static JSONObject sessionJson(String eventId, String sessionUuid, String userId, long time,
            double latitude, double longitude) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("dataType", "ie");
        json.put("eventId", eventId);
        json.put("sessionUuid", sessionUuid);
        json.put("userId", userId);
        json.put("occurTime", time);
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        return json;
    }

    /**
     * The head line of a batch: the upload number and what the receiver needs to know of the
     * app and device.
     */
    public static String buildDeviceInfoJson(long uploadNum, long persistedTime, long nowSeconds, String appKey,
            String appId, String appSecret, String appChannel, Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", "head");
            // uploadNum, persistedTime and sendTime are written exactly as passed; no time is read
            // here.
            json.put("uploadNum", uploadNum);
            json.put("persistedTime", persistedTime);
            json.put("sendTime", nowSeconds);
            json.put("appKey", appKey);
            json.put("appVersion", appId);
            // The channel falls back to appSecret only when appChannel is null; a null channel
            // with appSecret "x" writes "x".
            json.put("appChannel", appChannel != null ? appChannel : appSecret);
            // getUdid may read or create the stored id on its first call, so building this line
            // can touch preferences.
            json.put("deviceUdid", DeviceInfo.getUdid(context));
            json.put("deviceModel", DeviceInfo.getModel());
            json.put("deviceManufacturer", DeviceInfo.getManufacturer());
            json.put("deviceOs", DeviceInfo.getOsName());
            json.put("deviceOsVersion", DeviceInfo.getOsVersion());
            json.put("devicePlatform", DeviceInfo.getDeviceType(context));
            json.put("networkType", DeviceInfo.getNetworkType(context));
            json.put("sdkType", DeviceInfo.getPlatform());
            json.put("sdkVersion", DeviceInfo.getSdkVersion());
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "head: " + e);
            return "";
        }
    }

    public static String buildActivateJson(Context context, String appKey, String appId, String appSecret,
            String sessionId) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", "ie");
            json.put("eventId", "da_activate");
            json.put("sessionUuid", sessionId);
            // occurTime is in seconds: currentTimeMillis divided by 1000 and truncated, so 1500 ms
            // gives 1.
            json.put("occurTime", System.currentTimeMillis() / 1000);
            json.put("appKey", appKey);
            json.put("appVersion", appId);
            // Unlike the head line, appChannel here is appSecret directly, with no fallback.
            json.put("appChannel", appSecret);
            json.put("deviceUdid", DeviceInfo.getUdid(context));
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "activate: " + e);
            return "";
        }
    }

    /**
     * Campaign line: the same app fields as activation plus model and OS, but without a session
     * id.
     */
    public static String buildClientInfoJson(Context context, String appKey, String appId, String appSecret) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", "ie");
            json.put("eventId", "da_campaign");
            json.put("occurTime", System.currentTimeMillis() / 1000);
            json.put("appKey", appKey);
            json.put("appVersion", appId);
            json.put("appChannel", appSecret);
            json.put("deviceUdid", DeviceInfo.getUdid(context));
            json.put("deviceModel", DeviceInfo.getModel());
            json.put("deviceOs", DeviceInfo.getOsName());
            json.put("deviceOsVersion", DeviceInfo.getOsVersion());
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "client info: " + e);
            return "";
        }
    }

    public static String buildEventJson(String dataType, String eventId, String sessionId, long timeMillis,
            int count, String userId, double sum, double duration, String label, String description,
            HashMap<String, String> attributes) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataType", dataType);
            json.put("eventId", eventId);
            json.put("sessionUuid", sessionId);
            // timeMillis becomes seconds by integer division, so 2999 ms becomes 2.
            json.put("occurTime", timeMillis / 1000);
            json.put("count", count);
            json.put("userId", userId);
            // A NaN or infinite sum or duration makes put throw, and the whole line becomes "".
            json.put("sum", sum);
            json.put("duration", duration);
            json.put("label", label);
            json.put("description", description);
            json.put("attributes", new JSONObject(attributes == null ? new HashMap<String, String>() : attributes));
            return json.toString() + "\n";
        } catch (JSONException e) {
            Logger.debug(TAG, "event: " + e);
            return "";
        }
    }

    public static String mapToJson(Map map) {
        // A null map gives "{}".
        return new JSONObject(map == null ? new HashMap() : map).toString();
    }

    /**
     * Adds the string values of a JSON object to the map; null or bad JSON adds nothing.
     */
    public static void jsonToStringMap(String json, Map<String, String> map) {
        // Null or empty text returns before parsing and leaves the map unchanged.
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their text, and a JSON
                // null into "null"; keys already in the map are overwritten.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // The constructor fails before any key is added, so bad text leaves the map as it was.
            Logger.debug(TAG, "not a JSON object: " + json);
        }
    }

    /**
     * Works like jsonToStringMap but keeps JSON types: nested objects stay JSONObject, arrays stay
     * JSONArray and null stays JSONObject.NULL.
     */
    public static void jsonToObjectMap(String json, HashMap<String, Object> map) {
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "not a JSON object: " + json);
        }
    }

    /**
     * Copies src into dst; a key dst already has is replaced only when overwrite is true.
     */
    public static void copyStringMap(Map<String, String> src, Map<String, String> dst, boolean overwrite) {
        if (src == null || dst == null) {
            return;
        }
        for (Map.Entry<String, String> entry : src.entrySet()) {
            // With dst {a:1} and src {a:2,b:3}, the result is {a:1,b:3} without overwrite and
            // {a:2,b:3} with it.
            if (overwrite || !dst.containsKey(entry.getKey())) {
                dst.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Follows the same rule as copyStringMap, into a map of objects; the copied values stay
     * strings.
     */
    public static void copyObjectMap(Map<String, String> src, HashMap<String, Object> dst, boolean overwrite) {
        if (src == null || dst == null) {
            return;
        }
        for (Map.Entry<String, String> entry : src.entrySet()) {
            if (overwrite || !dst.containsKey(entry.getKey())) {
                dst.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
