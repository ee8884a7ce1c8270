/*
 * Keeps the eye-protection switch as a single boolean in a private SharedPreferences file; change
 * saves it with apply, which writes in the background, and isOpen returns false until a value has
 * been saved.
 */
package com.zenreren.ai.test.room.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能：护眼模式
 */
public class ProtectEyeMode {
    public static final String NAME = "protect_eye";
    private static final String KEY = "key";

    public static boolean sCanOpen;

    public static void change(Context context, boolean open) {
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY, open);
        editor.apply();
    }

    public static boolean isOpen(Context context) {
        SharedPreferences pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(KEY, false);
    }
}
