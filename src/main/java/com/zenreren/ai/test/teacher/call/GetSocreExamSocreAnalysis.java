/*
 * Posts the token, exam ID and class ID to the score-analysis endpoint and passes the parsed
 * SocreAnalysis to the callback on the UI thread. A server-side error goes through onFailed with
 * the server's message, the same path transport failures take. Neither outcome is delivered once
 * the callback is cleared or cancelled.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.SocreAnalysis;

/**
 * 获取考试班级互批图
 */
public class GetSocreExamSocreAnalysis extends BaseCall<String[], SocreAnalysis, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] value) {
        url = url + "api/AiTeacher/GetSocreExamSocreAnalysis";
        // value is matched to these names in order, so it must hold the token, exam ID and class
        // ID in that sequence.
        String[] keyNames = new String[]{"Token", "ExamID", "ClassID"};
        String body = JsonUtil.toJson(keyNames, value);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, body, this);
    }

    @Override
    public void onSucceed(String json) {
        WsData wsData = JsonUtil.parseJson(json, WsData.class);
        if (wsData.isRight()) {
            String data = wsData.getData("751");
            final SocreAnalysis result = JsonUtil.parseJson(data, SocreAnalysis.class);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(result, null);
                    }
                }
            });
        } else {
            String msg = wsData.getMsg();
            onFailed(msg);
        }
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(msg);
                }
            }
        });
    }

}
