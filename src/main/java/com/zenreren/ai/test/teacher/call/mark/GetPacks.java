/*
 * Fetches the content of one marking package with a GET and converts it into per-question marking
 * models. onSucceed keeps only the first PackageContent of the response and runs parse on it.
 * parse builds one QuestionAnswerMark per item, each with one StudentAnswerMark per student
 * holding three parallel score lists, and uses parseStandardAnswer and parseAnswer to fill in the
 * answer text. The raw content and the converted list both reach the callback on the UI thread. A
 * null, non-zero or empty response goes to onFailed with a fixed message.
 */
package com.zenreren.ai.test.teacher.call.mark;

import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.EncryptUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.HtmlUtil;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.bean.StudentAnswerMark;
import com.zenreren.ai.test.teacher.bean.mark.PackageContent;

import java.util.ArrayList;

public class GetPacks extends BaseCall<String[], PackageContent, String> implements HttpResponseCallback {

    public static final String CHAPTER_SPLIT = "";

    @Override
    public void request(String baseUrl, String[] params) {
        String url = baseUrl + "api/MobileMark/GetPacks";
        String[] names = {"taskId", "packageId", "flag"};
        // Encrypts the task id in place in the caller's array; params must be ordered as task id,
        // package id, flag.
        params[0] = EncryptUtil.EncryptCode("", params[0]);
        // Unlike the POST calls, the values are sent as query parameters built from the name and
        // value pairs.
        OkHttpUtils.getInstance().doGet(url, headerNames, headerValues, names, params, this);
    }

