/*
 * Groups the connection interfaces and their HTTP implementation for AB visual testing, plus a
 * small holder for an activity's page value. VisualTrackerImpl keeps one server url and a
 * connected flag. connect runs a GET on a pool thread, sets the flag only when the answer is 200
 * and parses, and then asks the tracker on the main thread to show its window. selectVersion and
 * sendEvent go through send, which posts a JSON body to the same url while connected and feeds any
 * 200 answer back into received. received and disconnect update the shared AgentHolder and send
 * local broadcasts on the main thread.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The AB visual test: a session with the AB server, opened by the scanned token. Connecting
 * fetches the session's versions from the server; a picked version and the tracked events are
 * posted back to the same address.
 */
public class VisualTracker {
    private static final String TAG = "DA.VisualTracker";

    /**
     * Shares its simple name with the package-level interface it extends, so inside this file
     * ConnectionHandle means this nested type.
     */
    public interface ConnectionHandle extends com.netease.mobidroid.ConnectionHandle {
    }

    public interface ExperimentConfig extends ConnectionHandle {
    }

    public static class VisualTrackerImpl implements ExperimentConfig {
        private final Context context;
        private final String appKey;
        private final HttpProvider httpClient = new DefaultHttpProvider();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * serverUrl and connected are volatile because pool threads write and read them while
         * callers use them on other threads.
         */
        private volatile String serverUrl;
        private volatile boolean connected;

        public VisualTrackerImpl(Context context, String appKey) {
            this.context = context.getApplicationContext();
            this.appKey = appKey;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void setServerUrl(String url) {
            serverUrl = url;
        }

        @Override
        public void connect() {
            // Read once into a local so the request uses one url even if setServerUrl runs
            // meanwhile.
            final String url = serverUrl;
            if (url == null) {
                return;
            }
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Null headers and a null body make this a GET, with the app key as a query
                    // parameter.
                    Pair<Integer, String> response = httpClient.performRequest(url + "?appKey=" + appKey, null, null);
                    // A 200 answer whose body is not JSON still fails, since received returns
                    // false for it.
                    if (response == null || response.first != 200 || !received(response.second)) {
                        Logger.warn(TAG, "Cannot connect to " + url);
                        return;
                    }
                    connected = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The float "版本" button opens the version list of this session.
                            DATracker tracker = DATracker.getTrackerInstance();
                            if (tracker != null) {
                                tracker.showVisualWindow();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
            // Clearing the selection and broadcasting the close action happen even when no
            // connection was open.
            AgentHolder.getInstance().setSelectedVersion(null);
            broadcast(Constants.DA_CLOSE_ACTION);
        }

        @Override
        public void selectVersion(final JSONObject version) {
            // The version is stored locally before sending, so it stays selected even when send
            // drops the request because there is no connection.
            AgentHolder.getInstance().setSelectedVersion(version);
            send("select", version);
        }

        @Override
        public void sendEvent(String event) {
            try {
                // The event is trimmed and parsed here; a malformed event is logged and dropped
                // instead of sent.
                send("event", new JSONObject(event.trim()));
            } catch (Exception e) {
                Logger.debug(TAG, "Bad event: " + e);
            }
        }

        private void send(final String type, final Object data) {
            final String url = serverUrl;
            // Requests made before connect succeeds, or after disconnect, are dropped.
            if (!connected || url == null) {
                return;
            }
            ThreadPools.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("type", type);
                        body.put("appKey", appKey);
                        // Body shape: {"type": "select" or "event", "appKey": ..., "data": ...}.
                        body.put("data", data);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        Pair<Integer, String> response = httpClient.performRequest(url, headers,
                                body.toString().getBytes("UTF-8"));
                        if (response != null && response.first == 200) {
                            // The answer may carry new versions or a new selection, which received
                            // applies.
                            received(response.second);
                        }
                    } catch (Exception e) {
                        Logger.debug(TAG, "Cannot send " + type + ": " + e);
                    }
                }
            });
        }

        /**
         * Keeps {"versions": [...], "selected": {...}} from the server and tells the version list.
         */
        private boolean received(String text) {
            try {
                JSONObject json = new JSONObject(text);
                // Returns true for any parsable object, even one with neither key, and sends the
                // version-changed broadcast each time.
                if (json.has("versions")) {
                    AgentHolder.getInstance().setVersionList(json.optJSONArray("versions"));
                }
                if (json.optJSONObject("selected") != null) {
                    AgentHolder.getInstance().setSelectedVersion(json.optJSONObject("selected"));
                }
                broadcast(Constants.DA_ACTION_ON_VAR_VERSION_CHANGED);
                return true;
            } catch (Exception e) {
                Logger.debug(TAG, "Bad answer: " + e);
                return false;
            }
        }

        private void broadcast(final String action) {
            // Posted to the main handler so that broadcasts started on pool threads are sent on
            // the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
                }
            });
        }
    }

    public static class RecordingHelper {
        public static class BridgeOptions {
            public Activity activity;
        }

        /**
         * Holds the page experiment value loaded for the bridged activity.
         */
        public static class ActivityBridge {
            private final BridgeOptions options;
            private String loaded;

            public ActivityBridge(BridgeOptions options) {
                this.options = options;
            }

            public BridgeOptions getOptions() {
                return options;
            }

            public void load(String value) {
                loaded = value;
            }

            /**
             * Clears the loaded value and also the activity in the options object, which
             * getOptions shares with callers.
             */
            public void stop() {
                loaded = null;
                options.activity = null;
            }
        }
    }
}
