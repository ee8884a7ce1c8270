/*
 * Mutable IResult bean for one test row: a StuAllScoreAPI.ScoreInfo entry, its index and number,
 * an open flag, a pass score and a float measurePaperName value. getDataType returns 1, which
 * separates it from TaskResult (0).
 */
package com.zenreren.ai.test.student.bean.result;

import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.ui.adapter.IResult;

public class TestResult implements IResult{

    private StuAllScoreAPI.ScoreInfo scoreInfo;
    private int testIndex;
    private int testNumber;
    private boolean isOpen;
    /**
     * Held as a double with no link to scoreInfo; nothing in this class compares the two.
     */
    private double passScore;
    /**
     * Held as a float; setMeasurePaperName and getMeasurePaperName pass float values through
     * unchanged.
     */
    private float measurePaperName;

    public int getTestNumber() {
        return testNumber;
    }

    public void setTestNumber(int testNumber) {
        this.testNumber = testNumber;
    }

    public int getTestIndex() {
        return testIndex;
    }

    public void setTestIndex(int testIndex) {
        this.testIndex = testIndex;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public StuAllScoreAPI.ScoreInfo getScoreInfo() {
        return scoreInfo;
    }

    public void setScoreInfo(StuAllScoreAPI.ScoreInfo scoreInfo) {
        this.scoreInfo = scoreInfo;
    }

    public double getPassScore() {
        return passScore;
    }

    public void setPassScore(double passScore) {
        this.passScore = passScore;
    }

    public float getMeasurePaperName() {
        return measurePaperName;
    }

    public void setMeasurePaperName(float measurePaperName) {
        this.measurePaperName = measurePaperName;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
