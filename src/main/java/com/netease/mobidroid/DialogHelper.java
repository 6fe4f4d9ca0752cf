package com.netease.mobidroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialogs of the AB test screens.
 */
public class DialogHelper {
    /**
     * Asks before the AB session is closed; yes ends the session and the screen.
     */
    public static void showDisconnectDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("断开连接?")
                .setPositiveButton("断开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DATracker tracker = DATracker.getTrackerInstance();
                        if (tracker != null) {
                            tracker.stopAbTestExperiment();
                        }
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
