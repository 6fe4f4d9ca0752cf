/*
 * Sends a web-page link with title, description and an optional scaled thumbnail through the
 * WeChat OpenSDK's IWXAPI. The target is the timeline or a chat, depending on the scene each
 * public method passes to share. The constructor creates and registers the API client, so an
 * instance can share right away. Without the client app installed, the user sees a toast and
 * nothing is sent.
 */
package ne.share.shareUtil;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ne.sc.scadj.util.ToastUtil;

/**
 * 通过微信SDK把网页链接分享给微信好友或朋友圈
 */
public class WeChatShare {
    /** 微信开放平台的AppID */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** 缩略图边长，微信限制缩略图小于32K */
    private static final int THUMB_SIZE = 100;

    private Context context;
    private IWXAPI api;

    public WeChatShare(Context context) {
        this.context = context;
        // The third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 分享到朋友圈
     */
    public void shareToTimeline(String title, String text, Bitmap thumb, String url) {
        share(title, text, thumb, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享给微信好友
     */
    public void shareToFriend(String title, String text, Bitmap thumb, String url) {
        share(title, text, thumb, url, SendMessageToWX.Req.WXSceneSession);
    }

    private void share(String title, String text, Bitmap thumb, String url, int scene) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showTextToast(context, "请安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = text;
        if (thumb != null) {
            // Scaled to 100 by 100 whatever the original aspect ratio, which keeps the thumbnail
            // small.
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix plus the millisecond time forms this request's transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
