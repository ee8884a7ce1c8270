/*
 * Asks the server whether the student may start an exam task, and if not, builds a readable
 * countdown to the nearest booked exam. request posts Token and ExamTaskID. onSucceed parses the
 * WsData envelope and reads the inner Result. It then passes the allow flag and the message to the
 * callback on the UI thread; the message is null when the exam is allowed. A server error message
 * goes to onFailed instead.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

import java.util.ArrayList;

public class CheckExamTimeConflict extends BaseCall<String[],Boolean, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] values) {
        url += "api/AiStudent/CheckExamTimeConflict";
        // values[0] is the Token and values[1] the ExamTaskID, matched to these names by position.
        String[] names = new String[]{
                "Token",
                "ExamTaskID"
        };
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String retData) {
        final WsData wsData = JsonUtil.parseJson(retData, WsData.class);
        if (wsData.isRight()) {
            final Result result = JsonUtil.parseJson(wsData.getData("751"), Result.class);
            // Only an AllowState of 1 counts as allowed; any other value, including the default 0,
            // produces the countdown message.
            final boolean isAllowExam = result.getAllowState() == 1;
            String msg = null;
            if (!isAllowExam) {
                long time = result.getLatelyExamTime();
                StringBuilder builder = new StringBuilder();
                builder.append("距离最近预约的考试开始还剩: ");
                // LatelyExamTime is treated as seconds and split into hours, minutes and seconds.
                // Example: 3725 gives timeTotal 62, second 5, hour 1 and minute 2, so the text is
                // 1时2分5秒; 125 gives hour 0 and so 2分5秒.
                int timeTotal = (int) (time / 60);
                if (timeTotal > 0) {
                    int second = (int) (time % 60);
                    int hour = timeTotal / 60;
                    if (hour > 0) {
                        int minute = timeTotal % 60;
                        builder.append(hour).append("时").append(minute).append("分").append(second).append("秒");
                    } else {
                        builder.append(timeTotal).append("分").append(second).append("秒");
                    }
                } else {
                    builder.append(time).append("秒");
                }
                msg = builder.toString();
            }
            // msg is reassigned above, so the anonymous Runnable captures this final copy instead.
            final String msgFinal = msg;
            if (mCallback != null) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSuccess(isAllowExam, msgFinal);
                    }
                });
            }
        } else {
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

    /**
     * Inner data object produced by JsonUtil.parseJson; only AllowState and LatelyExamTime are
     * read in this class.
     */
    private static class Result {

        private int AllowState;
        private long LatelyExamTime;
        private ArrayList<String> ExamList;

        public int getAllowState() {
            return AllowState;
        }

        public void setAllowState(int AllowState) {
            this.AllowState = AllowState;
        }

        public long getLatelyExamTime() {
            return LatelyExamTime;
        }

        public void setLatelyExamTime(long LatelyExamTime) {
            this.LatelyExamTime = LatelyExamTime;
        }

        public ArrayList<String> getExamList() {
            return ExamList;
        }

        public void setExamList(ArrayList<String> ExamList) {
            this.ExamList = ExamList;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "AllowState=" + AllowState +
                    ", LatelyExamTime=" + LatelyExamTime +
                    ", ExamList=" + ExamList +
                    '}';
        }
    }
}
