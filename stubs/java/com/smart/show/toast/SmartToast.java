// Stand-in for SmartShow's com.smart.show.toast.SmartToast (not served here): plain Android toasts,
// one at a time (a new one replaces the one showing), shown from the main thread whatever thread
// calls. The typed ones (info, warning, ...) are long, centred text toasts without icons.
package com.smart.show.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.smart.show.core.SmartShow;

public class SmartToast {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showInCenter(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void infoLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void warningLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void successLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void errorLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void failLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void completeLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void forbidLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void waitingLong(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /** Hides the toast showing, if any. */
    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                    sToast = null;
                }
            }
        });
    }

    private static void show(final CharSequence msg, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = SmartShow.getContext();
                if (context == null) {
                    throw new IllegalStateException("SmartShow.init(Application) has not been called");
                }
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(context, msg, duration);
                sToast.setGravity(Gravity.CENTER, 0, 0);
                sToast.show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
