/*
 * Wraps a paper's analysis summary as a list row of data type 0. GetSocreExamPaperAnalysis puts
 * exactly one of these at the head of its row list.
 */
package com.zenreren.ai.test.teacher.bean.paper;

import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.ui.adapter.IPaper;

public class PaperInfo implements IPaper {

    private PaperAnalysisInfo.PaperAnalysis paperInfo;

    public PaperAnalysisInfo.PaperAnalysis getPaperInfo() {
        return paperInfo;
    }

    public void setPaperInfo(PaperAnalysisInfo.PaperAnalysis paperInfo) {
        this.paperInfo = paperInfo;
    }

    @Override
    public int getDataType() {
        return 0;
    }
}
