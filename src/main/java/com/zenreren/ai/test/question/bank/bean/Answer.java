/*
 * Holds one learner response to a question: text answers, image answers kept as remote addresses
 * with matching local paths, an optional recording with its local path, the score awarded and
 * per-point scores. It is a plain mutable holder with no checks, and each getter returns the
 * stored reference, so a list a caller receives is the same list this object holds.
 */
package com.zenreren.ai.test.question.bank.bean;

import java.util.ArrayList;

public class Answer {
    private ArrayList<String> answer;       // 文本作答
    private ArrayList<String> imageAnswer;  // 图片地址
    private ArrayList<String> imageLocal;   // 本地路径
    private String record;                  // 录音地址
    private String recordLocal;             // 本地路径
    /**
     * A primitive double, so it reads 0.0 until set, while the list and string fields start as
     * null.
     */
    private double score;                   // 单答案对应得分
    private ArrayList<Double> pointScores;  // 子答案对应得分，列表里面的顺序应该与子答案的顺序对应

    public ArrayList<String> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<String> answer) {
        this.answer = answer;
    }

    public ArrayList<String> getImageAnswer() {
        return imageAnswer;
    }

    public void setImageAnswer(ArrayList<String> imageAnswer) {
        this.imageAnswer = imageAnswer;
    }

    public ArrayList<String> getImageLocal() {
        return imageLocal;
    }

    public void setImageLocal(ArrayList<String> imageLocal) {
        this.imageLocal = imageLocal;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getRecordLocal() {
        return recordLocal;
    }

    public void setRecordLocal(String recordLocal) {
        this.recordLocal = recordLocal;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public ArrayList<Double> getPointScores() {
        return pointScores;
    }

    public void setPointScores(ArrayList<Double> pointScores) {
        this.pointScores = pointScores;
    }
}
