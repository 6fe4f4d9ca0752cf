/*
 * Builds a plain-text ACTION_SEND intent restricted to the package in QQ_PACKAGE, with the title
 * as subject and the summary, link and optional image URL as text. It starts the intent only when
 * some activity resolves it.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ne.sc.scadj.util.ToastUtil;

/**
 * QQ分享：把标题、摘要和链接发送给QQ客户端
 */
public class QQShare {
    /** QQ客户端的包名 */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private Context context;

    public QQShare(Context context) {
        this.context = context;
    }

    /**
     * imageUrl为空时只发送文字；后四个参数保留，调用方传null
     */
    public void share(String title, String summary, String imageUrl, String targetUrl,
                      String appName, String site, String ext, Object listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Example: summary "a", link "b" and image "c" give "ab c", and a null image gives "ab".
        intent.putExtra(Intent.EXTRA_TEXT, summary + targetUrl + (imageUrl == null ? "" : " " + imageUrl));
        // 未安装QQ时提示用户
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            ToastUtil.showTextToast(context, "请安装QQ");
            return;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
