/*
 * Helpers for tests whose calls answer on other threads. The wait loop drains the main looper,
 * moving its clock if asked, and checks a condition again until a wall-clock deadline; tap sends a
 * down and up touch pair to a view's centre.
 */
package com.zenreren.ai.test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Lets the main looper run until a condition holds, for calls that answer from other threads. */
public class Wait {

    public static boolean until(BooleanSupplier condition) {
        // Ten seconds of wall-clock time.
        return until(condition, 10000);
    }

    public static boolean until(BooleanSupplier condition, long millis) {
        return wait(condition, millis, 0);
    }

    /** Lets the main looper and its clock run, a step of stepMillis at a time, for up to 20 s. */
    public static boolean untilClock(long stepMillis, BooleanSupplier condition) {
        return wait(condition, 20000, stepMillis);
    }

    /**
     * The deadline is wall time, while stepMillis only moves the looper clock. With 0, only work
     * that is due now runs; untilClock(100, c) makes at most about 2000 passes of 100 ms in its 20
     * s, which is some 200 s of looper time.
     */
    private static boolean wait(BooleanSupplier condition, long millis, long stepMillis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check, so a condition met during the final sleep still counts.
        return condition.getAsBoolean();
    }

    /** A finger's tap in the middle of the view, through the window's touch dispatch. */
    public static void tap(View view) {
        // Drained first so pending layout has run before the location is read.
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2F;
        float y = at[1] + view.getHeight() / 2F;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // 50 ms between down and up keeps it a click, well short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
