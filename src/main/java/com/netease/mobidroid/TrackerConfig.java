package com.netease.mobidroid;

/**
 * Options for {@link DATracker#getInstance(android.content.Context, TrackerConfig)}.
 * Unset options keep the defaults: auto upload on, upload on every network,
 * the default experiment provider.
 */
public class TrackerConfig {
    HttpProvider httpProvider = new DefaultHttpProvider();
    String appVersion;
    String appChannel;
    boolean autoUploadEnabled = true;
    boolean wifiOnlyUpload = false;

    public TrackerConfig setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public TrackerConfig setAutoUploadEnabled(boolean autoUploadEnabled) {
        this.autoUploadEnabled = autoUploadEnabled;
        return this;
    }

    public TrackerConfig setWifiOnlyUpload(boolean wifiOnlyUpload) {
        this.wifiOnlyUpload = wifiOnlyUpload;
        return this;
    }
}
