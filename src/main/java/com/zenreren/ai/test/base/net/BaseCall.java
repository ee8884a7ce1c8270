/*
 * Base for typed request classes: holds the result callback and default headers, and both request
 * overloads do nothing unless a subclass overrides them.
 */
package com.zenreren.ai.test.base.net;

/**
 * 网络请求抽象类
 */
public abstract class BaseCall<P, R, F> {
    /**
     * Paired by index with headerValues.
     */
    protected final String[] headerNames = {"Content-Type", "User-Agent"};
    protected final String[] headerValues = {"application/json", "Android"};
    protected OnResultCallback<R, F> mCallback;

    public void setCallback(OnResultCallback<R, F> callback) {
        mCallback = callback;
    }

    /**
     * 发起网络请求，默认空实现
     */
    public void request(String url, P paramNames, Object extra) {

    }

    /**
     * 发起网络请求，默认空实现
     */
    public void request(String url, P postBody) {

    }

}
