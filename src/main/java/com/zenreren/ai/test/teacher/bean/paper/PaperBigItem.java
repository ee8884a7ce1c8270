/*
 * Stands for a big-question heading in the paper list. It returns data type 1 so that it is told
 * apart from the small-question rows, and it carries the kind's analysis info and a count of its
 * questions.
 */
package com.zenreren.ai.test.teacher.bean.paper;

import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.ui.adapter.IPaper;

/**
 * Heading row of one kind (big question) in the paper list, type 1, followed by its small
 * question rows.
 */
public class PaperBigItem implements IPaper {

    private PaperAnalysisInfo.KindQuestion kindQuestion;
    /**
     * Number of small questions under this kind after merging neighbouring kinds.
     */
    private int questionNumber;

    public PaperAnalysisInfo.KindQuestion getKindQuestion() {
        return kindQuestion;
    }

    public void setKindQuestion(PaperAnalysisInfo.KindQuestion kindQuestion) {
        this.kindQuestion = kindQuestion;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    /**
     * The count is stored as given and is never derived from kindQuestion, so the code that merges
     * kinds must keep the two in agreement.
     */
    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
