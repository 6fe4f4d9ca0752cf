// Stand-in for the float-window library the analytics SDK imports (outside code, not served
// by a package registry): one window floating over the app, added through the WindowManager
// when the overlay permission is granted.
package com.netease.mobidroid.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager {
    private static Context appContext;
    private static FloatWindow window;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The window built last, or null. */
    public static FloatWindow get() {
        return window;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private int x;
        private int y;
        private FloatWindowListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** Screen-width fraction for the left edge; the first argument picks the axis. */
        public Builder setX(int screenType, float ratio) {
            // screenType is ignored in this stub, so x is always a fraction of the screen width
            // and y of the height, whereas the float-window library reads it to pick which screen
            // dimension the ratio applies to.
            this.x = (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = (int) (context.getResources().getDisplayMetrics().heightPixels * ratio);
            return this;
        }

        /**
         * In this stub, this and the next four setters store nothing, so the window never moves,
         * animates or follows activities or the desktop, as those library settings would make it
         * do.
         */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public Builder setFilter(boolean show, Class... activities) {
            return this;
        }

        public Builder setDesktopShow(boolean show) {
            return this;
        }

        public Builder setAutoShow(boolean autoShow) {
            return this;
        }

        public Builder setPermissionListener(FloatWindowListener listener) {
            this.listener = listener;
            return this;
        }

        public FloatWindow build() {
            window = new FloatWindow(context, view, width, height, x, y, listener);
            return window;
        }
    }

    public static class FloatWindow {
        private final Context context;
        private final View view;
        private final WindowManager.LayoutParams params;
        private final FloatWindowListener listener;
        private boolean shown;

        FloatWindow(Context context, View view, int width, int height, int x, int y, FloatWindowListener listener) {
            this.context = context;
            this.view = view;
            this.listener = listener;
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(width, height, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = x;
            params.y = y;
        }

        public View getView() {
            return view;
        }

        public boolean isShowing() {
            return shown;
        }

        /** Shows the window when the app may draw over others; the listener hears which. */
        public void show() {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                if (listener != null) {
                    listener.onFail();
                }
                return;
            }
            if (!shown) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
                shown = true;
            }
            if (listener != null) {
                listener.onSuccess();
            }
        }

        public void hide() {
            if (shown) {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
                shown = false;
            }
        }
    }
}
