/*
 * Main-process end of the cross-process channel. It is a bound service whose Messenger receives
 * messages on its own background HandlerThread, rebuilds each message's payload from its bundle,
 * and forwards the message to the tracker's session handler. Payloads arrive as a Serializable
 * under the shared key. Strings that carry the JSON prefix become JSONObjects again, and other
 * values are used as they are. The thread's looper is created in onCreate and quit in onDestroy.
 */
package com.netease.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.AgentHolder.Logger;
import com.netease.mobidroid.DATracker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessService extends Service {

    private volatile Looper serviceLooper;
    private volatile IncomingHandler incomingHandler;
    private Handler dispatchHandler;
    private Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("MultiProcess", "MultiProcessService: onCreate");
        HandlerThread thread = new HandlerThread("ServiceHandler: " + this);
        thread.start();
        serviceLooper = thread.getLooper();
        incomingHandler = new IncomingHandler(serviceLooper);
        // The Messenger wraps the handler, so client binder calls are queued on the service thread
        // instead of the main thread.
        messenger = new Messenger(incomingHandler);
        // Fetched once here; every unpacked message is forwarded to this handler.
        dispatchHandler = DATracker.getTrackerInstance().getSessionHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceLooper.quit();
        Logger.info("MultiProcess", "MultiProcessService: onDestroy");
    }


    private class IncomingHandler extends Handler {

        public IncomingHandler(Looper looper) {
            super(looper);
        }

        private Message unpackMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The bundle needs the app's class loader before reading; without it, Serializable
            // values of app classes can't be unmarshalled.
            bundle.setClassLoader(IncomingHandler.class.getClassLoader());
            Serializable serializable = bundle.getSerializable(MessageConstants.KEY_MESSAGE);
            // A payload fills obj only when obj is empty, and a message with no bundled payload
            // passes through unchanged.
            if (msg.obj == null && serializable != null) {
                if (serializable instanceof String) {
                    decodePayload(msg, serializable);
                } else {
                    msg.obj = serializable;
                }
            }
            Logger.info("MultiProcess", "Got message from sub process: " + msg.what);
            return msg;
        }

        private void decodePayload(Message msg, Serializable serializable) {
            String message = (String) serializable;
            if (message.startsWith(MessageConstants.JSON_PREFIX)) {
                String json = message.substring(MessageConstants.JSON_PREFIX.length());
                try {
                    msg.obj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                msg.obj = message;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the Looper recycles the incoming one after
            // handleMessage returns, so the original can't be queued again.
            Message message = Message.obtain(msg);
            dispatchHandler.sendMessage(unpackMessage(message));
        }
    }


}
