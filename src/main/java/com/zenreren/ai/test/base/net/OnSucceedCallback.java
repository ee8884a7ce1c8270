/*
 * Success callback taking the result plus an untyped extra object.
 */
package com.zenreren.ai.test.base.net;

public interface OnSucceedCallback<R> {
    void onSuccess(R res, Object object);
}
