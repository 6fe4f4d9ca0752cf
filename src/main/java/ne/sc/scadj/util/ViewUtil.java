/*
 * Unit conversion, color-list loading, text comparison and background helpers for views. dpToPx,
 * spToPx and getDisplayMetrics all read one static DisplayMetrics field. initDisplayMetrics must
 * run before any of them, because until then the field is null. The TextView helpers compare and
 * test text after trimming.
 */
package ne.sc.scadj.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {
    /**
     * Shared by all callers and replaced on each initDisplayMetrics call.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * dp转px
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest. At density 1.5, 3 dp gives 4.5, plus
        // 0.5 gives 5.0, so the result is 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                displayMetrics) + 0.5);
    }
    
    public static ColorStateList loadColorStateList(Context context, int colorResId) {
        XmlResourceParser xrp = null;
        try {
            xrp = context.getResources().getXml(colorResId);
            return ColorStateList.createFromXml(context.getResources(), xrp);
        } catch (Exception e) {
            // Any failure to read or parse the color XML yields null. The parser is still closed
            // in finally.
            return null;
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }
    }
    
    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
    
    public static <T extends TextView> String getTrimmedText(T text) {
        return text.getText().toString().trim();
    }

    public static void initDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
    
    public static <T extends TextView> boolean isTextEmpty(T text) {
        // Whitespace-only text counts as empty because the text is trimmed first.
        return getTrimmedText(text).length() == 0;
    }

    public static <T extends TextView> boolean isSameText(T textA, T textB) {
        return getTrimmedText(textA).equals(getTrimmedText(textB));
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 16 introduced setBackground. Older versions only have the deprecated
        // setBackgroundDrawable.
        if (sdkVersion >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * sp转px
     */
    public static int spToPx(float spValue) {
        // Same rounding as dpToPx, but applied to the scaled-pixel unit, which also includes the
        // user's font scale.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                displayMetrics) + 0.5);
    }

}
