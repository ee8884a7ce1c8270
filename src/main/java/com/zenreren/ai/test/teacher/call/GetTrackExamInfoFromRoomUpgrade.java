/*
 * Sends a paged exam-tracking query for a room plan as a JSON POST and returns that page's exam
 * list with the total count. request builds the body and posts it with this object as the HTTP
 * callback, and the HTTP layer then calls onSucceed or onFailed. onSucceed unwraps the WsData
 * envelope into Result. An envelope that is not marked right is routed into onFailed, so server
 * errors and transport errors reach the caller the same way. Each callback runs on the UI thread
 * and is skipped when no callback is set or it has been cancelled.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.TrackExamInfoFromRoom;

import java.util.ArrayList;

public class GetTrackExamInfoFromRoomUpgrade extends BaseCall<String[], ArrayList<TrackExamInfoFromRoom>, String>
        implements HttpResponseCallback {

    /**
     * Decoded payload of one page: the total row count, the page number and the rows on this page.
     */
    public static class Result {
        private int TotalNum;

        private int CurPage;

        private ArrayList<TrackExamInfoFromRoom> LstData;

        public int getTotalNum() {
            return TotalNum;
        }

        public void setTotalNum(int totalNum) {
            TotalNum = totalNum;
        }

        public int getCurPage() {
            return CurPage;
        }

        public void setCurPage(int curPage) {
            CurPage = curPage;
        }

        public ArrayList<TrackExamInfoFromRoom> getLstData() {
            return LstData;
        }

        public void setLstData(ArrayList<TrackExamInfoFromRoom> lstData) {
            LstData = lstData;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", CurPage=" + CurPage +
                    ", LstData=" + LstData +
                    '}';
        }
    }

    @Override
    public void request(String url, String[] args) {
        String urlU = url + "api/AiTeacher/GetTrackExamInfoFromRoomUpgrade";
        // Each args entry is paired with the key at the same position, so callers pass the seven
        // values in this order.
        String[] keys = {"RoomPlanID", "Token", "SortBy", "SortOrder", "ExamID", "CurPage", "PageNum"};
        String jsonStr = JsonUtil.toJson(keys, args);
        OkHttpUtils.getInstance().doPost(urlU, headerNames, headerValues, null, null, jsonStr, this);
    }


    @Override
    public void onSucceed(String result) {
        WsData resultData = JsonUtil.parseJson(result, WsData.class);
        if (resultData.isRight()) {
            // The payload is read under "751" and parsed. CurPage is parsed but not passed on to
            // the caller.
            Result re = JsonUtil.parseJson(resultData.getData("751"), Result.class);
            ArrayList<TrackExamInfoFromRoom> list = re.getLstData();
            int totalNum = re.getTotalNum();

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancellation is checked inside the UI-thread task, so a call cancelled after
                    // the response arrives but before this task runs delivers nothing.
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(list, totalNum);

                    }
                }
            });
        } else {
            // The server message goes through onFailed, so the caller sees it exactly as it would
            // a transport error.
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
