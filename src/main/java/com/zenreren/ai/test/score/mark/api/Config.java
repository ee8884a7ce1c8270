/*
 * Holds the marking screen's settings as a fluent builder: each setter stores its value and
 * returns the same Config, and each getter hands the value back unchanged. Nothing is checked, so
 * a zero question count, a state other than 0 or 1, or a null IPostMark is stored as given and
 * left to whoever reads the config.
 */
package com.zenreren.ai.test.score.mark.api;

/**
 * 评阅配置
 * <p>
 * What the marking screen shows: the number of questions (one page each), the question name and
 * total score, the state (0 marking, 1 read-only) and the source of each question's answers.
 */
public class Config {
    private int mQuestionNumber;// 小题数量
    private int mState;// 阅卷状态：0 可评阅，1 只读
    private String mQuestionName;// 题目名称
    private double mQuestionTotalScore;// 题目总分
    private IPostMark mPostMark;// 评阅数据来源

    public int getQuestionNumber() {
        return mQuestionNumber;
    }

    /**
     * Returns this rather than a copy, so new Config().setQuestionNumber(3).setState(0) configures
     * a single object.
     */
    public Config setQuestionNumber(int questionNumber) {
        mQuestionNumber = questionNumber;
        return this;
    }

    public int getState() {
        return mState;
    }

    public Config setState(int state) {
        mState = state;
        return this;
    }

    public String getQuestionName() {
        return mQuestionName;
    }

    public Config setQuestionName(String questionName) {
        mQuestionName = questionName;
        return this;
    }

    public double getQuestionTotalScore() {
        return mQuestionTotalScore;
    }

    public Config setQuestionTotalScore(double questionTotalScore) {
        mQuestionTotalScore = questionTotalScore;
        return this;
    }

    public IPostMark getPostMark() {
        return mPostMark;
    }

    public Config setPostMark(IPostMark postMark) {
        mPostMark = postMark;
        return this;
    }
}
