/*
 * Describes one section header of the intellect list by its title, open flag and an inclusive
 * index range of rows; for example, startIndex 2 and endIndex 5 cover four rows.
 */
package com.zenreren.ai.test.student.bean.intellect;

/**
 * One sticky header of the intellect list: its title, whether its section is open, and the first
 * and last list index (both inclusive) of the rows it covers.
 */
public class IntellectSort {

    /**
     * Both indexes default to 0, which reads as a one-row range at index 0.
     */
    private int startIndex;
    private int endIndex;
    private String text;
    private boolean isOpen;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
