/*
 * Formats dates and compares dates held as compact strings in the forms yyyyMMdd and
 * yyyyMMddHHmmss. getToday supplies the default end day for getDateDiff. isWithinSevenDays parses
 * a timestamp, cuts it to a day with formatDate, and measures it against today with getDateDiff.
 * Each call builds its own SimpleDateFormat in the default locale and time zone, so no formatter
 * is shared between threads.
 */
package ne.sc.scadj.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils
{
    /**
     * @param date
     * @param style
     *            返回格式，例如"yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String formatDate(Date date, String style)
    {
        SimpleDateFormat format = new SimpleDateFormat(style);
        return format.format(date);
    }

    /**
     * 格式化时间长度，把秒转换成00:00:00的格式
     *
     * @param timeMillis
     * @return
     */
    public static String formatDuration(int timeMillis)
    {
        // The input is split as seconds: 3725 gives 01:02:05. Hours have no upper limit, so 360000
        // gives "100:00:00".
        int seconds = timeMillis % 60;
        int minutes = timeMillis / 60 % 60;
        int hours = timeMillis / 60 / 60;
        return new StringBuilder()
                .append(hours >= 10 ? hours + "" : "0" + hours)
                .append(":")
                .append(minutes >= 10 ? minutes + "" : "0" + minutes)
                .append(":")
                .append(seconds >= 10 ? seconds + "" : "0" + seconds)
                .toString();
    }

    public static String getToday() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sim  = new SimpleDateFormat("yyyyMMdd");
        return sim.format(date);
    }

    public static String getCurrentTimestamp() {
        SimpleDateFormat sim  = new SimpleDateFormat("yyyyMMddHHmmss");
        return sim.format(new Date());
    }

    public static String formatTimestampMillis(String ts) {
        // ts must be epoch milliseconds written as decimal digits; any other text throws
        // NumberFormatException.
        return formatDate(new Date(Long.valueOf(ts)), "yyyy-MM-dd");
    }

    /**
     * Counts days (months if type is 1) from startDay to endDay; endDay defaults to today.
     * Type 2 returns the day count divided by 365.
     */
    public static int getDateDiff(String startDay, String endDay, int type) {
        int diff = 0;
        String format = "yyyyMMdd";
        if (type == 1)
            format = "yyyyMM";
        if (endDay == null)
            endDay = getToday();
        DateFormat df = new SimpleDateFormat(format);
        Calendar lastCal = Calendar.getInstance();
        Calendar firstCal = Calendar.getInstance();
        try {
            firstCal.setTime(df.parse(startDay));
            lastCal.setTime(df.parse(endDay));
        } catch (Exception e) {
            System.out.println("wrong occured");
        }

        // The loop counts each day or month from startDay up to and including endDay, and the
        // count is then reduced by one. Equal dates give 0, a start two days earlier gives 2, and
        // a start after the end gives -1.
        while (!firstCal.after(lastCal)) {
            diff++;
            if (type == 1)
                firstCal.add(Calendar.MONTH, 1);
            else
                firstCal.add(Calendar.DATE, 1);
        }
        diff--;
        if (type == 2) {
            // Integer division drops the remainder, so 729 days gives 0 and 730 gives 2.
            diff = diff / 365;
        }
        return diff;
    }


    @SuppressLint("SimpleDateFormat")
    public static boolean isWithinSevenDays(String st) {
        if (!TextUtil.isBlank(st)) {
            SimpleDateFormat sim  = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                String calenderDate = DateUtils.formatDate(sim.parse(st), "yyyyMMdd");
                // A timestamp later than today gives a negative difference, so it also counts as
                // within seven days.
                int seven = DateUtils.getDateDiff(calenderDate, null, 0);

                if (seven <= 7) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }    // input: yyyyMMddHHmmss
        }
        return false;
    }
}
