/*
 * Fetches exam data. Element 4 of the reply is decrypted with the cached DES key and parsed into
 * the private Result envelope, whose Data is an OutSideTest. Code 0 passes that object to
 * mCallback on the UI thread. Any other code goes, by its message text, to the ILoginException
 * listener if one is set and the message is not null. Without a listener it falls back to
 * onCallFail. Every callback is posted through Global.runOnUiThread because replies arrive off the
 * UI thread.
 */
package com.zenreren.ai.test.examination.call;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;
import com.zenreren.ai.test.examination.dao.ws.WS;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;

/**
 * 获取考试数据
 */
public class ResumeTest extends WS<String[], OutSideTest, String> {

    /**
     * Optional. When it is null, error replies reach mCallback.onFailure instead of the login
     * handlers.
     */
    private ILoginException mLoginException;

    /**
     * Must be set before the reply arrives, because onCallSuccess reads the field at that moment.
     */
    public void setLoginException(ILoginException loginException) {
        mLoginException = loginException;
    }

    @Override
    public void request(String address, String[] params) {
        WsCall.getInstance().call(address, params, this);
    }

    @Override
    public void onCallSuccess(String[] result) {
        // Rejecting any length other than five keeps the read of result[4] in bounds.
        if (result.length != 5) {
            onCallFail("data length error");
            return;
        }

        String des = result[4];
        String jsonStr = DataSecretUtil.desDecrypt(des, DataCache.sDES_secret);
        Result rsp = JsonUtil.parseJson(jsonStr, Result.class);

        int code = rsp.getCode();
        if (code == 0) {
            // Held in a final local so the Runnable can use it after this method returns.
            final OutSideTest outSideTest = rsp.getData();
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(outSideTest, null);
                    }
                }
            });
        } else {
            final String msg = rsp.getMsg();
            // With a listener and a non-null message, a non-zero code goes to exactly one handler
            // method, and mCallback is not notified at all.
            if (mLoginException != null && msg != null) {
                // Exact equality: a message that differs by a single character falls through to
                // onOtherSituation.
                if (msg.equals(ILoginException.LOGIN_EXIT)) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoginException.onOtherSituation(msg);
                        }
                    });
                }
            } else {
                // Reached when there is no listener or the message is null, for example code 5
                // gives "error code: 5" and drops the server text.
                onCallFail("error code: " + code);
            }
        }
    }

    // 非 UI 线程
    @Override
    public void onCallFail(final String errorMsg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Envelope for the decrypted reply. onCallSuccess reads only getCode, getMsg and getData.
     */
    private static class Result {
        private int Code;

        private String Msg;

        private OutSideTest Data;

        public int getCode() {
            return Code;
        }

        public void setCode(int code) {
            Code = code;
        }

        public String getMsg() {
            return Msg;
        }

        public void setMsg(String msg) {
            Msg = msg;
        }

        public OutSideTest getData() {
            return Data;
        }

        public void setData(OutSideTest data) {
            Data = data;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "Code=" + Code +
                    ", Msg='" + Msg + '\'' +
                    ", Data=" + Data +
                    '}';
        }
    }
}
