/*
 * Sends a POST that cancels a room order and reports the outcome to the caller's callback on the
 * UI thread. request appends the endpoint path to the base url and pairs each value with a field
 * name by position. onSucceed parses the WsData envelope, then either calls onSuccess with no
 * payload or passes the server message to onFailed.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class CancelOrderRoom extends BaseCall<String[], Void, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] values) {
        url += "api/AiStudent/CancelOrderRoom";
        // values must follow this order: values[0] is the Token and values[1] the OrderId.
        String[] names = new String[]{
                "Token",
                "OrderId"
        };
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String retData) {
        final WsData wsData = JsonUtil.parseJson(retData, WsData.class);
        if (wsData.isRight()) {
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(null, null);
                    }
                });
            }
        } else {
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String errorMsg) {
        // The null check sits inside the Runnable, so it sees the callback as it is when the UI
        // thread runs.
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure(errorMsg);
                }
            }
        });
    }
}
