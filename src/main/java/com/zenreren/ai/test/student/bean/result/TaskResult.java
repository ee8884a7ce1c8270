/*
 * Mutable IResult bean for a task row, carrying its number and index, an array of test indexes, an
 * open flag and a StuAllScoreAPI object. getDataType returns 0, unlike TestResult, which returns
 * 1.
 */
package com.zenreren.ai.test.student.bean.result;

import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.ui.adapter.IResult;

public class TaskResult implements IResult{

    private int taskNumber;
    private int taskIndex;
    /**
     * The array reference is stored and returned as passed, so changes the caller makes to the
     * array after setTestIndexArray show through getTestIndexArray.
     */
    private int[] testIndexArray;
    private boolean isOpen;
    private StuAllScoreAPI stuAllScoreAPI;

    public int getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public int[] getTestIndexArray() {
        return testIndexArray;
    }

    public void setTestIndexArray(int[] testIndexArray) {
        this.testIndexArray = testIndexArray;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public StuAllScoreAPI getStuAllScoreAPI() {
        return stuAllScoreAPI;
    }

    public void setStuAllScoreAPI(StuAllScoreAPI stuAllScoreAPI) {
        this.stuAllScoreAPI = stuAllScoreAPI;
    }

    @Override
    public int getDataType() {
        return 0;
    }
}
