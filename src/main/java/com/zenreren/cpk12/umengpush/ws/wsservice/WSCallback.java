/*
 * Callback pair for a SOAP call: the ksoap2 response object, or the exception that ended the call.
 */
package com.zenreren.cpk12.umengpush.ws.wsservice;

import org.ksoap2.serialization.SoapObject;

/**
 * WebService调用结果（主线程回调）
 */
public interface WSCallback {
    void onFinish(SoapObject response);

    void onError(Exception e);
}