    @Override
    public void onSucceed(String data) {
        final Result result = JsonUtil.parseJson(data, Result.class);
        // Any entries after the first in data are ignored.
        if (result != null && result.code == 0 && result.data != null && !result.data.isEmpty()) {
            final PackageContent pc = result.data.get(0);
            // Conversion runs off the UI thread, before the post; it expects the item, student and
            // score lists to be non-null, because their sizes are read without checks.
            final ArrayList<QuestionAnswerMark> list = parse(pc);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(pc, list);
                    }
                }
            });
        } else {
            // The server's msg is not forwarded here, so every kind of bad response shows the same
            // text.
            onFailed("data format error");
        }
    }

    @Override
    public void onFailed(final String message) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(message);
                }
            }
        });
    }

    /**
     * Converts the package into one QuestionAnswerMark per item, in item order. The fill-in-blank
     * decision is made once and applies to every student answer in the package.
     */
    private ArrayList<QuestionAnswerMark> parse(PackageContent content) {
        /*数据转换*/
        String questionCode = content.getQTypeCode();
        String itemGenre = content.getGenreCode();
        /*是否为填空题*/
        boolean fillInBlank = false;
        if (TextUtils.equals(questionCode, "")) {
            // Only the question-type match combined with genre code 39 or 41 marks the package as
            // fill-in-blank, which changes how parseAnswer treats typed answers.
            if (TextUtils.equals(itemGenre, "39") || TextUtils.equals(itemGenre, "41")) {
                fillInBlank = true;
            }
        }

        ArrayList<QuestionAnswerMark> questionAnswerMarks;
        /*获取款目信息，存放存款目下的全部信息*/
        ArrayList<PackageContent.ItemContent> itemContents = content.getItemContents();
        /*得到款目的数量，将款目内的信息循环遍历*/
        int itemSize = itemContents.size();

        questionAnswerMarks = new ArrayList<>(itemSize);
        /* -->款目循环 */
        for (int i = 0; i < itemSize; i++) {
            /*存放单个款目的内容*/
            PackageContent.ItemContent itemContent = itemContents.get(i);
            /*获取款目下的所有学生信息*/
            ArrayList<PackageContent.ItemStudent> itemStudents = itemContent.getItemStudents();
            /*得到学生的数量，将学生的信息循环遍历*/
            int studentSize = itemStudents.size();

            QuestionAnswerMark questionAnswerMark = new QuestionAnswerMark();

            ArrayList<StudentAnswerMark> studentAnswerMarks = new ArrayList<>(studentSize);

            /* -->初始化题目数据 */
            String qContent = itemContent.getQuestionContent();
            if (qContent == null) {
                qContent = "";
            }
            questionAnswerMark.setContent(qContent);

            String standardAnswer = itemContent.getStandardAnswer();
            parseStandardAnswer(questionAnswerMark, standardAnswer);
            /* <--初始化题目数据 */
            /*初始化计数器*/
            int scoreCount = 0;
            // scoreCount counts every score entry across all students of this item, and doneCount
            // counts the entries whose machine score is not negative; together they choose the tip
            // flag.
            int doneCount = 0;

            /* -->学生信息循环 */
            for (int j = 0; j < studentSize; j++) {
                /*获得存放单个学生的所有信息*/
                PackageContent.ItemStudent itemStudent = itemStudents.get(j);
                /*存放学生的ID*/
                String studentId = itemStudent.getStudentId();
                /*存放答案的类型。1：拍照 0：输入*/
                int answerType = itemStudent.getAnswerType();
                /*存放学生答案*/
                ArrayList<String> answers = itemStudent.getAnswers();
                /*获得存放学生每一小题分数信息（此分数信息为一个大题下的所有小题，0为大题下的第一小题，1为大题下的第二小题，以此类推）*/
                ArrayList<PackageContent.ItemMark> itemMarks = itemStudent.getScores();
                /*存放处理后的学生答案*/
                StudentAnswerMark studentAnswerMark = new StudentAnswerMark();

                studentAnswerMark.setStudentId(studentId);

                // Starts with the server's answer type; parseAnswer may later replace it with 0
                // when a photo answer has no images.
                studentAnswerMark.setAnswerType(answerType);
                /*得到分数的数量*/
                int markSize = itemMarks.size();

                /*存放学生分数*/
                ArrayList<Double> studentPointScores = new ArrayList<>(markSize);
                ArrayList<Double> studentMachineScores = new ArrayList<>(markSize);
                ArrayList<Double> studentTeacherScores = new ArrayList<>(markSize);
                // Entry k of the point, machine and teacher lists refers to the same sub-question,
                // so the three lists always end up the same length.
                for (int k = 0; k < markSize; k++) {
                    /*得到每一部分的分数*/
                    PackageContent.ItemMark itemMark = itemMarks.get(k);
                    double pointScore = itemMark.getPointScore();
                    double machineScore = itemMark.getMachineScore();
                    double teacherScore = itemMark.getTeacherScore();
                    studentPointScores.add(pointScore);
                    studentMachineScores.add(machineScore);
                    studentTeacherScores.add(teacherScore);
                    scoreCount++;
                    if (machineScore >= 0) {
                        doneCount++;
                    }
                }
                studentAnswerMark.setPointScores(studentPointScores);
                studentAnswerMark.setMachineScores(studentMachineScores);
                studentAnswerMark.setScores(studentTeacherScores);

                parseAnswer(studentAnswerMark, answerType, fillInBlank, answers);
                studentAnswerMarks.add(studentAnswerMark);
            }
            /* <--学生信息循环 */

            /*设置提示信息*/
            if (doneCount == 0) {
                questionAnswerMark.setTipFlag(1);
            } else if (scoreCount == doneCount) {
                questionAnswerMark.setTipFlag(0);
            } else {
                questionAnswerMark.setTipFlag(2);
            }

            questionAnswerMark.setStudentAnswerMarks(studentAnswerMarks);
            questionAnswerMarks.add(questionAnswerMark);
        }/* <--款目循环 */

        return questionAnswerMarks;
    }

    /**
     * A null standard answer becomes an empty string, so the question always receives a list with
     * at least one entry. Pieces from the split are trimmed; the single-answer branch keeps the
     * text untrimmed.
     */
    private void parseStandardAnswer(QuestionAnswerMark questionAnswerMark, String standardAnswer) {
        if (standardAnswer == null) {
            standardAnswer = "";
        }
        if (standardAnswer.contains("")) {
            //标准答案按分隔符拆分成多个答案
            String[] answers = standardAnswer.split("");
            int size = answers.length;
            ArrayList<String> standardAnswers = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                standardAnswers.add(answers[i].trim());
            }
            questionAnswerMark.setStandardAnswers(standardAnswers);
        } else {
            ArrayList<String> standardAnswers = new ArrayList<>(1);
            standardAnswers.add(standardAnswer);
            questionAnswerMark.setStandardAnswers(standardAnswers);
        }
    }

    /**
     * Rewrites the student's answers into what the marking screen shows, and always leaves a list
     * with at least one entry. A missing or empty answer list becomes a single empty string. In
     * every branch except plain typed answers, only the first answer is used.
     */
    private void parseAnswer(StudentAnswerMark studentAnswerMark, int answerType,
                             boolean fillInBlank, ArrayList<String> answers) {
        ArrayList<String> newAnswers = new ArrayList<>();
        if (answers != null && !answers.isEmpty()) {
            if (answerType == 1) {//拍照
                // For a photo answer, image references are pulled from the first answer's HTML. If
                // none are found, the answer is downgraded to the typed type with one empty
                // string, so it is not shown as a photo.
                ArrayList<String> images = HtmlUtil.parseImage(answers.get(0));
                if (!images.isEmpty()) {
                    studentAnswerMark.setAnswerType(1);
                    newAnswers.addAll(images);
                } else {
                    studentAnswerMark.setAnswerType(0);
                    newAnswers.add("");
                }
            } else {
                studentAnswerMark.setAnswerType(0);
                String answer = answers.get(0);
                // TextUtils.isEmpty also covers null, so a null first answer is normalised here
                // before it is used.
                if (TextUtils.isEmpty(answer)) {
                    answer = "";
                }
                if (fillInBlank && answer.contains("")) {
                    //填空题
                    studentAnswerMark.setAnswerFeature(1);
                    // The limit of -1 keeps trailing empty pieces, so every blank keeps its slot.
                    // For example, three blanks with the last one unanswered give three pieces,
                    // the last of them empty; a plain split would drop it.
                    String[] split = answer.split("", -1);
                    ArrayList<String> splits = new ArrayList<>(split.length);
                    StringBuilder answerBuilder = new StringBuilder();
                    boolean noneAnswered = true;
                    boolean hasUnAnsweredSplit = false;
                    for (int i = 0; i < split.length; i++) {
                        String text = split[i];
                        splits.add(text);
                        answerBuilder.append(text);
                        if (TextUtils.isEmpty(text)) {
                            hasUnAnsweredSplit = true;
                        } else {
                            // Answered pieces are joined by newlines, and empty pieces add
                            // nothing; for example, pieces "a", "" and "b" become "a\nb", while
                            // splits still holds all three.
                            if (i != split.length - 1) {
                                answerBuilder.append("\n");
                            }
                            noneAnswered = false;
                        }
                    }
                    newAnswers.add(answerBuilder.toString());
                    // If every piece is empty, the student answered nothing at all, so the
                    // partial-answer flag is cleared; it stays true only when answered and empty
                    // pieces are mixed.
                    if (noneAnswered) {
                        hasUnAnsweredSplit = false;
                    }
                    studentAnswerMark.setHasUnAnsweredSplit(hasUnAnsweredSplit);
                    studentAnswerMark.setSplits(splits);
                } else {
                    newAnswers.addAll(answers);
                }
            }
        } else {
            newAnswers.add("");
        }
        studentAnswerMark.setAnswers(newAnswers);
    }

    /**
     * Response envelope; only the first element of data is used by onSucceed.
     */
    private static class Result {
        private int code;
        private String msg;
        private ArrayList<PackageContent> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public ArrayList<PackageContent> getData() {
            return data;
        }

        public void setData(ArrayList<PackageContent> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", data=" + data +
                    '}';
        }
    }
}
