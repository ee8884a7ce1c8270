/*
 * String helpers that cut a URL or path at its last slash or last dot, plus a check of whether the
 * keyguard currently restricts input.
 */
package com.zenreren.ai.test.examination.util;

import android.app.KeyguardManager;
import android.content.Context;

public class CommonUtil {

    /**
     * The extension is dropped before the directory, so "media/a/b.mp3" becomes "media/a/b" and
     * then "b"; a string with neither character comes back unchanged.
     */
    public static String formatTestMedia(String url) {
        int suffixIndex = url.lastIndexOf(".");
        if (suffixIndex >= 0) {
            url = url.substring(0, suffixIndex);
        }
        int prefixIndex = url.lastIndexOf("/");
        if (prefixIndex >= 0) {
            url = url.substring(prefixIndex + 1);
        }
        return url;
    }

    /**
     * Keeps the trailing slash, so "x/y/z.png" gives "x/y/".
     */
    public static String getRemotePath(String url) {
        int prefixIndex = url.lastIndexOf("/");
        if (prefixIndex >= 0) {
            url = url.substring(0, prefixIndex + 1);
        }
        return url;
    }

    public static String getRemoteFileName(String url) {
        int prefixIndex = url.lastIndexOf("/");
        if (prefixIndex >= 0) {
            url = url.substring(prefixIndex + 1);
        }
        return url;
    }

    public static boolean isScreenOff(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
}
