package ne.sc.scadj.util;

import android.util.Log;

/**
 * All output goes under one tag, so filtering by it shows every level.
 */
public class Logger {

    private static final String TAG = "[ hero ]";

    private Logger() {
    }

    /**
     * 错误信息日志输出
     *
     * @param message 要输出的信息
     */
    public static void logError(final String message) {
        // A null throwable logs only the message.
        logErrorWithThrowable(message, null);
    }

    /**
     * 错误信息日志输出
     *
     * @param message   要输出的信息
     * @param throwable 异常信息
     */
    public static void logErrorWithThrowable(final String message, final Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * info日志
     *
     * @param message 要输出的信息
     */
    public static void logInfo(final String message) {
        Log.i(TAG, message);
    }

    /**
     * 警告信息日志
     *
     * @param message 警告的信息
     */
    public static void logWarning(final String message) {
        Log.w(TAG, message);
    }
}
