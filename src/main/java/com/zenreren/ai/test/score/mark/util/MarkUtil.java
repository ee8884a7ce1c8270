/*
 * Builds sample grading data for one question and turns a question's student answers into a flat
 * list of display rows, then copies scores back into those rows. createTestData fills a
 * QuestionAnswerMark with six students. getItems lays out each student as a HeadItem, then either
 * one ImgItem or one TextItem per answer, then a LineItem. updateScoreAndState walks that list in
 * the same order by position alone, so it must get a list made by getItems from the same question,
 * with unchanged students, answer types and answer counts.
 */
package com.zenreren.ai.test.score.mark.util;

import android.text.TextUtils;

import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.bean.StudentAnswerMark;
import com.zenreren.ai.test.score.mark.bean.rich.HeadItem;
import com.zenreren.ai.test.score.mark.bean.rich.IRichItem;
import com.zenreren.ai.test.score.mark.bean.rich.ImgItem;
import com.zenreren.ai.test.score.mark.bean.rich.LineItem;
import com.zenreren.ai.test.score.mark.bean.rich.TextItem;

import java.util.ArrayList;

public class MarkUtil {
    /**
     * Builds a fixed sample; index only prefixes the stem text. Loop i selects the case: 0 and 3
     * are image answers, 2 is a split answer, 4 is one text answer, 1 and 5 are two text answers.
     * A value of -1 in scores or machineScores marks an ungraded slot.
     */
    public static QuestionAnswerMark createTestData(int index) {
        QuestionAnswerMark questionAnswerMark = new QuestionAnswerMark();
        String content = index + "题干内容: There are moments " +
                "in life when you miss someone so much that you just want to pick them from your dreams and hug " +
                "them for real! Dream what you want to dream;go where you want to go;be what you want to " +
                "be,because you have only one life and one chance to do all the things you want to do.";
        questionAnswerMark.setContent(content);
        questionAnswerMark.setTipFlag(0);
        //参考答案
        ArrayList<String> standardAnswers = new ArrayList<>(2);
        standardAnswers.add("Bob Greene 1 In the house where I grew up.");
        standardAnswers.add("A gentle breeze swept the Canadian plains " +
                "as I stepped outside the small two-story house.");
        questionAnswerMark.setStandardAnswers(standardAnswers);

        //学生作答
        ArrayList<StudentAnswerMark> studentAnswerMarks = new ArrayList<>(5);
        // Six students are added; the list grows past its initial capacity of 5.
        for (int i = 0; i < 6; i++) {
            StudentAnswerMark answerMark = new StudentAnswerMark();
            ArrayList<String> studentAnswer = new ArrayList<>();
            // Checked before i % 3, so i == 2 always gets the split case.
            if (i == 2) {
                answerMark.setAnswerType(0);
                answerMark.setAnswerFeature(1);
                String[] splitArray = {"Please send this message to those people who mean something to you.",
                        "to those who have touched your life in one way or another.",
                        "to those who make you smile when you really need it.",
                        "", "to those that make you see the brighter side of things when you are really down."};
                ArrayList<String> splits = new ArrayList<>(5);
                StringBuilder builder = new StringBuilder();
                // Keeps each split part and builds one joined answer string. A newline follows
                // every non-empty part except the last; the empty fourth part adds none. The
                // result is parts 0, 1 and 2 each ending in "\n", then part 4.
                for (int j = 0; j < 5; j++) {
                    splits.add(splitArray[j]);
                    builder.append(splitArray[j]);
                    if (j != 4 && !TextUtils.isEmpty(splitArray[j])) {
                        builder.append("\n");
                    }
                }
                studentAnswer.add(builder.toString());
                // The empty string among the splits is the unanswered part this flag reports.
                answerMark.setHasUnAnsweredSplit(true);
                answerMark.setSplits(splits);
                ArrayList<Double> pointScores = new ArrayList<>();
                pointScores.add(5D);
                answerMark.setPointScores(pointScores);
                ArrayList<Double> scores = new ArrayList<>();
                scores.add(5D);
                answerMark.setScores(scores);
                ArrayList<Double> machineScores = new ArrayList<>();
                machineScores.add(8D);
                answerMark.setMachineScores(machineScores);
            } else if (i % 3 == 0) {
                answerMark.setAnswerType(1);
                studentAnswer.add("http://t8.baidu.com/it/u=3064799386,2095288843&fm=79" +
                        "&app=86&f=JPEG?w=1000&h=1499");
                studentAnswer.add("http://t8.baidu.com/it/u=1484500186,1503043093&fm=79" +
                        "&app=86&f=JPEG?w=1280&h=853");
                ArrayList<Double> pointScores = new ArrayList<>();
                pointScores.add(5D);
                answerMark.setPointScores(pointScores);
                ArrayList<Double> scores = new ArrayList<>();
                scores.add(5D);
                answerMark.setScores(scores);
                ArrayList<Double> machineScores = new ArrayList<>();
                // Unlike the text cases, the image case sets no machine grade.
                machineScores.add(-1D);
                answerMark.setMachineScores(machineScores);
            } else {
                // Even i here is only 4: one long text answer that has a machine score of 7 but no
                // manual score yet.
                if (i % 2 == 0) {
                    answerMark.setAnswerType(0);
                    studentAnswer.add("May you have enough happiness to make you sweet,enough trials "
                            + "to make you strong,enough sorrow to keep you human,enough hope to make you happy? Always put yourself in others’shoes."
                            + "If you feel that it hurts you,it probably hurts the other person, too.");
                    ArrayList<Double> pointScores = new ArrayList<>();
                    pointScores.add(10D);
                    answerMark.setPointScores(pointScores);
                    ArrayList<Double> scores = new ArrayList<>();
                    // A manual score of -1 makes getItems mark this student's header unfinished.
                    scores.add(-1D);
                    answerMark.setScores(scores);
                    ArrayList<Double> machineScores = new ArrayList<>();
                    machineScores.add(7D);
                    answerMark.setMachineScores(machineScores);
                } else {
                    answerMark.setAnswerType(0);
                    studentAnswer.add("The day that you see me old and I am already not.");
                    studentAnswer.add("A man may usually be known by the books.");
                    //最高分值
                    ArrayList<Double> pointScores = new ArrayList<>();
                    pointScores.add(10D);
                    pointScores.add(10D);
                    answerMark.setPointScores(pointScores);
                    //手动改分
                    ArrayList<Double> scores = new ArrayList<>();
                    // For i = 1 the first answer lacks a manual score; for i = 5 the second does.
                    // Each student therefore has one of its two rows unfinished.
                    if (i == 1) {
                        scores.add(-1D);
                        scores.add(5D);
                    } else {
                        scores.add(7D);
                        scores.add(-1D);
                    }
                    answerMark.setScores(scores);
                    //机器评分,-1：未改分
                    ArrayList<Double> machineScores = new ArrayList<>();
                    // This branch runs only for odd i (1 and 5), so both machine scores are -1.
                    if (i % 2 == 0) {
                        machineScores.add(7D);
                        machineScores.add(2D);
                    } else {
                        machineScores.add(-1D);
                        machineScores.add(-1D);
                    }
                    answerMark.setMachineScores(machineScores);
                }
            }
            answerMark.setAnswers(studentAnswer);
            studentAnswerMarks.add(answerMark);
        }
        questionAnswerMark.setStudentAnswerMarks(studentAnswerMarks);
        return questionAnswerMark;
    }

