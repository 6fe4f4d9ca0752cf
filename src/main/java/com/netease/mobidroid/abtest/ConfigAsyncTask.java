/*
 * Fetches a remote config on a background thread and stores it. doInBackground builds the URL from
 * Constants.CONFIG_URL plus the path given to the constructor. It calls the HTTP provider with no
 * headers or body and saves the reply to the disk cache only on status 200. onPostExecute then
 * logs the reply body on the main thread if any response came back.
 */
package com.netease.mobidroid.abtest;

import android.os.AsyncTask;
import android.util.Pair;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.HttpProvider;
import com.netease.mobidroid.Logger;

/**
 * 读取config配置
 */

public class ConfigAsyncTask extends AsyncTask {
    private static final String TAG = "DA.ConfigAsync";
    private DiskBasedCache store;
    private HttpProvider httpClient;
    private String configPath;

    public ConfigAsyncTask(DiskBasedCache store,
                           HttpProvider httpClient,
                           String configPath) {
        this.store = store;
        this.httpClient = httpClient;
        this.configPath = configPath;
    }

    @SuppressWarnings("unchecked")
    protected Pair<Integer, String> loadConfig(Object... params) {
        String url = Constants.CONFIG_URL + this.configPath;
        Pair<Integer, String> response = this.httpClient.performRequest(url, null, null);

        // A null response or any status other than 200 leaves the cached config untouched, but the
        // pair is still returned so handleResult can log it.
        if (response != null && response.first == 200) {
            this.store.saveConfig(response.second);
        }

        return response;
    }

    protected void handleResult(Pair<Integer, String> result) {
        if (result != null) {
            Logger.d(TAG, "Config->" + result.second);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadConfig(params);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object o) {
        this.handleResult((Pair<Integer, String>) o);
    }
}
