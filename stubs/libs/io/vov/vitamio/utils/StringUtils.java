/*
 * Stand-in for Vitamio's io.vov.vitamio.utils.StringUtils (time formatting only).
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
