/*
 * Teacher counterpart of the student screen request: request serializes the "Token" key and the
 * supplied values into one JSON string and posts it. onSucceed then unwraps the response envelope
 * and hands a TeaScreen to the registered callback, while a rejected envelope or a transport error
 * ends in onFailed. Both outcomes go through Global.runOnUiThread and are dropped if the callback
 * is null or cancelled.
 */
package com.zenreren.ai.test.base.call;

import com.zenreren.ai.test.base.bean.TeaScreen;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class GetMainFilterCondition extends BaseCall<String[], TeaScreen,
    String> implements HttpResponseCallback {
    @Override
    public void request(String systemAddress, String[] param) {
        String url = systemAddress + "api/AiTeacher/GetMainFilterCondition";
        // Unlike the student call, the token goes out as one serialized string, while the key and
        // value arrays passed to doPost are left null.
        String post = JsonUtil.toJson(new String[]{"Token"}, param);
        OkHttpUtils.getInstance().doPost(
            url, headerNames, headerValues, null, null, post, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            // The payload under key "751" is parsed a second time, here into TeaScreen.
            final TeaScreen screen = JsonUtil.parseJson(
                wsData.getData("751"), TeaScreen.class);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checking inside the runnable means a cancellation made after the response
                    // arrived still stops delivery.
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(screen, null);
                    }
                }
            });
        } else {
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
