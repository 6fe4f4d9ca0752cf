/*
 * Requests experiment assignments for one user and device on a background thread, caches a
 * successful reply, then notifies a callback on the main thread. Callers can fill device fields
 * into an ExperimentRequestData with fillDeviceInfo, pass it to the constructor and execute the
 * task. requestExperiments builds a JSON body from that data plus any experiment records already
 * in the disk cache. handleResult logs the reply and calls onLoaded. The deprecated constructor
 * builds a request that holds only the user id and app key.
 */
package com.netease.mobidroid.abtest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.netease.mobidroid.Constants;
import com.netease.mobidroid.DeviceInfo;
import com.netease.mobidroid.DiskBasedCache;
import com.netease.mobidroid.HttpProvider;
import com.netease.mobidroid.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加载置换实验
 */

public class ExperimentAsyncTask extends AsyncTask {
    private static final String TAG = "DA.ExperimentAsync";

    private DiskBasedCache store;
    private HttpProvider httpClient;
    private String userId;
    private String appKey;
    private ExperimentCallback callback;
    private ExperimentRequestData request;

    public ExperimentAsyncTask(@NonNull DiskBasedCache store,
                               @NonNull HttpProvider httpClient,
                               @NonNull ExperimentRequestData request,
                               ExperimentCallback callback) {
        this.store = store;
        this.httpClient = httpClient;
        this.request = request;
        this.callback = callback;
    }


    /**
     * Fills the device fields in place, creating a new request when null is passed, and returns
     * the same object. Screen size is read as an array whose first element is the width and second
     * the height. If that array is null or too short, the exception is caught and only the two
     * screen fields stay unset, since the other fields were already written.
     */
    public static ExperimentRequestData fillDeviceInfo(Context context, ExperimentRequestData request) {
        if (request == null) {
            request = new ExperimentRequestData();
        }
        request.deviceOs = DeviceInfo.getOsName();
        request.deviceModel = DeviceInfo.getModel();
        request.deviceOsVersion = DeviceInfo.getOsVersion();
        request.deviceManufacturer = DeviceInfo.getManufacturer();
        request.deviceCarrier = DeviceInfo.getNetworkOperator(context);
        request.networkType = DeviceInfo.getNetworkType(context);
        request.devicePlatform = DeviceInfo.getDeviceType(context);

        int[] screenSize = DeviceInfo.getScreenSize(context);
        try {
            request.screenWidth = String.valueOf(screenSize[0]);
            request.screenHeight = String.valueOf(screenSize[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    @SuppressWarnings("unchecked")
    protected Pair<Integer, String> requestExperiments(Object... params) {
        // Nothing is sent when there is no request data, or when it is disabled and the cache
        // already holds data. A disabled request still goes out while the cache is empty.
        // Returning null makes handleResult skip logging but still run the callback.
        if (request == null || (!request.enabled && !this.store.isEmpty())) {
            return null;
        }
        String url = Constants.EXPERIMENT_URL;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JSONObject body = new JSONObject();
        try {
            body.put("userId", this.request.userId);
            body.put("appKey", this.request.appKey);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("appVersion", this.request.appVersion);
            deviceInfo.put("appChannel", this.request.appChannel);
            deviceInfo.put("deviceOs", this.request.deviceOs);
            deviceInfo.put("deviceOsVersion", this.request.deviceOsVersion);
            deviceInfo.put("deviceModel", this.request.deviceModel);
            deviceInfo.put("deviceManufacturer", this.request.deviceManufacturer);
            deviceInfo.put("screenWidth", this.request.screenWidth);
            deviceInfo.put("screenHeight", this.request.screenHeight);

            deviceInfo.put("deviceCarrier", this.request.deviceCarrier);
            deviceInfo.put("networkType", this.request.networkType);
            deviceInfo.put("devicePlatform", this.request.devicePlatform);

            body.put("property", deviceInfo);

            // Experiment entries already in the cache are sent back under records, one key per
            // entry. When there is no cached map, the records key is left out.
            Map<String, Object> experiments = this.store.getExperimentMap();
            if (experiments != null) {
                JSONObject recordObj = new JSONObject();
                for (Map.Entry<String, Object> entry : experiments.entrySet()) {
                    recordObj.put(entry.getKey(), entry.getValue());
                }
                body.put("records", recordObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.valueOf gives the JSON text of the object, and getBytes encodes it with the
        // platform default charset.
        byte[] content = String.valueOf(body).getBytes();

        Pair<Integer, String> response = this.httpClient.performRequest(url, headers, content);

        // Only a 200 reply replaces the cached experiments. Other codes and a null reply leave the
        // cache as it was.
        if (response != null && response.first == 200) {
            this.store.saveExperiments(response.second);
        }

        return response;
    }

    protected void handleResult(Pair<Integer, String> result) {
        if (result != null) {
            Logger.d(TAG, "Experiment->" + result.second);
        }
        // The callback runs after success, failure or a skipped request alike, so it signals
        // completion, not success.
        if (this.callback != null) {
            this.callback.onLoaded();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.requestExperiments(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.handleResult((Pair<Integer, String>) o);
    }

    /**
     * Keeps the legacy userId and appKey fields and copies them into a new request whose enabled
     * flag stays true.
     */
    @Deprecated
    public ExperimentAsyncTask(DiskBasedCache store,
                               HttpProvider httpClient,
                               String userId,
                               String appKey,
                               ExperimentCallback callback) {
        this.store = store;
        this.httpClient = httpClient;
        this.userId = userId;
        this.appKey = appKey;
        this.request = new ExperimentRequestData();
        this.request.userId = userId;
        this.request.appKey = appKey;
        this.callback = callback;
    }


    /**
     * Request payload. The device fields are private, so only this enclosing class, through
     * fillDeviceInfo, can set them. The public fields are set by the caller.
     */
    public static class ExperimentRequestData {
        public String userId;
        public String appKey;
        public String appVersion;
        public String appChannel;
        private String deviceOs;
        private String deviceOsVersion;
        private String deviceModel;
        private String deviceManufacturer;
        private String screenWidth;
        private String screenHeight;
        private String deviceCarrier;
        private String networkType;
        private String devicePlatform;
        public boolean enabled = true;
    }
}
