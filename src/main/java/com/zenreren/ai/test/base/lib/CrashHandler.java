/*
 * Records crashes by hooking into the JVM's uncaught-exception mechanism; creating one instance is
 * enough to install it for the rest of the process. Each crash produces one text file holding the
 * time, the device build, the thread name and the full stack trace, causes included. Writing the
 * file never stops the crash from being passed on.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installs itself as the default uncaught-exception handler: the crash is written to
 * crash/crash_yyyyMMdd_HHmmss.txt in the app's cache directory, then handed on to the handler
 * that was in place before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Context context) {
        // The application context is kept because the handler lives as long as the process and
        // must not hold on to an activity.
        mContext = context.getApplicationContext();
        // The previous handler is read before this one is installed; in the other order it would
        // capture itself and call back into itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        saveCrashInfo(thread, throwable);
        // With no previous handler, nothing more is done once the file is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable throwable) {
        File dir = new File(mContext.getCacheDir(), "crash");
        // If the directory can't be created the crash is not recorded, but uncaughtException still
        // passes it on.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        PrintWriter writer = null;
        try {
            // An IOException from opening or writing the file is logged and swallowed, so the
            // chaining in uncaughtException still happens.
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".txt")));
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
