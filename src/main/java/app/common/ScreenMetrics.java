/*
 * Measures an activity's default display and stores its pixel size, raw metrics, a tile size and
 * derived density and height levels in static fields for global use.
 */
package app.common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 获取屏幕参数
 */
public class ScreenMetrics {

    // 屏幕的宽和高的像素数.
    public static int screenHeight;
    public static int screenWidth;

    public static int tileSize;
    public static DisplayMetrics metrics;

    public static int heightLevel;
    public static int densityLevel;

    //测量屏幕，结果并存储于全局变量中
    public static void measureScreen(Activity activity) {

        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 测得屏幕的宽和高.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // densityDpi的含义
        // 120, 0.75 - ldpi
        // 160, 1.0 - mdpi
        // 240, 1.5 - hdpi
        // 320, 2.0 - xhdpi
        // 480, 3.0 - xxhdpi
        int density = metrics.densityDpi;
        // Densities below 240 match no branch, leaving tileSize and both levels at their earlier
        // values, zero if never set.
        if (density >= 240 && density < 320) {
            //hdpi
            densityLevel = 1;
            tileSize = 48;
            // heightLevel is set only for hdpi: 854 pixels gives 2, 800 gives 1, and 790 or less
            // assigns nothing.
            if(screenHeight>800){
                heightLevel = 2;
            }else if(screenHeight>790){
                heightLevel = 1;
            }
        } else if (density >= 320 && density < 480) {
            //xhdpi
            tileSize = 75;
            densityLevel = 2;
        } else if (density >= 480) {
            //xxhdpi及以上
            tileSize = 108;
            densityLevel = 3;
        }
    }
}
