/*
 * Turns messages posted to a Looper into analytics records: session summaries, internal and custom
 * events, user profile updates and super-property changes. Events are built as JSON and stamped
 * with the user id, session id, super properties and last known location. Each is then saved to
 * LocalStore, where a batch-size check may start an upload, or passed to an UploadHandler on a
 * shared background thread for debugging. upload() ties pending events to a new metrics row and
 * posts the drained JSON to that UploadHandler, and later MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAILED
 * messages end the attempt. The uploading flag blocks overlapping uploads, and uploadFailCount
 * turns blocked attempts into one retry. Foreground and background messages pause and resume event
 * timers, location updates, A/B config fetches and a self-rescheduling interval upload.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.abtest.ConfigAsyncTask;
import com.netease.mobidroid.abtest.ExperimentAsyncTask;
import com.netease.mobidroid.multiprocess.MultiProcessManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All public and package methods that touch the database or the fields below expect to run on this
 * handler's Looper through handleMessage. The two maps are the only state guarded by locks.
 */
public class SessionHandler extends Handler {
    public static final String LOG_TAG = "DA.SessionHandler";
    /**
     * Message codes read by handleMessage. Their values are not in declaration order, so a new
     * code must be checked against every value here. Several of these numbers are also reused as
     * what values for messages posted to messageSender, where they are interpreted by
     * UploadHandler.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_CAMPAIGN = 1;
    public static final int MSG_STOP_SESSION = 2;
    public static final int MSG_OPEN_SESSION = 5;
    public static final int MSG_UPLOAD = 3;
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_UPLOAD_SUCCESS = 6;
    public static final int MSG_UPLOAD_FAILED = 7;
    public static final int MSG_CAMPAIGN_ACTIVATE = 8;
    public static final int MSG_MARK_ACTIVATED = 9;
    public static final int MSG_LOGIN = 10;
    public static final int MSG_LOGOUT = 11;
    public static final int MSG_MISSION_BEGIN = 12;
    public static final int MSG_MISSION_COMPLETE = 13;
    public static final int MSG_MISSION_FAILED = 14;
    public static final int MSG_SET_AUTO_UPLOAD = 15;
    public static final int MSG_SET_WIFI_ONLY = 16;
    public static final int MSG_LOCATION = 17;
    public static final int MSG_SCREEN = 18;
    public static final int MSG_TRACK_TIMER = 19;
    public static final int MSG_APP_FOREGROUND = 20;
    public static final int MSG_APP_BACKGROUND = 21;
    public static final int MSG_CLEAR_TIMERS = 22;
    public static final int MSG_REGISTER_SUPER_PROPERTIES = 23;
    public static final int MSG_REGISTER_SUPER_PROPERTIES_ONCE = 24;
    public static final int MSG_UNREGISTER_SUPER_PROPERTY = 25;
    public static final int MSG_CLEAR_SUPER_PROPERTIES = 26;
    public static final int MSG_PROFILE_SET = 28;
    public static final int MSG_PROFILE_SET_NAMED = 29;
    public static final int MSG_PROFILE_SET_ONCE = 30;
    public static final int MSG_PROFILE_SET_ONCE_NAMED = 31;
    public static final int MSG_PROFILE_UNSET = 32;
    public static final int MSG_PROFILE_DELETE = 33;
    public static final int MSG_PROFILE_CHARGES = 34;
    public static final int MSG_PROFILE_CHARGES_CLEAR = 35;
    public static final int MSG_PROFILE_COMMON = 36;
    public static final int MSG_MARK_APP_ACTIVATED = 37;
    public static final int MSG_RAW_EVENT = 38;
    public static final int MSG_SET_CHANNEL = 39;
    public static final int MSG_UPLOAD_INTERVAL = 40;
    public static final int MSG_ORDER_PAY = 41;
    /**
     * Pending duration timers keyed by event id, guarded by synchronizing on the map itself.
     * enqueueEvent removes the entry for an event id when that event is recorded, so each timer is
     * consumed at most once.
     */
    private final Map<String, DATracker.EventTimer> trackTimers;
    /**
     * String attributes merged into every event of data type "e", guarded by the map's own
     * monitor. Each change is written to LocalStore as JSON so that initialize() can reload it
     * after a restart.
     */
    private final Map<String, String> superProperties;
    /**
     * Static, so every SessionHandler instance posts upload work to the same background thread.
     */
    private static final HandlerThread HANDLER_THREAD = DATracker
            .createHandlerThread(UploadHandler.class.getSimpleName());
    /**
     * When true, handleOpenSession, resumeSession after a long gap and onAppEnterBackground each
     * call upload(). Batch and interval uploads do not check this flag.
     */
    boolean autoUploadEnabled;
    /**
     * When true, upload() returns early unless DeviceInfo reports the network type as exactly
     * "wifi".
     */
    boolean wifiOnlyUpload;
    /**
     * Starts as "", so the first da_screen event reports an empty lastScreenName.
     */
    private String lastScreenName;
    /**
     * "" means no logged-in user. getDistinctId then falls back to the device udid.
     */
    private String userId;
    /**
     * In seconds. closeSession sets it and resumeSession compares against it. It stays 0 until a
     * session is closed or setSessionEndTime is called.
     */
    private long sessionEndTime;
    /**
     * In seconds, set by openSession and used by closeSession to build the end event.
     */
    private long sessionStartTime;
    /**
     * Set only by openSession, so events recorded before the first openSession carry a null
     * session id.
     */
    private String sessionId;
    private boolean sessionOpened;
    /**
     * This flag is raised in upload() and lowered on upload success or failure, on failed
     * preparation, on a failed hand-off, on an exception before the hand-off and in
     * handleMessage's catch block when handling an upload success throws.
     */
    private boolean uploading;
    private String appId;
    private String appSecret;
    private String appKey;
    /**
     * Null until MSG_SET_CHANNEL arrives. It is passed into every device-info header built by
     * upload() and sendAppActivation().
     */
    private String appChannel;
    private HttpProvider httpProvider;
    private DiskBasedCache experimentCache;
    private Context context;
    /**
     * UploadHandler bound to HANDLER_THREAD. Messages posted here run off this handler's thread,
     * so the network work never blocks event handling.
     */
    private Handler messageSender;
    /**
     * Written by the listener callbacks and by startLocationUpdates, and read by the event
     * builders. stopLocationUpdates does not clear it, so events keep carrying the last fix after
     * updates stop.
     */
    private Location lastLocation = null;
    private LocationManager locationManager = null;
    /**
     * Counts upload() calls refused because an upload was already running. When that upload ends,
     * checkUploadFailures resets it and runs exactly one upload. Three refused calls therefore
     * still yield a single retry.
     */
    private int uploadFailCount;
    /**
     * Only onLocationChanged changes state. A null location is ignored so the previous fix is
     * kept, and the other callbacks only log.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
            }
            AgentHolder.Logger.debug(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        @Override
        public void onStatusChanged(String paramProvider, int paramInt, Bundle paramBundle) {
            AgentHolder.Logger
                    .debug(LocationListener.class.getSimpleName(),
                            "onStatusChanged is called. " + "provider: " + paramProvider + ", status: " + paramInt);
        }

        @Override
        public void onProviderEnabled(String paramProvider) {
            AgentHolder.Logger.debug(LocationListener.class.getSimpleName(),
                    "onProviderEnabled is called: " + paramProvider);

        }

        @Override
        public void onProviderDisabled(String paramProvider) {
            AgentHolder.Logger.debug(LocationListener.class.getSimpleName(),
                    "onProviderDisabled is called: " + paramProvider);

        }
    };

    /**
     * Convenience constructor with auto upload on and wifi-only upload off.
     */
    public SessionHandler(Context context, String appKey, String appId, String appSecret, Looper looper,
            HttpProvider httpProvider, DiskBasedCache experimentCache) {
        this(context, appKey, appId, appSecret, looper, true, false, httpProvider, experimentCache);

    }

