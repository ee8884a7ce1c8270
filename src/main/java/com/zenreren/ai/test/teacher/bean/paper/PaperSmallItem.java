/*
 * Holds one question's analysis as a list row of data type 2, with two flags set when the row list
 * is built: whether it is the last question of its kind, and whether the question's average
 * reaches 60% of its full score.
 */
package com.zenreren.ai.test.teacher.bean.paper;

import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.ui.adapter.IPaper;

public class PaperSmallItem implements IPaper {

    private boolean isLast;
    private boolean isRight;

    private PaperAnalysisInfo.IndexQuestion indexQuestion;

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public PaperAnalysisInfo.IndexQuestion getIndexQuestion() {
        return indexQuestion;
    }

    public void setIndexQuestion(PaperAnalysisInfo.IndexQuestion indexQuestion) {
        this.indexQuestion = indexQuestion;
    }

    @Override
    public int getDataType() {
        return 2;
    }
}
