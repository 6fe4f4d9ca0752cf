/*
 * Supplies the app and device facts written into event lines: version, id, model, OS, form factor,
 * network, carrier and screen size. Most of these are direct reads of Build or of system services.
 * The device id is computed once and cached in a static field. The version, network and operator
 * lookups catch exceptions and return "" or "none".
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * What the events and requests say about the app and the device.
 */
public class DeviceInfo {
    private static final String SDK_VERSION = "1.0";
    /**
     * Cached device id; volatile, so a value set on one thread is seen by readers on others.
     */
    private static volatile String udid;

    public static String getAppVersionName(Context context) {
        try {
            // Any failure, such as an unknown package name, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device id: ANDROID_ID, or a random id kept in the preferences when there is none.
     */
    public static String getUdid(Context context) {
        if (udid == null) {
            String id = null;
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Logger.debug("DA.DeviceInfo", "No ANDROID_ID: " + e);
            }
            // A null or empty ANDROID_ID falls back to a random UUID, generated once and stored
            // under "udid" so it survives restarts.
            if (TextUtils.isEmpty(id)) {
                SharedPreferences prefs = context.getSharedPreferences("da_device", Context.MODE_PRIVATE);
                id = prefs.getString("udid", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    // commit writes synchronously, so the id is on disk before it is returned.
                    prefs.edit().putString("udid", id).commit();
                }
            }
            udid = id;
        }
        return udid;
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "Tablet" for large screens, otherwise "Phone".
     */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Sizes compare as ints: LARGE and XLARGE give "Tablet", while SMALL, NORMAL and UNDEFINED
        // give "Phone".
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
    }

    /**
     * "wifi", "mobile", or "none" without a connection.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected type other than Wi-Fi, such as ethernet, reports "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Carrier name, or "" when there is no telephony service.
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels, for the current orientation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
