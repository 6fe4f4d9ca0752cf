/*
 * Starts the launch activity of the package in NGA_PACKAGE when there is one. Otherwise it opens
 * WebViewAcitivty with the given title and a fixed forum URL.
 */
package ne.share.shareUtil;

import android.content.Context;
import android.content.Intent;

/**
 * 通过Intent打开NGA客户端，未安装时用网页打开
 */
public class NgaShare {
    /** NGA客户端的包名 */
    public static final String NGA_PACKAGE = "gov.pianzong.androidnga";
    private Context context;

    public NgaShare(Context context) {
        this.context = context;
    }

    /**
     * @param title 网页的标题
     */
    public void openNga(String title) {
        Intent ngaIntent = context.getPackageManager().getLaunchIntentForPackage(NGA_PACKAGE);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which selects the web fallback.
        if (ngaIntent == null) {
            ngaIntent = new Intent(context, WebViewAcitivty.class);
            ngaIntent.putExtra("title", title);
            ngaIntent.putExtra("url", "https://bbs.nga.cn/");
        }
        context.startActivity(ngaIntent);
    }
}
