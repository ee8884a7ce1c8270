/*
 * Ticks once per second while running, posting the timer event on the UI thread. Start and stop
 * both go through startService. onStartCommand sets the running flag and stamps a new generation
 * value for every intent, while onHandleIntent loops on the service's worker thread. Intents are
 * handled one at a time, so a new stamp makes the current loop exit after its next sleep and lets
 * the queued intent begin a fresh loop. A stop clears the flag instead, and the queued stop intent
 * returns at once.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Global;

public class TimerManager extends IntentService {

    private static final String TAG = TimerManager.class.getName();

    private static final String FLAG = "Flag";

    //是否进行中，多次启动也只会启动一次，传-1停止
    private volatile boolean mIsAlive;
    //用于区分每次开启的标识
    private volatile long mAliveFlag;

    public TimerManager() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(0, new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = intent.getIntExtra(FLAG, 0);
        // Any extra value other than 0 stops the timer; a missing extra counts as a start.
        mIsAlive = flag == 0;
        mAliveFlag = System.currentTimeMillis();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!mIsAlive) return;
        long startFlag = mAliveFlag;
        while (mIsAlive) {
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.post("TARGET_Examination_TimerManager", null);
                }
            });

            //每秒触发一次
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //重新启动后标识改变，旧的循环直接结束
            if (startFlag != mAliveFlag) {
                break;
            }
        }
    }

    public static void startTimer(Context context) {
        Intent intent = new Intent(context, TimerManager.class);
        context.startService(intent);
    }

    public static void stopTimer(Context context) {
        Intent intent = new Intent(context, TimerManager.class);
        intent.putExtra(FLAG, -1);
        context.startService(intent);
    }
}
