package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.animation.BounceInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.netease.mobidroid.abtest.ExperimentAsyncTask;
import com.netease.mobidroid.abtest.ExperimentCallback;
import com.netease.mobidroid.abtest.ExperimentInfo;
import com.netease.mobidroid.abtest.ExperimentVarListActivity;
import com.netease.mobidroid.abtest.ValueCallback;
import com.netease.mobidroid.abtest.VersionButton;
import com.netease.mobidroid.autotrack.ActivityHook;
import com.netease.mobidroid.autotrack.EventDispatcher;
import com.netease.mobidroid.floatwindow.FloatWindowListener;
import com.netease.mobidroid.floatwindow.FloatWindowManager;
import com.netease.mobidroid.pageview.PageTrackerFactory;
import com.netease.mobidroid.pageview.ScreenTracker;

import ne.sc.scadj.R;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DATracker is the Analytics class used for tracking events,
 * tracking user properties and associated them with user.
 * <p>
 * User properties APIs in {@link People}:
 * A {@link People} object encapsulates APIs for associating properties with user.
 * <p>
 * Please note that only one tracker can be initialized within
 * a certain process. A second attempt would just return the instance initialized
 * previously. Call {@link #getInstance(Context)} for getting the tracker after it's initialized.
 */
public final class DATracker {

    /**
     * This is API 21, Lollipop. Visual tracking and AB test intents refuse to run below it.
     */
    static final int MIN_SDK_VERSION = Build.VERSION_CODES.LOLLIPOP;
    private static final String TRACKER_TAG = "DA.DATracker";
    private static final String THREAD_EXCEPTION_TAG = "DA.ThreadException";
    private static volatile DATracker instance = null;
    /**
     * Static, so it is started once when the class is initialised and its looper is shared by
     * every SessionHandler either constructor creates. Nothing in this class quits it, so it lives
     * as long as the process.
     */
    private static final HandlerThread workerThread =
            createHandlerThread(SessionHandler.class.getSimpleName());
    private final HashSet<String> presetKeys = new HashSet<>();
    private Context context = null;
    private Handler handler;
    private ForegroundSessionTracker lifecycleCallbacks;
    People people;
    private DiskBasedCache abTestStore;
    private VisualTracker.ExperimentConfig visualTracker;
    private HttpProvider httpProvider;
    private String trackerId;
    private String appChannel;
    private String appKey;

    private DATracker(@NonNull final Context context, final TrackerConfig trackerConfig) {

        if (context == null) {
            return;
        }

        this.context = context;
        String fileName = context.getCacheDir() + File.separator + "mobidroid.abtest";
        abTestStore = new DiskBasedCache(fileName);

        TrackerConfig config = trackerConfig;
        if (config == null) {
            config = new TrackerConfig();
        }

        this.httpProvider = config.httpProvider;
        this.trackerId = config.appVersion;
        this.appChannel = config.appChannel;
        this.appKey = context.getString(R.string.hubble_app_key);

        // With no appVersion configured, the installed package's version name is used as the
        // tracker id.
        if (TextUtils.isEmpty(trackerId)) {
            trackerId = DeviceInfo.getAppVersionName(context);
        }

        handler = new SessionHandler(context, appKey, trackerId, appChannel,
                workerThread.getLooper(), config.autoUploadEnabled, config.wifiOnlyUpload,
                httpProvider, abTestStore);
        // This message is posted before any lifecycle callback is registered. The worker looper
        // handles messages in order, so it runs ahead of anything this tracker or its callbacks
        // post later.
        handler.sendMessage(handler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Callbacks are registered on the Application so they see every activity, not just the
            // one used to initialise the tracker.
            Application app = (Application) context.getApplicationContext();
            lifecycleCallbacks = new ForegroundSessionTracker(context, abTestStore);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

            ScreenTracker.init(context);
            ActivityHook.init(context);
            EventDispatcher.setMainHandler(new Handler(Looper.getMainLooper()));
            if (AgentHolder.getInstance().isPageTrackEnabled()) {
                PageTrackerFactory.getInstance().register(context);
            }
        }

        // The float window manager is initialised only when AB experiments are enabled at
        // construction time.
        if (AgentHolder.getInstance().isAbExperimentEnabled()) {
            FloatWindowManager.init(context);
        }

        people = new PeopleImpl();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static HandlerThread createHandlerThread(String typeKey) {
        // The thread is started before it is returned. A HandlerThread returns a null looper until
        // it has been started, and once started getLooper() waits until the looper is ready.
        HandlerThread workerThread =
                new HandlerThread(typeKey, Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        return workerThread;
    }

    /**
     * This blocks the calling thread until the experiment request completes. Any exception from
     * the wait is printed and swallowed, and the cache is read anyway, so the result can still be
     * null.
     */
    private <V> V fetchAbTestValue(@NonNull String variable) {
        ExperimentAsyncTask.ExperimentRequestData experimentRequestData =
                buildExperimentRequest(false);

        ExperimentAsyncTask task = new ExperimentAsyncTask(abTestStore,
                httpProvider, experimentRequestData, null);
        task.execute();

        try {
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCachedValue(variable);
    }

    private void showFloatWindow() {

        // The window is built only once per process. Later calls reuse it, together with its
        // listener and the context captured here.
        if (FloatWindowManager.get() == null) {
            // The button is 59 density-independent pixels square. For example, density 3.0 gives
            // 177 pixels.
            int buttonSize = (int) (Resources.getSystem().getDisplayMetrics().density * 59);
            FloatWindowManager.with(context)
                    .setView(new VersionButton(context))
                    .setWidth(buttonSize)
                    .setHeight(buttonSize)
                    .setX(0, 0.1f)
                    .setY(1, 0.8f)
                    .setMoveType(3, 100, 100)
                    .setMoveStyle(500L, new BounceInterpolator())
                    .setFilter(false, ExperimentVarListActivity.class)
                    .setDesktopShow(true)
                    .setAutoShow(false)
                    .setPermissionListener(new FloatWindowListener() {
                        @Override
                        public void onSuccess() {
                            DAScreenSharer.start(context);
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(context,
                                    "请到设置里面授权应用悬浮权限,或者卸载重装应用!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    })
                    .build();
        }

    }

    /**
     * returns an instance of DATracker with the default settings.
     *
     * @param context The application context you are tracking
     * @return An instance of DATracker for sending event calls to.
     */
    public static DATracker getInstance(@NonNull Context context) {
        return getInstance(context, new TrackerConfig());
    }

    /**
     * Initializes the tracker with the application context of an activity
     * and the default experiment provider.
     *
     * @return An instance of DATracker for sending event calls to.
     */
    @Deprecated
    public static DATracker initWithActivity(Activity activity, String appKey,
                                             String accountId, String appChannel) {
        return initWithActivityProvider(activity, appKey, accountId, appChannel,
                new DefaultHttpProvider());
    }

    /**
     * Initialize DATracker with activity and experiment provider.
     *
     * @param httpProvider Experiment provider to get experiment values.
     * @return An initialized DATracker instance.
     */
    @Deprecated
    public static DATracker initWithActivityProvider(Activity activity, String appKey,
                                                     String accountId, String appChannel,
                                                     HttpProvider httpProvider) {
        return initWithActivityFull(activity, appKey, accountId, appChannel,
                true, false, httpProvider);
    }

    /**
     * Initializes the tracker with the application context of an activity,
     * the given upload options and the default experiment provider.
     *
     * @return An instance of DATracker for sending event calls to.
     */
    @Deprecated
    public static synchronized DATracker initWithActivityOptions(Activity activity,
                                                                 String appKey,
                                                                 String accountId,
                                                                 String appChannel,
                                                                 boolean autoUploadEnabled,
                                                                 boolean wifiOnlyUpload) {
        return initWithActivityFull(activity, appKey, accountId, appChannel,
                autoUploadEnabled, wifiOnlyUpload, new DefaultHttpProvider());
    }

    /**
     * Initialize DATracker with activity and experiment provider.
     *
     * @param httpProvider Experiment provider to get experiment values.
     * @return An initialized DATracker instance.
     */
    @Deprecated
    public static DATracker initWithActivityFull(Activity activity, String appKey,
                                                 String accountId,
                                                 String appChannel,
                                                 boolean autoUploadEnabled,
                                                 boolean wifiOnlyUpload,
                                                 HttpProvider httpProvider) {
        // The first successful call in the process wins. Later calls return that instance
        // unchanged, whatever key, channel or provider they pass, and return null while no
        // instance exists and the activity is null.
        synchronized (DATracker.class) {
            if (instance == null) {
                synchronized (DATracker.class) {
                    if (instance == null && activity != null) {
                        instance = new DATracker(activity.getApplicationContext(),
                                appKey, accountId, appChannel,
                                autoUploadEnabled, wifiOnlyUpload, httpProvider);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Initializes the tracker with a context and the default experiment provider.
     *
     * @return An instance of DATracker for sending event calls to.
     */
    @Deprecated
    public static DATracker initWithContext(Context context, String appKey,
                                            String appChannel, String accountId) {
        return initWithContextProvider(context, appKey, appChannel, accountId,
                new DefaultHttpProvider());
    }

    /**
     * Initialize DATracker with context and experiment provider.
     * @param context The context to init tracker.
     * @param httpProvider Experiment provider to get experiment values.
     * @return An initialized DATracker instance.
     */
    @Deprecated
    public static DATracker initWithContextProvider(Context context, String appKey,
                                                    String appChannel, String accountId,
                                                    HttpProvider httpProvider) {
        return initWithContextFull(context, appKey, accountId, appChannel,
                true, false, httpProvider);
    }

    /**
     * Initializes the tracker with a context, the given upload options
     * and the default experiment provider.
     *
     * @return An instance of DATracker for sending event calls to.
     */
    @Deprecated
    public static synchronized DATracker initWithContextOptions(Context context,
                                                                String appKey,
                                                                String appChannel,
                                                                String accountId,
                                                                boolean autoUploadEnabled,
                                                                boolean wifiOnlyUpload) {
        return initWithContextFull(context, appKey, accountId, appChannel,
                autoUploadEnabled, wifiOnlyUpload, new DefaultHttpProvider());
    }

    /**
     * Initialize DATracker with context and experiment provider.
     *
     * @param httpProvider Experiment provider to get experiment values.
     * @return An initialized DATracker instance.
     */
    @Deprecated
    public static DATracker initWithContextFull(Context context, String appKey,
                                                String accountId,
                                                String appChannel,
                                                boolean autoUploadEnabled,
                                                boolean wifiOnlyUpload,
                                                HttpProvider httpProvider) {
        synchronized (DATracker.class) {
            if (instance == null) {
                synchronized (DATracker.class) {
                    // A null context leaves the instance unset, so this returns null until a later
                    // call supplies one.
                    if (instance == null && context != null) {
                        instance = new DATracker(context.getApplicationContext(),
                                appKey, accountId, appChannel,
                                autoUploadEnabled, wifiOnlyUpload, httpProvider);
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Get the singleton instance of {@link DATracker} with
     * configurations. DATracker APIs work only after this method is called.
     *
     * @param context The application context you are tracking.
     * @param config  Tracker configuration.
     * @return An instance of DATracker for tracking data.
     */
    public static DATracker getInstance(@NonNull Context context, TrackerConfig config) {
        // This is double-checked locking on a volatile field. After the first successful creation,
        // later context and config arguments are ignored. With a null context and no instance yet,
        // this returns null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), config);
                }
            }
        }
        return instance;
    }

    private ExperimentAsyncTask.ExperimentRequestData buildExperimentRequest(boolean async) {

        // get user id
        String userId = getStoredDeviceId();
        // An empty stored id is replaced by the device udid, so every experiment request carries
        // some user id.
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfo.getUdid(context);
        }

        // fill request data
        ExperimentAsyncTask.ExperimentRequestData data =
                new ExperimentAsyncTask.ExperimentRequestData();
        // The enabled flag simply carries whether the request is the asynchronous one.
        data.enabled = async;
        data.userId = userId;
        data.appKey = appKey;
        data.appVersion = trackerId;
        data.appChannel = appChannel;
        data = ExperimentAsyncTask.fillDeviceInfo(context, data);

        return data;
    }

    /**
     * Values are looked up in a fixed order: the live visual experiment first, then the disk
     * cache, and the network only when fetchIfNeeded is true. The first non-null hit wins.
     */
    private <V> V getAbTestValue(@NonNull String variable, V defaultValue, boolean fetchIfNeeded) {

        // check ab test switch
        if (!AgentHolder.getInstance().isAbTestEnabled()) {
            AgentHolder.Logger.warn(TRACKER_TAG,
                    "Please call enableABTest() to enable AB Test first.");
            return defaultValue;
        }

        V value = getAbTestValueFromExperiment(variable);
        if (value == null) {
            value = getCachedValue(variable);
        }
        if (fetchIfNeeded && value == null) {
            value = fetchAbTestValue(variable);
        }

        // A miss is recorded in the store as a default. A stored default is returned to the caller
        // as defaultValue and never reported as an exposure.
        if (value == null) {
            abTestStore.markAsDefault(variable);
            return defaultValue;
        } else if (!abTestStore.isDefault(value)) {
            // Every call that ends with a real value posts one da_abtest event, so repeated reads
            // of the same variable report repeated exposures.
            reportAbTestExposure(variable, value);
            return value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Get the instance of DATracker based on the last initialized. To get properly
     * an instance, it is necessary to initialize the tracker first.
     *
     * @return An instance of DATracker initialized previously, or null if not.
     */
    public static synchronized DATracker getTrackerInstance() {
        if (instance == null) {
            AgentHolder.Logger.debug(TRACKER_TAG,
                    "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     * Sets a custom interval to send the data collected to DATracker
     *
     * @param flushInterval flush interval
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setFlushInterval(int flushInterval) {
        AgentHolder.getInstance().setFlushInterval(flushInterval);
        return this;
    }

    /**
     * Sets a custom session timeout.
     *
     * @param milliseconds background timeout
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setSessionTimeout(long milliseconds) {
        AgentHolder.getInstance().setSessionTimeout(milliseconds);
        return this;
    }

    /**
     * Sends all of the tracked events to DATracker.
     */
    @Deprecated
    private void sendQueuedEvents() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    private void startAbTestFromUrl(String url) {

        if (!AgentHolder.getInstance().isAbExperimentEnabled()) {
            AgentHolder.Logger.warn("DA.Experiment",
                    "Cannot start ab test via experiment, "
                            + "please call enableAbExperiment first!");
            return;
        }

        // Only the first URL takes effect. Later ones are refused until stopAbTestExperiment
        // clears the stored URL back to null.
        String vtrackUrl = AgentHolder.getInstance().getVTrackServerUrl();
        if (TextUtils.isEmpty(vtrackUrl)) {
            AgentHolder.getInstance().setVTrackServerUrl(url);
            startVisualTrack();
        } else {
            AgentHolder.Logger.warn("DA.Experiment",
                    "VTrackServerUrl has been set already, "
                            + "please restart the app via scanning the QR online.");
        }

    }

    private <V> void reportAbTestExposure(String variable, V value) {
        ExperimentInfo info = abTestStore.findExperimentByVariable(variable);
        if (info == null) {
            return;
        }

        Map<String, String> extras = new HashMap<>();
        extras.put("$experimentId", info.getExperimentId());
        extras.put("$versionId", info.getVersionId());
        extras.put(variable, String.valueOf(value));
        trackInternalEvent("da_abtest", 0, 0.0, 0.0, "", "", extras, false);
    }

    /**
     * Tracks an event occurrence in the application attached with value and given attributes.
     *
     * @param eventId The event identifier.
     * @param num     The event count.
     * @param seg     The event segmentation.
     */
    private void trackEvent(String eventId,
                            int num,
                            double value,
                            double duration,
                            String label,
                            String segmentation,
                            Map<String, String> seg,
                            boolean transferImmediately) {
        // Public events are tagged "e". Events the SDK raises itself go through trackInternalEvent
        // and are tagged "ie".
        sendEventMessage("e", eventId,
                num, value, duration, label, segmentation, seg, transferImmediately);
    }

    private void sendEventMessage(String identifier,
                                  String eventId,
                                  int num,
                                  double value,
                                  double duration,
                                  String label,
                                  String segmentation,
                                  Map<String, String> seg,
                                  boolean transferImmediately) {
        // A null or empty event id is logged and dropped before anything is queued.
        if (eventId == null || eventId.length() == 0) {
            AgentHolder.Logger.debug(TRACKER_TAG, "Invalid event id");
            return;
        }
        if (handler == null) {
            return;
        }

        // Negative counts are clamped to zero, so -3 is sent as 0. value and duration are passed
        // through as given.
        num = (num < 0) ? 0 : num;

        EventParams event = new EventParams(identifier,
                eventId, num, value, duration,
                label, segmentation, seg, transferImmediately);

        Message message = handler.obtainMessage(4, event);
        handler.sendMessage(message);
    }

    private boolean isValidProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        } else {
            // This removes a null key from the caller's own map, and the caller sees that change.
            // A null map is rejected and nothing is sent.
            if (properties.containsKey(null)) {
                properties.remove(null);
            }
            return true;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Context getContext() {
        return context;
    }

    private <V> V getAbTestValueFromExperiment(@NonNull String variable) {
        JSONObject experiment = AgentHolder.getInstance().getExperimentConfig();
        if (experiment == null) {
            return null;
        }

        V value = null;
        // The live experiment value applies only while a visual tracker exists and is connected,
        // and only when the requested name matches its "variable" field ignoring case.
        if (visualTracker != null
                && visualTracker.isConnected()
                && variable.equalsIgnoreCase(experiment.optString("variable"))) {
            // This is an unchecked cast. The caller's V must match the stored JSON type, otherwise
            // a ClassCastException surfaces where the caller assigns the result.
            value = (V) experiment.opt("varValue");
        }

        return value;
    }

    private void trackInternalEvent(String eventId,
                                    int num,
                                    double value,
                                    double duration,
                                    String label,
                                    String segmentation,
                                    Map<String, String> seg,
                                    boolean transferImmediately) {
        sendEventMessage("ie", eventId,
                num, value, duration, label, segmentation, seg, transferImmediately);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() ==
                Thread.currentThread().getId();
    }

    private <V> V getCachedValue(@NonNull String variable) {
        Object res = abTestStore.getExperimentValue(variable);
        // This is unchecked like the experiment lookup. The stored object's type must match what
        // the caller expects for V.
        return res == null ? null : (V) res;
    }

    private void startVisualTrack() {
        // An existing visual tracker is reused. Each start resets its server URL from settings
        // before connecting.
        if (Build.VERSION.SDK_INT >= MIN_SDK_VERSION) {
            if (visualTracker == null) {
                visualTracker = new VisualTracker.VisualTrackerImpl(context, appKey);
            }
            visualTracker.setServerUrl(AgentHolder.getInstance().getVTrackServerUrl());
            visualTracker.connect();
        } else {
            AgentHolder.Logger.error(DATracker.class.getName(),
                    "VTrack is not supported on this Android OS "
                            + "Version. Please use 21 or above version devices.");
        }
    }

    /**
     * Notify that the fragment is paused.
     *
     * @param fragment The fragment instance.
     */
    public void onFragmentPaused(Fragment fragment) {
        // Fragment notifications are accepted only on the main thread. Calls from other threads
        // are logged and ignored.
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.onFragmentPause(fragment);
    }

    /**
     * Notify that the support fragment is paused.
     *
     * @param fragment The support fragment instance.
     */
    public void onFragmentPausedSupport(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "onFragmentPause cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.onFragmentPause(fragment);
    }

    /**
     * Notify that the fragment is resumed.
     * @param fragment The fragment instance.
     */
    public void onFragmentResumed(Fragment fragment) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "onFragmentResume cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.onFragmentResume(fragment);
    }

    /**
     * Notify that the support fragment is resumed.
     * @param fragment The support fragment instance.
     */
    public void onFragmentResumedSupport(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "onFragmentResume cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.onFragmentResume(fragment);
    }

    /**
     * Set the hidden state of the fragment.
     * @param fragment The fragment instance.
     * @param hidden If fragment is in a hidden state.
     */
    public void onFragmentHidden(Object fragment, boolean hidden) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.onFragmentHiddenChanged(fragment, hidden);
    }

    /**
     * Set the user visibility status for fragment.
     * @param fragment The fragment instance.
     * @param isVisibleToUser Whether is visible to user.
     */
    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        ViewEventAgent.trackFragmentVisibility(fragment, isVisibleToUser);
    }

    /**
     * Provides access to {@link People} in order to perform operations on the
     * current logged in user profile.
     *
     * @return An instance of {@link People}.
     */
    public People getPeople() {
        return people;
    }

    /**
     * Track time duration for an event with the default time unit (milliseconds).
     *
     * @param eventName The name of event you want to track.
     */
    public void trackTimeEvent(String eventName) {
        startTimeEvent(eventName, TimeUnit.MILLISECONDS);
    }

    /**
     * Track time duration for an event with custom time unit.
     *
     * @param eventName The name of event you want to track.
     * @param timeUnit  The time unit to track.
     */
    public void startTimeEvent(String eventName, TimeUnit timeUnit) {
        // A null name or time unit is ignored and no timer is started.
        if (eventName == null || timeUnit == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(
                19,
                new AgentHolder.KeyValuePair(eventName, timeUnit)));
    }

    /**
     * Creates a JavaScript bridge carrying the given data.
     *
     * @return A new {@link JsBridge}.
     */
    public JsBridge createJsBridge(JSONObject deviceInfo) {
        return new JsBridge(context, deviceInfo);
    }

    /**
     * Get the name of JavaScript bridge.
     *
     * @return A string represents the name for js bridge.
     * @see #enableJsBridge(WebView, boolean)
     * @see #enableJsBridgeWithData(WebView, boolean, JSONObject)
     */
    public String getJsBridgeName() {
        return "HubbleData_APP_JS_Bridge";
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void enableJsBridge(WebView webView, boolean debug) {
        enableJsBridgeWithData(webView, debug, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void enableJsBridgeWithData(WebView webView, boolean debug, JSONObject data) {
        // From API 17 on, page script can reach only the bridge methods annotated with
        // @JavascriptInterface. Below 17 it could reach every public method, so no bridge is added.
        boolean valid = Build.VERSION.SDK_INT >= 17;
        if (!valid) {
            AgentHolder.Logger.error(TRACKER_TAG,
                    "For applications targeted to API level JELLY_BEAN or below, this feature "
                            + "NOT SUPPORTED");
            return;
        }
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The interface name must stay identical to getJsBridgeName(), because page script
            // locates the bridge by this name.
            webView.addJavascriptInterface(
                    new JsBridge(context, data), "HubbleData_APP_JS_Bridge");
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public VisualTracker.ExperimentConfig getVisualTracker() {
        return visualTracker;
    }

    /**
     * Sets the debug switch.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setDebugEnabled(boolean enable) {
        AgentHolder.getInstance().setDebugEnabled(enable);
        return this;
    }

    /**
     * Enables or disables remote debug.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    public DATracker enableRemoteDebug(boolean enable) {
        AgentHolder.getInstance().setRemoteDebugEnabled(enable);
        return this;
    }

    /**
     * if true, crash report will be enabled
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setCrashEnabled(boolean enable) {
        AgentHolder.getInstance().setCrashEnabled(enable);
        return this;
    }

    /**
     * Sets the experiment switch.
     *
     * @param enable true to enable
     * @return the same Tracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setExperimentEnabled(boolean enable) {
        AgentHolder.getInstance().setExperimentEnabled(enable);
        return this;
    }

    /**
     * Sets the log switch.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setLogEnabled(boolean enable) {
        AgentHolder.getInstance().setLogEnabled(enable);
        return this;
    }

    /**
     * Sets whether data should be sent automatically to DATracker.
     *
     * @param autoFlush set if data should be sent automatically to DATracker
     */
    @Deprecated
    public void setAutoFlush(boolean autoFlush) {
        handler.sendMessage(handler.obtainMessage(
                15, autoFlush));
    }

    /**
     * Sets boolean flag for Networking requests.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setNetworkEnabled(boolean enable) {
        AgentHolder.getInstance().setNetworkEnabled(enable);
        return this;
    }

    /**
     * Sets boolean flag for ab test.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setAbTestSwitch(boolean enable) {
        AgentHolder.getInstance().setAbTestEnabled(enable);
        return this;
    }

    /**
     * Enables or disables the float window together with the debug switch.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker enableFloatWindow(boolean enable) {
        // This also sets the debug switch to the same value. FloatWindowManager is initialised
        // even when enable is false.
        setDebugEnabled(enable);
        AgentHolder.getInstance().setFloatWindowEnabled(enable);
        FloatWindowManager.init(context);
        return this;
    }

    /**
     * Enables the float window and registers a callback.
     */
    @Deprecated
    public DATracker enableFloatWindowWithCallback(TrackerCallback callback) {

        setDebugEnabled(true);
        AgentHolder.getInstance().setFloatWindowEnabled(true);
        AgentHolder.getInstance().setTrackerCallback(callback);
        FloatWindowManager.init(context);
        return this;
    }

    /**
     * if true, DATracker will send location info.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setLocationEnabled(boolean enable) {
        AgentHolder.getInstance().setLocationEnabled(enable);
        return this;
    }

    /**
     * Starts remote debug from an intent.
     */
    @Deprecated
    public void handleRemoteDebugIntent(Intent intent) {
        if (intent == null) {
            AgentHolder.Logger.warn("DA.RemoteDebug",
                    "Cannot start remote debug; because intent is empty.");
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String host = data.getHost();
        // Only URIs whose host is exactly "hubble.sdk" are handled.
        if (host == null || !"hubble.sdk".equals(host)) {
            AgentHolder.Logger.warn("DA.RemoteDebug",
                    "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
            return;
        }
        String token = data.getQueryParameter("token");
        if (!TextUtils.isEmpty(token)) {
            // enableRemoteDebug(true) must have been called before the intent arrives. Otherwise
            // the token is logged and discarded.
            if (AgentHolder.getInstance().isRemoteDebugEnabled()) {
                AgentHolder.getInstance().startRemoteDebug(token);
            } else {
                AgentHolder.Logger.warn("DA.RemoteDebug",
                        "Cannot start remote debug; because remote debug is not enabled. "
                                + "Please call \"DATracker.getInstance().enableRemoteDebug(true)\" "
                                + "first.");
            }
        } else {
            AgentHolder.Logger.warn("DA.RemoteDebug",
                    "Cannot start remote debug; because token is empty.");
        }

    }

    /**
     * Starts an ab test experiment from an intent.
     */
    @Deprecated
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void handleAbTestIntent(Intent intent) {

        if (Build.VERSION.SDK_INT < MIN_SDK_VERSION) {
            AgentHolder.Logger.warn("DA.Experiment",
                    "Please use Android 5.0 or newer devices!");
            return;
        }

        if (intent == null) {
            AgentHolder.Logger.warn("DA.Experiment",
                    "Cannot start ab test via experiment; because intent is empty.");
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            String host = data.getHost();
            String type = data.getQueryParameter("type");
            String token = data.getQueryParameter("token");
            // The intent is accepted only when the URI host equals this app's key, the type query
            // is "abtest" and the token is non-empty. For example, token "t1" gives ABTEST_WS_URL
            // + "/t1".
            if ("abtest".equals(type) && appKey.equals(host) && !TextUtils.isEmpty(token)) {
                String vtrackServerUrl = Constants.ABTEST_WS_URL + "/" + token;
                startAbTestFromUrl(vtrackServerUrl);
            } else {
                AgentHolder.Logger.warn("DA.Experiment",
                        "Cannot start ab test via experiment, "
                                + "because data is invalidate");
            }
        } else {
            AgentHolder.Logger.warn("DA.Experiment",
                    "Cannot start ab test via experiment,"
                            + " because intent data is empty.");
        }
    }

    /**
     * Start AB test experiment
     *
     * @param debugUrl debug url
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void startVisualTestByUrl(@NonNull String debugUrl) {

        if (Build.VERSION.SDK_INT < MIN_SDK_VERSION) {
            AgentHolder.Logger.warn("DA.Experiment",
                    "Please use Android 5.0 or newer devices!");
            return;
        }

        startAbTestFromUrl(debugUrl);
    }

    /**
     * Show float window.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void showVisualWindow() {
        // In "visual" mode, or "abtest_visual" mode with type "config", the screen sharer starts
        // directly and no float window is built or shown.
        String debugMode = AgentHolder.getInstance().getDebugMode();
        if (!TextUtils.isEmpty(debugMode)) {
            if ("abtest_visual".equals(debugMode)) {
                String debugType = AgentHolder.getInstance().getDebugType();
                if (!TextUtils.isEmpty(debugType)
                        && "config".equals(debugType)) {
                    DAScreenSharer.start(context);
                    return;
                }
            } else if ("visual".equals(debugMode)) {
                DAScreenSharer.start(context);
                return;
            }
        }
        showFloatWindow();
        // showFloatWindow builds the window whenever none exists, so get() is non-null by this
        // point as long as the build succeeded.
        FloatWindowManager.get().show();
    }

    @Deprecated
    private DATracker(Context context, String appKey,
                      String appChannel, String accountId,
                      boolean autoUploadEnabled, boolean wifiOnlyUpload,
                      HttpProvider httpProvider) {
        if (context == null) {
            return;
        }
        this.context = context;
        // With an empty appKey this returns with only context set. handler, abTestStore, people
        // and lifecycleCallbacks stay null, so calls that test handler for null quietly drop their
        // work.
        if (appKey == null || appKey.length() == 0) {
            return;
        }

        String fileName = context.getCacheDir() + File.separator + "mobidroid.abtest";
        abTestStore = new DiskBasedCache(fileName);

        this.httpProvider = httpProvider;
        this.appKey = appKey;
        // Arguments bind by position, not by name. The third argument is stored as trackerId and
        // passed to SessionHandler in the same slot the config constructor fills with trackerId.
        // The fourth becomes appChannel. The initWith*Full callers pass appKey, accountId,
        // appChannel in that order.
        this.trackerId = appChannel;
        this.appChannel = accountId;
        handler = new SessionHandler(context, appKey, appChannel,
                accountId, workerThread.getLooper(), autoUploadEnabled, wifiOnlyUpload,
                httpProvider, abTestStore);
        handler.sendMessage(handler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            lifecycleCallbacks = new ForegroundSessionTracker(context, abTestStore);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            ScreenTracker.init(context);
            ActivityHook.init(context);
            if (AgentHolder.getInstance().isPageTrackEnabled()) {
                PageTrackerFactory.getInstance().register(context);
            }
        }
        EventDispatcher.setMainHandler(new Handler(Looper.getMainLooper()));
        people = new PeopleImpl();

    }

    /**
     * Set remote config of the tracker.
     *
     * @param jsonString remote config string.
     */
    public void setRemoteConfig(String jsonString) {
        // sendToTarget posts to the same handler as sendMessage would.
        handler.obtainMessage(39, jsonString).sendToTarget();
    }

    /**
     * Tracks an event occurrence in the application attached with given attributes.
     *
     * @param eventId The event identifier.
     * @param num     The event count.
     * @param seg     The event segmentation.
     */
    @Deprecated
    public void trackEventDeprecated(String eventId,
                                     int num,
                                     double value,
                                     double duration,
                                     String label,
                                     String segmentation,
                                     Map<String, String> seg) {
        trackEvent(eventId, num, value, duration, label, segmentation, seg, false);
    }

    /**
     * Enable tracker to track mobile campaign
     */
    @Deprecated
    public void enableMobileCampaign() {
        AgentHolder.Logger.debug(TRACKER_TAG, "Enable mobile campaign feature");
        if (null == handler)
            return;
        handler.sendMessage(handler.obtainMessage(8));
    }

    /**
     * Generic interface method to track events.
     *
     * @param eventId      The id, which will identify this event.
     * @param num          The number of times it occurs.
     * @param seg          The event attributes.
     */
    @Deprecated
    public void trackEventWithTagsAndProps(String eventId,
                                                    int num,
                                                    String label,
                                                    String segmentation,
                                                    Map<String, String> seg) {
        trackEvent(eventId, num, 0, 0, label, segmentation,
                seg, false);
    }

    /**
     * Generic interface method to track events.
     *
     * @param eventId      The id, which will identify this event.
     * @param num          The number of times it occurs.
     */
    @Deprecated
    public void trackEventWithTags(String eventId,
                                             int num,
                                             String label,
                                             String segmentation) {
        trackEventWithTagsAndProps(eventId, num, label, segmentation, null);
    }

    /**
     * Tracks an event occurrence. Used on desired event.
     *
     * @param eventId The event identifier.
     */
    public void trackEventName(String eventId) {
        trackEvent(eventId, 0, 0, 0,"" ,"", null, false);
    }

    /**
     * Tracks an event occurrence in the application attached.
     *
     * @param eventId  The event identifier.
     */
    public void trackEventWithCount(String eventId, int count) {
        trackEvent(eventId, count, 0, 0,"" ,"", null, false);
    }

    /**
     * Tracks an event occurrence in the application attached with value and given attributes.
     *
     * @param eventId The event identifier.
     * @param value   The total score value.
     * @param duration      The duration.
     */
    public void trackEventWithValue(String eventId,
                                    double value,
                                    double duration) {
        trackEvent(eventId, 0, value, duration,"" ,"", null, false);
    }

    /**
     * Tracks an event occurrence in the application attached with value and given attributes.
     *  @param eventId The event identifier.
     * @param value   The total score value.
     * @param duration The duration.
     * @param map      The event attribute.
     */
    public void trackEventWithValueAndProps(String eventId,
                                            double value,
                                            double duration,
                                            Map<String, String> map) {
        trackEvent(eventId, 0, value, duration,"" ,"", map, false);
    }

    /**
     * Tracks an event occurrence with count, value, duration and given attributes.
     *  @param eventId The event identifier.
     * @param num     The event count.
     * @param value   The total score value.
     * @param duration The duration.
     * @param map      The event attribute.
     */
    public void trackEventWithCountValueAndProps(String eventId,
                                                 int num,
                                                 double value,
                                                 double duration,
                                                 Map<String, String> map) {
        trackEvent(eventId, num, value, duration, "", "", map, false);
    }

    /**
     * Tracks an event occurrence in the application attached with value and given attributes.
     *  @param eventId The event identifier.
     * @param num     The event count.
     * @param map     The event attribute.
     */
    public void trackEventWithCountAndProps(String eventId,
                                            int num,
                                            Map<String, String> map) {
        trackEvent(eventId, num, 0, 0,"" ,"", map, false);
    }

    /**
     * Tracks an event occurrence in the application attached with value and given attributes.
     *  @param eventId The event identifier.
     * @param map     The event attribute.
     */
    public void trackEventWithProps(String eventId,
                                    Map<String, String> map) {
        trackEvent(eventId, 0, 0, 0,"" ,"", map, false);
    }

    /**
     * Tracks an event occurrence in the application attached with given attributes.
     *
     * @param eventId      The event identifier.
     * @param label        The event label.
     * @param segmentation The event segmentation.
     */
    @Deprecated
    public void trackEventWithTagsMap(String eventId,
                                      String label,
                                      String segmentation,
                                      Map<String, String> seg) {
        trackEventWithTagsAndProps(eventId, 0, label, segmentation, seg);
    }

    /**
     * Tracks an event occurrence in the application attached with given attributes.
     *
     * @param eventId      The event identifier.
     * @param label        The event label.
     * @param segmentation The event segmentation.
     */
    @Deprecated
    public void trackEventWithTagsSimple(String eventId,
                                         String label,
                                         String segmentation) {
        trackEventWithTagsAndProps(eventId, 0, label, segmentation, null);
    }

    /**
     * Tracks an event occurrence in the application attached with given attributes.
     *
     * @param identifier   The type of custom event.
     * @param eventId      The event identifier.
     * @param num          The event count.
     * @param label        The event label.
     * @param segmentation The event segmentation.
     * @param seg          The event segmentation
     */
    @Deprecated
    public void trackCustomEvent(String identifier, String eventId,
                                 int num, double value, double duration,
                                 String label, String segmentation,
                                 Map<String, String> seg) {
        sendEventMessage(identifier, eventId, num, value,
                duration, label, segmentation, seg, true);
    }

    public void trackCustomEventWithProps(String identifier, String eventId,
                                          int num, double value, double duration,
                                          Map<String, String> seg) {
        sendEventMessage(identifier, eventId, num, value,
                duration, "", "", seg, false);
    }

    /**
     * Flushes the current session to the server.
     */
    public void flushEvents() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    /**
     * Starts a new session or resumes an existing one.
     */
    public void resumeSession() {
        // Session start and end must come from the main thread. From another thread, or before a
        // handler exists, the call does nothing.
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "resume cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(5);
        handler.sendMessage(msg);
    }

    /**
     * Starts a new session or resumes an existing one.
     *
     * @param map      additional user data
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void resumeTracking(Map map) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "resume cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        // The optional map rides on the message as obj. The worker thread reads it when it handles
        // the resume.
        Message msg = handler.obtainMessage(5);
        msg.obj = map;
        handler.sendMessage(msg);
    }

    /**
     * Ends the current session.
     */
    public void pauseSession() {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "close cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(2);
        handler.sendMessage(msg);
    }

    /**
     * Ends the current session.
     *
     * @param map          additional user data
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void closeWithProperties(Map map) {
        if (!isMainThread()) {
            AgentHolder.Logger.warn(THREAD_EXCEPTION_TAG,
                    "close cannot be called outside main thread.");
            return;
        }
        if (handler == null) {
            return;
        }
        // This is the same message as pauseSession, with the caller's map attached as obj.
        Message msg = handler.obtainMessage(2);
        msg.obj = map;
        handler.sendMessage(msg);
    }

    /**
     * Get the number of existing activities counted by the lifecycle callbacks.
     *
     * @return The number of created activities, or 0 if no lifecycle callbacks are registered.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int getActivityCount() {
        // The count comes from the registered ForegroundSessionTracker. It is 0 when none was
        // registered.
        int count = 0;
        if (lifecycleCallbacks != null) {
            count = lifecycleCallbacks.getCreatedActivityCount();
        }
        return count;
    }

    /**
     * Clear all stored data in device.
     */
    public void clearLocalData() {
        handler.sendMessage(handler.obtainMessage(22));
    }

    /**
     * Clear user id information from current device.
     */
    public void clearUser() {
        handler.sendMessage(handler.obtainMessage(11));
    }

    /**
     * Set profile name.
     *
     * @param profileName Profile name.
     */
    public void setProfileName(String profileName) {
        handler.sendMessage(handler.obtainMessage(38, profileName));
    }

    /**
     * Set user key.
     *
     * @param key unique user key.
     */
    public void setUserKey(String key) {
        // Like the other setters that post to handler, this returns before the worker thread
        // applies the value.
        handler.sendMessage(handler.obtainMessage(12, key));
    }

    /**
     * Set version information for application.
     *
     * @param version Version information for application.
     */
    public void setAppVersion(String version) {
        handler.sendMessage(handler.obtainMessage(13, version));
    }

    /**
     * Set user property.
     *
     * @param key   Property key.
     * @param value Property value.
     */
    public void setUserProperty(String key, String value) {
        handler.sendMessage(handler.obtainMessage(14,
                new AgentHolder.KeyValuePair(key, value)));
    }

    /**
     * Get the AB test value by a given variable name.
     * @param variable The variable to get.
     * @param defaultValue The default value to return if it is null.
     * @param <V> The type of the AB test value to get.
     * @return The value of the variable or the default value.
     */
    public <V> V getAbTestValueLocal(@NonNull String variable, V defaultValue) {
        return getAbTestValue(variable, defaultValue, false);
    }

    /**
     * Get the AB test value with a sync request to experiments server.
     * @param variable The variable to get.
     * @param defaultValue The default value to return if it is null.
     * @param <V> The type of the AB test value to get.
     * @return The value of the variable or the default value.
     */
    public <V> V getAbTestValueSync(@NonNull String variable, V defaultValue) {
        // The synchronous path waits on a network request, so it refuses to run on the main looper
        // and returns defaultValue instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AgentHolder.Logger.warn(TRACKER_TAG,
                    "This method cannot be invoked in main thread.");
            return defaultValue;
        }
        return getAbTestValue(variable, defaultValue, true);
    }

    /**
     * Get the AB test value asynchronously by a given variable name.
     *
     * @param variable     The variable to get.
     * @param defaultValue The default value to return if it is null.
     * @param callback     The callback to get the result.
     * @param <V>          The type of the AB test value to get.
     */
    public <V> void getAbTestValueAsync(String variable, final V defaultValue,
                                        final ValueCallback<V> callback) {
        // check ab test switch
        if (!AgentHolder.getInstance().isAbTestEnabled()) {
            AgentHolder.Logger.warn(TRACKER_TAG,
                    "Please call enableABTest() to enable AB Test first.");
            // When the AB test switch is off this returns without ever invoking the callback, so a
            // caller waiting on it receives nothing.
            return;
        }

        ExperimentAsyncTask.ExperimentRequestData experimentRequestData
                = buildExperimentRequest(true);
        ExperimentAsyncTask task = new ExperimentAsyncTask(abTestStore,
                httpProvider, experimentRequestData, new ExperimentCallback() {
            @Override
            public void onLoaded() {
                // The result is read back through the local path after the load, so an exposure is
                // reported here just as for a direct local read. When nothing was loaded,
                // defaultValue is passed to the callback.
                V value = getAbTestValueLocal(variable, defaultValue);
                callback.onResult(value);
            }
        });
        task.execute();
    }

    /**
     * Set the user group.
     *
     * @param group The group information for user.
     */
    public void setUserGroup(String group) {
        handler.sendMessage(handler.obtainMessage(18, group));
    }

    /**
     * Sets whether data collection is enabled.
     *
     * @param enable true to enable
     */
    @Deprecated
    public void setDataCollectionEnabled(boolean enable) {
        handler.sendMessage(handler.obtainMessage(16,
                Boolean.valueOf(enable)));
    }

    /**
     * Set user location.
     *
     * @param latitude  Latitude of the real user.
     * @param longitude Longitude of the real user.
     */
    public void trackLocation(double latitude, double longitude) {
        handler.sendMessage(handler.obtainMessage(17,
                new AgentHolder.KeyValuePair(Double.valueOf(latitude),
                        Double.valueOf(longitude))));
    }

    /**
     * Notify user favorite operation.
     *
     * @param from The object to favorite.
     */
    public void trackFavorite(String from) {
        Map<String, String> extras = new HashMap<>();
        extras.put("from", from);
        trackInternalEvent("da_favorite", 0, 0, 0, "", "", extras, false);
    }

    /**
     * Notify user search operation.
     *
     * @param keyword   The key word to track.
     * @param searchType The type to search.
     */
    public void trackSearch(String keyword, String searchType) {
        Map<String, String> extras = new HashMap<>();
        extras.put("keyword", keyword);
        extras.put("searchType", searchType);
        trackInternalEvent("da_search", 0, 0, 0, "", "", extras, false);
    }

    /**
     * Notify user share operation.
     *
     * @param content Content to share.
     * @param from    Share from.
     * @param to      Share to.
     */
    public void trackShare(String content, String from, String to) {
        Map<String, String> extras = new HashMap<>();
        extras.put("content", content);
        extras.put("from", from);
        extras.put("to", to);
        trackInternalEvent("da_share", 0, 0, 0, "", "", extras, false);
    }

    /**
     * Notify user comment operation.
     *
     * @param content Comment content.
     * @param from    Commented from.
     */
    public void trackComment(String content, String from) {
        Map<String, String> extras = new HashMap<>();
        extras.put("content", content);
        extras.put("from", from);
        trackInternalEvent("da_comment", 0, 0, 0, "", "", extras, false);
    }

    /**
     * Notify exception.
     *
     * @param exception Notify exception.
     */
    public void trackException(Exception exception) {
        Map<String, String> extras = new HashMap<>();
        // reason may be null when the exception carries no message. HashMap keeps the null value.
        extras.put("name", exception.toString());
        extras.put("reason", exception.getLocalizedMessage());
        trackInternalEvent("da_except", 0, 0, 0, "", "", extras, false);
    }

    /**
     * Notify exception together with its call stack.
     *
     * @param exception Notify exception.
     */
    public void trackExceptionWithStack(Exception exception) {
        try {
            Map<String, String> extras = new HashMap<>();
            extras.put("name", exception.toString());
            extras.put("reason", exception.getLocalizedMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            // The whole stack, including causes, is rendered to one string for the callstack
            // field.
            exception.printStackTrace(pw);
            pw.flush();
            sw.flush();
            extras.put("callstack", sw.toString());
            trackInternalEvent("da_except", 0, 0, 0, "", "", extras, false);
        } catch (Throwable e) {
            AgentHolder.Logger.debug(TRACKER_TAG,
                    "Error occured during track exception with callstack");
        }
    }

    /**
     * Sets the location switch.
     *
     * @param enable true to enable
     * @return the same DATracker instance, to allowed chained calls
     */
    @Deprecated
    public DATracker setAutoTrackEnabled(boolean enable) {
        // This toggles the location switch, exactly as setLocationEnabled does.
        AgentHolder.getInstance().setLocationEnabled(enable);
        return this;
    }

    /**
     * Notify app entering background status.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void notifyAppBackground() {
        handler.sendMessage(handler.obtainMessage(21));
    }

    /**
     * Notify app entering foreground status.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void notifyAppForeground() {
        handler.sendMessage(handler.obtainMessage(20));
    }

    /**
     * Track revenue and add the corresponding property to the event.
     * @param totalValue The total value.
     * @param currency The currency of money.
     * @param props The property to add.
     */
    public void trackRevenue(@NonNull double totalValue,
                             @NonNull String currency,
                             Map<String, String> props) {
        if (props == null) {
            props = new HashMap<>();
        }
        // These keys are written into the caller's map, or into a new one when props is null.
        // totalValue goes through String.valueOf, so 12.5 becomes "12.5" and 10 becomes "10.0".
        props.put("$totalValue", String.valueOf(totalValue));
        props.put("$currency", currency);
        handler.sendMessage(handler.obtainMessage(41, props));
    }

    public Map<String, EventTimer> getEventTimers() {
        SessionHandler sessionHandler = (SessionHandler) handler;
        return sessionHandler.getTrackTimers();
    }

    public SessionHandler getSessionHandler() {
        return (SessionHandler) handler;
    }

    /**
     * Change the global property which will be associated with every event.
     *
     * @param properties The properties which will be added into
     *                   every event tracked.
     */
    public void setSuperProperties(Map<String, String> properties) {
        if (!isValidProperties(properties)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(23,
                properties));
    }

    /**
     * Clear the value of the global properties.
     */
    public void clearSuperProperties() {
        handler.sendMessage(handler.obtainMessage(26));
    }

    /**
     * Get the value of properties.
     */
    public Map<String, String> getSuperProperties() {
        // This reads SessionHandler state on the calling thread. A setSuperProperties call still
        // waiting in the queue is not yet visible here.
        SessionHandler se = (SessionHandler) handler;
        return se.getSuperProperties();
    }

    /**
     * Add preset keys, skipping null entries.
     */
    public void addPresetKeys(HashSet<String> events) {
        if (events == null) {
            return;
        }
        // The set is copied to an array first. Null entries are skipped, so the preset set never
        // holds null.
        String[] array = new String[events.size()];
        array = events.toArray(array);
        for (String e : array) {
            if (e == null) {
                continue;
            }
            presetKeys.add(e);
        }
    }

    /**
     * Get the preset keys.
     */
    public HashSet<String> getPresetKeys() {
        // This returns the live set, not a copy, so changes the caller makes affect this tracker.
        return presetKeys;
    }

    /**
     * Notify user login operation.
     *
     * @param loginId The user login id to track.
     */
    public void setLoginId(String loginId) {
        handler.sendMessage(handler.obtainMessage(10, loginId));
    }

    /**
     * Track a page view.
     *
     * @param pageName The page name of the app to track.
     */
    public void trackPageView(String pageName) {
        // A null page name is ignored.
        if (pageName == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(25, pageName));
    }

    public void trackProfileSet(Map<String, String> properties) {
        if (!isValidProperties(properties)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(24,
                properties));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void stopAbTestExperiment() {
        VisualTracker.ExperimentConfig tracker = visualTracker;
        if (tracker != null) {
            tracker.disconnect();
            // Clearing the URL allows a later scan or intent to start a new session through
            // startAbTestFromUrl.
            AgentHolder.getInstance().setVTrackServerUrl(null);
            visualTracker = null;
        }
    }

    public String getDeviceId() {
        return DeviceInfo.getUdid(context);
    }

    public String getStoredDeviceId() {
        SessionHandler sessionHandler = (SessionHandler) handler;
        // Returns null when no handler was created. buildExperimentRequest then falls back to the
        // device id.
        if (sessionHandler == null) {
            return null;
        }
        return sessionHandler.getUserId();
    }

    /**
     * A callback registered together with the float window.
     */
    public interface TrackerCallback {
        void run();
    }

    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Every Throwable is caught here, so building the crash event never throws out of the
            // uncaught-exception handler itself.
            try {
                Map<String, String> extras = new HashMap<>();
                extras.put("name", ex.toString());
                extras.put("threadId", String.valueOf(thread.getId()));
                extras.put("threadName", thread.getName());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                ex.printStackTrace(pw);
                pw.flush();
                sw.flush();
                extras.put("callstack", sw.toString());
                // The crash is recorded only if a tracker was already created. The event is queued
                // to the worker thread like any other.
                DATracker hubbleData = getTrackerInstance();
                if (hubbleData != null) {
                    hubbleData.trackInternalEvent("da_crash", 0, 0, 0, "", "", extras, false);
                }
            } catch (Throwable e) {
                AgentHolder.Logger.debug(TRACKER_TAG,
                        "Error occured during track uncaught exception");
            }
        }
    }

    /**
     * Utility class for storing event start and end time and calculating duration.
     */
    public static class EventTimer {
        final private TimeUnit timeUnit;
        /**
         * occurTime is fixed when the timer is created. Only startTime and accumulatedDuration can
         * be changed afterwards.
         */
        private long occurTime = System.currentTimeMillis();
        private long startTime = System.currentTimeMillis();
        private long accumulatedDuration;

        EventTimer(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            accumulatedDuration = 0;
        }

        long getDuration() {
            // Elapsed milliseconds are accumulatedDuration plus the time since startTime, then
            // converted to timeUnit with truncation. For example, 1500 ms accumulated plus 2000 ms
            // since start, in SECONDS, gives 3500 ms and returns 3.
            long duration =
                    timeUnit.convert(accumulatedDuration + System.currentTimeMillis()
                            - startTime, TimeUnit.MILLISECONDS);
            // If the wall clock moved backwards past startTime, the result is held at zero rather
            // than going negative.
            if (duration < 0) {
                duration = 0;
            }
            return duration;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // This produces a "key":{...} fragment rather than a standalone JSON object, and
            // timeUnit is printed by its enum name.
            return "\"EventTimer\":" + "{" +
                    "\"timeUnit\":" + timeUnit +
                    ", \"occurTime\":" + occurTime +
                    ", \"startTime\":" + startTime +
                    ", \"eventAccumulatedDuration\":" + accumulatedDuration +
                    "}";
        }

    }

    /**
     * Provides access to (DATracker) in order to associate properties with users.
     *
     * @see #getPeople()
     */
    public interface People {
        void setProfile(String account, String realName, Date birthday, int gender);

        void clearProfile();

        void setLocation(String country, String region, String city);

        /**
         * Method used to set the account id of the user.
         */
        People setAccountId(String accountId);

        /**
         * Method used to set the real name of the user.
         */
        People setRealName(String realName);

        /**
         * Method used to set the birthday of the user.
         */
        People setBirthday(Date birthday);

        /**
         * Method used to set the gender of the user.
         */
        People setGender(int gender);

        /**
         * Method used to set a user property once.
         */
        void setKeyValueOnce(String key, String value);

        /**
         * Method used to associate a key/value pair with the user.
         */
        void setKeyValue(String key, String value);

        /**
         * Method used to send a numeric value with additional properties.
         *
         * @param value      The numeric value
         * @param properties Additional user data.
         */
        void setNumericValueWithProps(double value, Map<String, String> properties);

        /**
         * Method used to send a numeric value.
         *
         * @param value  The numeric value
         */
        void setNumericValue(double value);

        /**
         * Method used to set a particular properties of a user.
         */
        void setProfileProperties(Map<String, String> properties);

        /**
         * Method used to set a user name.
         */
        void setUserName(String name);

        /**
         * Method used to delete a particular properties of a user.
         *
         * @see #setProfileProperties(Map)
         * @see #setKeyValue(String, String)
         * @see #setKeyValueOnce(String, String)
         */
        void unsetProperties(Map<String, String> properties);

        /**
         * Method used to delete the user.
         */
        void deleteUser();
    }

    /**
     * @see People
     */
    private class PeopleImpl implements People {

        private static final String TAG = "DA.PeopleImpl";

        @Override
        public void setUserName(String name) {
            if (name == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(32, name));
        }

        @Override
        public void setNumericValue(double value) {
            // An empty map passes validation, so a bare numeric value is still sent.
            setNumericValueWithProps(value, new HashMap<String, String>());
        }

        @Override
        public void setNumericValueWithProps(double value, Map<String, String> properties) {
            if (!isValidProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(34,
                    new AgentHolder.KeyValuePair(Double.valueOf(value), properties)));
        }

        @Override
        public void setKeyValue(String key, String value) {
            // A null key or value is dropped without logging.
            if (key == null || value == null) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(29,
                    new AgentHolder.KeyValuePair(key, value)));
        }

        @Override
        public People setAccountId(String accountId) {
            if (accountId == null) {
                return this;
            }
            // JSONObject.put throws only for a null name or a non-finite number. The keys here are
            // fixed literals and the values are strings or ints, so the catch is not reached in
            // practice.
            try {
                JSONObject properties = new JSONObject();
                properties.put("$account", accountId);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " +
                        e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setRealName(String realName) {
            if (realName == null) {
                return this;
            }
            try {
                JSONObject properties = new JSONObject();
                properties.put("$realName", realName);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " +
                        e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            if (birthday == null) {
                return this;
            }
            try {
                JSONObject properties = new JSONObject();

                // The birthday is formatted as year-month-day in the device's default time zone,
                // so the same Date can give a different day on devices set to different zones.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String day = sdf.format(birthday);
                properties.put("$birthday", day);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: " +
                        e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            try {
                JSONObject properties = new JSONObject();
                // Each single-field setter sends its own profile message. setProfile sends all
                // four fields in one.
                properties.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public void setKeyValueOnce(String key, String value) {

            if (key == null || value == null) {
                return;
            }

            handler.sendMessage(handler.obtainMessage(31,
                    new AgentHolder.KeyValuePair(key, value)));

        }

        @Override
        public void setProfile(String account, String realName, Date birthday, int gender) {
            // A profile is sent only when account, real name and birthday are all non-null. gender
            // is sent as whatever int is given.
            if (account == null || realName == null || birthday == null) {
                return;
            }
            try {
                JSONObject properties = new JSONObject();
                properties.put("$account", account);
                properties.put("$realName", realName);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String day = sdf.format(birthday);
                properties.put("$birthday", day);
                properties.put("$gender", gender);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }
        }

        @Override
        public void setProfileProperties(Map<String, String> properties) {
            if (!isValidProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(28, properties));
        }

        @Override
        public void unsetProperties(Map<String, String> properties) {
            if (!isValidProperties(properties)) {
                return;
            }
            handler.sendMessage(handler.obtainMessage(30,
                    properties));
        }

        @Override
        public void deleteUser() {
            handler.sendMessage(handler.obtainMessage(35));
        }

        @Override
        public void setLocation(String country, String province, String city) {
            if (country == null || province == null || city == null) {
                return;
            }
            try {
                JSONObject properties = new JSONObject();
                properties.put("$country", country);
                properties.put("$region", province);
                properties.put("$city", city);
                handler.sendMessage(handler.obtainMessage(36,
                        properties));
            } catch (JSONException e) {
                AgentHolder.Logger.debug(TAG, "Exception happens when put a pair into JSONObject: "
                        + e.getLocalizedMessage());
            }
        }

        @Override
        public void clearProfile() {
            handler.sendMessage(handler.obtainMessage(33));
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private class ActivityLifecycleTracker
            implements Application.ActivityLifecycleCallbacks {
        private int startedActivities = 0;
        private int createdActivities = 0;

        private VisualTracker.RecordingHelper.ActivityBridge recordingSession;

        private void dispatchPageProperties(Activity activity) {
            try {
                // Page properties are not dispatched while any debug mode is set.
                String debugMode = AgentHolder.getInstance().getDebugMode();
                if (!TextUtils.isEmpty(debugMode)) {
                    return;
                }

                if (DATracker.this.abTestStore == null) {
                    return;
                }

                Map<String, Object> abTestStoreList =
                        DATracker.this.abTestStore.getExperimentMap();
                if (abTestStoreList == null) {
                    return;
                }

                // Page keys carry a "%" prefix. For example, a resolved activity name
                // "MainActivity" is looked up as "%MainActivity".
                String variable = "%" + AgentHolder.ActivityNameResolver.getActivityName(activity);
                if (!abTestStoreList.containsKey(variable)) {
                    return;
                }

                DATracker tracker = DATracker.getTrackerInstance();
                // This is read through the public local path, so a non-default value also reports
                // an exposure.
                String sellId = tracker.getAbTestValueLocal(variable, "");
                if (!TextUtils.isEmpty(sellId)) {
                    // One recording bridge is reused across activities. Only its target activity
                    // is swapped before each load.
                    if (recordingSession == null) {
                        recordingSession = new VisualTracker.RecordingHelper.ActivityBridge(
                                new VisualTracker.RecordingHelper.BridgeOptions());
                    }
                    recordingSession.getOptions().activity = activity;
                    recordingSession.load(sellId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCreatedActivityCount() {
            return createdActivities;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // createdActivities counts activities alive between onCreate and onDestroy,
            // independent of whether they are visible.
            createdActivities++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            // The transition from 0 to 1 started activity posts the same foreground message as
            // notifyAppForeground.
            if (startedActivities == 1) {
                handler.sendMessage(handler.obtainMessage(20));
                AgentHolder.Logger.debug(TRACKER_TAG, "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Lifecycle callbacks run on the main thread, so the main-thread checks in
            // resumeSession and pauseSession pass here.
            resumeSession();
            dispatchPageProperties(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            pauseSession();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // When the last started activity stops, the app counts as backgrounded. The AB test
            // experiment is stopped, and the recording bridge is stopped and dropped so the next
            // foreground creates a new one.
            if (startedActivities == 0) {
                handler.sendMessage(handler.obtainMessage(21));
                AgentHolder.Logger.debug(TRACKER_TAG, "The app enters into the background");
                stopAbTestExperiment();
                if (recordingSession != null) {
                    recordingSession.stop();
                    recordingSession = null;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            createdActivities--;
        }
    }
}
