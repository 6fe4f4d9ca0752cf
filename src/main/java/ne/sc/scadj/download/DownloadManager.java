/*
 * Downloads files one at a time through a message handler. start posts an add-task message, which
 * creates one FileDownloadThread for the url and then asks for the task at startIndex to be
 * started. A what==2 message advances startIndex and retries the start. Once startIndex equals
 * taskCount, callbackHandler receives 0. A what==4 message reaches callbackHandler as 1. lock
 * guards the tasks list and startIndex.
 */
package ne.sc.scadj.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ne.sc.scadj.util.NetworkUtils;

public class DownloadManager {

    private Context context;
    private String url;
    List<FileDownloadThread> tasks;

    private Handler callbackHandler;
    private int startIndex = 0; // 当前开始下载的Task Index
    private int taskCount = 0; // 下载任务数量
    private long totalSize = 0;
    private long downloadedSize = 0;
    private static final int MSG_ADD_TASK = 0;
    private Lock lock; // 同步锁
    private String filePath;

    public DownloadManager(Context context, String url, String filePath, Handler handler) {
        this.context = context;
        this.url = url;
        this.filePath = filePath;
        this.callbackHandler = handler;
        this.lock = new ReentrantLock();
        this.tasks = new ArrayList<>();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_ADD_TASK:
                URL _url;
                try {
                    lock.lock();
                    _url = new URL(url);
                    // The thread is given this internal handler, not callbackHandler.
                    tasks.add(new FileDownloadThread(_url, filePath, NetworkUtils.getFileNameFromUrl(url), handler));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
                taskCount++;
                android.os.Message message = new android.os.Message();
                message.what = 1;
                handler.sendMessage(message);
                break;
            case 1:
                lock.lock();
                // The task at startIndex is started only if it exists and does not report
                // downloading, so repeated what==1 messages do not start it twice.
                if (tasks.size() <= taskCount && tasks.size() > startIndex) {
                    if (!tasks.get(startIndex).isDownloading()) {
                        tasks.get(startIndex).start();
                    }
                }
                lock.unlock();
                break;
            case 2:
                lock.lock();
                if (tasks.size() >= startIndex) {
                    startIndex++;
                    android.os.Message message2 = new android.os.Message();
                    message2.what = 1;
                    sendMessage(message2);
                }
                lock.unlock();
                // Example: after one start(), taskCount is 1 and startIndex is 0. A what==2
                // message moves startIndex to 1, the posted what==1 finds no task at index 1, and
                // callbackHandler gets 0.
                if (taskCount == startIndex) {
                    if (callbackHandler != null)
                        callbackHandler.sendEmptyMessage(0);
                }
                break;
            case 4:
                if (callbackHandler != null)
                    callbackHandler.sendEmptyMessage(1);
                break;
            }
        };
    };

    public void start() {
        handler.sendEmptyMessage(MSG_ADD_TASK);
    }

}
