/*
 * Fetches one student's marked paper from the server, loads the paper it points to, and lines up
 * the student's recorded answers with that paper's questions. request posts the exam id, paper id
 * and token. onSucceed decodes the reply, cleans up the paper address, parses the paper, builds a
 * PaperResult and passes it with the decoded data to the callback through Global.runOnUiThread. A
 * reply not flagged right, or a paper that fails to parse, goes through onFailed instead. transfer
 * groups the record's sub-questions by parent id, sorts them, and emits one Answer per
 * sub-question in paper order.
 */
package com.zenreren.ai.test.subject.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.paper.PaperParse;
import com.zenreren.ai.test.question.bank.paper.bean.Kind;
import com.zenreren.ai.test.question.bank.paper.bean.ListQuesRes;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.subject.bean.PaperResult;
import com.zenreren.ai.test.subject.bean.stu.AnswerPointInfo;
import com.zenreren.ai.test.subject.bean.stu.PaperData;
import com.zenreren.ai.test.subject.bean.stu.Question;
import com.zenreren.ai.test.subject.bean.stu.StudentMarkRecord;

import java.util.ArrayList;

/**
 * The call is its own HttpResponseCallback, so the reply to request comes back to onSucceed or
 * onFailed below.
 */
public class GetStuPaperInfo extends BaseCall<String[], PaperData, String> implements HttpResponseCallback {

    /**
     * value must hold the exam id, paper id and token in that order, matching the three field
     * names passed with it; the path is appended straight to url, so url needs a trailing slash.
     */
    @Override
    public void request(String url, String[] value) {
        String furl = url + "api/AiStudent/GetStuPaperInfoV2";
        OkHttpUtils.getInstance().doPost(furl, headerNames, headerValues,
                new String[]{"ExamId", "PaperId", "Token"}, value, this);
    }

