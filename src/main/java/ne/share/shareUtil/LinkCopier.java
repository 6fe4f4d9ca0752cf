/*
 * Puts a URL on the clipboard through ClipboardUtil.setClipboardText, then confirms with a toast.
 */
package ne.share.shareUtil;

import android.content.Context;

import ne.sc.scadj.util.ToastUtil;

/**
 * 将分享链接复制到剪切板
 */
public class LinkCopier {
    Context context;

    public LinkCopier(Context context) {
        this.context = context;
    }

    private String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The toast appears even when the clipboard service was unavailable and nothing was copied.
     */
    public void copyLink(String url) {
        // 添加到Clipboard
        ClipboardUtil.setClipboardText(context, url);

        // 提示用户，已经复制到剪切板
        ToastUtil.showTextToast(context, "已复制链接到剪贴板");

    }
}
