/*
 * Abstract base that holds a result callback typed by result R and failure F. Subclasses must
 * supply the WsCallback methods, and both request overloads here have empty bodies.
 */
package com.zenreren.ai.test.examination.dao.ws;

import com.zenreren.ai.test.base.net.OnResultCallback;

public abstract class WS<P, R, F> implements WsCallback {
    protected OnResultCallback<R, F> mCallback;

    public void setCallback(OnResultCallback<R, F> callback) {
        mCallback = callback;
    }

    public void request(String web, P param) {
    }

    public void request(String web, P param, Object extra) {
    }
}
