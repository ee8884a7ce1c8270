/*
 * Fetches the student screening data: request posts the token to the exam-search endpoint under
 * the given system address, and onSucceed or onFailed receive the HTTP outcome. A parsed StuScreen
 * or a failure reason is then passed to the registered callback through Global.runOnUiThread.
 */
package com.zenreren.ai.test.base.call;

import com.zenreren.ai.test.base.bean.StuScreen;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class GetExamSearchData extends BaseCall<String[], StuScreen,
    String> implements HttpResponseCallback {
    @Override
    public void request(String systemAddress, String[] param) {
        // systemAddress is concatenated as is, so it must end with a slash for the relative path
        // to join correctly.
        String url = systemAddress + "api/AiStudent/GetExamSearchData";
        String[] keys = {"Token"};
        // The single key "Token" pairs by position with param, so param is expected to hold
        // exactly one value, the token.
        OkHttpUtils.getInstance().doPost(
            url, headerNames, headerValues, keys, param, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            // The envelope's payload under key "751" is itself JSON and is parsed a second time
            // into StuScreen; it is final so the runnable can capture it.
            final StuScreen screen = JsonUtil.parseJson(
                wsData.getData("751"), StuScreen.class);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs inside the runnable, so a cancellation made after the
                    // response arrived still suppresses delivery.
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(screen, null);
                    }
                }
            });
        } else {
            // A rejected envelope is routed through onFailed with the server message, so callers
            // see server rejections and transport errors the same way.
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String reason) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(reason);
                }
            }
        });
    }
}
