/*
 * Keeps a single flag in the navigation shared preferences marking that the navigation pages were
 * completed. NavigationFragment writes it and WelcomeActivity reads it.
 */
package com.zenreren.ai.test.room.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class OpenNavigation {

    public static final String NAME = "navigation";
    private static final String KEY = "key";

    public static void record(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, "1");
        editor.apply();
    }

    public static boolean hasRecord(Context context) {
        // Only the key's presence matters; the stored "1" is never compared.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, null) != null;
    }
}
