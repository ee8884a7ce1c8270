/*
 * Callback pair: a found address, or the exception that stopped the look-up.
 */
package com.zenreren.cpk12.umengpush.ws.wsservice;

/**
 * 子系统地址查询结果（主线程回调）
 */
public interface AddressCallback {
    void onSuccess(String address);

    void onError(Exception e);
}
