package com.netease.mobidroid;

import android.util.Pair;

import java.util.Map;

/**
 * Performs the HTTP requests of the AB test tasks and the uploads.
 */
public interface HttpProvider {
    /**
     * A null headers map and a null body make a GET, anything else a POST.
     *
     * @return (status code, response body), or null when the request could not be made.
     */
    Pair<Integer, String> performRequest(String url, Map<String, String> headers, byte[] body);
}
