package com.netease.mobidroid;

import app.common.ApiUrls;

/**
 * Server addresses and broadcast actions of the tracker.
 */
public class Constants {
    /** The receiver of uploads and the app activation. */
    public static final String RECEIVER_URL = ApiUrls.server("https://tracker.example/track/m/receiver");
    /** Config GET, followed by the app key. */
    public static final String CONFIG_URL = ApiUrls.server("https://tracker.example/track/m/config/");
    /** Experiments POST. */
    public static final String EXPERIMENT_URL = ApiUrls.server("https://tracker.example/track/m/experiments");
    /** The AB visual connection, followed by "/" and the token. */
    public static final String ABTEST_WS_URL = ApiUrls.server("https://tracker.example/track/m/abtest");

    public static final String DA_CLOSE_ACTION = "com.netease.mobidroid.Constants.DA_CLOSE_ACTION";
    public static final String DA_ACTION_ON_VAR_VERSION_CHANGED =
            "com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED";
}