    /**
     * 根据初始数据，创建含有头部数据、正文数据、空白行数据对象
     *
     * @return 生成数据
     */
    public static ArrayList<IRichItem> getItems(QuestionAnswerMark questionAnswerMark) {
        // Students are read in list order, and h becomes every row's position, tying the rows back
        // to one student.
        ArrayList<StudentAnswerMark> studentAnswerMarks = questionAnswerMark.getStudentAnswerMarks();
        int size = studentAnswerMarks.size();
        // The capacity assumes three rows per student, which fits image answers exactly. Text
        // answers with more than one part grow the list.
        ArrayList<IRichItem> items = new ArrayList<>(size * 3);
        for (int h = 0; h < size; h++) {
            StudentAnswerMark answerMark = studentAnswerMarks.get(h);
            int answerType = answerMark.getAnswerType();
            int answerFeature = answerMark.getAnswerFeature();
            //学生作答
            ArrayList<String> answers = answerMark.getAnswers();
            //子题分隔
            ArrayList<String> specials = answerMark.getSplits();
            //是否有无答案的子题
            boolean hasUnAnsweredSplit = answerMark.isHasUnAnsweredSplit();
            //满分
            ArrayList<Double> pointScores = answerMark.getPointScores();
            //机器评分,-1：未改分
            ArrayList<Double> machineScores = answerMark.getMachineScores();
            //手动改分，-1：未改分
            ArrayList<Double> scores = answerMark.getScores();

            // The header is added before its content rows; its finish flag is set after they are
            // examined.
            HeadItem headItem = new HeadItem();
            headItem.setPosition(h);
            items.add(headItem);
            // For an image answer, only index 0 of pointScores and scores is read, and the header
            // is finished when that score is at least 0.
            if (answerType == 1) {//图片
                ImgItem imageItem = new ImgItem();
                imageItem.setPosition(h);
                imageItem.setImages(answers);
                imageItem.setTotalScore(pointScores.get(0));
                double score = scores.get(0);
                imageItem.setScore(score);
                headItem.setFinish(score >= 0);
                items.add(imageItem);
            } else {
                // A text answer starts finished, and the first negative score turns the flag off.
                // For example, scores (-1, 5) leave the header unfinished, while (7, 3) keep it
                // finished. pointScores, scores and machineScores must each have at least as many
                // entries as answers.
                headItem.setFinish(true);
                int sz = answers.size();
                for (int i = 0; i < sz; i++) {
                    double pointScore = pointScores.get(i);
                    double score = scores.get(i);
                    if (headItem.isFinish() && score < 0) {
                        headItem.setFinish(false);
                    }
                    TextItem textItem = new TextItem();
                    textItem.setPosition(h);
                    textItem.setIndex(i);
                    // True only when the student gave exactly one answer part. Every row of the
                    // student shares the same splits list.
                    textItem.setSingleAnswerPoint(sz == 1);
                    textItem.setAnswerFeature(answerFeature);
                    textItem.setAnswer(answers.get(i));
                    textItem.setSplits(specials);
                    textItem.setHasUnAnsweredSplit(hasUnAnsweredSplit);
                    textItem.setTotalScore(pointScore);
                    double machineScore = machineScores.get(i);
                    textItem.setMachineScore(machineScore);
                    textItem.setScore(score);
                    items.add(textItem);
                }
            }
            // The separator closes every student, so each block is head, content and then line.
            items.add(new LineItem());
        }
        return items;
    }

