/*
 * Holds one scored answer as ResultParse fills it and onRecordEnd delivers it: either an error
 * text or the score values, plus the audio path and the caller's extra object. A sub-score of -1
 * means the reply had no value for it. When the reply has an error, or holds neither error nor
 * result, the numbers keep Java's defaults of zero.
 */
package com.zenreren.ai.test.xs.oral.evaluate.bean;

public class EvaluateResult {

    /**
     * Absolute path of the recorded file, or null when recording started with no target file.
     */
    private String audioPath;
    /**
     * Set only from an error reply, and then the score fields stay at zero rather than -1.
     */
    private String error;
    /**
     * Already scaled to the question's total score, not a percentage.
     */
    private double score; // 评测得分
    /**
     * Milliseconds, converted from the engine's seconds.
     */
    private long duration;
    private int fluency;
    private int integrity;
    /**
     * Integer part of the engine's overall percentage, so it is not scaled like score.
     */
    private int accuracy;
    private int rhythm;
    private String recognition; // 识别文本
    private String analysis; // 分析 JSON
    /**
     * Whatever the Evaluate item carried, attached unchanged by EvaluateContext.
     */
    private Object extra;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getRhythm() {
        return rhythm;
    }

    public void setRhythm(int rhythm) {
        this.rhythm = rhythm;
    }

    public String getRecognition() {
        return recognition;
    }

    public void setRecognition(String recognition) {
        this.recognition = recognition;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "EvaluateResult{" +
                "audioPath='" + audioPath + '\'' +
                ", error='" + error + '\'' +
                ", score=" + score +
                ", duration=" + duration +
                ", fluency=" + fluency +
                ", integrity=" + integrity +
                ", accuracy=" + accuracy +
                ", rhythm=" + rhythm +
                ", recognition='" + recognition + '\'' +
                ", analysis='" + analysis + '\'' +
                ", extra=" + extra +
                '}';
    }
}
