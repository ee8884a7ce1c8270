/*
 * Keeps one shared token watcher. start builds a single daemon thread that calls
 * operate.tokenCheck on the given address, and a result of 0 shuts that thread down and tells
 * every TokenListener with errCode 0. The listener list and the one InfoListener live on the
 * lazily made instance, and the package-private notify methods pass results out to them. start,
 * finish and stop all guard the same executor field, so start does nothing until finish or stop
 * has cleared it.
 */
package com.zenreren.cpbase.authentication.base;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Token的监控：登录后每分钟在子线程中校验一次Token，失效时通知监听者（errCode 0）。
 * 监听者也会收到LoginOperate重新登录的结果。回调都在子线程中。
 */
public class TokenManager {

    private static final long PERIOD_SECONDS = 60;

    private static TokenManager sInstance;

    /**
     * Copy-on-write, so a notify loop walks a snapshot and a listener may remove itself while it
     * is being told.
     */
    private final CopyOnWriteArrayList<TokenListener> mTokenListeners = new CopyOnWriteArrayList<>();
    private volatile InfoListener mInfoListener;
    private ScheduledExecutorService mExecutor;

    private TokenManager() {
    }

    public static synchronized TokenManager getInstance() {
        if (sInstance == null) {
            sInstance = new TokenManager();
        }
        return sInstance;
    }

    public void addTokenListener(TokenListener listener) {
        if (listener != null && !mTokenListeners.contains(listener)) {
            mTokenListeners.add(listener);
        }
    }

    public void removeTokenListener(TokenListener listener) {
        mTokenListeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    void notifyTokenInvalid(int errCode) {
        for (TokenListener listener : mTokenListeners) {
            listener.tokenInvalid(errCode);
        }
    }

    void notifyInfoRefresh() {
        // Read once, so a setInfoListener(null) between the check and the call can't lead to a
        // call on null.
        InfoListener listener = mInfoListener;
        if (listener != null) {
            listener.infoRefresh();
        }
    }

    /**
     * 开始定时校验（已开始时不重复）
     */
    synchronized void start(final LoginOperate operate, final String baseAddress) {
        if (mExecutor != null) {
            return;
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TokenManager");
                thread.setDaemon(true);
                return thread;
            }
        });
        // Fixed delay: each check starts 60 s after the last one ended, and the first 60 s after
        // start, so checks never overlap.
        mExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // 网络错误（-1）不算失效；失效后停止校验，重新登录后再开始
                if (operate.tokenCheck(baseAddress) == 0) {
                    // Cleared before the listeners run, so a listener that logs in again and calls
                    // start gets a new executor instead of the early return.
                    finish();
                    notifyTokenInvalid(0);
                }
            }
        }, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void finish() {
        if (mExecutor != null) {
            // Plain shutdown, because this runs on the executor's own thread and must not
            // interrupt itself before notifying.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    synchronized void stop() {
        if (mExecutor != null) {
            // shutdownNow also interrupts a check that is running.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }
}
