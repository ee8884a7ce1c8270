/*
 * Publishes an exam's scores by sending the token, exam ID and a ShowScore value, and reports a
 * Boolean for whether the server marked the exam public. A successful response yields true with a
 * fixed success message only when IsPublic is 1; otherwise it yields false with the server's
 * message. A server error sends the server's message to onFailure. These callbacks check only that
 * a callback is set, not whether it was cancelled.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

/**
 * 成绩发布
 */
public class GetSocrePublic extends BaseCall<String[], Boolean, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] value) {
        url = url + "api/AiTeacher/GetSocrePublic";
        String[] keyNames = new String[]{"Token", "ExamID", "ShowScore"};
        String body = JsonUtil.toJson(keyNames, value);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, body, this);
    }

    @Override
    public void onSucceed(String json) {
        WsData wsData = JsonUtil.parseJson(json, WsData.class);
        if (wsData.isRight()) {
            String data = wsData.getData("751");
            final Result result = JsonUtil.parseJson(data, Result.class);
            // Any IsPublic value other than 1 counts as not published, yet it is still delivered
            // through onSuccess.
            final boolean succeed = result.IsPublic == 1;
            final String msg = wsData.getMsg();
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(succeed, succeed ? "发布成功" : msg);
                    }
                });
            }
        } else {
            final String msg = wsData.getMsg();
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailure(msg);
                    }
                }
            });
        }
    }

    /**
     * Transport failures report a fixed failure text to the callback; the msg argument is not
     * passed on.
     */
    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure("发布失败");
                }
            }
        });
    }

    /**
     * Data section of the response; onSucceed reads only IsPublic from it.
     */
    public static class Result {
        private int IsPublic;

        public int getIsPublic() {
            return IsPublic;
        }

        public void setIsPublic(int isPublic) {
            IsPublic = isPublic;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "IsPublic=" + IsPublic +
                    '}';
        }
    }

}
