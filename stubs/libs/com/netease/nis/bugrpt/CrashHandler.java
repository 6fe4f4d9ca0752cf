// Stand-in for the outside crash reporter com.netease.nis.bugrpt (not served by a package
// registry): it writes each uncaught exception's stack trace to files/crash/<time>.txt and
// hands the exception on to the handler that was there before.
package com.netease.nis.bugrpt;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler installed;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static synchronized void init(Context context) {
        if (installed == null) {
            installed = new CrashHandler();
            installed.previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        installed.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace, true));
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".txt"));
            out.write(("thread: " + thread.getName() + "\n" + trace).getBytes("UTF-8"));
            out.close();
        } catch (Throwable e) {
            // the report is lost, the crash goes on
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