    /**
     * Does no database work; user id, super properties and the experiment cache are loaded later
     * by initialize() through MSG_INIT.
     */
    public SessionHandler(Context context, String appKey, String appId, String appSecret, Looper looper,
            boolean autoUploadEnabled, boolean wifiOnlyUpload, HttpProvider httpProvider,
            DiskBasedCache experimentCache) {
        super(looper);

        this.context = context;
        this.appKey = appKey;
        this.appId = appId;
        this.appSecret = appSecret;
        this.autoUploadEnabled = autoUploadEnabled;
        this.wifiOnlyUpload = wifiOnlyUpload;

        // Starts as "" rather than null, so login() can call oldId.equals without a null check.
        userId = "";
        lastScreenName = "";
        sessionOpened = false;
        uploading = false;

        this.httpProvider = httpProvider;
        this.experimentCache = experimentCache;

        // Every instance gets its own UploadHandler, but all of them share one looper thread.
        messageSender = new UploadHandler(this, HANDLER_THREAD.getLooper(), httpProvider);

        trackTimers = new HashMap<>();
        superProperties = new HashMap<>();
    }

    /**
     * Builds an open-session summary from a caller-supplied map with the keys session_start_time,
     * session_uuid and session_start_type. Unlike openSession it sets neither sessionId nor
     * sessionOpened. A missing time key makes the (long) cast throw NullPointerException, which
     * handleMessage catches and logs.
     */
    private void handleOpenSession(Map aMap) {
        LocalStore database = LocalStore.getInstance(context);
        // Updating the start time, advancing the session number and saving the event share one
        // transaction. If any step throws, endTransaction runs without setTransactionSuccessful
        // and all three roll back together.
        database.beginTransaction();
        try {
            String json;
            long lastSessionStart = database.getLastSessionStart();
            long sessionStart = (long) aMap.get("session_start_time");

            // update current session start time.
            database.setLastSessionStart(sessionStart);
            long sessionNum = database.nextSessionNum();

            String sessionUUID = (String) aMap.get("session_uuid");
            long lastSessionLength;
            // Example: a stored last start of 1000 and a new start of 1600 give a previous session
            // length of 600. With no earlier session the stored value is 0 and the length is 0.
            if (lastSessionStart > 0) {
                lastSessionLength = sessionStart - lastSessionStart;
            } else {
                lastSessionLength = 0;
            }
            String startType = (String) aMap.get("session_start_type");
            Map<String, String> startTypeAttributes = new HashMap<>();
            startTypeAttributes.put("session_start_type", startType);
            json = AnalyticsJsonBuilder.buildSessionSummaryWithAttributesJson(sessionUUID, userId, sessionStart,
                    sessionNum, lastSessionLength, 0.0, 0.0, startTypeAttributes);

            AgentHolder.Logger.debug(LOG_TAG, "Open session event is generated as: " +
                    "\n" + json);
            database.saveEvent(json);
            database.setTransactionSuccessful();
            AgentHolder.Logger.debug(LOG_TAG, "Finish openning session");
        } finally {
            database.endTransaction();
        }

        // Runs after endTransaction, so the new summary is already committed and counted by
        // getUnuploadedEventCount.
        if (autoUploadEnabled) {
            upload();
        }
    }

    /**
     * Saves a session-end event built from the caller's map directly, with no transaction and no
     * upload trigger. The two time keys must hold Long values or the casts throw.
     */
    private void handleStopSession(Map aMap) {
        AgentHolder.Logger.debug(LOG_TAG, "Begin to stop session");
        long sessionStop = (long) aMap.get("session_stop_time");
        long sessionStart = (long) aMap.get("session_start_time");
        String json = AnalyticsJsonBuilder.buildSessionEndJson((String) aMap.get("session_uuid"),
                sessionStart, sessionStop, userId, 0.0, 0.0);
        AgentHolder.Logger.debug(LOG_TAG, "Close session event is generated as:" +
                "\n" +
                json);
        LocalStore.getInstance(context).saveEvent(json);
    }

    /**
     * Enriches an event that arrives as a JSON string. Missing fields fall back to org.json
     * defaults: no "dataType" gives "", so no super properties are merged, and no "time" gives
     * occurTime 0. Any field named below is overwritten in the raw event.
     */
    private void handleRawEvent(String rawEvent) throws JSONException {
        JSONObject eventJson = new JSONObject(rawEvent);
        String eventType = eventJson.optString("dataType");
        // "time" is in milliseconds and occurTime in seconds, for example 5123 becomes 5.
        long eventDateTimeInSecond = eventJson.optLong("time") / 1000;
        if ("e".equals(eventType)) {
            String attributes = eventJson.optString("attributes");
            HashMap<String, Object> attributeMap = new HashMap<>();
            AnalyticsJsonBuilder.jsonToObjectMap(attributes, attributeMap);
            // Locks the map while copying, because other threads may reach superProperties through
            // the public register and getter methods.
            synchronized (superProperties) {
                AnalyticsJsonBuilder.copyObjectMap(superProperties, attributeMap, false);
            }
            eventJson.put("attributes", new JSONObject(attributeMap));
        }
        // Reads the field once into a local, so the null check and the latitude come from the same
        // fix even if the listener replaces it meanwhile.
        Location lastLocation = this.lastLocation;
        if (lastLocation != null) {
            // Calculates current location
            double latitude;
            double longitude;
            latitude = lastLocation.getLatitude();
            longitude = this.lastLocation.getLongitude();
            eventJson.put("latitude", latitude);
            eventJson.put("longitude", longitude);
        }
        eventJson.put("userId", userId);
        eventJson.put("occurTime", eventDateTimeInSecond);
        eventJson.put("sessionUuid", sessionId);
        eventJson.put("persistedTime", LocalStore.getInstance(context).getPersistedTime());
        eventJson.put("appKey", appKey);
        eventJson.put("sdkType", DeviceInfo.getPlatform());
        eventJson.put("sdkVersion", DeviceInfo.getSdkVersion());
        eventJson.put("deviceUdid", DeviceInfo.getUdid(context));
        eventJson.put("deviceModel", DeviceInfo.getModel());
        eventJson.put("deviceOs", DeviceInfo.getOsName());
        eventJson.put("devicePlatform", DeviceInfo.getDeviceType(context));
        eventJson.put("deviceOsVersion", DeviceInfo.getOsVersion());
        if (AgentHolder.getInstance().isDebugEnabled()) {
            eventJson.put("isDebug", "1");
        }
        dispatchEvent(eventJson.toString() + "\n");
    }

