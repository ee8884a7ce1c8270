/*
 * Represents one student as an ITesting row of data type 0, while TestItem reports 1. It only
 * stores what its builder sets: the student's test data, the displayed sequence number, the
 * student number, an open flag and the indices of its child entries. No method here changes these
 * values on its own.
 */
package com.zenreren.ai.test.teacher.bean.testing;

import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.ui.adapter.ITesting;

public class StuItem implements ITesting {

    private int stuIndex;//主界面显示的序号
    private int stuNumber;//学号
    private boolean isOpen;
    private int[] testIndexArray;//存子条目的下标
    private StuTestInfoTea stuTestInfoTea;


    public int getStuNumber() {
        return stuNumber;
    }

    public void setStuNumber(int stuNumber) {
        this.stuNumber = stuNumber;
    }

    public int getStuIndex() {
        return stuIndex;
    }

    public void setStuIndex(int stuIndex) {
        this.stuIndex = stuIndex;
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

    public StuTestInfoTea getStuTestInfoTea() {
        return stuTestInfoTea;
    }

    public void setStuTestInfoTea(StuTestInfoTea stuTestInfoTea) {
        this.stuTestInfoTea = stuTestInfoTea;
    }

    @Override
    public int getDataType() {
        return 0;
    }
}
