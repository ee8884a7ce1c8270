/*
 * Settings object handed to QuestionContext, whose constructor passes it on to QuestionDelegate.
 * Each setter returns this so settings can be chained in one expression, and each getter returns
 * the stored value unchanged. The two path prefixes are normalised on the way in to end with a
 * slash, so file names can be appended directly.
 */
package com.zenreren.ai.test.question.bank.api;

import com.zenreren.ai.test.question.bank.bean.Answer;

import java.util.ArrayList;

public class ParameterConfig {

    private int mode; // 展示模式 0答题模式 1阅卷模式

    private int answerMode;

    private String imagePathPrefix = "";// 图片前缀

    private String audioPathPrefix = "";// 音频前缀

    /**
     * index, smallIndex and pointIndex form one position, the same triple that
     * QuestionContext.skipTo takes and OnQuestionChangeListener.onQuestionIndexChanged reports.
     */
    private int index;

    private int smallIndex;

    private int pointIndex;

    private ArrayList<Answer> answers;

    /**
     * Defaults to true when setStudent is never called.
     */
    private boolean isStudent = true;

    private IUploader uploader;

    private IExtraCallback extraCallback;

    public int getMode() {
        return mode;
    }

    public ParameterConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getAnswerMode() {
        return answerMode;
    }

    public ParameterConfig setAnswerMode(int answerMode) {
        this.answerMode = answerMode;
        return this;
    }

    public String getImagePathPrefix() {
        return imagePathPrefix;
    }

    public ParameterConfig setImagePathPrefix(String imagePathPrefix) {
        // Appends a slash only when it is missing, e.g. "img" becomes "img/" while "img/" is kept
        // as is; a null argument throws NullPointerException at endsWith.
        this.imagePathPrefix = !imagePathPrefix.endsWith("/") ? imagePathPrefix + "/" : imagePathPrefix;
        return this;
    }

    public String getAudioPathPrefix() {
        return audioPathPrefix;
    }

    public ParameterConfig setAudioPathPrefix(String audioPathPrefix) {
        // Same slash rule as setImagePathPrefix, e.g. "audio" becomes "audio/".
        this.audioPathPrefix = !audioPathPrefix.endsWith("/") ? audioPathPrefix + "/" : audioPathPrefix;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public ParameterConfig setIndex(int index) {
        this.index = index;
        return this;
    }

    public int getSmallIndex() {
        return smallIndex;
    }

    public ParameterConfig setSmallIndex(int smallIndex) {
        this.smallIndex = smallIndex;
        return this;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public ParameterConfig setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
        return this;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    /**
     * The caller's list itself is stored, not a copy, so later changes to it are visible through
     * getAnswers.
     */
    public ParameterConfig setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
        return this;
    }

    public boolean isStudent() {
        return isStudent;
    }

    public ParameterConfig setStudent(boolean student) {
        isStudent = student;
        return this;
    }

    public IUploader getUploader() {
        return uploader;
    }

    public ParameterConfig setUploader(IUploader uploader) {
        this.uploader = uploader;
        return this;
    }

    public IExtraCallback getExtraCallback() {
        return extraCallback;
    }

    public ParameterConfig setExtraCallback(IExtraCallback extraCallback) {
        this.extraCallback = extraCallback;
        return this;
    }
}
