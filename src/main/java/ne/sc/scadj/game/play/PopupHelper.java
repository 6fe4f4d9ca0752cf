/*
 * Shows a single popup with an image and a key text, centred near the top of the activity, through
 * a process-wide singleton. init must run first with an Activity context: it inflates the content
 * view once, and each show reuses that view and casts the stored context to Activity to find
 * R.id.main. Each show first dismisses the current popup, so this helper has at most one open.
 * dismiss closes it at once, and dismissLater closes it after 3 seconds.
 */
package ne.sc.scadj.game.play;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ne.sc.scadj.R;
import ne.sc.scadj.util.ViewUtil;

public class PopupHelper {

    private Context context;
    private static PopupHelper instance;
    private PopupWindow popupWindow;
    private View view;
    private ImageView imageView;
    private TextView keyView;

    public static PopupHelper getInstance() {
        if (instance == null) {
            instance = new PopupHelper();
        }
        return instance;
    }

    //取消显示
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    // 定时取消
    public void dismissLater() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one. After 3000 ms it closes whatever popup is current then, even one shown after this
        // call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        }, 3000);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void init(Context context) {
        this.context = context;
        view = View.inflate(context, R.layout.xml_game_v2_popwindow, null);
        imageView = view.findViewById(R.id.popwindow_iv);
        keyView = view.findViewById(R.id.popwindow_key);
    }

    public void show(String url, String key, DisplayImageOptions options) {
        // The inflated view is shared by every popup, and a view can sit in only one window, so
        // the previous popup is closed before the view is reused.
        dismissPopup();
        ImageLoader.getInstance().displayImage(url, imageView, options);
        keyView.setText(key);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The vertical offset is a fifth of the screen height; on a 1920-pixel-high display the
        // popup sits 384 pixels below the top.
        popupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.main), Gravity.TOP
                | Gravity.CENTER_HORIZONTAL, 0, ViewUtil.getDisplayMetrics().heightPixels / 5);

        popupWindow.update();
    }
}
