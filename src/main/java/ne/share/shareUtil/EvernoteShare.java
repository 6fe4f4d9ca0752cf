/*
 * Sends a web-page link with title, description and an optional icon thumbnail through the Yixin
 * SDK's YixinApi. The target is the timeline or a chat, chosen by the scene constant each public
 * method passes to share. The constructor creates the API client and registers the app, so an
 * instance can send right away. When the client app is missing, the user gets a toast and nothing
 * is sent.
 */
package ne.share.shareUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import app.yixin.constants.YixinSdkConstants;
import im.yixin.sdk.api.ShareMessages;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YixinApi;
import ne.sc.scadj.util.ToastUtil;

/**
 * 易信分享（优惠券页面的易信朋友圈、易信好友按钮）：通过易信SDK发送网页链接，结果回到YXEntryActivity
 */
public class EvernoteShare {
    /** 缩略图边长 */
    private static final int THUMB_SIZE = 100;
    private Activity activity;
    private YixinApi api;

    public EvernoteShare(Activity activity) {
        this.activity = activity;
        api = YXAPIFactory.createYXAPI(activity, YixinSdkConstants.APP_ID);
        api.registerApp();
    }

    /**
     * 分享到易信朋友圈
     */
    public void shareToCircle(String title, String text, int iconRes, String url) {
        share(title, text, iconRes, url, ShareMessages.SendMessageReq.SCENE_TIMELINE);
    }

    /**
     * 分享给易信好友
     */
    public void shareToFriend(String title, String text, int iconRes, String url) {
        share(title, text, iconRes, url, ShareMessages.SendMessageReq.SCENE_SESSION);
    }

    private void share(String title, String text, int iconRes, String url, int scene) {
        if (!api.isYXAppInstalled()) {
            ToastUtil.showTextToast(activity, "请安装易信");
            return;
        }
        YXMessage message = new YXMessage(new YXMessage.MessageData(url));
        message.title = title;
        message.description = text;
        // decodeResource returns null for data it cannot decode, and then the message goes without
        // a thumbnail.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), iconRes);
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scales to 100 by 100 whatever the aspect ratio. PNG is lossless, so the quality
            // value 100 has no effect on the bytes.
            Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            message.thumbData = out.toByteArray();
        }
        ShareMessages.SendMessageReq req = new ShareMessages.SendMessageReq();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