    /**
     * Chooses one of three routes. With remote A/B debugging on and the visual tracker connected,
     * the event only goes to the UploadHandler and is never saved. In debug mode it is sent for
     * remote debugging and saved only when debug upload is also on. Otherwise it is saved and the
     * batch threshold is checked.
     */
    private void dispatchEvent(String eventBody) {
        VisualTracker.ConnectionHandle handle = DATracker.getTrackerInstance().getVisualTracker();

        if (AgentHolder.getInstance().isRemoteAbTestEnabled() && handle != null && handle.isConnected()) {
            AgentHolder.Logger.debug("DA.Experiment", "Event is prepared for remote ab test:\n" + eventBody);
            sendRemoteAbDebugEvent(eventBody);
        } else if (AgentHolder.getInstance().isDebugEnabled()) {
            sendRemoteDebugEvent(eventBody);
            if (AgentHolder.getInstance().isDebugUpload()) {
                AgentHolder.Logger.warn(LOG_TAG, "isDebuggingUpload");
                LocalStore.getInstance(context).saveEvent(eventBody);
                checkBatchUpload();
            }
        } else {
            LocalStore.getInstance(context).saveEvent(eventBody);
            checkBatchUpload();
        }
    }

    /**
     * The what value is interpreted by UploadHandler. Here in handleMessage the same number
     * carries an EventParams instead of a string.
     */
    private void sendRemoteAbDebugEvent(String eventBody) {
        if (messageSender.sendMessage(messageSender.obtainMessage(MSG_TRACK_EVENT, eventBody))) {
            AgentHolder.Logger.debug(LOG_TAG, "Sending ab Remote Debug Event ...");
        } else {
            AgentHolder.Logger.debug(LOG_TAG, "Failed to start sending ab Remote Debug Event");
        }
    }

    /**
     * Posted with the number of MSG_STOP_SESSION; UploadHandler gives it its own meaning,
     * unrelated to handleStopSession.
     */
    private void sendRemoteDebugEvent(String eventBody) {
        Handler h = messageSender;
        if (h.sendMessage(h.obtainMessage(MSG_STOP_SESSION, eventBody))) {
            AgentHolder.Logger.debug(LOG_TAG, "Sending Remote Debug Event ...");
        } else {
            AgentHolder.Logger.debug(LOG_TAG, "Failed to start sending Remote Debug Event");
        }
    }

