/*
 * Works on marking results nested three levels deep: each item has a QuestionAnswerMark, each
 * student a StudentAnswerMark, and each marking slot parallel entries in the scores, machine
 * scores and answers lists, where a negative score means the slot is unmarked. The helpers fill
 * unmarked empty answers with 0, check that every slot has a teacher or machine score, build the
 * submit payload from marked slots, detect empty answers that received points, and build a colored
 * confirmation message. getItemStudentScores pairs markAnswers with PackageContent by the same
 * item, student and slot positions, so both structures must keep matching order and sizes.
 * updateMarkFlag keeps a flattened text of every score in the static sMarkFlag.
 */
package com.zenreren.ai.test.teacher.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.bean.StudentAnswerMark;
import com.zenreren.ai.test.teacher.bean.mark.ItemStudentScore;
import com.zenreren.ai.test.teacher.bean.mark.PackageContent;

import java.util.ArrayList;

/**
 * 评阅分数工具类
 */
public class MarkScoreUtil {

    /**
     * This shared snapshot is written only by updateMarkFlag. It holds every score in nested
     * order, each followed by ", "; scores 2.0 and 0.5 give "2.0, 0.5, ".
     */
    public static String sMarkFlag;

    /**
     * 更新评阅标志
     *
     * @param markAnswers 学生答案信息
     */
    public static void updateMarkFlag(ArrayList<QuestionAnswerMark> markAnswers) {
        // Null input leaves the previous snapshot unchanged.
        if (markAnswers == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        int itemCount = markAnswers.size();
        for (int i = 0; i < itemCount; i++) {
            ArrayList<StudentAnswerMark> ansList = markAnswers.get(i).getStudentAnswerMarks();
            int studentCount = ansList.size();
            for (int j = 0; j < studentCount; j++) {
                ArrayList<Double> scores = ansList.get(j).getScores();
                int size = scores.size();
                for (int k = 0; k < size; k++) {
                    double s = scores.get(k);

                    builder.append(s).append(", ");
                }
            }
        }

        sMarkFlag = builder.toString();
    }

    /**
     * 制作提交的数据格式
     *
     * @param packageContent 题包信息
     * @param markAnswers    学生答案信息
     * @return 提交的数据格式
     */
    public static ArrayList<ItemStudentScore> getItemStudentScores(
            PackageContent packageContent,
            ArrayList<QuestionAnswerMark> markAnswers) {

        ArrayList<ItemStudentScore> itemStudentScoreList = new ArrayList<>();

        ArrayList<PackageContent.ItemContent> itemContentArrayList = packageContent.getItemContents();

        // Item i of markAnswers is matched to item i of the package contents, student j to
        // itemStudents j, and slot k to the package scores k. A package list shorter than the
        // marks throws IndexOutOfBoundsException.
        final int itemCount = markAnswers.size();
        for (int i = 0; i < itemCount; i++) {
            ArrayList<StudentAnswerMark> studentAnswerMarks = markAnswers.get(i).getStudentAnswerMarks();

            PackageContent.ItemContent itemContent = itemContentArrayList.get(i);
            ArrayList<PackageContent.ItemStudent> itemStudentList = itemContent.getItemStudents();

            final int studentCount = studentAnswerMarks.size();
            for (int j = 0; j < studentCount; j++) {
                StudentAnswerMark studentAnswerMark = studentAnswerMarks.get(j);
                PackageContent.ItemStudent itemStudent = itemStudentList.get(j);

                ArrayList<PackageContent.ItemMark> scoreList = itemStudent.getScores();
                ArrayList<Double> scores = studentAnswerMark.getScores();

                final int scoreCount = scores.size();
                ArrayList<ItemStudentScore.ItemScore> itemScores = new ArrayList<>(scoreCount);
                for (int k = 0; k < scoreCount; k++) {
                    double score = scores.get(k);

                    // Negative scores are unmarked and left out, and the ItemMark at the same slot
                    // supplies the item index. For example, scores [3, -1, 2] give two entries
                    // carrying the item indexes of slots 0 and 2.
                    if (score < 0) {
                        continue;
                    }

                    PackageContent.ItemMark itemMark = scoreList.get(k);

                    ItemStudentScore.ItemScore itemScore = new ItemStudentScore.ItemScore();
                    itemScore.setItemIndex(itemMark.getItemIndex());
                    itemScore.setTeacherScore(score);

                    itemScores.add(itemScore);
                }

                if (itemScores.isEmpty()) {
                    // 该生该题没有已评分的项
                    continue;
                }

                // 制作提交的数据格式
                ItemStudentScore itemStudentScore = new ItemStudentScore();
                itemStudentScore.setIndex(itemContent.getIndex());
                itemStudentScore.setStudentId(itemStudent.getStudentId());
                itemStudentScore.setItemScores(itemScores);

                itemStudentScoreList.add(itemStudentScore);
            }
        }

        itemStudentScoreList.trimToSize();

        return itemStudentScoreList;
    }

    /**
     * 评阅结果能否提交
     *
     * @param markAnswers 评阅结果
     * @return true 可以提交，相反不行
     */
    public static boolean canSubmit(ArrayList<QuestionAnswerMark> markAnswers) {
        // Returns true for an empty list. machineScores must be at least as long as scores.
        final int itemCount = markAnswers.size();
        for (int i = 0; i < itemCount; i++) {
            ArrayList<StudentAnswerMark> studentAnswerMarks = markAnswers.get(i).getStudentAnswerMarks();

            final int studentCount = studentAnswerMarks.size();
            for (int j = 0; j < studentCount; j++) {
                StudentAnswerMark studentAnswerMark = studentAnswerMarks.get(j);

                ArrayList<Double> machineScores = studentAnswerMark.getMachineScores();
                ArrayList<Double> scores = studentAnswerMark.getScores();

                final int scoreCount = scores.size();
                for (int k = 0; k < scoreCount; k++) {
                    double ms = machineScores.get(k);
                    double s = scores.get(k);

                    // 有题目未评分，不能提交
                    if (ms < 0 && s < 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 评阅结果是否存在未作答区域给分大于0的情况
     *
     * @param markAnswers 评阅结果
     * @return true 存在，相反不存在
     */
    public static boolean noAnswerButScore(ArrayList<QuestionAnswerMark> markAnswers) {
        final int itemCount = markAnswers.size();
        for (int i = 0; i < itemCount; i++) {
            ArrayList<StudentAnswerMark> studentAnswerMarks = markAnswers.get(i).getStudentAnswerMarks();

            final int studentCount = studentAnswerMarks.size();
            for (int j = 0; j < studentCount; j++) {
                StudentAnswerMark studentAnswerMark = studentAnswerMarks.get(j);

                // Only answer type 0 is checked, where answers run parallel to scores. An empty or
                // null answer with a score above 0 returns true at once, and other types are
                // skipped.
                int type = studentAnswerMark.getAnswerType();

                ArrayList<String> answers = studentAnswerMark.getAnswers();
                ArrayList<Double> scores = studentAnswerMark.getScores();

                if (type == 0) {
                    final int size = scores.size();
                    for (int k = 0; k < size; k++) {
                        String ans = answers.get(k);
                        double score = scores.get(k);

                        if (TextUtils.isEmpty(ans) && score > 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取提交信息
     *
     * @param markAnswers 评阅结果
     * @return 用于显示的提交信息
     */
    public static CharSequence getSubmitMsg(ArrayList<QuestionAnswerMark> markAnswers) {
        String noAnsMsg;
        // 是否未作答但给分的判断
        if (noAnswerButScore(markAnswers)) {
            noAnsMsg = "存在题目未作答，评分却大于0的情况，\n";
        } else {
            noAnsMsg = null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString ss1 = new SpannableString("提交评阅");
        ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6600")),
                0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 本次阅卷共x个小题，还有y个小题、z个学生作答结果未评阅，
        // 确定提交结果吗？
        int all = markAnswers.size();

        // Holds the ids of students with at least one unmarked slot in any item, each id once. A
        // student missing marks in three items therefore counts as one.
        ArrayList<String> ids = new ArrayList<>();
        int complete = 0;
        for (int i = 0; i < all; i++) {
            ArrayList<StudentAnswerMark> studentAnswerMarks = markAnswers.get(i).getStudentAnswerMarks();

            // An item counts as complete only when every slot of every student is 0 or above.
            boolean itemComplete = true;
            final int studentCount = studentAnswerMarks.size();
            for (int j = 0; j < studentCount; j++) {
                StudentAnswerMark studentAnswerMark = studentAnswerMarks.get(j);

                ArrayList<Double> scores = studentAnswerMark.getScores();

                boolean studentComplete = true;

                final int scoreCount = scores.size();
                for (int k = 0; k < scoreCount; k++) {
                    double score = scores.get(k);

                    // The first negative slot marks both the student and the item incomplete and
                    // ends that student's slot scan.
                    if (score < 0) {
                        itemComplete = false;
                        studentComplete = false;
                        break;
                    }
                }

                if (!studentComplete) {
                    String uuid = studentAnswerMark.getStudentId();
                    if (!ids.contains(uuid)) {
                        ids.add(uuid);
                    }
                }
            }

            if (itemComplete) {
                ++complete;
            }
        }

        int studentCount = ids.size();
        // For example, 5 items with 3 fully marked give unComplete 2; that count and the distinct
        // student count are shown in their own color.
        int unComplete = all - complete;

        // With unmarked items the message gives the total, the unmarked items and the students,
        // and adds the warning line when noAnswerButScore holds. Otherwise it gives the warning,
        // if any, and a note that scores cannot be changed after submitting. Both branches end
        // with the colored submit phrase.
        if (unComplete > 0) {
            // 还有小题未评完
            SpannableString ss2 = new SpannableString(String.valueOf(unComplete));
            ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#3399ff")),
                    0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString ss3 = new SpannableString(String.valueOf(studentCount));
            ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#3399ff")),
                    0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (noAnsMsg != null) {
                builder.append("本次阅卷共").append(String.valueOf(all)).append("个小题，\n")
                        .append("还有").append(ss2).append("个小题、\n")
                        .append(ss3).append("个学生作答结果未评阅，\n")
                        .append(noAnsMsg)
                        .append("您确定").append(ss1).append("结果吗？");
            } else {
                builder.append("本次阅卷共").append(String.valueOf(all)).append("个小题，\n")
                        .append("还有").append(ss2).append("个小题、\n")
                        .append(ss3).append("个学生作答结果未评阅，\n")
                        .append("您确定").append(ss1).append("结果吗？");
            }
        } else {
            // 所有小题评完
            if (noAnsMsg != null) {
                builder.append(noAnsMsg);
            }

            builder.append("提交评阅结果后，将无法修改评分。\n")
                    .append("您确定").append(ss1).append("结果吗？");
        }

        // The builder itself is returned as the CharSequence, so its color spans stay with the
        // text.
        return builder;
    }

    /**
     * 为作答区域为空的给定默认给分为0
     *
     * @param markAnswers 评阅结果
     * @return 是否有评分被修改
     */
    public static boolean updateScoreForEmptyAnswer(ArrayList<QuestionAnswerMark> markAnswers) {
        // Scores are changed in place in the caller's lists, and only on slots where the machine
        // score and the teacher score are both negative.
        boolean isChanged = false;

        final int itemCount = markAnswers.size();
        for (int i = 0; i < itemCount; i++) {
            ArrayList<StudentAnswerMark> studentAnswerMarks = markAnswers.get(i).getStudentAnswerMarks();

            final int studentCount = studentAnswerMarks.size();
            for (int j = 0; j < studentCount; j++) {
                StudentAnswerMark studentAnswerMark = studentAnswerMarks.get(j);

                int type = studentAnswerMark.getAnswerType();

                ArrayList<String> answers = studentAnswerMark.getAnswers();
                ArrayList<Double> machineScores = studentAnswerMark.getMachineScores();
                ArrayList<Double> scores = studentAnswerMark.getScores();

                final int scoreCount = scores.size();
                for (int k = 0; k < scoreCount; k++) {
                    double ms = machineScores.get(k);
                    double s = scores.get(k);

                    // Type 0 checks each slot's own answer string. Type 1 requires the whole
                    // answers list to be null or empty, which then covers every slot. Any other
                    // type is never changed.
                    if (type == 0) {
                        String ans = answers.get(k);

                        if (TextUtils.isEmpty(ans) && ms < 0 && s < 0) {
                            scores.set(k, 0.0);
                        } else {
                            continue;
                        }
                    } else if (type == 1) {
                        if ((answers == null || answers.isEmpty()) && ms < 0 && s < 0) {
                            scores.set(k, 0.0);
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }

                    // Reached only after a set, so a true result means at least one slot was
                    // changed.
                    isChanged = true;
                }
            }
        }

        return isChanged;
    }
}
