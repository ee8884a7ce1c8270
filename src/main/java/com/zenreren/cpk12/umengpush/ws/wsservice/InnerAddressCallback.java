/*
 * Callback pair for the inner-address look-up: the address with its column name, or the exception.
 */
package com.zenreren.cpk12.umengpush.ws.wsservice;

/**
 * 子系统内网地址查询结果（主线程回调）
 */
public interface InnerAddressCallback {
    /**
     * @param innerUrl   地址
     * @param columnName 栏目名称
     */
    void onFinish(String innerUrl, String columnName);

    void onError(Exception e);
}
