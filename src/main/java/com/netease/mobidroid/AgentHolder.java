/*
 * Keeps the tracker's process-wide settings and AB-session state in one eager instance, reached
 * through getInstance or getSettings, which both return the same object. Every field is volatile,
 * so a write made on one thread is seen by readers on others without locking; only setVersionList
 * takes a lock, on the list object itself. In the AB flow, setVersionList stores the versions a
 * session delivers, and setSelectedVersion marks one as picked and rebuilds the config that
 * getExperimentConfig hands out. startRemoteDebug and setCrashEnabled change more than their own
 * field.
 */
package com.netease.mobidroid;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * The tracker's settings, one per process. Switches default to off except batch upload and page
 * tracking; the AB visual connection keeps its received versions here.
 */
public class AgentHolder {
    /**
     * Created when the class loads, so there is no lazy-init race; the private constructor keeps
     * this the only instance.
     */
    private static final AgentHolder INSTANCE = new AgentHolder();

    private volatile boolean debugEnabled;
    private volatile boolean debugUpload;
    private volatile boolean remoteDebugEnabled;
    private volatile boolean crashEnabled;
    private volatile boolean abExperimentEnabled;
    private volatile boolean abTestEnabled;
    private volatile boolean networkEnabled = true;
    private volatile boolean floatWindowEnabled;
    private volatile boolean locationEnabled;
    private volatile boolean pageTrackingEnabled = true;
    private volatile boolean multiProcessEnabled;
    private volatile boolean batchUploadEnabled = true;
    /**
     * Only the upload interval has a setter in this class, so the batch count stays 50 and batch
     * upload stays on.
     */
    private volatile long batchUploadCount = 50;
    private volatile long uploadIntervalSeconds = 60;
    /**
     * Session timeout in milliseconds, 30 s by default.
     */
    private volatile long sessionTimeout = 30000;
    /**
     * Wall-clock millis of the last config save and the last experiments save, stamped by
     * DiskBasedCache.saveConfig and saveExperiments.
     */
    private volatile long lastAbTestTime;
    private volatile long lastRemoteTime;
    /**
     * 30 minutes is 1,800,000 ms; neither interval has a setter.
     */
    private volatile long abTestInterval = TimeUnit.MINUTES.toMillis(30);
    private volatile long remoteInterval = TimeUnit.MINUTES.toMillis(30);
    private volatile String vTrackServerUrl;
    private volatile String debugMode;
    private volatile String debugType;
    private volatile String remoteDebugToken;
    private volatile JSONObject experimentConfig;
    /**
     * Both start as empty objects rather than null, so readers need no null check; setVersionList
     * refills this same array instead of replacing it.
     */
    private volatile JSONArray versionList = new JSONArray();
    private volatile JSONObject selectedVersion = new JSONObject();
    private volatile DATracker.TrackerCallback trackerCallback;

    private AgentHolder() {
    }

    public static AgentHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same singleton as getInstance; the two names are interchangeable.
     */
    public static AgentHolder getSettings() {
        return INSTANCE;
    }

    /**
     * Alias of isPageTrackingEnabled; both read the same flag.
     */
    public boolean isPageTrackEnabled() {
        return pageTrackingEnabled;
    }

    public boolean isPageTrackingEnabled() {
        return pageTrackingEnabled;
    }

    public void setPageTrackingEnabled(boolean enable) {
        pageTrackingEnabled = enable;
    }

    public boolean isMultiProcessEnabled() {
        return multiProcessEnabled;
    }

    public void setMultiProcessEnabled(boolean enable) {
        multiProcessEnabled = enable;
    }

    public boolean isAbExperimentEnabled() {
        return abExperimentEnabled;
    }

    /**
     * Writes abExperimentEnabled, not abTestEnabled, so it also switches isRemoteAbTestEnabled.
     */
    public void setExperimentEnabled(boolean enable) {
        abExperimentEnabled = enable;
    }

    public boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    public void setAbTestEnabled(boolean enable) {
        abTestEnabled = enable;
    }

    /**
     * Events go to the connected AB session instead of the store only while AB experiments are on.
     */
    public boolean isRemoteAbTestEnabled() {
        // Returns the same flag as isAbExperimentEnabled; abTestEnabled plays no part here.
        return abExperimentEnabled;
    }

    /**
     * The int is widened to long and stored as given, with no range check, so zero or negative
     * values are kept.
     */
    public void setFlushInterval(int seconds) {
        uploadIntervalSeconds = seconds;
    }

    public long getUploadIntervalSeconds() {
        return uploadIntervalSeconds;
    }

