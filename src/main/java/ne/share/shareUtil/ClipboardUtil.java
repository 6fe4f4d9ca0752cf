/*
 * Static helpers around the system clipboard service. copyPlainText stores a labelled plain-text
 * clip, setClipboardText uses the older setText call, and getClipboardLength reads the current
 * text back to measure it.
 */
package ne.share.shareUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板操作类
 */
public class ClipboardUtil {
    /**
     * 将纯文本添加到剪切板，确保所添加的内容不是空
     * 
     * @param context
     *            上下文
     * @param content
     *            添加的内容
     */
    public static void copyPlainText(Context context, String content) {
        // A null value returns without touching the clipboard. An empty string is still copied.
        if (content == null) {
            return;
        }

        // 得到剪贴板管理器
        ClipboardManager manager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the pasted value is content.
        manager.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    /**
     * 向剪切板中添加内容
     * 
     * @param context
     *            上下文
     * @param text
     *            添加的内容
     */
    public static final void setClipboardText(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // If the service is unavailable the text is dropped with no error.
        if (cm != null) {
            cm.setText(text);
        }
    }

    /**
     * 获取剪切板中内容的长度
     * 
     * @param context
     *            上下文
     * @return 内容的长度，无内容时为0
     */
    public static final int getClipboardLength(Context context) {
        // The cast works because the content clipboard manager extends this older text class.
        android.text.ClipboardManager cm = (android.text.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = null;
        if (cm != null)
            text = cm.getText();
        // "abc" gives 3; a missing manager or empty clipboard gives 0.
        return text == null ? 0 : text.length();
    }
}