    /**
     * 支持单数据更新、全局数据更新
     */
    public static void updateScoreAndState(QuestionAnswerMark questionAnswerMark, ArrayList<IRichItem> items) {
        // A null argument makes the call do nothing. Either argument can be passed alone in a call
        // that should refresh scores.
        if (questionAnswerMark == null || items == null) {
            return;
        }
        ArrayList<StudentAnswerMark> markList = questionAnswerMark.getStudentAnswerMarks();
        int size = markList.size();
        // Running index into items, advanced before each read. For an image student followed by a
        // two-part text student, it visits 0 head, 1 image, 2 line, 3 head, 4 text, 5 text and 6
        // line.
        int i = -1;
        for (int h = 0; h < size; h++) {
            StudentAnswerMark answerMark = markList.get(h);
            int answerType = answerMark.getAnswerType();
            ArrayList<Double> scores = answerMark.getScores();
            // These casts assume the layout from getItems; any other arrangement throws
            // ClassCastException or reads the wrong row.
            HeadItem headItem = (HeadItem) items.get(++i);
            if (answerType == 1) {//图片
                ImgItem imageItem = (ImgItem) items.get(++i);
                double score = scores.get(0);
                // A negative image score leaves both the row's score and the header's finish flag
                // as they were.
                if (score >= 0) {
                    imageItem.setScore(score);
                    headItem.setFinish(true);
                }
            } else {
                // The finish state is recomputed from scores, just as in getItems, so a newly
                // negative score can clear it again.
                headItem.setFinish(true);
                // This loops over scores rather than answers, so the index stays aligned only when
                // both lists have the same length.
                int sz = scores.size();
                for (int j = 0; j < sz; j++) {
                    double score = scores.get(j);
                    if (headItem.isFinish() && score < 0) {
                        headItem.setFinish(false);
                    }
                    ++i;
                    // Negative scores are skipped, which keeps the row's earlier score and leaves
                    // only the header to show it unfinished.
                    if (score >= 0) {
                        ((TextItem) items.get(i)).setScore(score);
                    }
                }
            }
            // Steps over the LineItem that ends this student's block.
            ++i;
        }
    }

}
