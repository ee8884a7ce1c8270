/*
 * Fetches one page of exam room-plan records as a JSON POST and hands the whole decoded Result,
 * with its count and list, to the caller. request posts the body with this object as the HTTP
 * callback. onSucceed parses the WsData envelope, and an envelope that is not right is passed to
 * onFailed with the server message. Results are delivered on the UI thread, and only to a callback
 * that is set and not cancelled.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.RoomPlanTea;

import java.util.ArrayList;

public class GetTrackExamRoomPlanInfo extends BaseCall<String[], GetTrackExamRoomPlanInfo.Result, String>
        implements HttpResponseCallback {

    /**
     * Decoded page payload: the total row count, the PageNum value as returned, and the room plans
     * on this page.
     */
    public static class Result {
        private int TotalNum;

        private int PageNum;

        private ArrayList<RoomPlanTea> LstERS;

        public int getTotalNum() {
            return TotalNum;
        }

        public void setTotalNum(int totalNum) {
            TotalNum = totalNum;
        }

        public int getPageNum() {
            return PageNum;
        }

        public void setPageNum(int pageNum) {
            PageNum = pageNum;
        }

        public ArrayList<RoomPlanTea> getLstERS() {
            return LstERS;
        }

        public void setLstERS(ArrayList<RoomPlanTea> lstERS) {
            LstERS = lstERS;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", PageNum=" + PageNum +
                    ", LstERS=" + LstERS +
                    '}';
        }
    }

    @Override
    public void request(String url, String[] args) {
        String urlU = url + "api/AiTeacher/GetTrackExamRoomPlanInfo";
        // Args pair with these keys by position. This endpoint lists PageNum before CurPage, the
        // reverse order of the exam-info call, so the caller's argument order differs between the
        // two.
        String[] keys={"PageNum","CurPage","RoomID","Token","DateInfo","RoomState","ExamID"};

        String jsonStr = JsonUtil.toJson(keys, args);

        OkHttpUtils.getInstance().doPost(urlU, headerNames, headerValues, null, null, jsonStr, this);
    }


    @Override
    public void onSucceed(String result) {
        WsData resultData = JsonUtil.parseJson(result, WsData.class);
        if (resultData.isRight()) {

            Result re = JsonUtil.parseJson(resultData.getData("751"), GetTrackExamRoomPlanInfo.Result.class);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        // The full Result is the success value, so the caller reads TotalNum from
                        // it. The second argument carries nothing here.
                        mCallback.onSuccess(re, null);

                    }
                }
            });
        } else {
            onFailed(resultData.getMsg());
        }
    }

    @Override
    public void onFailed(String msg) {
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
