/*
 * Opens an installed app through its launch intent. If none exists, it opens WebViewAcitivty with
 * the given title and a fixed URL instead.
 */
package ne.share.shareUtil;

import android.content.Context;
import android.content.Intent;

/**
 * 通过Intent打开贴吧客户端
 */
public class TiebaOpener {
    private Context context;

    public TiebaOpener(Context context) {
        this.context = context;
    }

    /**
     * 通过Intent打开贴吧客户端，未安装时用网页打开
     * 
     * @param title
     *            网页的标题
     */
    public void openTieba(String title) {
        // 生成贴吧客户端的包名
        String packageName = "com.baidu.tieba";

        // 生成贴吧客户端的Intent
        Intent tiebaIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);

        // 如果客户端存在
        if (tiebaIntent != null) {
            // 只需要启动客户端
            context.startActivity(tiebaIntent);
        } else {
            // The "title" and "url" extras are the two keys WebViewAcitivty reads in onCreate.
            tiebaIntent = new Intent(context,WebViewAcitivty.class);
            tiebaIntent.putExtra("title",title);
            tiebaIntent.putExtra("url","https://tieba.baidu.com/f?kw=%E6%98%9F%E9%99%85%E4%BA%89%E9%9C%B82&fr=wwwt&traceid=");
            context.startActivity(tiebaIntent);
        }

    }
}
