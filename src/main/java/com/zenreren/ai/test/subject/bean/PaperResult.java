/*
 * Groups the parsed paper, its answers and the resource directory as three independent references.
 * Nothing here matches the answer list to the paper's questions or copies the list, so callers
 * must keep them in step.
 */
package com.zenreren.ai.test.subject.bean;

import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.util.ArrayList;

/**
 * 试卷详情：解析好的试卷、学生每个小题的作答与得分，以及试卷资源（图片、音频）所在目录。
 */
public class PaperResult {

    private Paper paper;
    private ArrayList<Answer> answers;
    private String srcUrl;

    public Paper getPaper() {
        return paper;
    }

    public void setPaper(Paper paper) {
        this.paper = paper;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }
}
