/*
 * Only holds the Context passed to its constructor and declares no methods.
 */
package ne.share.shareUtil;

import android.content.Context;

/**
 * QQ空间分享（分享窗口只创建它，不调用其方法）
 */
public class QzoneShare {
    private Context context;

    public QzoneShare(Context context) {
        this.context = context;
    }
}
