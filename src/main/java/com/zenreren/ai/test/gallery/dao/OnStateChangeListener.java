/*
 * Callback interface that reports a state code together with a message.
 */
package com.zenreren.ai.test.gallery.dao;

public interface OnStateChangeListener {
    void onStateChange(int state, String msg);
}
