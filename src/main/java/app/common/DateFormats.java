/*
 * Formats epoch times and the current time as strings, building a new SimpleDateFormat on each
 * call; the now methods also leave their formatter, result and timestamp in shared static fields.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    static long lastMillis;
    static String formatted;
    static SimpleDateFormat formatter;

    public static String formatUnixSeconds(long unixSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日  HH:mm", Locale.getDefault()
        );
        // Seconds are scaled to milliseconds, so 90 becomes 90000.
        java.util.Date date = new Date(unixSeconds * 1000);
        formatter.format(date);
        return formatter.format(date);
    }

    public static String formatMillis(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日  HH:mm", Locale.getDefault()
        );
        java.util.Date date = new Date(millis);
        formatter.format(date);
        return formatter.format(date);
    }

    public static String nowIsoDateTime() {
        // Unlike the epoch formatters, this uses the default locale implicitly and a
        // dash-separated pattern with seconds.
        formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        formatted = formatter.format(curDate);
        return formatted;
    }
    public static String nowDateMinutes() {
        formatter = new SimpleDateFormat ("yyyy年MM月dd日  HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        formatted = formatter.format(curDate);
        return formatted;
    }
    public static long nowMillis() {
        // Kept in lastMillis as well as returned.
        lastMillis = new Date().getTime();
        return lastMillis;
    }
}
