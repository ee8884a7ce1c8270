/*
 * Fetches the teacher's tests a page at a time, using filters and an optional search text, and
 * highlights the search text in each returned exam name. request builds a JSON body from nine
 * positional values and posts it; the HTTP layer then calls onSucceed or onFailed. onSucceed
 * parses the envelope and unwraps the Result, builds rich names when a search text was given, and
 * posts the result to the UI thread. Server-reported errors go through onFailed. request must run
 * before onSucceed, because it stores the search text that the response handler reads.
 */
package com.zenreren.ai.test.teacher.call;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.TestInfoTea;

import java.util.ArrayList;

/**
 * 获取教师所有测试
 */
public class GetMainTeaOwnExam extends BaseCall<String[], GetMainTeaOwnExam.Result, String> implements HttpResponseCallback {

    /**
     * Search text copied from the request and read later by onSucceed to decide whether to
     * highlight names.
     */
    private String mKeyWords;//  {"SubjectID","ExamTypeCode","ExamStatusCode","Time","FindContent","CurPage","PageNum","Token","IsFirst"};

    @Override
    public void request(String url, String[] value) {
        url = url + "api/AiTeacher/GetMainTeaOwnExam";
        // Index 4 matches "FindContent" in keyNames below, so value must follow that order.
        mKeyWords=value[4];
        String[] keyNames = new String[]{"SubjectID","ExamTypeCode","ExamStatusCode","Time","FindContent","CurPage","PageNum","Token","IsFirst"};
        String body = JsonUtil.toJson(keyNames, value);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, body, this);
    }

    @Override
    public void onSucceed(String json) {
        WsData wsData = JsonUtil.parseJson(json, WsData.class);
        if (wsData.isRight()) {
            String data = wsData.getData("751");
            final Result result = JsonUtil.parseJson(data, Result.class);
            // A null or empty search text skips highlighting, so no rich name is set here for
            // those results. The check also keeps richName away from an empty keyword: every name
            // contains the empty string at index 0, and cutting off zero characters would never
            // shorten the name.
            if (!TextUtils.isEmpty(mKeyWords)) {
                richName(result.LstTestInfo, mKeyWords);
            }
            // The callback is posted to the UI thread and checked there, so a call cancelled after
            // parsing delivers nothing.
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(result, null);
                    }
                }
            });
        } else {
            String msg = wsData.getMsg();
            onFailed(msg);
        }
    }




    //高亮关键词
    private void richName(ArrayList<TestInfoTea> testInfoTeas, String keyWords) {
        // Splits each exam name around every case-sensitive, non-overlapping occurrence of the
        // keyword, wrapping each occurrence in a colored span and copying the text between matches
        // unstyled. Example: name "abcab" with keyword "ab". The first match is at 0, so colored
        // "ab" is appended and "cab" remains. The next match is at 1, so "c" and then colored "ab"
        // are appended and "" remains. The list and every exam name must be non-null.
        int infoSize = testInfoTeas.size();
        for (int i = 0; i < infoSize; i++) {
            TestInfoTea testInfoTea = testInfoTeas.get(i);
            String paperName = testInfoTea.getExamName();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            while (paperName.contains(keyWords)) {
                int index = paperName.indexOf(keyWords);
                if (index > 0) {//关键词之前有内容
                    String text = paperName.substring(0, index);
                    if (!TextUtils.isEmpty(text)) {
                        builder.append(text);
                    }
                }
                SpannableString keyText = new SpannableString(keyWords);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6600"));
                keyText.setSpan(span, 0, keyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(keyText);
                // Drops the text up to and including the match, so the next search starts after it
                // and matches never overlap.
                paperName = paperName.substring(index + keyWords.length());
            }
            // Appends, unstyled, whatever follows the last match, or the whole name when there was
            // no match.
            builder.append(paperName);
            testInfoTea.setExamNameRich(builder);
        }

    }

    /**
     * Called by the HTTP layer on transport failure and by onSucceed for server-reported errors.
     * Either way the message reaches onFailure on the UI thread, and only if the callback is still
     * set and not cancelled.
     */
    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(msg);
                }
            }
        });
    }

    /**
     * Data section of the response; onSucceed parses it and richName decorates the tests in
     * LstTestInfo.
     */
    public static class Result {
        private int TotalNum; //测试总数，不分页时表示该条件下消息的总数
        private int PageNum;    //页数（第几页）
        private ArrayList<TestInfoTea> LstTestInfo;
        private int ConditionCode;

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

        public ArrayList<TestInfoTea> getLstTestInfo() {
            return LstTestInfo;
        }

        public void setLstTestInfo(ArrayList<TestInfoTea> lstTestInfo) {
            LstTestInfo = lstTestInfo;
        }

        public int getConditionCode() {
            return ConditionCode;
        }

        public void setConditionCode(int conditionCode) {
            ConditionCode = conditionCode;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", PageNum=" + PageNum +
                    ", LstTestInfo=" + LstTestInfo +
                    ", ConditionCode=" + ConditionCode +
                    '}';
        }


    }

}
