/*
 * Produces a device identifier that stays the same across calls by caching the first valid
 * candidate in a private preferences file. Candidates are tried in order: the platform ANDROID_ID,
 * the telephony device ID, the SIM serial, then a random UUID, each checked by isInvalidId before
 * it is stored and returned.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import ne.sc.scadj.activity.MainActivity;

public class DeviceIdHelper {
    protected static final String PREFS_FILE = "gank_device_id.xml";
    protected static final String ID_KEY = "gank_device_id";
    protected static String deviceId;
    protected static MainActivity activity;

    /**
     * 获取设备ID，优先读取sharedpreferences中已保存的值
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(ID_KEY, null);

        // Only a missing cached value starts the search; a stored ID is returned as is.
        if (id == null) {
            // 依次尝试ANDROID_ID、IMEI、SIM序列号、UUID，找到有效值后保存
            try {
                // ANDROID_ID
                id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if(!isInvalidId(id)){
                    prefs.edit().putString(ID_KEY, id).commit();
                    return id;
                }

                // IMEI
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Telephony calls may throw, for example without the needed permission; the catch
                // then sends control to the UUID fallback after the try block.
                id = tm.getDeviceId();
                if(!isInvalidId(id)){
                    prefs.edit().putString(ID_KEY, id).commit();
                    return id.toString();
                }

                // SIM NO
                id = tm.getSimSerialNumber();
                if(!isInvalidId(id)){
                    prefs.edit().putString(ID_KEY, id).commit();
                    return id.toString();
                }

                // UUID
                id = UUID.randomUUID().toString();
                // A random UUID string is never null, empty or one of the sentinel strings, so
                // this branch saves and returns whenever it is reached.
                if (!isInvalidId(id)) {
                    prefs.edit().putString(ID_KEY, id).commit();
                    return id.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, since the try block otherwise returns at the UUID
            // step.
            id = UUID.randomUUID().toString();
            if(!isInvalidId(id)){
                prefs.edit().putString(ID_KEY, id).commit();
                id = id.toString();
            }
        }
        return id;
    }

    /**
     * 判断当前deviceId是否是无效的
     */
    public static boolean isInvalidId(String deviceId) {
        // Null, empty and the two listed sentinel strings count as invalid; the comparison is
        // exact and case-sensitive.
        return deviceId == null || deviceId.equals("") ||deviceId.equals("zeros") ||deviceId.equals("asterisks") ;
    }

}
