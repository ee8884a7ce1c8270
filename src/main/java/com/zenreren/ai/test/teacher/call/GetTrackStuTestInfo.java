/*
 * Fetches one page of students' test results for an exam and class, and turns it into one flat
 * list for display. request posts the ten filter, sort and paging values. onSucceed decodes the
 * WsData envelope into Result, then transfer builds the flat list before the work switches to the
 * UI thread, where both are delivered. transfer reads the mIndex offset set through setIndex when
 * the response arrives, so it must be set before the request completes. Envelope errors and
 * transport errors both end in onFailed.
 */
package com.zenreren.ai.test.teacher.call;

import android.text.TextPaint;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.bean.testing.StuItem;
import com.zenreren.ai.test.teacher.bean.testing.TestItem;
import com.zenreren.ai.test.teacher.ui.adapter.ITesting;

import java.util.ArrayList;

public class GetTrackStuTestInfo extends BaseCall<String[], GetTrackStuTestInfo.Result, String>
        implements HttpResponseCallback {

    public static class Result {
        private int TotalNum;

        private int PageNum;

        private ArrayList<StuTestInfoTea> LstStuTestInfo;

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

        public ArrayList<StuTestInfoTea> getLstStuTestInfo() {
            return LstStuTestInfo;
        }

        public void setLstStuTestInfo(ArrayList<StuTestInfoTea> lstStuTestInfo) {
            LstStuTestInfo = lstStuTestInfo;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "TotalNum=" + TotalNum +
                    ", PageNum=" + PageNum +
                    ", LstStuTestInfo=" + LstStuTestInfo +
                    '}';
        }
    }

    /**
     * Position of the item just before this page in the flat list, where -1 means the page starts
     * at position 0. transfer counts positions on from here.
     */
    private int mIndex = -1;

    public  void setIndex(int index){
        mIndex=index;
    }
    @Override
    public void request(String url, String[] args) {
        String urlU = url + "api/AiTeacher/GetTrackStuTestInfo";
        // Args pair with these keys by position, so callers pass the ten values in this order.
        String[] keys = {"CurPage", "PageNum", "ExamId", "ClassId", "StuStatusCode", "FindCondition", "SortBy", "SortOrder", "Token", "AllAndNoPass"};
        String jsonStr = JsonUtil.toJson(keys, args);
        OkHttpUtils.getInstance().doPost(urlU, headerNames, headerValues, null, null, jsonStr, this);
    }


    @Override
    public void onSucceed(String result) {
        WsData resultData = JsonUtil.parseJson(result, WsData.class);
        if (resultData.isRight()) {
            Result re = JsonUtil.parseJson(resultData.getData("751"), Result.class);

            // transfer clears each student's test list, so the StuTestInfoTea objects inside re
            // have also lost their LstTestResult by the time re reaches the callback.
            ArrayList<ITesting> items = transfer(re.getLstStuTestInfo());
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(re, items);

                    }
                }
            });
        } else {
            onFailed(resultData.getMsg());
        }
    }

    // Flattens each student and its tests into one list; every student keeps the list positions of its tests.
    private ArrayList<ITesting> transfer(ArrayList<StuTestInfoTea> stuTestInfoTeas) {

        // One paint, with its text size set once to 14 times Constant.SP, is reused to measure
        // every paper name.
        TextPaint paint = new TextPaint();
        float px = Constant.SP * 14.0F;
        paint.setTextSize(px);
        int size = stuTestInfoTeas.size();
        // index holds the position of the last item added. Example with mIndex -1, where student A
        // has two tests and student B has one: the list is [A, a1, a2, B, b1], A's position array
        // is {1, 2} and B's is {4}. A larger mIndex shifts every stored position by mIndex + 1.
        int index = mIndex;
        ArrayList<ITesting> data = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            StuTestInfoTea item = stuTestInfoTeas.get(i);
            index++;
            StuItem stuItem = new StuItem();
            // Each StuItem records the page's student count and its own index within the page, not
            // its list position.
            stuItem.setStuNumber(size);
            stuItem.setStuIndex(i);

            data.add(stuItem);

            int[] testArray;

            ArrayList<StuTestInfoTea.TestResultTea> lstTestResults = item.getLstTestResult();
            // A student whose test list is null gets no TestItems and no position array.
            if (lstTestResults != null) {

                int testSize = lstTestResults.size();
                testArray = new int[testSize];
                for (int j = 0; j < testSize; j++) {
                    StuTestInfoTea.TestResultTea testTea = lstTestResults.get(j);
                    index++;
                    TestItem testItem = new TestItem();
                    testItem.setTestResultTea(testTea);
                    String testName = testTea.getPaperName();
                    testItem.setPaperName(testName);
                    float measureTestName = paint.measureText(testName);
                    testItem.setMeasurePaperName(measureTestName);
                    testItem.setTestNumber(testSize);
                    testItem.setTestIndex(j);
                    data.add(testItem);
                    testArray[j] = index;
                }
                stuItem.setTestIndexArray(testArray);
            }
            // The tests now live as separate TestItems, so the list is dropped from the student
            // record before it is attached to the StuItem.
            item.setLstTestResult(null);
             stuItem.setStuTestInfoTea(item);
        }
        data.trimToSize();
        return data;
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
