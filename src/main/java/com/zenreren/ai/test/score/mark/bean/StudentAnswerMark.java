/*
 * Carries one student's answer to a question, with its split points and three score lists:
 * per-point full scores, machine scores and manual scores. It is a plain bean. Setters store the
 * given lists without copying and getters return them as they are, so a change made through a
 * returned list alters this record. toString prints every field, including the lists.
 */
package com.zenreren.ai.test.score.mark.bean;

import java.util.ArrayList;

public class StudentAnswerMark {
    private String studentId;
    /**
     * answerType and answerFeature are raw ints with no range checks here; answerFeature also
     * exists on TextItem.
     */
    private int answerType;
    private int answerFeature;
    /**
     * No field is initialised here, so every list stays null until its setter is called.
     */
    private ArrayList<String> answers;// 学生答案
    private ArrayList<String> splits;// 答案分割点
    private boolean hasUnAnsweredSplit;// 是否有一些分割点无答案
    /**
     * Nothing here makes pointScores, machineScores and scores the same length, so code that reads
     * them by index must check that itself.
     */
    private ArrayList<Double> pointScores;// 得分点分数
    private ArrayList<Double> machineScores;// 机器分数对应着得分点
    private ArrayList<Double> scores;// 人工得分对应着机器分

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public int getAnswerFeature() {
        return answerFeature;
    }

    public void setAnswerFeature(int answerFeature) {
        this.answerFeature = answerFeature;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    public ArrayList<String> getSplits() {
        return splits;
    }

    public void setSplits(ArrayList<String> splits) {
        this.splits = splits;
    }

    public boolean isHasUnAnsweredSplit() {
        return hasUnAnsweredSplit;
    }

    public void setHasUnAnsweredSplit(boolean hasUnAnsweredSplit) {
        this.hasUnAnsweredSplit = hasUnAnsweredSplit;
    }

    public ArrayList<Double> getPointScores() {
        return pointScores;
    }

    public void setPointScores(ArrayList<Double> pointScores) {
        this.pointScores = pointScores;
    }

    public ArrayList<Double> getMachineScores() {
        return machineScores;
    }

    public void setMachineScores(ArrayList<Double> machineScores) {
        this.machineScores = machineScores;
    }

    public ArrayList<Double> getScores() {
        return scores;
    }

    public void setScores(ArrayList<Double> scores) {
        this.scores = scores;
    }

    @Override
    public String toString() {
        return "StudentAnswerMark{" +
                "studentId='" + studentId + '\'' +
                ", answerType=" + answerType +
                ", answerFeature=" + answerFeature +
                ", answers=" + answers +
                ", splits=" + splits +
                ", hasUnAnsweredSplit=" + hasUnAnsweredSplit +
                ", pointScores=" + pointScores +
                ", machineScores=" + machineScores +
                ", scores=" + scores +
                '}';
    }
}
