/*
 * Adds a failure report and a cancel query to the success callback.
 */
package com.zenreren.ai.test.base.net;

public interface OnResultCallback<R, F> extends OnSucceedCallback<R> {
    void onFailure(F message);

    boolean isCancel();
}
