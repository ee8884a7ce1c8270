/*
 * Single-method callback that WsData.isRight fires when a reply carries code 8502.
 */
package com.zenreren.ai.test.base.base;

public interface OnTokenLoseCallback {
    void onTokenLose();
}
