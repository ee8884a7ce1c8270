package com.zenreren.ai.test.base.net.ws;

import org.ksoap2.serialization.SoapObject;

/**
 * 回调
 */
public interface WebServiceCallBack {
    /**
     * 成功回调
     * @param obj
     */
    void onSuccess(SoapObject obj);

    /**
     * 错误回调
     * @param message 消息
     */
    void onFailure(String message);
}
