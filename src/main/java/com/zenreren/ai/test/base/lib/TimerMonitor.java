/*
 * Runs a callback at a fixed interval, one second by default, by scheduling a Timer task that
 * hands each tick to Global.runOnUiThread. start creates a timer only when none is running, and
 * stop cancels and clears it, so the pair can be repeated. A cancelled Timer cannot be scheduled
 * again, so each start builds a new one.
 */
package com.zenreren.ai.test.base.lib;

import java.util.Timer;
import java.util.TimerTask;

public class TimerMonitor {
    private static final int PERIOD = 1000;
    private Timer mTimer;
    private OnScheduleCallback mCallBack;
    private int mPeriod;

    public TimerMonitor(OnScheduleCallback callBack) {
        this(PERIOD, callBack);
    }

    public TimerMonitor(int period, OnScheduleCallback callBack) {
        this.mPeriod = period;
        this.mCallBack = callBack;
    }

    public void start() {
        if (mTimer != null) return;
        mTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked on every tick, so a null callback leaves the
                        // timer running with no effect.
                        if (mCallBack != null) mCallBack.onSchedule();
                    }
                });
            }
        };
        // The first tick comes one period after start, then one every period after that. Timer
        // throws IllegalArgumentException for a period of zero or less.
        mTimer.schedule(mTask, mPeriod, mPeriod);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnScheduleCallback {
        /**
         * interval callback
         */
        void onSchedule();
    }
}
