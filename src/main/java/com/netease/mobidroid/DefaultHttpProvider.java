/*
 * Performs one blocking HTTP request and returns the status code with the body decoded as UTF-8,
 * or null when any step throws. A request becomes a POST when headers or a body are given, and
 * otherwise stays a GET. The connection is disconnected in the finally block whether the request
 * succeeds or fails.
 */
package com.netease.mobidroid;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * {@link HttpProvider} over HttpURLConnection.
 */
public class DefaultHttpProvider implements HttpProvider {
    private static final String TAG = "DA.HttpProvider";
    private static final int TIMEOUT_MS = 10000;

    @Override
    public Pair<Integer, String> performRequest(String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each to connect and to read.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Headers alone, even an empty map, still switch the request to POST with an empty
            // body.
            if (headers != null || body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up read the error stream, which can be null; the body is then ""
            // and the code is still returned.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            return new Pair<>(code, buffer.toString("UTF-8"));
        } catch (Exception e) {
            Logger.debug(TAG, "Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
