/*
 * Asks the server to assign one package of a task to a teacher with a GET, then passes the
 * server's code and message to the callback on the UI thread. Non-zero codes are not treated as
 * failures: every parsed response goes through onSuccess, and the caller must interpret the code.
 * Only a body that cannot be parsed reaches onFailed.
 */
package com.zenreren.ai.test.teacher.call.mark;

import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class PickPackage extends BaseCall<String[], Integer, String> implements HttpResponseCallback {

    @Override
    public void request(String baseUrl, String[] params) {
        String url = baseUrl + "api/MobileMark/PickPackage";
        String[] names = {"taskId", "packageId", "teacherId"};
        // Encrypts the task id in place in the caller's array; params must be ordered as task id,
        // package id, teacher id.
        params[0] = EncryptUtil.EncryptCode("", params[0]);
        OkHttpUtils.getInstance().doGet(url, headerNames, headerValues, names, params, this);
    }

    @Override
    public void onSucceed(String data) {
        final Result result = JsonUtil.parseJson(data, Result.class);
        if (result != null) {
            // Copied into final locals so that the Runnable posted to the UI thread can capture
            // them.
            final int code = result.code;
            final String msg = result.msg;
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(code, msg);
                    }
                }
            });
        } else {
            onFailed("data format error");
        }
    }

    @Override
    public void onFailed(final String message) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(message);
                }
            }
        });
    }

    /**
     * Response envelope with no data, only a status code and a message.
     */
    private static class Result {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }

}
