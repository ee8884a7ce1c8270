/*
 * Offers a shared fixed pool of (processor count + 1) threads for background work, plus a
 * main-looper Handler that runs code on the UI thread either at once or after a delay in
 * milliseconds.
 */
package com.zenreren.ai.test.base.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Global
{
    private static final ExecutorService POOL = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void submit(Runnable runnable)
    {
        POOL.submit(runnable);
    }

    public static void runOnUiThread(Runnable runnable)
    {
        HANDLER.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delay)
    {
        HANDLER.postDelayed(runnable, delay);
    }

    public static void removeAllCallback()
    {
        // Clears every pending runnable posted through this Handler by any caller of runOnUiThread
        // or postDelay. Pool tasks are unaffected.
        HANDLER.removeCallbacksAndMessages(null);
    }
}
