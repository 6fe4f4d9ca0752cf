/*
 * Builds an ACTION_SEND intent with a fixed subject and the given text as body, and shows a
 * chooser. The chooser is started for result with request code 1001, so the context must be an
 * Activity.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 第三方邮件分享方式
 *
 */
public class EmailSharer {
    Context context;


    public EmailSharer(Context context) {
        this.context = context;
    }

    /**
     * 调用第三方邮箱共享软件
     * */
    public void shareByEmail(String sharedContent) {
    	
    	// With a text/plain type, any app that accepts shared plain text can appear in the
    	// chooser.
    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	
    	// 设置邮件类型
        emailIntent.setType("text/plain");
    	
    	// 设置主题
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "共享软件");// 邮件标题
       
    	// 设置内容
        emailIntent.putExtra(Intent.EXTRA_TEXT, sharedContent);// 邮件内容
    	
        ((Activity)context).startActivityForResult(Intent.createChooser(emailIntent, "请选择邮件发送软件"),
        		1001);

        
    }
}
