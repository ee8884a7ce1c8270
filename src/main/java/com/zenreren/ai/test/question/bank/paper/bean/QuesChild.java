/*
 * Models one sub-question under a ListQuesRes: index and answer type, a QueStem, a QuesOptionAsk,
 * a list of QuesOption choices, answer, analysis, two scores, MappingData and two review strings.
 * Each field is set and read through plain accessors that keep the references they are given.
 * toString joins them all, calling the toString of the nested objects and the option list.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

public class QuesChild {
    private String index;
    private String answertype;
    private QueStem QueStem;
    private QuesOptionAsk QuesOptionAsk;

    /**
     * The getter returns this list object itself, so adding or reordering options through it
     * changes this sub-question; it stays null until a list is set.
     */
    private ArrayList<QuesOption> QuesOption;

    private String QuesAnswer;
    private String QuesAnalyze;
    private String QuesScore;
    /**
     * QuesScore and QuesChildScore are both text and no link between them is enforced here;
     * neither is derived from the other or from the Kind scores.
     */
    private String QuesChildScore;
    private MappingData MappingData;
    /**
     * The two review fields are plain Strings, separate from the QuesOptionAsk object and from
     * QuesAnswer, so updating one does not change the other.
     */
    private String QuesOptionAskReview;
    private String QuesAnswerReview;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getAnswertype() {
        return answertype;
    }

    public void setAnswertype(String answertype) {
        this.answertype = answertype;
    }

    public QueStem getQueStem() {
        return QueStem;
    }

    public void setQueStem(QueStem queStem) {
        QueStem = queStem;
    }

    public QuesOptionAsk getQuesOptionAsk() {
        return QuesOptionAsk;
    }

    public void setQuesOptionAsk(QuesOptionAsk quesOptionAsk) {
        QuesOptionAsk = quesOptionAsk;
    }

    public ArrayList<QuesOption> getQuesOption() {
        return QuesOption;
    }

    public void setQuesOption(ArrayList<QuesOption> quesOption) {
        QuesOption = quesOption;
    }

    public String getQuesAnswer() {
        return QuesAnswer;
    }

    public void setQuesAnswer(String quesAnswer) {
        QuesAnswer = quesAnswer;
    }

    public String getQuesAnalyze() {
        return QuesAnalyze;
    }

    public void setQuesAnalyze(String quesAnalyze) {
        QuesAnalyze = quesAnalyze;
    }

    public String getQuesScore() {
        return QuesScore;
    }

    public void setQuesScore(String quesScore) {
        QuesScore = quesScore;
    }

    public String getQuesChildScore() {
        return QuesChildScore;
    }

    public void setQuesChildScore(String quesChildScore) {
        QuesChildScore = quesChildScore;
    }

    public MappingData getMappingData() {
        return MappingData;
    }

    public void setMappingData(MappingData mappingData) {
        MappingData = mappingData;
    }

    public String getQuesOptionAskReview() {
        return QuesOptionAskReview;
    }

    public void setQuesOptionAskReview(String quesOptionAskReview) {
        QuesOptionAskReview = quesOptionAskReview;
    }

    public String getQuesAnswerReview() {
        return QuesAnswerReview;
    }

    public void setQuesAnswerReview(String quesAnswerReview) {
        QuesAnswerReview = quesAnswerReview;
    }

    @Override
    public String toString() {
        // Null fields appear as the word null, and the QueStem and MappingData parts print
        // whatever their own toString returns.
        return "QuesChild{" +
                "index='" + index + '\'' +
                ", answertype='" + answertype + '\'' +
                ", QueStem=" + QueStem +
                ", QuesOptionAsk=" + QuesOptionAsk +
                ", QuesOption=" + QuesOption +
                ", QuesAnswer='" + QuesAnswer + '\'' +
                ", QuesAnalyze='" + QuesAnalyze + '\'' +
                ", QuesScore='" + QuesScore + '\'' +
                ", QuesChildScore='" + QuesChildScore + '\'' +
                ", MappingData=" + MappingData +
                ", QuesOptionAskReview='" + QuesOptionAskReview + '\'' +
                ", QuesAnswerReview='" + QuesAnswerReview + '\'' +
                '}';
    }
}
