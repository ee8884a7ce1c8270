/*
 * Reply wrapper holding an int code, a message and a data payload, with the payload kept as a raw
 * string for the caller to decode.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class JReturn {

    //编号
    private int Code;
    //提示
    private String Msg;
    //数据
    private String Data;

    /**
     * Code reads 0 when it was never set.
     */
    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }

    @Override
    public String toString() {
        return "JReturn{" +
                "Code=" + Code +
                ", Msg='" + Msg + '\'' +
                ", Data='" + Data + '\'' +
                '}';
    }
}
