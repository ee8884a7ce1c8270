/*
 * Requests tracking and filter information for one exam by posting the exam ID and token, then
 * passes the parsed TrackExamAndFilterInfo to the callback on the UI thread. Server-reported
 * errors go through onFailed with the server's message, so both kinds of failure reach onFailure
 * the same way. Nothing is delivered if the callback is cleared or cancelled before the posted
 * task runs.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;

/**
 * 跟踪测试
 */
public class GetTrackExamAndFilterInfo extends BaseCall<String[], TrackExamAndFilterInfo, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] value) {
        url = url + "api/AiTeacher/GetTrackExamAndFilterInfo";
        // Here the exam ID comes before the token, so value must be ordered as exam ID, then
        // token.
        String[] keyNames = new String[]{"ExamId","Token"};
        String body = JsonUtil.toJson(keyNames, value);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, body, this);
    }

    @Override
    public void onSucceed(String json) {
        WsData wsData = JsonUtil.parseJson(json, WsData.class);
        if (wsData.isRight()) {
            String data = wsData.getData("751");
            final TrackExamAndFilterInfo result = JsonUtil.parseJson(data, TrackExamAndFilterInfo.class);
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
