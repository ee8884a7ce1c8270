/*
 * Posts a request that closes a seat help entry for an exam, then reports completion or the error
 * to the callback on the UI thread. Success carries no payload. A WsData envelope that is not
 * right sends its message to onFailed.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

public class CloseSeatHelp extends BaseCall<String[],Void,String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] values) {
        url += "api/AiStudent/CloseSeatHelp";
        // values must match this order: SeatHelpID, then ExamID, then Token. The other calls here
        // put Token first or in a different place.
        String[] names = new String[]{
                "SeatHelpID",
                "ExamID",
                "Token"
        };
        OkHttpUtils.getInstance().doPost(url,headerNames,headerValues,names,values,this);
    }

    @Override
    public void onSucceed(String retData) {
        final WsData wsData = JsonUtil.parseJson(retData, WsData.class);
        if (wsData.isRight()){
            // Here mCallback is checked on the response thread before posting, while onFailed
            // checks it inside the posted Runnable.
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(null,null);
                    }
                });
            }
        }else {
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String errorMsg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure(errorMsg);
                }
            }
        });
    }
}
