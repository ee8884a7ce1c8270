/*
 * Describes a whole test paper: a question number, the list of major questions, answers collected
 * for audio questions, the listening audio count and pre-listen wait, whether the question bank
 * was custom-assigned, and the range of sub-questions a listening audio covers. Fields are read
 * and written through plain accessors that do no validation.
 */
package com.zenreren.ai.test.question.bank.bean;

import java.util.ArrayList;

/**
 * Description: 试卷实体
 */
public class PaperTask {

    private int questionNumber;                 // 题号
    private ArrayList<WholeQuestion> wholeQuestions;    // 完整的大题
    private ArrayList<Answer> mediaAnswers;            // 音频题返回答案数据集合
    private int listenerAudioNumber;            // 听力音频数
    private int startListenWait;                // 试听等待时长
    private boolean isCustomize;                // 是否自定义分配的题库
    /**
     * Stored and returned as the same array reference with no length check, so a caller that edits
     * the returned array changes the paper's range as well.
     */
    private int[] listenIndexArea;             // 听力音频播放小题区间（起始，结束）

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public ArrayList<WholeQuestion> getWholeQuestions() {
        return wholeQuestions;
    }

    public void setWholeQuestions(ArrayList<WholeQuestion> wholeQuestions) {
        this.wholeQuestions = wholeQuestions;
    }

    public ArrayList<Answer> getMediaAnswers() {
        return mediaAnswers;
    }

    public void setMediaAnswers(ArrayList<Answer> mediaAnswers) {
        this.mediaAnswers = mediaAnswers;
    }

    public int getListenerAudioNumber() {
        return listenerAudioNumber;
    }

    public void setListenerAudioNumber(int listenerAudioNumber) {
        this.listenerAudioNumber = listenerAudioNumber;
    }

    public int getStartListenWait() {
        return startListenWait;
    }

    public void setStartListenWait(int startListenWait) {
        this.startListenWait = startListenWait;
    }

    public boolean isCustomize() {
        return isCustomize;
    }

    public void setCustomize(boolean customize) {
        isCustomize = customize;
    }

    public int[] getListenIndexArea() {
        return listenIndexArea;
    }

    public void setListenIndexArea(int[] listenIndexArea) {
        this.listenIndexArea = listenIndexArea;
    }
}
