/*
 * A static front for SmartShow toasts. init hands the Application to SmartShow.init, show displays
 * text centred, and cancel dismisses the current toast. The other methods map one to one onto the
 * SmartToast long-duration styled variants of the same names. Every display method returns without
 * showing anything when the text is null; empty text is passed through.
 */
package com.zenreren.ai.test.base.lib;

import android.app.Application;

import com.smart.show.core.SmartShow;
import com.smart.show.toast.SmartToast;

public class ToastUtil {

    public static void init(Application application) {
        SmartShow.init(application);
    }

    public static void show(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.showInCenter(charSequence);
    }

    public static void info(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.infoLong(charSequence);
    }

    public static void warning(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.warningLong(charSequence);
    }

    public static void success(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.successLong(charSequence);
    }

    public static void error(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.errorLong(charSequence);
    }

    public static void fail(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.failLong(charSequence);
    }

    public static void complete(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.completeLong(charSequence);
    }

    public static void forbid(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.forbidLong(charSequence);
    }

    public static void waiting(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        SmartToast.waitingLong(charSequence);
    }

    /**
     * Dismisses through SmartToast.dismiss whichever styled variant showed the toast.
     */
    public static void cancel() {
        SmartToast.dismiss();
    }
}
