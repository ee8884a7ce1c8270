/*
 * Rich item of type 2 describing one answer point: its index, its answer text and split points,
 * the point's total score, the machine score and the score given. It also flags whether some
 * splits lack an answer and whether the question has only one scoring point. Every field is plain
 * state set and read through accessors, with no range checks such as score against totalScore.
 */
package com.zenreren.ai.test.score.mark.bean.rich;

import java.util.ArrayList;

public class TextItem extends IRichItem {
    private int index;

    private double totalScore;// 得分点总分
    private double machineScore;// 机器给分

    private int answerFeature;

    private String answer;// 当前给定的答案
    /**
     * The list passed to setSplits is kept by reference, not copied.
     */
    private ArrayList<String> splits;// 答案分割点
    private boolean hasUnAnsweredSplit;// 是否有一些分割点无答案
    private boolean isSingleAnswerPoint;// 是否只有一个得分点


    /**
     * Not clamped here: a value above totalScore or below zero is kept as it is.
     */
    private double score;// 给的分数

    public TextItem() {
        setType(2);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSingleAnswerPoint() {
        return isSingleAnswerPoint;
    }

    public void setSingleAnswerPoint(boolean singleAnswerPoint) {
        isSingleAnswerPoint = singleAnswerPoint;
    }

    public int getAnswerFeature() {
        return answerFeature;
    }

    public void setAnswerFeature(int answerFeature) {
        this.answerFeature = answerFeature;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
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

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public double getMachineScore() {
        return machineScore;
    }

    public void setMachineScore(double machineScore) {
        this.machineScore = machineScore;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
