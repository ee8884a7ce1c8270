/*
 * Requests one paper's per-question analysis for an exam and class, then flattens it into list
 * rows. The rows are a paper summary, then for each question kind a header followed by its
 * questions, with dividers between kinds. onSucceed parses the response and builds the rows with
 * transfer on the calling thread. It then hands both the parsed info and the rows to the callback
 * on the UI thread. transfer renumbers questions and merges kind entries inside the parsed objects
 * themselves, so the delivered PaperAnalysisInfo carries those changes.
 */
package com.zenreren.ai.test.teacher.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.bean.paper.PaperBigItem;
import com.zenreren.ai.test.teacher.bean.paper.PaperDivider;
import com.zenreren.ai.test.teacher.bean.paper.PaperInfo;
import com.zenreren.ai.test.teacher.bean.paper.PaperSmallItem;
import com.zenreren.ai.test.teacher.ui.adapter.IPaper;

import java.util.ArrayList;

/**
 * 获取考试试卷各题情况分析
 */
public class GetSocreExamPaperAnalysis extends BaseCall<String[], PaperAnalysisInfo, String> implements HttpResponseCallback {

    @Override
    public void request(String url, String[] value) {
        url = url + "api/AiTeacher/GetSocreExamPaperAnalysis";
        String[] keyNames = new String[]{"Token", "ExamID", "ClassID", "PaperID"};
        String body = JsonUtil.toJson(keyNames, value);
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, null, null, body, this);
    }

    @Override
    public void onSucceed(String json) {
        WsData wsData = JsonUtil.parseJson(json, WsData.class);
        if (wsData.isRight()) {
            String data = wsData.getData("751");
            final PaperAnalysisInfo result = JsonUtil.parseJson(data, PaperAnalysisInfo.class);
            final ArrayList dataList = transfer(result);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(result, dataList);
                    }
                }
            });
        } else {
            String msg = wsData.getMsg();
            onFailed(msg);
        }
    }

    /**
     * Builds the flat row list. Example: kinds with KindIndex 1, 1, 2 holding 2, 3 and 1
     * questions. The questions are numbered 1 to 6, then merged into kind 1 with 5 questions and a
     * summed score, plus kind 2 with 1 question. The rows come out as PaperInfo, a header with 5,
     * five question rows with the fifth marked last, a divider, a header with 1, and one question
     * row.
     */
    private ArrayList<IPaper> transfer(PaperAnalysisInfo result) {
        ArrayList<IPaper> dataList = new ArrayList<>();
        // Unless IsOver is 2, no rows are built, but onSucceed still delivers the parsed result
        // together with the empty list.
        if (result.getIsOver() != 2) {
            return dataList;
        }
        PaperAnalysisInfo.PaperAnalysis paperInfo = result.getPaperInfo();
        PaperInfo paperInfo1 = new PaperInfo();
        paperInfo1.setPaperInfo(paperInfo);
        dataList.add(paperInfo1);

        ArrayList<PaperAnalysisInfo.KindQuestion> kindQuestionList = paperInfo.getPaperAnlysisDetail();
        int kindSize = kindQuestionList.size();

        ArrayList<PaperAnalysisInfo.KindQuestion> newKindList = new ArrayList<>();//gui lei zhi hou xin de list
        int oKindIndex = -1,index = 0;
        PaperAnalysisInfo.KindQuestion kindQuestion1 = null;
        for (int i = 0; i < kindSize; i++) {
            PaperAnalysisInfo.KindQuestion kindQuestion = kindQuestionList.get(i);
            int kindIndex = kindQuestion.getKindIndex();
            ArrayList<PaperAnalysisInfo.IndexQuestion> indexQuestions = kindQuestion.getIndexQueList();
            int questionSize = indexQuestions.size();
            // Numbers questions consecutively across all kinds in server order, before any
            // merging, so numbering does not restart for each kind.
            for (int j = 0; j < questionSize; j++) {
                index++;
                PaperAnalysisInfo.IndexQuestion question = indexQuestions.get(j);
                question.setIndex(index);
            }
            // Only adjacent kinds with the same KindIndex are merged. A KindIndex that reappears
            // after a different one starts a new group.
            if (oKindIndex != kindIndex) {
                newKindList.add(kindQuestion);
                kindQuestion1 = kindQuestion;
                oKindIndex = kindIndex;
            } else {
                double t1 = kindQuestion1.getTotalScore();
                ArrayList<PaperAnalysisInfo.IndexQuestion> indexQuestions1 = kindQuestion1.getIndexQueList();
                kindQuestion1.setTotalScore(t1+kindQuestion.getTotalScore());
                indexQuestions1.addAll(indexQuestions);
            }

        }
        int size = newKindList.size();
        for (int i = 0; i < size; i++) {
            PaperAnalysisInfo.KindQuestion kindQuestion = newKindList.get(i);
            ArrayList<PaperAnalysisInfo.IndexQuestion> indexQuestions = kindQuestion.getIndexQueList();
            PaperBigItem paperBigItem = new PaperBigItem();
            paperBigItem.setKindQuestion(kindQuestion);
            paperBigItem.setQuestionNumber(indexQuestions.size());
            dataList.add(paperBigItem);
            int indexSize = indexQuestions.size();
            for (int j = 0; j < indexSize; j++) {
                PaperAnalysisInfo.IndexQuestion indexQuestion = indexQuestions.get(j);
                PaperSmallItem item = new PaperSmallItem();
                // Marks only the final question row within each kind.
                item.setLast(j==(indexSize-1));
                // A question counts as right when its average score is at least 60% of its full
                // score. For example, an average of 3 out of 5 gives 0.6 and is marked right,
                // while 2.9 out of 5 is not.
                item.setRight((indexQuestion.getAvgScore()/indexQuestion.getTotalScore())>=0.6);
                item.setIndexQuestion(indexQuestion);
                dataList.add(item);
            }
            // Dividers go only between kinds, so no divider follows the last group.
            if (i != size-1) {//不是最后一个
                dataList.add(new PaperDivider());
            }
        }
        dataList.trimToSize();
        return dataList;
    }

    /**
     * Reports transport failures, and server errors passed on by onSucceed, on the UI thread, only
     * while the callback is set and not cancelled.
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
}
