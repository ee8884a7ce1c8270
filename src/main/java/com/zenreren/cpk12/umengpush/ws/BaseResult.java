package com.zenreren.cpk12.umengpush.ws;

/**
 * 消息管家接口的返回：{"StatusCode":200,"ErrCode":0,"Msg":"","Data":...}
 */
public class BaseResult<T> {

    private int StatusCode;
    private int ErrCode;
    private String Msg;
    private T Data;

    public int getStatusCode() {
        return StatusCode;
    }

    public int getErrCode() {
        return ErrCode;
    }

    public String getMsg() {
        return Msg;
    }

    public T getData() {
        return Data;
    }
}
