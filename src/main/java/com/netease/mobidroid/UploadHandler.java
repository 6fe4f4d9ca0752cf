/*
 * Runs on the looper it is given and turns each message code into an HTTP POST or a send over the
 * debug connection. It replies to the SessionHandler according to the code. Batch uploads always
 * get a success or failure reply, activation and campaign posts reply only on success, and debug
 * and AB test events get no reply.
 */
package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import app.common.ApiUrls;

/**
 * Sends what the {@link SessionHandler} prepared and tells it how it went. Codes: 0 batch upload
 * and 3 app activation (KeyValuePair of payload and url), 1 campaign info, 2 remote debug event,
 * 4 remote AB test event.
 */
public class UploadHandler extends Handler {
    private static final String TAG = "DA.UploadHandler";
    private final SessionHandler sessionHandler;
    private final HttpProvider httpClient;

    public UploadHandler(SessionHandler sessionHandler, Looper looper, HttpProvider httpClient) {
        super(looper);
        this.sessionHandler = sessionHandler;
        // Without a provider the default one is used, so httpClient is never null.
        this.httpClient = httpClient != null ? httpClient : new DefaultHttpProvider();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0: {
                    AgentHolder.KeyValuePair extra = (AgentHolder.KeyValuePair) msg.obj;
                    // The pair's key is the payload and its value is the target url.
                    boolean sent = post((String) extra.value, (String) extra.key);
                    sessionHandler.sendEmptyMessage(sent ? SessionHandler.MSG_UPLOAD_SUCCESS
                            : SessionHandler.MSG_UPLOAD_FAILED);
                    break;
                }
                case 3: {
                    AgentHolder.KeyValuePair extra = (AgentHolder.KeyValuePair) msg.obj;
                    if (post((String) extra.value, (String) extra.key)) {
                        // Only a 200 answer marks activation; a failed post sends nothing, so
                        // activation stays unmarked.
                        sessionHandler.sendEmptyMessage(SessionHandler.MSG_MARK_APP_ACTIVATED);
                    }
                    break;
                }
                case 1:
                    if (post(Constants.RECEIVER_URL, (String) msg.obj)) {
                        sessionHandler.sendEmptyMessage(SessionHandler.MSG_MARK_ACTIVATED);
                    }
                    break;
                case 2:
                case 4: {
                    // Events go over the open debug connection. When it is absent or not connected
                    // they are dropped, not queued.
                    ConnectionHandle connection = DATracker.getTrackerInstance().getVisualTracker();
                    if (connection != null && connection.isConnected()) {
                        connection.sendEvent((String) msg.obj);
                    } else {
                        Logger.debug(TAG, "No debug connection, event dropped");
                    }
                    break;
                }
                default:
                    Logger.debug(TAG, "Unknown message " + msg.what);
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "Sending failed: " + e);
            if (msg.what == 0) {
                sessionHandler.sendEmptyMessage(SessionHandler.MSG_UPLOAD_FAILED);
            }
        }
    }

    /**
     * POSTs the payload; true when the receiver answered 200.
     */
    private boolean post(String url, String payload) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        Pair<Integer, String> response = httpClient.performRequest(ApiUrls.server(url), headers,
                payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Logger.debug(TAG, "POST " + url + " -> " + (response == null ? "no answer" : response.first));
        // Only status 200 counts; any other status or a null response returns false.
        return response != null && response.first == 200;
    }
}