    private void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    /**
     * The preference stores an attempt count as a string with default "0", and a non-numeric value
     * is read as 0. The count is incremented before the send, so at most three attempts are made
     * across launches even if every send fails. Example: a stored "2" becomes "3" and is sent, and
     * on the next launch 3 is not below 3, so nothing is sent. isAppActivated becomes true through
     * MSG_MARK_APP_ACTIVATED.
     */
    private void sendAppActivation() {
        PreferenceStore ps = PreferenceStore.getInstance(context);
        String firstLaunch = ps.getString("da_activate", "activate", "0");
        AgentHolder.Logger.info(LOG_TAG, "da_activate :" + firstLaunch);
        int launchTimes = 0;
        try {
            launchTimes = Integer.valueOf(firstLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalStore database = LocalStore.getInstance(context);
        if (launchTimes < 3 && !database.isAppActivated()) {
            launchTimes = launchTimes + 1;
            ps.putString("da_activate", "activate", String.valueOf(launchTimes));
            String headMetrics = AnalyticsJsonBuilder.buildDeviceInfoJson(0, database.getPersistedTime(),
                    System.currentTimeMillis() / 1000, appKey, appId, appSecret, appChannel, context);
            AgentHolder.Logger.debug(LOG_TAG, "Generate app activation headMetrics as " +
                    headMetrics);

            String info = AnalyticsJsonBuilder.buildActivateJson(context, appKey,
                    appId, appSecret, sessionId);
            AgentHolder.Logger.debug(LOG_TAG, "Generate app activation info as " + info);

            String activationData = headMetrics + info;
            AgentHolder.Logger.debug(LOG_TAG, "Generate app activation data as " + activationData);
            if (TextUtils.isEmpty(activationData)) {
                AgentHolder.Logger.debug(LOG_TAG, "app activation data is invalid, abort");
                return;
            }

            AgentHolder.KeyValuePair extra =
                    new AgentHolder.KeyValuePair(activationData, "https://tracker.example/track/m/receiver");
            // Posted directly to UploadHandler with the data and endpoint paired in a
            // KeyValuePair. The uploading flag is not touched, so this can run alongside a normal
            // upload.
            messageSender.sendMessage(messageSender.obtainMessage(SessionHandler.MSG_UPLOAD, extra));
        } else {
            AgentHolder.Logger.debug(LOG_TAG, "This App has already been app_activated, abort");
        }
    }

    /**
     * The id used for experiments: the logged-in user id, or the device udid when none is set.
     */
    private String getDistinctId() {
        String distinctId = getUserId();
        if (TextUtils.isEmpty(distinctId)) {
            distinctId = DeviceInfo.getUdid(context);
        }
        return distinctId;
    }

    /**
     * Self-rescheduling loop: each MSG_UPLOAD_INTERVAL runs an upload and posts the next one.
     * Example: an interval of 30 seconds gives a delay of 30000 ms. cancelIntervalUpload removes
     * every pending tick, which ends the loop.
     */
    private void uploadByInterval() {
        AgentHolder.Logger.debug(LOG_TAG, "Upload by interval strategy");
        upload();
        sendMessageDelayed(obtainMessage(MSG_UPLOAD_INTERVAL), TimeUnit.SECONDS.toMillis(AgentHolder.getInstance().getUploadIntervalSeconds()));
    }

    private void cancelIntervalUpload() {
        removeMessages(MSG_UPLOAD_INTERVAL);
    }

    /**
     * Called after each upload ends. Calls refused while busy collapse into a single new attempt.
     */
    private void checkUploadFailures() {
        AgentHolder.Logger.info(LOG_TAG, "checkUploadFailTimes: " + uploadFailCount);
        if (uploadFailCount > 0) {
            uploadFailCount = 0;
            upload();
        }
    }

    /**
     * Every profile change becomes an internal "ie" event named da_user_profile, with the whole
     * profile serialized under "$userProfile". As an "ie" event it gets no super properties.
     */
    private void sendProfile(JSONObject profile) throws JSONException {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("$userProfile", profile.toString());
        enqueueEvent("ie", "da_user_profile", 0, 0.0, 0.0, "",
                "", attributes, false);
    }

    /**
     * Does not save the end event. It parks the event in LocalStore as the last close event:
     * openSession later saves it as a regular event, and resumeSession within 60 seconds drops it.
     * The session is marked closed even if storing fails.
     */
    @Deprecated
    void closeSession() {
        AgentHolder.Logger.debug(LOG_TAG, "Begin to close session");
        if (!isSessionOpened()) {
            AgentHolder.Logger.debug(LOG_TAG, "Session is not opened, abort");
            return;
        }

        sessionEndTime = System.currentTimeMillis() / 1000;

        String json = AnalyticsJsonBuilder.buildSessionEndJson(sessionId, sessionStartTime,
                sessionEndTime, userId, 0.0, 0.0);
        AgentHolder.Logger.debug(LOG_TAG, "Close session event is generated as:" +
                "\n" +
                json);
        if (LocalStore.getInstance(context).setLastCloseEventJson(json)) {
            AgentHolder.Logger.debug(LOG_TAG, "Close session is queued to db");
            AgentHolder.Logger.debug(LOG_TAG, "Finish closing session");
        } else {
            AgentHolder.Logger.debug(LOG_TAG, "Failed to close session");
        }
        setSessionOpened(false);
    }

    /**
     * Persists only when the key was present, so removing an unknown key writes nothing.
     */
    public void unregisterSuperProperty(String key) {
        synchronized (superProperties) {
            if (superProperties.containsKey(key)) {
                superProperties.remove(key);
                String json = AnalyticsJsonBuilder.mapToJson(superProperties);
                LocalStore.getInstance(context).setSuperProperties(json);
                AgentHolder.Logger.debug(LOG_TAG, String.format("%s in SuperProperties is unregistered: %s ",
                        key, json));
            }
        }
    }

    /**
     * Uploads only when batch mode is on and the pending count is strictly greater than the limit.
     * Example: a limit of 50 triggers on the 51st pending event. upload() may still refuse because
     * it is busy or not on wifi.
     */
    void checkBatchUpload() {
        long count = LocalStore.getInstance(context).getUnuploadedEventCount();
        if (AgentHolder.getInstance().isBatchUploadEnabled()
                && (count > AgentHolder.getInstance().getBatchUploadCount())) {
            AgentHolder.Logger.debug(LOG_TAG, "upload by batch strategy");
            upload();
        }
    }

    /**
     * Sends a profile_unset record with the property mapped to "", riding the same event path as
     * every other profile change.
     */
    void profileUnset(String property) throws JSONException {
        JSONObject propertyJson = new JSONObject();
        propertyJson.put("$type", "profile_unset");
        propertyJson.put(property, "");
        sendProfile(propertyJson);
    }

    /**
     * The guards run in order: busy, wifi and no pending events. Only the busy refusal is counted
     * toward a retry. Phase one ties pending events to a new metrics row inside a transaction, and
     * phase two drains them and posts them to UploadHandler. Every failure path lowers the flag,
     * so the flag stays raised only while an upload is in flight.
     */
    void upload() {
        AgentHolder.Logger.debug(LOG_TAG, "Begin to upload");
        boolean uploading = isUploading();
        if (uploading) {
            uploadFailCount++;
            AgentHolder.Logger.debug(LOG_TAG, "Uploading is already in progress, abort");
            return;
        }
        if (wifiOnlyUpload && !DeviceInfo.getNetworkType(context).equals("wifi")) {
            AgentHolder.Logger.debug(LOG_TAG, "Cancel uploading because wifi is not on, abort");
            return;
        }

        LocalStore database = LocalStore.getInstance(context);
        if (database.getUnuploadedEventCount() <= 0) {
            AgentHolder.Logger.debug(LOG_TAG, "No marked for uploading events exists, abort");
            return;
        }

        boolean success = true;
        database.beginTransaction();
        try {
            // Raised inside the try, so the catch below can lower it if any later step throws.
            setUploading(true);
            long uploadNumber = database.nextUploadNum();
            AgentHolder.Logger.debug(LOG_TAG, "Upload number is increased to " + Long.toString(uploadNumber));
            long metricsId = database.insertHeadMetrics(
                    AnalyticsJsonBuilder.buildDeviceInfoJson(uploadNumber, database.getPersistedTime(),
                            System.currentTimeMillis() / 1000, appKey, appId, appSecret, appChannel, context),
                    uploadNumber);
            // A metrics id of -1 is treated as a failed insert. The events are then left
            // unassigned and the transaction is not marked successful.
            if (metricsId == -1) {
                AgentHolder.Logger.debug(LOG_TAG, "Failed to save metrics to db");
                success = false;
            }
            AgentHolder.Logger.debug(LOG_TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));
            if (success) {
                success = database.assignMetricsId(metricsId);
                AgentHolder.Logger.debug(LOG_TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            if (success) {
                database.setTransactionSuccessful();
            } else {
                AgentHolder.Logger.debug(LOG_TAG, "Failed to prepare uploading, rollback");
                setUploading(false);
                return;
            }
        } catch (Throwable e) {
            setUploading(false);
            throw e;
        } finally {
            database.endTransaction();
        }

        // Runs after the transaction has committed. If posting fails, the flag is lowered so a
        // later call can try again.
        try {
            String uploadingJson = database.drainMetrics();
            AgentHolder.Logger.debug(LOG_TAG, "Generate json string for uploading:\n" +
                    uploadingJson);
            AgentHolder.KeyValuePair extra =
                    new AgentHolder.KeyValuePair(uploadingJson, "https://tracker.example/track/m/receiver");
            // what 0 paired with the JSON and endpoint in a KeyValuePair is the request
            // UploadHandler treats as a real upload.
            if (messageSender.sendMessage(messageSender.obtainMessage(0, extra))) {
                AgentHolder.Logger.debug(LOG_TAG, "Finish preparing, launch real uploading ...");
            } else {
                AgentHolder.Logger.debug(LOG_TAG, "Failed to launch real uploading, abort");
                setUploading(false);
            }
        } catch (Throwable e) {
            setUploading(false);
            throw e;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    boolean isSessionOpened() {
        return sessionOpened;
    }

    boolean isUploading() {
        return uploading;
    }

    /**
     * Skipped once LocalStore reports the app as activated, which MSG_MARK_ACTIVATED sets. The
     * client info is posted to UploadHandler with what 1.
     */
    void sendCampaignInfo() {
        if (LocalStore.getInstance(context).isActivated()) {
            AgentHolder.Logger.debug(LOG_TAG, "This App has already been activated, abort");
            return;
        }
        String json = AnalyticsJsonBuilder.buildClientInfoJson(context, appKey, appId, appSecret);
        AgentHolder.Logger.debug(LOG_TAG, "Generate campaign info as " + json);

        if (json == null || json.length() == 0) {
            AgentHolder.Logger.debug(LOG_TAG, "Campaign info is invalid, abort");
            return;
        }

        if (messageSender.sendMessage(messageSender.obtainMessage(1, json))) {
            AgentHolder.Logger.debug(LOG_TAG, "Sending activation message ...");
        } else {
            AgentHolder.Logger.debug(LOG_TAG, "Failed to start sending activation message");
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The logout event is enqueued before userId is cleared, so it still carries the old id.
     * Experiments are then cleared and fetched again under the device udid.
     */
    void logout() {
        enqueueEvent("ie", "da_u_logout", 0, 0.0, 0.0, "", "",
                null, false);
        userId = "";
        LocalStore.getInstance(context).setUserId(userId);

        experimentCache.clearExperiments();
        fetchRemoteExperiments();
    }

    /**
     * Discards all timers, so later events with those ids fall back to their own count and the
     * current time.
     */
    public void clearTrackTimers() {
        synchronized (trackTimers) {
            trackTimers.clear();
            AgentHolder.Logger.debug(LOG_TAG, "all TrackTimers are cleared.");
        }
    }

    /**
     * Returns the live map, not a copy. The lock covers only the return, so callers must
     * synchronize on the map themselves while iterating.
     */
    public Map<String, DATracker.EventTimer> getTrackTimers() {
        synchronized (trackTimers) {
            return trackTimers;
        }
    }

    /**
     * Order matters: timers are folded first, location is stopped, an upload runs if auto upload
     * is on, and only then is the interval loop cancelled.
     */
    protected void onAppEnterBackground() {
        // Set eventDuration of each event
        synchronized (trackTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : trackTimers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    DATracker.EventTimer timer = entry.getValue();
                    if (timer == null) {
                        continue;
                    }
                    // In milliseconds
                    long eventAccumulatedDuration = timer.getAccumulatedDuration() + System.currentTimeMillis()
                            - timer.getStartTime();
                    timer.setAccumulatedDuration(eventAccumulatedDuration);
                    // Reset the startTime
                    timer.setStartTime(System.currentTimeMillis());
                    AgentHolder.Logger.debug(LOG_TAG,
                            String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d", entry.getKey(),
                                    eventAccumulatedDuration));
                }
            } catch (Exception e) {
                AgentHolder.Logger.debug(getClass().getSimpleName(),
                        "appEnterBackground error:" + e.getMessage());
            }
        }

        // Stop location service
        if (AgentHolder.getInstance().isLocationEnabled()) {
            stopLocationUpdates();
        }

        // Upload immediately
        if (autoUploadEnabled) {
            upload();
        }

        // Cancel interval upload
        cancelIntervalUpload();
    }

    /**
     * Restarts every timer's clock, restarts location updates when enabled, and fetches A/B config
     * and experiments whose interval has passed. It then starts the interval upload loop, which
     * uploads immediately.
     */
    protected void onAppBecomeActive() {
        // Set startTime of each event
        synchronized (trackTimers) {
            try {
                for (Map.Entry<String, DATracker.EventTimer> entry : trackTimers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    DATracker.EventTimer timer = entry.getValue();
                    if (timer == null) {
                        continue;
                    }
                    timer.setStartTime(System.currentTimeMillis());
                }
            } catch (Exception e) {
                AgentHolder.Logger.debug(getClass().getSimpleName(),
                        "appBecomeActive error:" + e.getMessage());
            }
        }

        AgentHolder agent = AgentHolder.getInstance();
        // Start location service
        if (agent.isLocationEnabled()) {
            startLocationUpdates();
        }

        long nowTime = System.currentTimeMillis();
        long localConfigTime = agent.getLastAbTestTime();
        long remoteConfigTime = agent.getLastRemoteTime();
        long localConfigInterval = agent.getAbTestInterval();
        long remoteConfigInterval = agent.getRemoteInterval();
        // The stored times are compared against System.currentTimeMillis, so they and the
        // intervals must be in milliseconds. A fetch happens only when the elapsed time is
        // strictly greater than the interval.
        if ((nowTime - localConfigTime) > localConfigInterval) {
            new ConfigAsyncTask(experimentCache, httpProvider, appKey)
                    .executeOnExecutor(ThreadPools.getExecutor());
        }
        if ((nowTime - remoteConfigTime) > remoteConfigInterval) {
            fetchRemoteExperiments();
        }

        // Upload by interval
        uploadByInterval();
    }

    /**
     * Does nothing when A/B testing is off. The request is keyed by getDistinctId, so it switches
     * between the user id and the device udid as login changes.
     */
    public void fetchRemoteExperiments() {
        if (!AgentHolder.getInstance().isAbTestEnabled()) {
            return;
        }
        ExperimentAsyncTask.ExperimentRequestData requestData =
                new ExperimentAsyncTask.ExperimentRequestData();

        requestData.userId = getDistinctId();
        requestData.appKey = appKey;
        requestData.appVersion = appId;
        requestData.appChannel = appSecret;

        requestData = ExperimentAsyncTask.fillDeviceInfo(context, requestData);

        ExperimentAsyncTask experimentTask =
                new ExperimentAsyncTask(experimentCache, httpProvider, requestData, null);
        experimentTask.execute();
    }

    /**
     * Writes "{}" so that initialize() reloads an empty map after a restart.
     */
    public void clearSuperProperties() {
        synchronized (superProperties) {
            superProperties.clear();
            LocalStore.getInstance(context).setSuperProperties("{}");
            AgentHolder.Logger.debug(LOG_TAG, "SuperProperties are cleared: {}");
        }
    }

    /**
     * Returns the live map, not a copy; iterate it only while holding its monitor.
     */
    public Map<String, String> getSuperProperties() {
        synchronized (superProperties) {
            AgentHolder.Logger.debug(LOG_TAG,
                    "Current SuperProperties are " + AnalyticsJsonBuilder.mapToJson(superProperties));
            return superProperties;
        }
    }

    /**
     * Either the coarse or the fine permission is enough. GPS is registered whenever it is
     * enabled. The network provider is also registered, on the same listener, when GPS is off or
     * has no last known fix. Example: GPS enabled with no cached fix gives both registrations, GPS
     * at 15 s and 10 m and network at 1 s and 10 m.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Check the permission
        if ((context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) &&
                (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        Location lastLocation = null;
        long minTime;
        float minDistanceForRequest;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        List<String> lstLocationProvider = locationManager.getProviders(true);
        if (lstLocationProvider.contains(LocationManager.GPS_PROVIDER)) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            minTime = 15 * 1000;
            minDistanceForRequest = 10;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
                    minDistanceForRequest, locationListener);
            AgentHolder.Logger.debug(LOG_TAG, "Location service is provided by gps");
        }

        if (lastLocation == null && lstLocationProvider.contains(LocationManager.NETWORK_PROVIDER)) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            minTime = 1000;
            minDistanceForRequest = 10;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime,
                    minDistanceForRequest, locationListener);
            AgentHolder.Logger.debug(LOG_TAG, "Location service is provided by network");
        }

        // Only a non-null cached fix replaces the field, so an earlier fix survives a restart that
        // finds no cached location.
        if (lastLocation != null) {
            this.lastLocation = lastLocation;
        }
    }

    /**
     * A null locationManager means updates were never started or are already stopped. Clearing it
     * makes a second call return early.
     */
    @SuppressLint("MissingPermission")
    public void stopLocationUpdates() {
        // Check the permission
        if ((context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                context.getPackageName()) != PackageManager.PERMISSION_GRANTED) &&
                (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION",
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        locationManager = null;
        AgentHolder.Logger.debug(LOG_TAG, "Location service is stopped.");
    }

    void profileDelete() throws JSONException {
        JSONObject propertyJson = new JSONObject();
        propertyJson.put("$type", "profile_delete");
        sendProfile(propertyJson);
    }

    public void profileChargesClear() throws JSONException {
        JSONObject propertyJson = new JSONObject();
        propertyJson.put("$type", "profile_charges_clear");
        sendProfile(propertyJson);
    }

    /**
     * Runs through MSG_INIT. sendAppActivation runs before the user id and super properties are
     * loaded.
     */
    void initialize() {

        // 如果运行在非主进程，不进行内存缓存同步
        if (!MultiProcessManager.getInstance().isMainProcess(context)) {
            return;
        }

        AgentHolder.Logger.debug(LOG_TAG, "Initializing ...");
        LocalStore.getInstance(context).setAppKey(appKey);
        sendAppActivation();

        String userId = LocalStore.getInstance(context).getUserId();
        // The literal string "null" is treated the same as a missing id.
        if (userId != null && !"null".equals(userId)) {
            this.userId = userId;
            AgentHolder.Logger.debug(LOG_TAG, "read userId from db: " + userId);
        }

        // Loads into the existing map without clearing it first, so entries registered before
        // MSG_INIT are kept unless the stored JSON has the same key.
        AnalyticsJsonBuilder.jsonToStringMap(LocalStore.getInstance(context).getSuperProperties(),
                superProperties);

        AgentHolder.Logger.debug(LOG_TAG, "read SuperProperties from db: " +
                AnalyticsJsonBuilder.mapToJson(superProperties));

        experimentCache.loadCache();
    }

    /**
     * $time is in milliseconds, unlike the second-based session times. propertyMap supplies the
     * other fields.
     */
    public void profileCharges(double amount, Map<String, String> propertyMap) throws JSONException {
        JSONObject propertyJson = new JSONObject(propertyMap);
        propertyJson.put("$type", "profile_charges");
        propertyJson.put("$amount", amount);
        propertyJson.put("$time", System.currentTimeMillis());
        sendProfile(propertyJson);
    }

    void setSessionEndTime(long time) {
        sessionEndTime = time;
    }

    void setSendOnWifiOnly(Boolean onlyUploadOnWifi) {
        wifiOnlyUpload = onlyUploadOnWifi;
    }

    /**
     * A null or empty id is stored as "". The login event is enqueued after userId is set, so it
     * carries the new id. Example: from "a" to "b" gives da_u_login, then da_u_signup with both
     * ids, and clears experiments before refetching. Logging in again as the same id only
     * refetches.
     */
    void login(String userId) {
        String oldId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        this.userId = userId;
        LocalStore.getInstance(context).setUserId(userId);
        enqueueEvent("ie", "da_u_login", 0, 0.0, 0.0, "", "",
                null, false);
        if (!oldId.equals(userId)) {
            Map<String, String> s = new HashMap<>();
            s.put("oldUserId", oldId);
            s.put("newUserId", userId);
            enqueueEvent("ie", "da_u_signup", 0, 0.0, 0.0, "", "", s, false);
            experimentCache.clearExperiments();
            fetchRemoteExperiments();
        } else {
            fetchRemoteExperiments();
        }
    }

    /**
     * Any Throwable, including a bad cast of msg.obj, is logged. It lowers the uploading flag only
     * when handling an upload success throws, so an in-flight upload is not affected.
     */
    @Override
    public void handleMessage(Message msg) {
        // Most cases cast msg.obj to a fixed type: String for login, missions, screen, unregister
        // and raw events; Boolean for the two switches; KeyValuePair for failed missions,
        // location, timers, named profile sets and charges; Map for super properties and profile
        // sets.
        super.handleMessage(msg);
        // 如果在非主进程，发到主进程消息，然后返回，不处理
        if (MultiProcessManager.getInstance().sendToMainProcess(context, msg)) {
            AgentHolder.Logger.warn("MultiProcess", "Handle msg in sub process type: " + (msg.what));

            return;
        }
        AgentHolder.Logger.warn("MultiProcess", "Handle msg in main process. type: " + (msg.what));

        try {
            switch (msg.what) {
                case MSG_INIT:
                    initialize();
                    break;
                case MSG_CAMPAIGN:
                    break;
                case MSG_UPLOAD:
                    upload();
                    break;
                case MSG_STOP_SESSION:
                    handleStopSession((Map) msg.obj);
                    break;
                case MSG_OPEN_SESSION:
                    handleOpenSession((Map) msg.obj);
                    break;
                case MSG_UPLOAD_SUCCESS:
                    // Metrics are cleared before the flag is lowered, so the retry in
                    // checkUploadFailures sees only events recorded after this upload started.
                    LocalStore.getInstance(context).clearMetrics();
                    AgentHolder.Logger.debug(LOG_TAG, "Uploaded data is deleted from db");
                    setUploading(false);
                    checkUploadFailures();
                    break;
                case MSG_UPLOAD_FAILED:
                    // Nothing is deleted on failure.
                    setUploading(false);
                    checkUploadFailures();
                    break;
                case MSG_CAMPAIGN_ACTIVATE:
                    sendCampaignInfo();
                    break;
                case MSG_MARK_ACTIVATED:
                    LocalStore.getInstance(context).setActivated();
                    AgentHolder.Logger.debug(LOG_TAG, "Mark app as activated");
                    break;
                case MSG_TRACK_EVENT:
                    EventParams event = (EventParams) msg.obj;
                    // Fields map by position: name becomes the data type, category the event id,
                    // amount the sum, weight the duration and tag the label.
                    enqueueEvent(event.getName(), event.getCategory(), event.getCount(), event.getAmount(),
                            event.getWeight(), event.getTag(), event.getDescription(), event.getProperties(),
                            event.isEnabled());
                    break;
                case MSG_LOGIN:
                    String userId = (String) msg.obj;
                    login(userId);
                    AgentHolder.Logger.debug(LOG_TAG, "Login as " + userId);
                    break;
                case MSG_LOGOUT:
                    logout();
                    AgentHolder.Logger.debug(LOG_TAG, "Login out");
                    break;
                case MSG_MISSION_BEGIN:
                    String beginMission = (String) msg.obj;
                    trackMissionBegin(beginMission);
                    AgentHolder.Logger.info(LOG_TAG, "Mission " + beginMission + " began");
                    break;
                case MSG_MISSION_COMPLETE:
                    String completeMission = (String) msg.obj;
                    trackMissionComplete(completeMission);
                    AgentHolder.Logger.info(LOG_TAG, "Mission " + completeMission + " accomplished");
                    break;
                case MSG_MISSION_FAILED:
                    AgentHolder.KeyValuePair extra = (AgentHolder.KeyValuePair) msg.obj;
                    String failMission = (String) extra.key;
                    String failReason = (String) extra.value;
                    trackMissionFailed(failMission, failReason);
                    AgentHolder.Logger.info(LOG_TAG, "Mission " + failMission + " failed");
                    break;
                case MSG_SET_AUTO_UPLOAD:
                    Boolean autoUpload = (Boolean) msg.obj;
                    setAutoUpload(autoUpload);
                    AgentHolder.Logger.debug(LOG_TAG, "Set auto upload on as " + autoUpload);
                    break;
                case MSG_SET_WIFI_ONLY:
                    Boolean wifiOnly = (Boolean) msg.obj;
                    setSendOnWifiOnly(wifiOnly);
                    AgentHolder.Logger.debug(LOG_TAG, "Set send on wifi on as " + wifiOnly);
                    break;
                case MSG_LOCATION:
                    AgentHolder.KeyValuePair valuePair = (AgentHolder.KeyValuePair) msg.obj;
                    // The key and value must be Doubles. They fill the sum and duration slots,
                    // which enqueueEvent also uses for coordinates.
                    enqueueEvent("ie", "da_location", 0, (Double) valuePair.key,
                            (Double) valuePair.value, "", "", null, false);
                    break;
                case MSG_SCREEN:
                    String screenName = (String) msg.obj;
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("screenName", screenName);
                    attributes.put("lastScreenName", lastScreenName);
                    // Updated before enqueueing, so the next screen event reports this one as its
                    // predecessor.
                    lastScreenName = screenName;
                    enqueueEvent("ie", "da_screen", 0, 0.0, 0.0, "",
                            "", attributes, false);
                    break;
                case MSG_TRACK_TIMER:
                    AgentHolder.KeyValuePair keyValuePair = (AgentHolder.KeyValuePair) msg.obj;
                    String eventId = (String) keyValuePair.key;
                    TimeUnit timeUnit = (TimeUnit) keyValuePair.value;
                    startTrackTimer(eventId, timeUnit);
                    break;
                case MSG_APP_FOREGROUND:
                    onAppBecomeActive();
                    break;
                case MSG_APP_BACKGROUND:
                    onAppEnterBackground();
                    break;
                case MSG_CLEAR_TIMERS:
                    clearTrackTimers();
                    break;
                case MSG_REGISTER_SUPER_PROPERTIES:
                    Map<String, String> properties = (Map<String, String>) msg.obj;
                    registerSuperProperties(properties);
                    break;
                case MSG_REGISTER_SUPER_PROPERTIES_ONCE:
                    Map<String, String> propertiesOnce = (Map<String, String>) msg.obj;
                    registerSuperPropertiesOnce(propertiesOnce);
                    break;
                case MSG_UNREGISTER_SUPER_PROPERTY:
                    String unregisterProperty = (String) msg.obj;
                    unregisterSuperProperty(unregisterProperty);
                    break;
                case MSG_CLEAR_SUPER_PROPERTIES:
                    clearSuperProperties();
                    break;
                case MSG_PROFILE_SET:
                    Map<String, String> set = (Map<String, String>) msg.obj;
                    sendProfileWithType(set, "profile_set");
                    break;
                case MSG_PROFILE_SET_NAMED:
                    AgentHolder.KeyValuePair namedSet = (AgentHolder.KeyValuePair) msg.obj;
                    String nameSet = (String) namedSet.key;
                    String valueSet = (String) namedSet.value;
                    profileSetWithType(nameSet, valueSet, "profile_set");
                    break;
                case MSG_PROFILE_SET_ONCE:
                    Map<String, String> setOnce = (Map<String, String>) msg.obj;
                    sendProfileWithType(setOnce, "profile_set_once");
                    break;
                case MSG_PROFILE_SET_ONCE_NAMED:
                    AgentHolder.KeyValuePair namedSetOnce = (AgentHolder.KeyValuePair) msg.obj;
                    String nameOnce = (String) namedSetOnce.key;
                    String valueOnce = (String) namedSetOnce.value;
                    profileSetWithType(nameOnce, valueOnce, "profile_set_once");
                    break;
                case MSG_PROFILE_UNSET:
                    String unset = (String) msg.obj;
                    profileUnset(unset);
                    break;
                case MSG_PROFILE_DELETE:
                    profileDelete();
                    break;
                case MSG_PROFILE_CHARGES:
                    AgentHolder.KeyValuePair valueCharges = (AgentHolder.KeyValuePair) msg.obj;
                    Double chargesKey = (Double) valueCharges.key;
                    Map<String, String> chargesValue = (Map<String, String>) valueCharges.value;
                    profileCharges(chargesKey, chargesValue);
                    break;
                case MSG_PROFILE_CHARGES_CLEAR:
                    profileChargesClear();
                    break;

                case MSG_PROFILE_COMMON:
                    JSONObject profile = (JSONObject) msg.obj;
                    updateProfileSuperProperties(profile);
                    break;
                case MSG_MARK_APP_ACTIVATED:
                    LocalStore.getInstance(context).setAppActivated();
                    AgentHolder.Logger.debug(LOG_TAG, "Mark app as app_activated");
                    break;
                case MSG_RAW_EVENT:
                    String rawEventJson = (String) msg.obj;
                    handleRawEvent(rawEventJson);
                    break;
                case MSG_SET_CHANNEL:
                    String channel = (String) msg.obj;
                    setAppChannel(channel);
                    break;
                case MSG_UPLOAD_INTERVAL:
                    uploadByInterval();
                    break;
                case MSG_ORDER_PAY:
                    trackOrderPay((Map<String, String>) msg.obj);
                    break;
                default:
                    AgentHolder.Logger.debug(SessionHandler.class.getName(),
                            String.format("Can't handle this message：%d", msg.what));
            }
        } catch (Throwable e) {
            AgentHolder.Logger.debug(LOG_TAG, "Exception occurs, name: " + e.toString() + " reason: " +
                    e.getLocalizedMessage());
            if (msg.what == MSG_UPLOAD_SUCCESS) {
                setUploading(false);
            }
        }
    }

    /**
     * Records an event of data type "e", the only kind that receives super properties in
     * enqueueEvent.
     */
    void trackCustomEvent(String eventId, int eventCount, double eventSum, double eventDurationInSecond, String label,
            String description, Map<String, String> s, boolean putLocation) {
        enqueueEvent("e", eventId, eventCount, eventSum, eventDurationInSecond, label,
                description, s, putLocation);
    }

    /**
     * Each mission event is an internal "ie" event whose attributes hold the mission id and, here,
     * the failure reason.
     */
    void trackMissionFailed(String missionId, String reason) {
        Map<String, String> s = new HashMap<>();
        s.put("missionId", missionId);
        s.put("reason", reason);
        enqueueEvent("ie", "da_f_mission", 0, 0.0, 0.0, "", "",
                s, false);
    }

    /**
     * A timer for eventId is removed whether or not it is used. It is used only when eventCount is
     * 0: the count becomes the timer's duration cast to int, and the time becomes its occur time.
     * When both sum and duration are 0 and a fix exists, they are replaced by latitude and
     * longitude, so every mission, screen and profile event carries the location that way.
     */
    void enqueueEvent(String dataType, String eventId, int eventCount, double eventSum,
            double eventDurationInSecond, String label,
            String description, Map<String, String> s,
            boolean putLocation) {
        long time;
        DATracker.EventTimer timer = null;
        if (eventId != null) {

            synchronized (trackTimers) {
                timer = trackTimers.get(eventId);
                trackTimers.remove(eventId);
            }
        }

        time = System.currentTimeMillis();

        if (eventCount == 0 && timer != null) {
            // Using customTimer
            eventCount = (int) timer.getDuration();
            time = timer.getOccurTime();
        }
        HashMap<String, String> attributes = new HashMap<>();
        AnalyticsJsonBuilder.copyStringMap(s, attributes, true);
        if (dataType.equals("e")) {
            synchronized (superProperties) {
                AnalyticsJsonBuilder.copyStringMap(superProperties, attributes, false);
            }
        }

        if (eventSum == 0 && eventDurationInSecond == 0 && lastLocation != null) {
            // Calculates current location
            eventSum = lastLocation.getLatitude();
            eventDurationInSecond = lastLocation.getLongitude();
        }
        String json = AnalyticsJsonBuilder.buildEventJson(dataType, eventId, sessionId, time, eventCount,
                userId, eventSum, eventDurationInSecond,
                label, description, attributes);

        dispatchEvent(json);
    }

    /**
     * Writes one property under the given type, such as profile_set or profile_set_once.
     */
    void profileSetWithType(String encryptedName, String encryptedValue, String type) throws JSONException {
        JSONObject propertyJson = new JSONObject();
        propertyJson.put("$type", type);
        propertyJson.put(encryptedName, encryptedValue);
        sendProfile(propertyJson);
    }

    /**
     * Putting the same id again replaces the existing timer, restarting it from zero.
     */
    public void startTrackTimer(String eventId, TimeUnit timeUnit) {
        synchronized (trackTimers) {
            trackTimers.put(eventId, new DATracker.EventTimer(timeUnit));
            AgentHolder.Logger.debug(LOG_TAG, String.format("trackTimer is called fot event with id = %s.",
                    eventId));
        }
    }

    /**
     * Existing keys are overwritten, and null values are stored as the string "null". The whole
     * map is persisted after the loop. A null properties map returns without persisting anything.
     */
    public void registerSuperProperties(Map<String, String> properties) {
        synchronized (superProperties) {
            if (properties == null) {
                return;
            }
            for (String k : properties.keySet()) {
                if (k == null) {
                    k = "null";
                }
                String v = properties.get(k);
                if (v == null) {
                    v = "null";
                }

                superProperties.put(k, v);
            }
            String json = AnalyticsJsonBuilder.mapToJson(superProperties);
            LocalStore.getInstance(context).setSuperProperties(json);
            AgentHolder.Logger.debug(LOG_TAG, "SuperProperties are registered: " + json);
        }

    }

    /**
     * The map's entries become the profile's fields, with $type added last.
     */
    void sendProfileWithType(Map<String, String> propertyMap, String type) throws JSONException {
        JSONObject propertyJson = new JSONObject(propertyMap);
        propertyJson.put("$type", type);
        sendProfile(propertyJson);
    }

    /**
     * Modifies the caller's JSONObject in place by setting $type to profile_common.
     */
    void updateProfileSuperProperties(JSONObject profile) throws JSONException {
        profile.put("$type", "profile_common");
        AgentHolder.Logger.debug(LOG_TAG, "ProfileSuperProperties are updated: " + profile.toString());

        sendProfile(profile);
    }

    void setSessionOpened(boolean value) {
        sessionOpened = value;
    }

    /**
     * Refuses when a session is already open or the database size exceeds 5000000. Both refusals
     * leave sessionId unchanged.
     */
    void openSession() {
        AgentHolder.Logger.debug(LOG_TAG, "Begin to open session");
        if (isSessionOpened()) {
            AgentHolder.Logger.debug(LOG_TAG, "Session is already opened, abort");
            return;
        }

        // Not able to save more data if the db is over 5M
        LocalStore database = LocalStore.getInstance(context);
        if (database.getDatabaseSize() > 5000000) {
            AgentHolder.Logger.debug(LOG_TAG, "Database is over size, abort open");
            return;
        }

        // save the queued close session event to the DB as a regular event
        String lastClose = database.getLastCloseEventJson();
        // Saved before the new summary, so the previous session's end precedes the new start in
        // the store. If saving fails it is put back as the queued close event.
        if (lastClose != null) {
            if (!database.saveEvent(lastClose)) {
                AgentHolder.Logger.debug(LOG_TAG, "Failed to save the queued close session event to db, restore it to" +
                        " queue");
                database.setLastCloseEventJson(lastClose);
            }
            AgentHolder.Logger.debug(LOG_TAG, "Queued close session event is saved to db");
        }

        database.beginTransaction();
        try {
            long lastSessionStart = database.getLastSessionStart();
            sessionStartTime = System.currentTimeMillis() / 1000;

            // update current session start time.
            database.setLastSessionStart(sessionStartTime);
            long sessionNum = database.nextSessionNum();
            // A fresh upper-case random UUID per session; every later event uses it as its session
            // id.
            sessionId = UUID.randomUUID().toString().toUpperCase();
            long lastSessionLength;
            if (lastSessionStart > 0) {
                lastSessionLength = sessionStartTime - lastSessionStart;
            } else {
                lastSessionLength = 0;
            }
            String json = AnalyticsJsonBuilder.buildSessionSummaryJson(sessionId, userId, sessionStartTime,
                    sessionNum, lastSessionLength, 0.0, 0.0);
            AgentHolder.Logger.debug(LOG_TAG, "Open session event is generated as: " +
                    "\n" + json);
            database.saveEvent(json);
            database.setTransactionSuccessful();
            // Set inside the try after the save, so a throw leaves the session marked closed.
            setSessionOpened(true);
            AgentHolder.Logger.debug(LOG_TAG, "Finish openning session");
        } finally {
            database.endTransaction();
        }
    }

    void setAutoUpload(Boolean autoUpload) {
        autoUploadEnabled = autoUpload;
    }

    void trackMissionBegin(String missionId) {
        Map<String, String> s = new HashMap<>();
        s.put("missionId", missionId);
        enqueueEvent("ie", "da_s_mission", 0, 0.0, 0.0,
                "", "", s, false);
    }

    /**
     * Keys already present keep their values. The map is persisted even when nothing was added.
     */
    public void registerSuperPropertiesOnce(Map<String, String> properties) {
        synchronized (superProperties) {
            if (properties == null) {
                return;
            }
            for (String k : properties.keySet()) {
                if (k == null) {
                    k = "null";
                }
                if (superProperties.containsKey(k)) {
                    continue;
                }
                String v = properties.get(k);
                if (v == null) {
                    v = "null";
                }
                superProperties.put(k, v);
            }
            String json = AnalyticsJsonBuilder.mapToJson(superProperties);
            LocalStore.getInstance(context).setSuperProperties(json);
            AgentHolder.Logger.debug(LOG_TAG, "SuperProperties are registered Once: " + json);
        }
    }

    /**
     * Flag for upload(); see the field's comment for every place it is lowered.
     */
    void setUploading(boolean value) {
        uploading = value;
        AgentHolder.Logger.info(LOG_TAG, "setUploadingOn: " + value);
    }

    /**
     * If no session has ever closed, sessionEndTime is 0, so the gap is large and a new session
     * opens. Example: closed at 100, resumed at 150 gives a gap of 50, so the old session reopens.
     * Resumed at 161 gives 61, so a new one opens. The upload runs even if openSession refused.
     */
    @Deprecated
    void resumeSession() {
        AgentHolder.Logger.debug(LOG_TAG, "Begin to resume session");
        if (isSessionOpened()) {
            AgentHolder.Logger.debug(LOG_TAG, "Session is already opened, abort");
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        long sessionTimeDifference = currentTime - sessionEndTime;
        if (sessionTimeDifference <= 60) {
            // Short suspension (at most 60 seconds): keep using the old session
            // and drop its queued close event
            setSessionOpened(true);
            LocalStore.getInstance(context).setLastCloseEventJson(null);
            AgentHolder.Logger.debug(LOG_TAG, "Resume decides to reopen the session, queued closed session event is " +
                    "removed.");
        } else {
            // Long suspension (more than 60 seconds): open a new session
            AgentHolder.Logger.debug(LOG_TAG, "Resume decides to open a new session");
            openSession();
            if (autoUploadEnabled) {
                upload();
            }
        }
    }

    /**
     * Marks completion with the same missionId attribute that trackMissionBegin uses.
     */
    void trackMissionComplete(String missionId) {
        Map<String, String> s = new HashMap<>();
        s.put("missionId", missionId);
        enqueueEvent("ie", "da_c_mission", 0, 0.0, 0.0,
                "", "", s, false);
    }

    /**
     * The caller's map becomes the event attributes as-is; null is accepted and gives no
     * attributes of its own.
     */
    public void trackOrderPay(Map<String, String> data) {
        enqueueEvent("ie", "da_orderPay", 0, 0.0, 0.0,
                "", "", data, false);
    }

}
