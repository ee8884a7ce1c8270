/*
 * Notified when the scoring engine reports successful start-up, after which recording can begin.
 */
package com.zenreren.ai.oral.evaluate.api;

public interface OnContextInitCallback {

    void onContextInit();
}
