/*
 * Generic holder for a message-service reply that keeps only StatusCode and the payload Data, in
 * fields named after the reply's keys.
 */
package com.zenreren.cpk12.umengpush.ws;

/**
 * 消息管家接口的返回：{"StatusCode":200,"ErrCode":0,"Msg":"","Data":...}
 */
public class BaseResult<T> {

    private int StatusCode;
    private T Data;

    public int getStatusCode() {
        return StatusCode;
    }

    public T getData() {
        return Data;
    }
}
