/*
 * Stand-in for the SingSound speech SDK's com.constraint.ResultBody (the SDK can't be had here):
 * the end state of one evaluation, code 0 when it went well, else an error code and message.
 */
package com.constraint;

public class ResultBody {
    private final int code;
    private final String message;

    public ResultBody(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
