/*
 * Books a room plan for an exam by POST, parses the reply into OrderOk and delivers it to
 * mCallback on the UI thread. A wrapper that is not right goes through onFailed with the server
 * message.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.OrderOk;

public class OrderRoom extends BaseCall<String[], OrderOk, String> implements HttpResponseCallback {
    /**
     * @param url
     * @param args
     * 0: token
     * 1: roomPlanId
     * 2: examId
     */
    @Override
    public void request(String url, String[] args) {
        String reqUrl = url + "api/AiStudent/OrderRoom";
        // Field names pair with args by position, so args must be ordered token, roomPlanId,
        // examId.
        String[] body = {"Token", "RoomPlanId", "ExamID"};
        OkHttpUtils.getInstance().doPost(reqUrl, headerNames, headerValues, body, args, this);
    }

    @Override
    public void onSucceed(String resultJson) {
        WsData wsData = JsonUtil.parseJson(resultJson, WsData.class);
        if(wsData.isRight()){
            final OrderOk result = JsonUtil.parseJson(wsData.getData("751"), OrderOk.class);

            // On success, mCallback is checked before posting and the runnable calls it without
            // checking again. The failure path checks inside the runnable instead. Neither path
            // checks cancellation.
            if(null != mCallback)
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(result, null);
                }
            });
        }else{
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != mCallback)
                    mCallback.onFailure(msg);
            }
        });
    }
}
