/*
 * Opens TencentShareActivity from the held Activity, passing the text under the extra key
 * "content".
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.content.Intent;

/**
 * 腾讯微博分享：打开腾讯微博编辑页TencentShareActivity
 */
public class TencentShare {
    private Activity activity;

    public TencentShare(Activity activity) {
        this.activity = activity;
    }

    public void shareText(String text) {
        Intent intent = new Intent(activity, TencentShareActivity.class);
        intent.putExtra("content", text);
        activity.startActivity(intent);
    }
}
