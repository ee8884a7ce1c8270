/*
 * Submits a score adjustment and reports whether it succeeded, together with a message for the
 * user. The convenience request overload serializes the adjustment, encrypts and Base64-encodes
 * it, then passes it with the token to the key-based request. That overload posts the JSON body
 * with this object as the HTTP callback. onSucceed delivers the server's IsSuccess flag, while
 * envelope errors and transport errors go to onFailure. Callbacks here are checked only for null,
 * not for cancellation.
 */
package com.zenreren.ai.test.teacher.call;

import android.text.TextUtils;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Base64DecoderUtil;
import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.AdjuctScoreTApi;

public class SetScorePass extends BaseCall<String[], Boolean, String>
        implements HttpResponseCallback {

    private static class Result {
        private boolean IsSuccess;

        public boolean isSuccess() {
            return IsSuccess;
        }

        public void setSuccess(boolean success) {
            IsSuccess = success;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "IsSuccess=" + IsSuccess +
                    '}';
        }
    }

    public void request(String url, String token, AdjuctScoreTApi data) {
        String dt = JsonUtil.toJson(data);
        dt = EncryptUtil.EncryptCode("751", dt);
        String base64_uploadScoreParam = Base64DecoderUtil.encode(dt, "UTF-8");
        // Strips whitespace from the encoded text. The character class also matches '*', so any
        // asterisk is removed as well.
        base64_uploadScoreParam = base64_uploadScoreParam.replaceAll("[\\s*\n]", "");

        String[] args = {token, base64_uploadScoreParam};
        // The token and the encoded payload fill the Token and AdjuctData keys in that order.
        request(url, args);
    }

    @Override
    public void request(String url, String[] args) {

        String urlU = url + "api/AiTeacher/SetScorePass";
        String[] keys = {"Token", "AdjuctData"};
        String jsonStr = JsonUtil.toJson(keys, args);
        OkHttpUtils.getInstance().doPost(urlU, headerNames, headerValues, null, null, jsonStr, this);
    }


    @Override
    public void onSucceed(String result) {
        WsData resultData = JsonUtil.parseJson(result, WsData.class);
        if (resultData.isRight()) {
            Result re = JsonUtil.parseJson(resultData.getData("751"), Result.class);
            boolean b = re.IsSuccess;
            String notice=resultData.getMsg();
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // A true flag always shows the fixed success text. On false, the
                            // server message is shown instead, falling back to the fixed failure
                            // text when that message is empty.
                            mCallback.onSuccess(b,b?"调整成功":(TextUtils.isEmpty(notice)?"调整失败":notice));
                    }
                });
            }
        } else {
            String notice=resultData.getMsg();
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onFailure(notice);
                    }
                }
            });
        }
    }

    @Override
    public void onFailed(String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // Transport failures ignore msg and always report the fixed failure text,
                    // while envelope errors pass the server message through.
                    mCallback.onFailure("调整失败");
                }
            }
        });
    }
}
