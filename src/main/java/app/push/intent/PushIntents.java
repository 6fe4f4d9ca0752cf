/*
 * Builds the broadcast intents the push client sends: each static factory returns a fresh Intent
 * for one client action, includes stopped packages, and sets a version extra of 1 under a key
 * specific to that action. A new instance per call means extras one caller adds never reach
 * another caller's intent.
 */
package app.push.intent;

import android.content.Intent;

import com.netease.push.utils.PushLog;

import app.push.client.PushClient;

public class PushIntents {

    /**
     * Evaluates to "NGPush_PushIntents", tagging log lines from this class.
     */
    private static final String logTag = "NGPush_" + PushIntents.class.getSimpleName();

    // Flag 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so stopped apps still receive these broadcasts.
    public static Intent channelNotiClickIntent() {
        Intent channelNotiClickIntent = new Intent("com.netease.push.action.client.CHANNLE_NOTI_CLICK");
        channelNotiClickIntent.addFlags(32);
        channelNotiClickIntent.putExtra("channel_noti_click_ver", 1);
        return channelNotiClickIntent;
    }

    public static Intent messageIntent() {
        Intent messageIntent = new Intent("com.netease.push.action.client.MESSAGE");
        messageIntent.addFlags(32);
        messageIntent.putExtra("message_ver", 1);
        return messageIntent;
    }

    public static Intent methodIntent() {
        Intent methodIntent = new Intent("com.netease.push.action.client.METHOD");
        methodIntent.addFlags(32);
        methodIntent.putExtra("method_ver", 1);
        return methodIntent;
    }

    public static Intent newIdIntent() {
        Intent newIdIntent = new Intent("com.netease.push.action.client.NEWID");
        newIdIntent.addFlags(32);
        newIdIntent.putExtra("newid_ver", 1);
        return newIdIntent;
    }

    private void logTargetName() {
        // Logs PushClient's simple name at info level under this class's tag.
        PushLog.i(logTag, PushClient.class.getSimpleName());
    }
}
