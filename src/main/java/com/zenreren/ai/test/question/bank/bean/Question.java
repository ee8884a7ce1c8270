/*
 * Models one sub-question inside a major question: its stem, options, audio, explanation, scores,
 * standard answers, playback task and learner answer. The major, section and small position
 * indexes are fixed by the constructor and have only getters. Every other field is filled in
 * afterwards through setters. CommonHtmlCreator reads the stem, index labels, standard answers and
 * answer object when it builds underline markup.
 */
package com.zenreren.ai.test.question.bank.bean;

import java.util.ArrayList;

public class Question {

    private String topicId;                 // 题目标识
    private int index;                      // 单大题内的题目标识
    private String stem;                    // 单大题内题目的子题干
    /**
     * CommonHtmlCreator takes labels from this list. With fewer than two entries it uses the first
     * entry or a generated "(n)" label, and with two or more it takes one entry per blank, so such
     * a list needs at least as many entries as blanks.
     */
    private ArrayList<String> indexList;    // 单大题内题目的子题号
    private String audio;                   // 单大题内题目的子音频
    private String analyze;                 // 单大题内题目的子解析
    private ArrayList<QuestionOption> options;  // 单大题内题目的子选项
    private double totalScore;              // 单大题内题目的子总分
    private ArrayList<Double> pointTotalScores; // 与子答案一一对应的总分集合
    /**
     * Its size is the number of "____" blanks CommonHtmlCreator expects in the stem before it adds
     * span markup, and null counts as zero blanks.
     */
    private ArrayList<String> standardAnswer;   // 标准答案集合
    private ArrayList<String> analyzes;     // 答案分析数组，句型转换、填空题解析有用
    private PlayTask playTask;              // 当前大题播放任务
    private int answerType;                 // 大题内题目的答题类型
    /**
     * For match layouts, CommonHtmlCreator reads this object's text list by blank position and
     * appends entry i after the i-th label when that entry is not empty.
     */
    private Answer answer;                  // 音频答题必须要用到的答案数据
    /**
     * This is the only field given a starting value, so stems show unless a caller turns them off.
     */
    private boolean showStem = true;        // 是否展示题干

    // ---- 自定义属性  ------

    private int bigIndex;                   // 大题标识
    private int sectionIndex;               // 章节标识
    private int smallIndex;                 // 小题标识

    /**
     * The three position indexes have no setters, so they cannot change after construction.
     */
    public Question(int bigIndex, int sectionIndex, int smallIndex) {
        this.bigIndex = bigIndex;
        this.sectionIndex = sectionIndex;
        this.smallIndex = smallIndex;
    }

    public int getBigIndex() {
        return this.bigIndex;
    }

    public int getSectionIndex() {
        return this.sectionIndex;
    }

    public int getSmallIndex() {
        return this.smallIndex;
    }

    public boolean isShowStem() {
        return showStem;
    }

    public void setShowStem(boolean showStem) {
        this.showStem = showStem;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public PlayTask getPlayTask() {
        return playTask;
    }

    public void setPlayTask(PlayTask playTask) {
        this.playTask = playTask;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public ArrayList<QuestionOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<QuestionOption> options) {
        this.options = options;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public ArrayList<Double> getPointTotalScores() {
        return pointTotalScores;
    }

    public void setPointTotalScores(ArrayList<Double> pointTotalScores) {
        this.pointTotalScores = pointTotalScores;
    }

    public ArrayList<String> getStandardAnswer() {
        return standardAnswer;
    }

    public void setStandardAnswer(ArrayList<String> standardAnswer) {
        this.standardAnswer = standardAnswer;
    }

    public String getAnalyze() {
        return analyze;
    }

    public void setAnalyze(String analyze) {
        this.analyze = analyze;
    }

    public ArrayList<String> getAnalyzes() {
        return analyzes;
    }

    public void setAnalyzes(ArrayList<String> analyzes) {
        this.analyzes = analyzes;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public ArrayList<String> getIndexList() {
        return indexList;
    }

    public void setIndexList(ArrayList<String> indexList) {
        this.indexList = indexList;
    }
}
