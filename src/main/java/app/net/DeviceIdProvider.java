/*
 * Gives a device identifier that stays the same across calls by storing the first value it obtains
 * in private SharedPreferences. On the first call it tries sources in turn: the Wi-Fi MAC address,
 * the telephony device ID, the SIM serial number and finally a random UUID. The first value that
 * passes isInvalidId is written and returned. Later calls return the stored value without touching
 * any system service.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 *设备id管理器
 * @FieldName PREFS_FILE_NAME 设备ID的读写路径
 * @FieldName PREFS_KEY 设备ID的对应的键名
 * @FieldName deviceId 设备ID
 */
public class DeviceIdProvider {
    protected static final String PREFS_FILE_NAME = "gank_device_id.xml";
    protected static final String PREFS_KEY = "gank_device_id";
    protected static String deviceId;

    /**
     * 获取Device ID
     * @param context
     * @return 获取设备ID,返回string类型
     */
    public static String getDeviceId(Context context) {
        // A stored value always wins, so the sources below are consulted only when nothing has
        // been saved yet.
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String deviceIdLocal = settings.getString(PREFS_KEY, null);

        if (deviceIdLocal == null) {
            //读出Device ID
            try {
                //MAC地址
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                deviceIdLocal = wifiManager.getConnectionInfo().getMacAddress();
                // Besides the invalid markers, the fixed placeholder address is rejected, so it is
                // never stored as an ID.
                if(!isInvalidId(deviceIdLocal) && !"02:00:00:00:00:00".equals(deviceIdLocal)){
                    // commit writes synchronously, so the value is on disk before it is returned.
                    settings.edit().putString(PREFS_KEY, deviceIdLocal).commit();
                    return deviceIdLocal.toString();
                }

                //IMEI（imei）
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // If a system service is missing or a permission is refused, the exception skips
                // every later source and falls through to the UUID fallback after the catch.
                deviceIdLocal = telephonyManager.getDeviceId();
                if(!isInvalidId(deviceIdLocal)){
                    settings.edit().putString(PREFS_KEY, deviceIdLocal).commit();
                    return deviceIdLocal.toString();
                }

                //SIM卡序列号（sn）
                deviceIdLocal = telephonyManager.getSimSerialNumber();
                if(!isInvalidId(deviceIdLocal)){
                    settings.edit().putString(PREFS_KEY, deviceIdLocal).commit();
                    return deviceIdLocal.toString();
                }

                //如果上面都没有， 则生成一个id：随机码
                deviceIdLocal = UUID.randomUUID().toString();
                // A UUID string is 36 characters and never matches any invalid marker, so this
                // branch returns whenever it is reached.
                if (!isInvalidId(deviceIdLocal)) {
                    settings.edit().putString(PREFS_KEY, deviceIdLocal).commit();
                    return deviceIdLocal.toString();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            //如果上面都没有，则生成一个id：随机码
            deviceIdLocal = UUID.randomUUID().toString();
            if (!isInvalidId(deviceIdLocal)) {
                //写入
                settings.edit().putString(PREFS_KEY, deviceIdLocal).commit();
                return deviceIdLocal.toString();
            }

            return deviceIdLocal;

        } else {
            return deviceIdLocal;
        }
    }

    /**
     * 判断是否为无效设备标识
     * @param deviceId
     * @return
     */
    static boolean isInvalidId(String deviceId){
        // A value counts as invalid when it is null, empty, or one of the literal markers "zeros"
        // or "asterisks".
        return deviceId == null || deviceId.equals("") || deviceId.equals("zeros") || deviceId.equals("asterisks");
    }
}
