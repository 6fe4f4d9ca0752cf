/*
 * Sends messages from a secondary process to the main process. The main process is the one whose
 * name, found by matching this pid among the running app processes, equals the package name.
 * sendToMainProcess creates a single SubProcessClient on first use and hands it each message. It
 * returns false, so the caller handles the message locally, when multi-process support is off or
 * this is already the main process.
 */
package com.netease.mobidroid.multiprocess;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Message;

import androidx.annotation.NonNull;

import com.netease.mobidroid.AgentHolder;

public class MultiProcessManager {
    private SubProcessClient subProcessClient;

    private static class Holder {
        private static MultiProcessManager INSTANCE = new MultiProcessManager();
    }

    public static MultiProcessManager getInstance() {
        return Holder.INSTANCE;
    }

    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // A null result makes isMainProcess false, so a process missing from the list is treated
        // as secondary.
        return null;
    }

    public boolean isMainProcess(Context context){
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    public boolean sendToMainProcess(@NonNull Context context, @NonNull Message message) {
        if (AgentHolder.getSettings().isMultiProcessEnabled() && !isMainProcess(context)) {
            if (subProcessClient == null) {
                subProcessClient = new SubProcessClient(context);
            }
            subProcessClient.sendOrQueue(message);
            return true;
        }
        return false;
    }
}
