/*
 * Represents one test as an ITesting row of data type 1, carrying the test number, displayed
 * sequence number, open flag, paper name and result data. measurePaperName stores a text width
 * that the caller supplies. Nothing here keeps that width in step with paperName, so it has to be
 * set again whenever the name changes.
 */
package com.zenreren.ai.test.teacher.bean.testing;

import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.ui.adapter.ITesting;

public class TestItem implements ITesting {
    private int testNumber;//测试的编号
    private int testIndex;//主界面显示的序号
    private boolean isOpen;
    private String paperName;//试卷名
    private float measurePaperName;//记录文本宽度
    /**
     * Result data for this test, taken from StuTestInfoTea; this class only stores it and returns
     * it.
     */
    private StuTestInfoTea.TestResultTea testResultTea;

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

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public float getMeasurePaperName() {
        return measurePaperName;
    }

    public void setMeasurePaperName(float measurePaperName) {
        this.measurePaperName = measurePaperName;
    }

    public StuTestInfoTea.TestResultTea getTestResultTea() {
        return testResultTea;
    }

    public void setTestResultTea(StuTestInfoTea.TestResultTea testResultTea) {
        this.testResultTea = testResultTea;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
