/*
 * Holds one question for marking: its content text, the standard answers and every student's
 * marking record, plus an int flag. It has no logic of its own. The list setters keep the caller's
 * list rather than copying it, and the getters return that same list.
 */
package com.zenreren.ai.test.score.mark.bean;

import java.util.ArrayList;

public class QuestionAnswerMark {
    private String content;// 题目内容及答案
    /**
     * Each entry may hold several accepted answers joined by "$/". MarkDelegate splits them apart
     * when it builds the reference-answer HTML.
     */
    private ArrayList<String> standardAnswers;// 标准答案
    private ArrayList<StudentAnswerMark> studentAnswerMarks;// 学生答案

    private int tipFlag;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getStandardAnswers() {
        return standardAnswers;
    }

    public void setStandardAnswers(ArrayList<String> standardAnswers) {
        this.standardAnswers = standardAnswers;
    }

    public ArrayList<StudentAnswerMark> getStudentAnswerMarks() {
        return studentAnswerMarks;
    }

    public void setStudentAnswerMarks(ArrayList<StudentAnswerMark> studentAnswerMarks) {
        this.studentAnswerMarks = studentAnswerMarks;
    }

    public int getTipFlag() {
        return tipFlag;
    }

    public void setTipFlag(int tipFlag) {
        this.tipFlag = tipFlag;
    }

    @Override
    public String toString() {
        return "QuestionAnswerMark{" +
                "content='" + content + '\'' +
                ", standardAnswers=" + standardAnswers +
                ", studentAnswerMarks=" + studentAnswerMarks +
                ", tipFlag=" + tipFlag +
                '}';
    }
}
