/*
 * Holds the filter values of the "more" section's screening row, which header id 1 groups and data
 * type 2 draws. The date and times are plain strings that are never parsed or checked, so whatever
 * format the adapter writes comes back unchanged.
 */
package com.zenreren.ai.test.student.bean.intellect;

import com.zenreren.ai.test.student.ui.adapter.IIntellect;

/**
 * The filter row of the "more" section (header 1): the search date and the time range. It starts
 * closed, like the section it belongs to.
 */
public class IntellectScreen implements IIntellect {

    /**
     * Defaults to false, the closed state, until setOpen is called.
     */
    private boolean isOpen;
    private String date;
    private String startTime;
    private String endTime;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int getHeaderId() {
        return 1;
    }

    @Override
    public int getDataType() {
        // View type 2 in AppointmentIntellectAdapter.
        return 2;
    }
}
