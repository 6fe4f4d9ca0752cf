/*
 * Wraps Android platform calls for the app: opening other apps or falling back to an app-market
 * search, comparing dotted version strings, reading manifest meta-data and this package's version,
 * device and telephony details, screen brightness, foreground state, and APK install intents.
 * launchOrSearchApp and launchOrShowMessage first ask isPackageInstalled, then call launchPackage,
 * which finds the package's launcher activity; their failures become toasts through ToastUtil. All
 * methods are static and keep no state. Several catch their own exceptions and return a default
 * such as 0, false, an empty string or null.
 */
package ne.sc.scadj.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * <b>功能描述：</b>app工具类<br>
 */
public class AppUtils
{
    /**
     * 打印日志
     */
    public static void logDebug(Object obj)
    {
        // The message is built from obj.toString(), so a null obj throws NullPointerException.
        Log.d("tags", "vegata: " + obj.toString());
    }

    /**
     * Launch or load APP，
     *
     * @param context
     * @param code
     *            packageName or app keyword
     */
    public static void launchOrSearchApp(Context context, String code)
    {
        // With a null context the call does nothing, so callers get no toast and no error.
        if (context == null)
        {
            return;
        }
        // The installed check and the launch are separate lookups, so launchPackage can still
        // throw NameNotFoundException; that case is turned into a toast rather than a market
        // search.
        if (AppUtils.isPackageInstalled(context, code))
        {
            try
            {
                AppUtils.launchPackage(context, code);
            }
            catch (NameNotFoundException e)
            {
                ToastUtil.showTextToast(context, "无法打开该应用");
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // code goes into the market: query as it is, with no encoding, and whichever store
                // app handles market: links receives it. With no such app, startActivity throws
                // and the catch below shows a toast. FLAG_ACTIVITY_NEW_TASK is set because the
                // context may not be an Activity.
                Uri uri = Uri.parse("market://search?q=" + code);
                Intent returnIt = new Intent(Intent.ACTION_VIEW, uri);
                returnIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(returnIt);
            }
            catch (Exception e)
            {
                ToastUtil.showTextToast(context, "未在本机找到任何应用市场，请尝试其它方式下载");
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like launchOrSearchApp, except that a missing package shows the caller's message
     * instead of starting a market search.
     */
    public static void launchOrShowMessage(Context context, String packageName, String message)
    {
        if (context == null)
        {
            return;
        }
        if (AppUtils.isPackageInstalled(context, packageName))
        {
            try
            {
                AppUtils.launchPackage(context, packageName);
            }
            catch (NameNotFoundException e)
            {
                ToastUtil.showTextToast(context, "无法打开该应用");
                e.printStackTrace();
            }
        }
        else
        {
            ToastUtil.showTextToast(context, message);
        }
    }

    /**
     * return true if version1 is newer then version2
     *
     * @param version1
     * @param version2
     * @return
     */
    public static boolean isVersionNewer(String version1, String version2)
    {
        String[] version1Arrays = null;
        String[] version2Arrays = null;
        try
        {
            // The version strings are split on a literal dot. A null argument or a non-numeric
            // part throws, and the catch below turns that into false.
            version1Arrays = version1.split("\\.");
            version2Arrays = version2.split("\\.");
            if (version1Arrays == null || version2Arrays == null)
            {
                return false;
            }
            int version1Size = version1Arrays.length;
            int version2Size = version2Arrays.length;
            int min = version1Size < version2Size ? version1Size : version2Size;
            int i = 0;
            // Shared parts are compared left to right as integers, and the first part that differs
            // decides the result. For example, "1.10" against "1.9" compares 10 with 9 and returns
            // true.
            for (i = 0; i < min; i++)
            {
                if (Integer.valueOf(version1Arrays[i]) > Integer.valueOf(version2Arrays[i]))
                {
                    return true;
                }
                else if (Integer.valueOf(version1Arrays[i]) < Integer.valueOf(version2Arrays[i]))
                {
                    return false;
                }
                else if (Double.valueOf("0." + version1Arrays[i]) > Double.valueOf("0." + version2Arrays[i]))
                {
                    return true;
                }
                else if (Double.valueOf("0." + version1Arrays[i]) < Double.valueOf("0." + version2Arrays[i]))
                {
                    return false;
                }
            }
            // When both strings have the same number of parts and every part matched, version1 is
            // not newer.
            if (version1Size == version2Size)
            {
                return false;
            }
            else if (version1Size != min)
            {
                // If version1 has extra parts, any nonzero extra part makes it newer. "1.2.1"
                // against "1.2" gives true, while "1.2.0" against "1.2" gives false.
                for (i = i; i < version1Size; i++)
                {
                    if (Integer.valueOf(version1Arrays[i]) != 0)
                    {
                        return true;
                    }
                }
                return false;
            }
            else
            {
                // When version1 is the shorter one and every shared part matched, this branch
                // returns false whatever the extra parts of version2 are.
                for (i = i; i < version2Size; i++)
                {
                    if (Integer.valueOf(version2Arrays[i]) != 0)
                    {
                        return false;
                    }
                }
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取META_DATA的String
     *
     * @return
     */
    public static String getMetaDataString(Context context, String key)
    {
        String value = "";
        ApplicationInfo appInfo;
        try
        {
            // Meta-data is read from this app's own manifest application entry. A key that is
            // missing from the bundle makes getString return null, not the empty-string default.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                value = appInfo.metaData.getString(key);
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取App Label
     *
     * @return
     */
    public static String getAppLabel(Context context)
    {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try
        {
            pm = context.getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (final NameNotFoundException ignored)
        {
        }

        // Returns the label from this app's own manifest, as resolved by the PackageManager.
        return (String) pm.getApplicationLabel(ai);
    }

    /**
     * 获取META_DATA的boolean
     *
     * @return
     */
    public static boolean getMetaDataBoolean(Context context, String key)
    {
        boolean value = false;
        ApplicationInfo appInfo;
        try
        {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null)
            {
                // Bundle.getBoolean returns false for a missing key, so an absent entry and an
                // explicit false look the same to the caller.
                value = appInfo.metaData.getBoolean(key);
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 返回手机型号
     *
     * @return
     */
    public static String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    /**
     * 返回Imei,双卡手机返回所有的DeviceId
     *
     * @param
     * @return
     */
    public static String getDeviceIds(Context context)
    {
        StringBuilder deviceids = new StringBuilder();
        TelephonyManager tManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            // The slot-indexed getDeviceId(int) is found by reflection. If that overload does not
            // exist, NoSuchMethodException is caught and the result is an empty string. Reading
            // device ids needs the phone-state permission, and a denied permission surfaces as
            // SecurityException.
            Method method = tManager.getClass().getMethod("getDeviceId", int.class);
            String imeisim0 = tManager.getDeviceId();
            String imeisim1 = (String) method.invoke(tManager, 1);
            String imeisim2 = (String) method.invoke(tManager, 2);
            // Nothing is appended until all three lookups succeed, so a failure gives an empty
            // string rather than a partial list. A slot with no id is appended as the text "null",
            // for example "id0,null,null".
            deviceids.append(imeisim0);
            deviceids.append(",");
            deviceids.append(imeisim1);
            deviceids.append(",");
            deviceids.append(imeisim2);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        return deviceids.toString();
    }

    /**
     * 获取操作系统版本号
     *
     * @return
     */
    public static String getOsVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取操作系统SDK能力Level
     *
     * @return
     */
    public static int getSdkVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取屏幕亮度
     *
     * @return
     */
    public static int getScreenBrightness(Context context)
    {
        int value = 0;
        ContentResolver cr = context.getContentResolver();
        try
        {
            // A missing setting raises SettingNotFoundException, which is caught, and the method
            // then returns 0.
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取运营商的名称
     *
     * @param context
     * @return
     */
    public static String getSimOperatorName(Context context)
    {
        if (context != null)
        {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name is returned only when the SIM is ready; otherwise, or with a null
            // context, the result is an empty string.
            if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            {
                return telManager.getSimOperatorName();
            }
        }
        return "";
    }

    /**
     * 获取 App VersionCode
     *
     * @return
     */
    public static int getVersionCode(Context context)
    {
        int versionCode = 0;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Reads the version of this app's own package, which is always installed, and falls
            // back to 0 only if the lookup throws.
            versionCode = info.versionCode;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取 App VersionName
     *
     * @return
     */
    public static String getVersionName(Context context)
    {
        String versionName = null;
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Unlike getVersionCode, a failed lookup leaves null here rather than a number.
            versionName = info.versionName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 打开对应的apk文件
     *
     * @param uri
     */
    public static void installApk(Context context, Uri uri)
    {
        // From Android N on, the installer needs FLAG_GRANT_READ_URI_PERMISSION to open a content
        // URI. Below N, no grant is added and the URI is passed as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * check if the package is installed
     *
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try
        {
            // getPackageInfo throws NameNotFoundException for a package that is absent or not
            // visible, so success alone means installed.
            pm.getPackageInfo(packageName, 0);
            app_installed = true;
        }
        catch (NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * 判断当前app是否处于前台
     *
     * @return
     */
    public static boolean isAppInForeground(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        // getRunningAppProcesses may return null, and that case is treated as not in the
        // foreground.
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcesses)
        {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * interact with other apps
     */
    public static void launchPackage(Context context, String packageName)
            throws NameNotFoundException
    {
        // A missing package throws NameNotFoundException here, and it is passed on to the caller.
        PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity in the package is started. A package with no launcher
        // activity makes the call do nothing, without an error.
        ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
        if (ri != null)
        {
            String className = ri.activityInfo.name;

            Intent intent = new Intent();
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, className);

            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
