/*
 * Static date helpers that compute whole-day differences between "yyyy-MM-dd HH:mm" strings and
 * format epoch times or the current time as strings. Each call builds a new SimpleDateFormat.
 */
package app.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public  class DateUtils {
	static long lastTimeMillis;

	public static long daysBetween(String time1,String time2){
		SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try{
			Date d1 = dateSDF.parse(time1);
			Date d2 = dateSDF.parse(time2);
			// Integer division truncates toward zero, so a 47-hour gap gives 1 and the result is
			// negative when time1 is earlier.
			long diff = (d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000);
			return diff;
		}catch (Exception e){
			// Any parse failure, including a null argument, returns -1.
			return -1;
		}
	}

    public static String formatSeconds(long seconds){
        SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
        // The argument is in epoch seconds, so it is scaled to milliseconds for Date.
        Date date = new Date(seconds * 1000);
        String dateString = dateSDF.format(date);
        String result = dateSDF.format(date);
        return result;
    }

	public static String formatMillis(long millis){
		SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());
		Date date = new Date(millis);
		String dateString = dateSDF.format(date);
		String result = dateSDF.format(date);
		return result;
	}


	static String formattedNow;
	static SimpleDateFormat dateFormat;
	/**
	 * The formatter and its result are also kept in static fields, and each call overwrites them.
	 */
	public static String formatNow(){
		 dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 formattedNow = dateFormat.format(new Date());
		 return formattedNow;
	}

	public static long recordNow(){
		 lastTimeMillis = new Date().getTime();
		 return lastTimeMillis;
	}
}
