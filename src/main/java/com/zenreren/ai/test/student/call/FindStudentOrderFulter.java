/*
 * Fetches a student's booked order for an exam and hands the caller two views of it. onSucceed
 * parses the WsData envelope into an OrderFulter and copies it into a new OrderOk with transfer.
 * It then posts both to the callback's onSuccess on the UI thread. An envelope that is not right
 * routes its message to onFailed.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.OrderFulter;
import com.zenreren.ai.test.student.bean.OrderOk;

import java.util.ArrayList;

public class FindStudentOrderFulter extends BaseCall<String[], OrderFulter, String> implements HttpResponseCallback {
    @Override
    public void request(String url, String[] values) {
        url += "api/AiStudent/FindStudentOrderFulter";
        // Unlike CancelOrderRoom, values[0] here is the ExamID and values[1] the Token.
        String[] names = new String[]{
                "ExamID",
                "Token"
        };
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String retData) {
        final WsData wsData = JsonUtil.parseJson(retData, WsData.class);
        if (wsData.isRight()) {
            final OrderFulter result = JsonUtil.parseJson(wsData.getData("751"), OrderFulter.class);
            // The conversion runs on the response thread before anything is posted, so the UI
            // thread receives only finished objects.
            final OrderOk orderOk = transfer(result);
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(result, orderOk);
                    }
                });
            }
        } else {
            onFailed(wsData.getMsg());
        }
    }

    /**
     * Builds the OrderOk field by field from the OrderFulter: room name, address, id, open date,
     * and begin and end times, followed by a fresh TestInfo list. Each OrderFulter.TestInfo
     * becomes a new OrderOk.TestInfo with the same exam id, name, type, subject name and duration,
     * in the same order. An empty LstOTest therefore yields an empty list.
     */
    private OrderOk transfer(OrderFulter orderFulter) {
        OrderOk orderOk = new OrderOk();
        orderOk.setExamRoomName(orderFulter.getExamRoomName());
        orderOk.setRoomAddress(orderFulter.getRoomAddress());
        orderOk.setRoomID(orderFulter.getRoomID());
        orderOk.setOpenDate(orderFulter.getOpenDate());
        orderOk.setOpenBeginTime(orderFulter.getOpenBeginTime());
        orderOk.setOpenEndTime(orderFulter.getOpenEndTime());
        ArrayList<OrderOk.TestInfo> infos = new ArrayList<>();
        ArrayList<OrderFulter.TestInfo> infos_ = orderFulter.getLstOTest();
        for (int i = 0; i < infos_.size(); i++) {
            OrderFulter.TestInfo info_ = infos_.get(i);
            OrderOk.TestInfo info = new OrderOk.TestInfo();
            info.setExamId(info_.getExamId());
            info.setExamName(info_.getExamName());
            info.setExamType(info_.getExamType());
            info.setSubjectName(info_.getSubjectName());
            info.setExamDuration(info_.getExamDuration());
            infos.add(info);
        }
        orderOk.setLstOTest(infos);
        return orderOk;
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
