/*
 * Sends a request and decodes the reply in the same way as the other calls: the reply must have
 * five elements, and element 4 is decrypted with the cached DES key and parsed as JReturn. Code 0
 * gives an empty success on mCallback. A non-zero code with a message goes to the matching
 * ILoginException method when a listener is set. Otherwise the code reaches onCallFail. Every
 * callback runs on the UI thread.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.JReturn;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

/**
 * 开始考试
 */
public class StartTest extends WS<String[], Void, String> {

    /**
     * Optional handler that takes login-related errors instead of mCallback.
     */
    private ILoginException mLoginException;

    public void setLoginException(ILoginException loginException) {
        mLoginException = loginException;
    }

    @Override
    public void request(String address, String[] params) {
        WsCall.getInstance().call(address, params, this);
    }

    @Override
    public void onCallSuccess(String[] result) {
        // Any length other than five fails early, before the array is indexed.
        if (result.length != 5) {
            onCallFail("data length error");
            return;
        }

        String des = result[4];
        String json = DataSecretUtil.desDecrypt(des, DataCache.sDES_secret);
        JReturn jReturn = JsonUtil.parseJson(json, JReturn.class);

        int code = jReturn.getCode();
        // Only code 0 counts as success. Any other value, negative or positive, takes the error
        // branch.
        if (code == 0) {
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(null, null);
                    }
                }
            });
        } else {
            final String msg = jReturn.getMsg();
            // A null message skips the text checks entirely, so it cannot match any login
            // constant.
            if (mLoginException != null && msg != null) {
                if (msg.equals(ILoginException.LOGIN_EXIT)) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs without checking cancellation, so it fires even when mCallback
                            // was cancelled.
                            mLoginException.onLoginExit();
                        }
                    });
                } else if (msg.equals(ILoginException.ACCOUNT_LOSS)) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoginException.onAccountLoss();
                        }
                    });
                } else {
                    // Messages that match neither constant are passed through unchanged.
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoginException.onOtherSituation(msg);
                        }
                    });
                }
            } else {
                // Without a listener, only the numeric code is reported, for example "error code:
                // 4".
                onCallFail("error code: " + code);
            }
        }
    }

    // 非 UI 线程
    @Override
    public void onCallFail(final String errorMsg) {
        // Called from the reply thread and from the checks above, so the hop to the UI thread is
        // done in one place here.
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(errorMsg);
                }
            }
        });
    }
}
