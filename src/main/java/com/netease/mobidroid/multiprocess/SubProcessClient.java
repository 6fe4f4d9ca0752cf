/*
 * Secondary-process sender. It binds to the service matched by an implicit intent inside the same
 * package and sends packed messages through the remote Messenger once connected. Until the
 * connection is reported, and after a DeadObjectException, packed messages wait in a list. That
 * list is flushed in order when onServiceConnected fires. Packing moves obj into a bundle, because
 * Message.obj can't carry arbitrary objects across processes.
 */
package com.netease.mobidroid.multiprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;

import com.netease.mobidroid.AgentHolder.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SubProcessClient {

    private Context context;
    private Messenger remoteMessenger;
    private List<Message> pendingMessages;
    /**
     * bound and remoteMessenger are set and cleared together by the connection callbacks.
     * sendOrQueue sends only when both show a live connection.
     */
    private boolean bound;
    private ServiceConnection connection;

    public SubProcessClient(@NonNull Context context) {
        this.context = context;
        initConnection();
        bindToService();
    }

    private void initConnection() {
        pendingMessages = new ArrayList<>();
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info("MultiProcess", "onServiceConnected");
                bound = true;
                remoteMessenger = new Messenger(service);
                // Both fields are set first, so the flush sends queued messages now instead of
                // queuing them again.
                flushPendingMessages();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info("MultiProcess", "onServiceDisconnected");
                bound = false;
                remoteMessenger = null;
            }
        };
    }

    private Message packMessage(Message msg) {
        Message message = Message.obtain(msg);
        // obj is cleared on the copy and the payload travels in the bundle instead. For example,
        // the JSONObject {"k":"v"} is stored as the string "$json${\"k\":\"v\"}" under "msg". Any
        // other non-Serializable type leaves the bundle empty.
        message.obj = null;
        if (msg.obj != null) {
            Bundle bundle = new Bundle();
            Object object = msg.obj;
            if (object instanceof Serializable) {
                bundle.putSerializable(MessageConstants.KEY_MESSAGE, (Serializable) object);
            } else if (object instanceof JSONObject) {
                String json = MessageConstants.JSON_PREFIX + ((JSONObject) object).toString();
                bundle.putSerializable(MessageConstants.KEY_MESSAGE, json);
            }
            message.setData(bundle);
        }
        return message;
    }

    private void bindToService() {
        Logger.info("MultiProcess", "bindService: ");
        Logger.info("MultiProcess", "package name: " + context.getPackageName());
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.netease.mobidroid.multiprocess");
        // BIND_AUTO_CREATE starts the service if it isn't running. The connection callbacks arrive
        // later, so messages sent before then are queued.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    private void flushPendingMessages() {
        // Runs after bound is set, so every queued message goes straight to send; iteration runs
        // over a copy, so a message queued again on failure stays queued. Re-packing an already
        // packed message keeps its bundle.
        if (pendingMessages != null && !pendingMessages.isEmpty()) {
            List<Message> messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (Message message : messages) {
                Logger.info("MultiProcess", "handleCacheList: ");
                sendOrQueue(message);
            }
        }
    }


    public void sendOrQueue(@NonNull final Message message) {
        try {
            if (!bound || remoteMessenger == null) {
                Logger.info("MultiProcess", "add msg");
                // Messages are packed when queued, so the list holds ready-to-send copies.
                pendingMessages.add(packMessage(message));
            } else {
                Logger.info("MultiProcess", "send to main process type: " + message.what);
                remoteMessenger.send(packMessage(message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a DeadObjectException re-queues the message, and it waits for the next
            // onServiceConnected. Any other failure drops the message after the stack trace is
            // printed.
            if (e instanceof DeadObjectException) {
                pendingMessages.add(packMessage(message));
            }
        }
    }

}
