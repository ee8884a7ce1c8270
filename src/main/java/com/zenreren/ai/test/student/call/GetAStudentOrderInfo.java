/*
 * Loads one page of a student's exam orders, filtered by subject, state, time range, order state
 * and search text. request posts ten positional fields and remembers the search text. onSucceed
 * parses the WsData envelope into Result. When the search text is not empty, it rebuilds each exam
 * name with every occurrence of that text highlighted. It then delivers the page on the UI thread
 * unless the callback reports isCancel.
 */
package com.zenreren.ai.test.student.call;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.TestBaseInfo;

import java.util.ArrayList;

public class GetAStudentOrderInfo extends BaseCall<String[], GetAStudentOrderInfo.Result, String> implements HttpResponseCallback {

    /**
     * Search text from the most recent request, kept so onSucceed can highlight matches; each call
     * to request overwrites it.
     */
    private String mKeyWords;

    @Override
    public void request(String url, String[] values) {
        url += "api/AiStudent/GetAStudentOrderInfo";
        // Index 5 lines up with FindContent in names, so values needs at least six entries and
        // should hold all ten in this order.
        mKeyWords = values[5];
        String[] names = new String[]{
                "SubjectID",
                "TestState",
                "StartTime",
                "EndTime",
                "OrderState",
                "FindContent",
                "PageSize",
                "CurPage",
                "Token",
                "ExamID"
        };
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String retData) {
        final WsData wsData = JsonUtil.parseJson(retData, WsData.class);
        if (wsData.isRight()) {
            final Result result = JsonUtil.parseJson(wsData.getData("751"), Result.class);
            // The empty check also protects richName: an empty string is contained in every name,
            // so its while loop would never end.
            if (!TextUtils.isEmpty(mKeyWords)) {
                richName(result.getLstTBI(), mKeyWords);
            }
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isCancel is checked on the UI thread, so a callback cancelled before this
                    // Runnable runs receives nothing.
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(result, null);
                    }
                }
            });
        } else {
            onFailed(wsData.getMsg());
        }
    }

    /**
     * Splits each name around matches from left to right. Text before a match is copied plain, the
     * match is appended with a colored span, and the rest of the name is searched again. Example:
     * the name abcab with the key ab gives a highlighted ab, a plain c, a highlighted ab, and then
     * an empty remainder.
     */
    private void richName(ArrayList<TestBaseInfo> list, String keyWords) {
        for (int i = 0, size = list.size(); i < size; i++) {
            TestBaseInfo testBaseInfo = list.get(i);
            String name = testBaseInfo.getExamName();
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            while (name.contains(keyWords)) {
                int index = name.indexOf(keyWords);
                // A match at index 0 has no leading text to copy.
                if (index > 0) {
                    String sub_ = name.substring(0, index);
                    if (!TextUtils.isEmpty(sub_)) {
                        spannableString.append(sub_);
                    }
                }
                String key = keyWords;
                SpannableString blue_ = new SpannableString(key);
                blue_.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 0, blue_.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(blue_);
                name = name.substring(index + key.length(), name.length());
            }
            // Whatever follows the last match, or the whole name if nothing matched, is appended
            // without styling.
            spannableString.append(name);
            testBaseInfo.setExamNameRich(spannableString);
        }
    }

    @Override
    public void onFailed(final String errorMsg) {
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
     * Page envelope holding TotalNum, CurPage, PageSize and the LstTBI entries; richName edits
     * those entries in place before the page is delivered.
     */
    public static class Result {

        private int TotalNum;
        private int CurPage;
        private int PageSize;
        private ArrayList<TestBaseInfo> LstTBI;

        public int getTotalNum() {
            return TotalNum;
        }

        public void setTotalNum(int TotalNum) {
            this.TotalNum = TotalNum;
        }

        public int getCurPage() {
            return CurPage;
        }

        public void setCurPage(int CurPage) {
            this.CurPage = CurPage;
        }

        public int getPageSize() {
            return PageSize;
        }

        public void setPageSize(int PageSize) {
            this.PageSize = PageSize;
        }

        public ArrayList<TestBaseInfo> getLstTBI() {
            return LstTBI;
        }

        public void setLstTBI(ArrayList<TestBaseInfo> LstTBI) {
            this.LstTBI = LstTBI;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", CurPage=" + CurPage +
                    ", PageSize=" + PageSize +
                    ", LstTBI=" + LstTBI +
                    '}';
        }
    }
}
