/*
 * Shows toasts from text or string resources and suppresses repeats of the same message. Static
 * fields hold the last shown message and its time for that check, and these fields are shared by
 * all callers. It also starts an activity with optional title and content extras.
 */
package ne.sc.scadj.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Window in uptime milliseconds during which an identical message is not shown again.
     */
    private static final long DEBOUNCE_MILLIS = 1000;
    private static String lastMessage;
    /**
     * Set only when a toast is actually shown, so the window counts from the last display, not the
     * last request.
     */
    private static long lastShownTime = -1;

    private ToastUtil() {
    }

    public static void showResToast(Context context, int messageId) {
        showResToastWithDuration(context, messageId, Toast.LENGTH_SHORT);
    }

    public static void showResToastWithDuration(Context context, int messageId, int duration) {
        showTextToastWithDuration(context, context.getString(messageId), duration);
    }

    public static void showTextToast(Context context, String message) {
        showTextToastWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showTextToastWithDuration(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Example: "Saved" is shown at 5000. Another "Saved" at 5600 is dropped because 600 <
        // 1000, and one at 6200 is shown. A different message is always shown and becomes the new
        // last message.
        if (message.equals(lastMessage) && now - lastShownTime < DEBOUNCE_MILLIS) {
            return;
        }
        Toast.makeText(context, message, duration).show();
        lastMessage = message;
        lastShownTime = now;
    }
    
    public static void startActivityWithExtras(Context context, String title, String content, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // Null title or content is omitted, so the target sees no extra rather than a null one.
        if (title != null) {
            intent.putExtra("title", title);
        }
        if (content != null) {
            intent.putExtra("content", content);
        }
        // NEW_TASK allows starting from a non-Activity context. EXCLUDE_FROM_RECENTS keeps the
        // screen out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
}
