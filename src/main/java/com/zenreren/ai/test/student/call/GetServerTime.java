/*
 * Asks the server for its current time with a GET that sends no parameters. The returned data
 * string is passed unchanged to mCallback on the UI thread. A wrapper that is not right goes
 * through onFailed with the server message. Both paths skip a callback that is null or cancelled.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class GetServerTime extends BaseCall<String[], String, String> implements HttpResponseCallback {
    /**
     * Convenience overload: the String[] version ignores args, so null is passed.
     */
    public void request(String url){
        request(url, null);
    }

    @Override
    public void request(String url, String[] args) {
        String reqUrl = url + "api/AiRoomPlan/GetServerTime";
        OkHttpUtils.getInstance().doGet(reqUrl, headerNames, headerValues, null, null, this);
    }

    @Override
    public void onSucceed(String resultJson) {
        WsData wsData = JsonUtil.parseJson(resultJson, WsData.class);
        if(wsData.isRight()){
            // Kept as the raw string; no date parsing happens here.
            final String ServerTime = wsData.getData("751");
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null != mCallback && !mCallback.isCancel())
                        mCallback.onSuccess(ServerTime, null);
                }
            });
        }else{
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != mCallback && !mCallback.isCancel())
                    mCallback.onFailure(msg);
            }
        });
    }
}
