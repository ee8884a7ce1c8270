/*
 * Posts a paged score query and turns each returned exam into a flat display list: a TaskResult
 * row, followed by one TestResult row per paper. The parsed Result and that list both go to
 * mCallback on the UI thread unless the callback is null or cancelled. Wrapper errors go through
 * onFailed. The request keyword is stored in mKeyWords so that transform can highlight it in each
 * exam name. mIndex, set before the response arrives, offsets the row numbers stored for each
 * paper.
 */
package com.zenreren.ai.test.student.call;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.bean.result.TaskResult;
import com.zenreren.ai.test.student.bean.result.TestResult;
import com.zenreren.ai.test.student.ui.adapter.IResult;

import java.util.ArrayList;

public class GetStuAllScore extends BaseCall<String[], GetStuAllScore.Result, String> implements HttpResponseCallback {
    /**
     * Written by request and read later by transform, so one instance holds only the keyword of
     * its latest request.
     */
    private String mKeyWords;
    /**
     * Row number just before this page's first row; the default of -1 makes numbering start at 0.
     */
    private int mIndex=-1;

    public void setIndex(int index){
        mIndex=index;
    }

    @Override
    public void request(String url, String[] args) {
        String reqUrl = url + "api/AiStudent/GetStuAllScore";

        // Index 3 matches FindContent in the body names, which pair with args by position.
        mKeyWords = args[3];

        String[] body = {"Token", "SubjectID", "TestState", "FindContent", "StartTime", "EndTime", "PageSize", "CurPage"};
        OkHttpUtils.getInstance().doPost(reqUrl, headerNames, headerValues, body, args, this);
    }

    @Override
    public void onSucceed(String resultJson) {
        WsData wsData = JsonUtil.parseJson(resultJson, WsData.class);
        if(wsData.isRight()){
            final Result result = JsonUtil.parseJson(wsData.getData("751"), Result.class);
            // TotalNum from the server becomes the task number on every TaskResult.
            final ArrayList<IResult> dataList = transform(result.lstAllScore,result.getTotalNum());

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null != mCallback && !mCallback.isCancel())
                        mCallback.onSuccess(result, dataList);
                }
            });
        }else{
            onFailed(wsData.getMsg());
        }
    }

    private ArrayList<IResult> transform(ArrayList<StuAllScoreAPI> lstAllScore,int t){
        ArrayList<IResult> out = new ArrayList<>();
        // Paper name widths are measured once here at a text size of 14 times Constant.SP and
        // stored on each TestResult.
        TextPaint tp=new TextPaint();
        tp.setTextSize(Constant.SP*14);
        // Each out.add below is paired with exactly one increment, so tIndex always equals mIndex
        // plus the number of rows added. With mIndex -1 and a first exam holding two papers, the
        // task is row 0 and ti becomes {1, 2}; the next exam's task is row 3.
        int tIndex=mIndex;
        for(int i=0, l=lstAllScore.size(); i<l; i++){
            StuAllScoreAPI item = lstAllScore.get(i);

            ArrayList<StuAllScoreAPI.ScoreInfo> lstScore = item.getLstScore();
            // The papers are detached from the exam object because each one now appears as its own
            // TestResult row.
            item.setLstScore(null);

            TaskResult taskResult = new TaskResult();
            taskResult.setStuAllScoreAPI(item);
            tIndex++;
            // A null paper list gives an empty index array, and the task row is still added.
            int testNumber=lstScore != null ? lstScore.size() : 0;
            int[] ti=new int[testNumber];
            taskResult.setTaskNumber(t);
            taskResult.setTaskIndex(i);
            taskResult.setTestIndexArray(ti);
            out.add(taskResult);

            if(lstScore != null){

                for(int j=0, m=lstScore.size(); j<m; j++){
                    StuAllScoreAPI.ScoreInfo childItem = lstScore.get(j);
                    float w=tp.measureText(childItem.getPaperName());

                    TestResult testResult = new TestResult();
                    testResult.setScoreInfo(childItem);
                    testResult.setPassScore(item.getPassScore());
                    testResult.setMeasurePaperName(w);
                    tIndex++;
                    ti[j]=tIndex;
                    testResult.setTestNumber(testNumber);
                    testResult.setTestIndex(j);
                    out.add(testResult);
                }
            }

            // Highlighting runs after the rows are built, on the same StuAllScoreAPI object that
            // the TaskResult holds.
            if(!TextUtils.isEmpty(mKeyWords)){
                richName(item,mKeyWords);
            }
        }
        out.trimToSize();
        return out;
    }

    /**
     * Rebuilds the exam name with every occurrence of keyWord coloured. For the name "ab-ab" and
     * keyword "ab", it appends a coloured "ab", then "-", then a coloured "ab", leaving nothing.
     * The caller passes only a non-empty keyword.
     */
    private void richName(StuAllScoreAPI item, String keyWord){
        String s = item.getExamName();
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        while(s.contains(keyWord)) {
            int index=s.indexOf(keyWord);

            // A match at index 0 has no preceding text to append.
            if (index > 0) {
                String t=s.substring(0,index);
                if (!TextUtils.isEmpty(t))
                    ssb.append(t);
            }

            SpannableString k = new SpannableString(keyWord);
            k.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")), 0, k.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(k);

            // Resumes after the match, so matches never overlap.
            s=s.substring(index+keyWord.length());
        }
        if(!TextUtils.isEmpty(s)) {
            ssb.append(s);
        }
        item.setExamNameRich(ssb);
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != mCallback && !mCallback.isCancel())
                    mCallback.onFailure(msg);
            }
        });
    }

    /**
     * Parsed from the response data; lstAllScore is the input to transform.
     */
    public static class Result{
        private int TotalNum;
        private int CurPage;
        private int PageSize;
        ArrayList<StuAllScoreAPI> lstAllScore;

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

        public int getPageSize() {
            return PageSize;
        }

        public void setPageSize(int pageSize) {
            PageSize = pageSize;
        }

        public ArrayList<StuAllScoreAPI> getLstAllScore() {
            return lstAllScore;
        }

        public void setLstAllScore(ArrayList<StuAllScoreAPI> lstAllScore) {
            this.lstAllScore = lstAllScore;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", CurPage=" + CurPage +
                    ", PageSize=" + PageSize +
                    ", lstAllScore=" + lstAllScore +
                    '}';
        }
    }
}
