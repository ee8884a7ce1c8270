/*
 * Marks the empty-result row of the "more" section: header id 1 groups it under that section, and
 * data type 3 selects its layout.
 */
package com.zenreren.ai.test.student.bean.intellect;

import com.zenreren.ai.test.student.ui.adapter.IIntellect;

/**
 * Placeholder row of the "more" section (header 1) when a search gives no rooms; fail picks the
 * failed image instead of the empty one.
 */
public class IntellectNull implements IIntellect {

    private boolean isOpen;
    /**
     * False by default, so a new row shows the empty state until setFail(true) switches it to the
     * failed one.
     */
    private boolean isFail;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isFail() {
        return isFail;
    }

    public void setFail(boolean fail) {
        isFail = fail;
    }

    @Override
    public int getHeaderId() {
        return 1;
    }

    @Override
    public int getDataType() {
        // View type 3 in AppointmentIntellectAdapter.
        return 3;
    }
}
