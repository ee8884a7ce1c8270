/*
 * Sends a request and reports a plain success or failure. A five-element reply has element 4
 * decrypted with DataCache.sDES_secret and parsed as JReturn. Code 0 calls mCallback.onSuccess
 * with nulls, and any other code or a malformed reply goes through onCallFail. All notifications
 * are posted to the UI thread.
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
 * 更新提交时间
 */
public class SubmitItemTime extends WS<String[], Void, String> {

    @Override
    public void request(String address, String[] params) {
        WsCall.getInstance().call(address, params, this);
    }

    @Override
    public void onCallSuccess(String[] result) {
        // Guards the read of result[4]: for example, a three-element reply fails with "data length
        // error".
        if (result.length != 5) {
            onCallFail("data length error");
            return;
        }

        String des = result[4];
        String json = DataSecretUtil.desDecrypt(des, DataCache.sDES_secret);
        JReturn jReturn = JsonUtil.parseJson(json, JReturn.class);

        int code = jReturn.getCode();
        // Nothing is returned beyond the code, so success passes null for both values.
        if (code == 0) {
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel() ) {
                        mCallback.onSuccess(null, null);
                    }
                }
            });
        } else {
            // Keeps the server message next to the code, for example "error code: 1，msg: …", so
            // callers can show why the request failed.
            onCallFail("error code: " + code + "，msg: " + jReturn.getMsg());
        }
    }

    // 非 UI 线程
    @Override
    public void onCallFail(final String errorMsg) {
        // Delivery happens on the UI thread and is skipped if the callback is missing or
        // cancelled.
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
