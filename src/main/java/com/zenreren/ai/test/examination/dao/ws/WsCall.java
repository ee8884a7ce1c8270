/*
 * Process-wide gateway that turns a web-service call into a WsCore request and maps WsCore's
 * connection and response codes onto WsCallback success or failure. initInstance must run before
 * getInstance returns anything but null. release resets the singleton, so the next initInstance
 * builds a new one.
 */
package com.zenreren.ai.test.examination.dao.ws;

import android.content.Context;

import com.zenreren.ai.test.zmq.WsCore;

public class WsCall {
    private WsCore mWsCore;

    private static WsCall sWsCall;

    /**
     * Later calls are ignored while an instance exists, so a different context or namespace has no
     * effect until release.
     */
    public static void initInstance(Context context, String namespace) {
        if (sWsCall == null) {
            sWsCall = new WsCall(context, namespace);
        }
    }

    public static WsCall getInstance() {
        return sWsCall;
    }

    private WsCall() {
    }

    private WsCall(Context context, String namespace) {
        mWsCore = new WsCore(context, namespace);
    }

    public void call(String web, String[] param, WsCallback cb) {
        call(web, param, 0, null, cb);
    }

    //charset不大于0时走普通请求，否则按charset请求
    public void call(String web, String[] param, int charset, WsParamCallback pcb, WsCallback cb) {
        // Code 0 means success in both callbacks. Any other code reaches onCallFail with the
        // message, and a null cb drops every outcome.
        WsCore.IWsCall wscall = new WsCore.IWsCall() {
            @Override
            public void onConnect(int code, String msg) {
                //连接服务器成功，无需回调
                if (cb != null && code != 0) {
                    cb.onCallFail(msg);
                }
            }

            @Override
            public boolean isParamFromLocal(int index) {
                if (pcb != null) {
                    return pcb.isParamFromLocal(index);
                } else {
                    return false;
                }
            }

            @Override
            public void onResponse(int code, String[] results, String msg) {
                if (cb != null) {
                    if (code == 0) {
                        cb.onCallSuccess(results);
                    } else {
                        cb.onCallFail(msg);
                    }
                }
            }
        };
        if (charset <= 0) {
            mWsCore.request(web, param, wscall);
        } else {
            mWsCore.requestWithCharset(web, param, charset, wscall);
        }
    }

    /**
     * Clears the singleton first. This instance must not be called afterwards, because mWsCore is
     * then null.
     */
    public void release() {
        sWsCall = null;
        mWsCore.release();
        mWsCore = null;
    }
}
