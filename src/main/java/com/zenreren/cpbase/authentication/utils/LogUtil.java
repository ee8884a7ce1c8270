/*
 * Sends error messages to Logcat under one tag; String.valueOf turns a null message into the text
 * null.
 */
package com.zenreren.cpbase.authentication.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "Authentication";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
