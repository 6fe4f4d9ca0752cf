package com.netease.mobidroid;

import org.json.JSONObject;

/**
 * The connection of an AB visual test session.
 */
public interface ConnectionHandle {
    boolean isConnected();

    void setServerUrl(String url);

    void connect();

    void disconnect();

    /**
     * Sends the version picked in the version list back to the session.
     */
    void selectVersion(JSONObject version);

    /**
     * Sends a tracked event to the session instead of storing it.
     */
    void sendEvent(String event);
}