    public void setSessionTimeout(long milliseconds) {
        sessionTimeout = milliseconds;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public boolean isBatchUploadEnabled() {
        return batchUploadEnabled;
    }

    public long getBatchUploadCount() {
        return batchUploadCount;
    }

    public String getVTrackServerUrl() {
        return vTrackServerUrl;
    }

    public void setVTrackServerUrl(String url) {
        vTrackServerUrl = url;
    }

    /**
     * The experiment picked in the AB session: {"variable", "varValue"}, or null.
     */
    public JSONObject getExperimentConfig() {
        return experimentConfig;
    }

    public JSONArray getVersionList() {
        return versionList;
    }

    public JSONObject getSelectedVersion() {
        return selectedVersion;
    }

    /**
     * Keeps the versions an AB session received; the list object stays the same for the adapter.
     */
    public void setVersionList(JSONArray versions) {
        // The array is emptied and refilled in place under its own lock, so anyone holding this
        // reference sees the new versions.
        JSONArray list = versionList;
        synchronized (list) {
            // JSONArray.remove shifts later items down, so removing index 0 until the array is
            // empty clears it; three items take three removes.
            while (list.length() > 0) {
                list.remove(0);
            }
            // A null argument just leaves the list empty.
            for (int i = 0; versions != null && i < versions.length(); i++) {
                list.put(versions.opt(i));
            }
        }
    }

    /**
     * Marks a version as picked; its variable and value become the live experiment config.
     */
    public void setSelectedVersion(JSONObject version) {
        // Null resets the selection to an empty object but sets the config to null, not to an
        // empty object.
        selectedVersion = version == null ? new JSONObject() : version;
        if (version == null) {
            experimentConfig = null;
            return;
        }
        JSONObject config = new JSONObject();
        try {
            // optString gives "" for a missing variable and opt gives null for a missing value;
            // put with a null value removes the key, so the config can lack varValue.
            config.put("variable", version.optString("variable"));
            config.put("varValue", version.opt("varValue"));
        } catch (Exception e) {
            Logger.debug("DA.Settings", "Bad version: " + e);
        }
        // Assigned even after a caught exception, so the config can be partly filled.
        experimentConfig = config;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    public boolean isDebugUpload() {
        return debugUpload;
    }

    public void setDebugUpload(boolean enable) {
        debugUpload = enable;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    public void setRemoteDebugEnabled(boolean enable) {
        remoteDebugEnabled = enable;
    }

    /**
     * Turns debug mode on: events are sent to the remote debug session of this token.
     */
    public void startRemoteDebug(String token) {
        // Besides storing the token, sets debugMode to "debug" and turns debugEnabled on;
        // debugType is not touched.
        remoteDebugToken = token;
        debugMode = "debug";
        debugEnabled = true;
    }

    public String getRemoteDebugToken() {
        return remoteDebugToken;
    }

    public String getDebugMode() {
        return debugMode;
    }

    public String getDebugType() {
        return debugType;
    }

    public void setCrashEnabled(boolean enable) {
        crashEnabled = enable;
        // The handler is installed only on true; passing false clears the flag but leaves the
        // installed default handler in place.
        if (enable) {
            Thread.setDefaultUncaughtExceptionHandler(new DATracker.CrashHandler());
        }
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public void setLogEnabled(boolean enable) {
        // Writes the Logger's static flag, so it affects logging across the whole process, not
        // just this instance.
        com.netease.mobidroid.Logger.enabled = enable;
    }

    public void setNetworkEnabled(boolean enable) {
        networkEnabled = enable;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public void setFloatWindowEnabled(boolean enable) {
        floatWindowEnabled = enable;
    }

    public boolean isFloatWindowEnabled() {
        return floatWindowEnabled;
    }

    public void setTrackerCallback(DATracker.TrackerCallback callback) {
        trackerCallback = callback;
    }

    public DATracker.TrackerCallback getTrackerCallback() {
        return trackerCallback;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enable) {
        locationEnabled = enable;
    }

    public long getLastAbTestTime() {
        return lastAbTestTime;
    }

    public void setLastAbTestTime(long time) {
        lastAbTestTime = time;
    }

    public long getLastRemoteTime() {
        return lastRemoteTime;
    }

    public void setLastRemoteTime(long time) {
        lastRemoteTime = time;
    }

    public long getAbTestInterval() {
        return abTestInterval;
    }

    public long getRemoteInterval() {
        return remoteInterval;
    }

    /**
     * The tracker's log, see {@link com.netease.mobidroid.Logger}.
     */
    public static class Logger extends com.netease.mobidroid.Logger {
    }

    /**
     * Two values carried by one message.
     */
    public static class KeyValuePair<K, V> implements java.io.Serializable {
        /**
         * Final and set once in the constructor; serializing works only if K and V are
         * serializable too.
         */
        public final K key;
        public final V value;

        public KeyValuePair(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class FragmentTypes {
        /**
         * Checks only the androidx Fragment type; any other object, including null, gives false.
         */
        public static boolean isSupportFragment(Object fragment) {
            return fragment instanceof androidx.fragment.app.Fragment;
        }
    }

    public static class ActivityNameResolver {
        /**
         * The activity's class name without its package, e.g. "MainActivity".
         */
        public static String getActivityName(Activity activity) {
            // Null gives ""; an anonymous class also gives "", because getSimpleName returns ""
            // for those.
            return activity == null ? "" : activity.getClass().getSimpleName();
        }
    }
}
