/*
 * Opens SinaShareActivity with the text under the "shareText" extra. FLAG_ACTIVITY_NEW_TASK is
 * added when the held Context is not an Activity, since starting an activity from any other
 * context requires it.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 新浪微博分享：打开微博编辑页SinaShareActivity
 */
public class WeiboShare {
    private Context context;

    public WeiboShare(Context context) {
        this.context = context;
    }

    /**
     * 把文字带到编辑页，由用户确认后发送
     */
    public void shareText(String text) {
        Intent intent = new Intent(context, SinaShareActivity.class);
        intent.putExtra("shareText", text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
