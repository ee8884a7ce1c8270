/*
 * Keeps a static list of activities, added and removed by callers, so finish can close them all at
 * once.
 */
package com.zenreren.ai.test.base.lib;

import android.app.Activity;

import java.util.LinkedList;

public class UiManager {
    public static LinkedList<Activity> sActivityLinkedList = new LinkedList<>();

    public static void addUi(Activity activity) {
        sActivityLinkedList.add(activity);
    }

    /**
     * 退出 app
     */
    public static void finish() {
        // Each activity is only asked to finish; entries stay in the list until removeUi runs.
        // Duplicates are allowed, and removeUi removes one occurrence.
        for (Activity linkedList : sActivityLinkedList) {
            linkedList.finish();
        }
    }

    public static void removeUi(Activity activity) {
        sActivityLinkedList.remove(activity);
    }
}