    @Override
    public void onSucceed(final String data) {
        WsData wsData = JsonUtil.parseJson(data, WsData.class);
        // Only a reply flagged right is decoded further; any other reply sends its message to
        // onFailed.
        if (wsData.isRight()) {
            final PaperData result = JsonUtil.parseJson(wsData.getData("751"), PaperData.class);
            PaperParse parse = new PaperParse();
            String url = result.getPaperAddress()
                    .replaceAll("\\\\+", "/").replaceAll("/+", "/")
                    .replace("http:/", "http://");
            Paper paper = parse.parse(url);
            // With no parsed paper there is nothing to match answers against, so the call ends as
            // a failure.
            if (paper == null) {
                onFailed("paper is null");
                return;
            }
            // answers is null when the record has no mark record or no questions, and PaperResult
            // is given that null as is.
            ArrayList<Answer> answers = transfer(result, paper);
            String srcUrl = SrcUtil.getSrcUrl(url);
            final PaperResult paperResult = new PaperResult();
            paperResult.setPaper(paper);
            paperResult.setAnswers(answers);
            paperResult.setSrcUrl(srcUrl);
            // A null or cancelled callback gets nothing, here and in onFailed.
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(result, paperResult);
                    }
                }
            });
        } else {
            onFailed(wsData.getMsg());
        }
    }

    /**
     * Reached both from the HTTP layer and from onSucceed, so every failure reaches the callback
     * the same way.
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
     * Returns one Answer per paper sub-question, ordered by kind, then question, then
     * sub-question, or null when the record has no questions.
     */
    private ArrayList<Answer> transfer(PaperData paperData, Paper paper) {
        StudentMarkRecord stuMarkRecord = paperData.getStuMarkRecord();
        if (stuMarkRecord == null) {
            return null;
        }
        ArrayList<Question> questionList = stuMarkRecord.getQuestionList();
        if (questionList == null || questionList.isEmpty()) {
            return null;
        }
        // The two lists run in parallel: the section at index k holds every recorded sub-question
        // whose parent id is idList.get(k).
        ArrayList<Section> sectionList = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();
        final int size = questionList.size();
        for (int i = 0; i < size; i++) {
            Question question = questionList.get(i);
            String id = question.getQuesID();
            Section section;
            if (idList.contains(id)) {//父题已存在
                section = sectionList.get(idList.indexOf(id));
                // The sub index must be numeric text. Sub-questions are kept sorted by it: with
                // [1, 3] stored, a 2 goes in at position 1, giving [1, 2, 3].
                int subQuesIndex = Integer.parseInt(question.getSubQuesIndex());
                ArrayList<Question> questions = section.questions;
                int sSize = questions.size();
                for (int z = 0; z < sSize; z++) {//查找子题索引
                    if (subQuesIndex < Integer.parseInt(questions.get(z).getSubQuesIndex())) {
                        questions.add(z, question);//把子题插在正确位置
                        break;
                    }
                    // Reached only when no stored index was larger, so the question goes last; an
                    // equal index also lands after its twin, because the test is strictly less
                    // than.
                    if (z == sSize - 1) {
                        questions.add(question);
                    }
                }
            } else {
                // A section always starts with one question, so the insert loop above never runs
                // on an empty list.
                section = new Section();
                section.questions = new ArrayList<>();
                section.questions.add(question);
                sectionList.add(section);
                idList.add(id);
            }
        }
        ArrayList<Answer> answers = new ArrayList<>();
        ArrayList<Kind> kindList = paper.getKind();
        final int kindSize = kindList.size();
        for (int i = 0; i < kindSize; i++) {
            Kind kind = kindList.get(i);
            ArrayList<ListQuesRes> listQuesRes = kind.getListQuesRes();
            final int qSize = listQuesRes.size();
            for (int j = 0; j < qSize; j++) {
                ListQuesRes quesRes = listQuesRes.get(j);
                // A paper question is matched by its ResCode first and by its ResGuid second. If
                // neither is in the record, id stays -1 and the question has no recorded parts.
                int id = idList.indexOf(quesRes.getResCode());
                if (id < 0) {
                    id = idList.indexOf(quesRes.getResGuid());
                }
                // On a match this is the section's own list, so the merge below rewrites it in
                // place.
                ArrayList<Question> questions = id < 0 ? new ArrayList<Question>() : sectionList.get(id).questions;
                int childSize = quesRes.getQuesChild().size();
                int stuQSize = questions.size();
                // If the paper question has 3 children but the record holds 2, those 2 become a
                // single answer. With no match and at least one child, one blank answer with score
                // 0 is emitted.
                if (childSize != stuQSize) {//子题数不一致时合并为一道题
                    Question qq = new Question();
                    qq.setAnswerPointList(new ArrayList<AnswerPointInfo>());
                    qq.setImageAnswerList(new ArrayList<String>());
                    qq.setRecordAnswerList(new ArrayList<String>());
                    for (int quesIndex = 0; quesIndex < stuQSize; quesIndex++) {
                        Question q = questions.get(quesIndex);
                        qq.setQuesID(q.getQuesID());
                        // The merged question always counts as sub-question 1, and its id is taken
                        // from the last merged part.
                        qq.setSubQuesIndex("1");
                        ArrayList<AnswerPointInfo> aList = q.getAnswerPointList();
                        ArrayList<String> iList = q.getImageAnswerList();
                        ArrayList<String> rList = q.getRecordAnswerList();
                        if (aList != null && !aList.isEmpty()) {
                            qq.getAnswerPointList().addAll(aList);
                        }
                        if (iList != null && !iList.isEmpty()) {
                            qq.getImageAnswerList().addAll(iList);
                        }
                        if (rList != null && !rList.isEmpty()) {
                            qq.getRecordAnswerList().addAll(rList);
                        }
                    }
                    questions.clear();
                    questions.add(qq);
                    stuQSize = questions.size();
                }
                // Each remaining sub-question yields exactly one Answer, so the result lines up
                // with the paper's sub-questions.
                for (int z = 0; z < stuQSize; z++) {
                    Question question = questions.get(z);
                    ArrayList<AnswerPointInfo> pointList = question.getAnswerPointList();
                    Answer answer = new Answer();
                    double theScore = 0;
                    // With no point list, the answer text and point scores stay unset and the
                    // score stays 0.
                    if (pointList != null) {
                        ArrayList<String> answerStr = new ArrayList<>();
                        ArrayList<Double> scoreList = new ArrayList<>();
                        int pSize = pointList.size();
                        for (int pIndex = 0; pIndex < pSize; pIndex++) {
                            AnswerPointInfo point = pointList.get(pIndex);
                            double score = point.getAnswerPointScore();
                            scoreList.add(score);
                            // The score is the sum of the point scores: points of 2.0 and 1.5 give
                            // 3.5, with [2.0, 1.5] kept as pointScores.
                            theScore += score;
                            answerStr.add(point.getAnswerPointStuAnswer());
                        }
                        answer.setAnswer(answerStr);
                        answer.setPointScores(scoreList);
                    }
                    answer.setScore(theScore);
                    ArrayList<String> records = question.getRecordAnswerList();
                    // Only the first recording is kept.
                    answer.setRecord(records != null && !records.isEmpty() ? records.get(0) : null);
                    ArrayList<String> images = question.getImageAnswerList();
                    // The image list is never null on the Answer, so readers need no null check.
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    answer.setImageAnswer(images);
                    answers.add(answer);
                }
            }
        }
        answers.trimToSize();
        return answers;
    }

    /**
     * Holds the sorted sub-questions that share one parent id.
     */
    private static class Section {
        private ArrayList<Question> questions;
    }
}
