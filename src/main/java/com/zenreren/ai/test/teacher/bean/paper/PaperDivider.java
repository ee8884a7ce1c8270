/*
 * Marks a separator row in the paper-analysis list by reporting data type 3.
 */
package com.zenreren.ai.test.teacher.bean.paper;

import com.zenreren.ai.test.teacher.ui.adapter.IPaper;

public class PaperDivider implements IPaper {

    @Override
    public int getDataType() {
        return 3;
    }
}
