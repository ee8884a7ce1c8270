/*
 * Keeps one marking record for this package: an order number, a paper id, a stored paper score and
 * a list of Question objects. The score is never recomputed from the questions, and the list is
 * held by reference, so changes to it are shared with the caller.
 */
package com.zenreren.ai.test.subject.bean.tea;

import java.util.ArrayList;

public class StudentMarkRecord {

    /**
     * This is a primitive int, so a record whose order number is never set reports 0.
     */
    private int OrderNum;
    private String PaperId;
    private double PaperScore;
    private ArrayList<Question> QuestionList;

    public StudentMarkRecord() {
    }

    public int getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(int orderNum) {
        OrderNum = orderNum;
    }

    public String getPaperId() {
        return PaperId;
    }

    public void setPaperId(String paperId) {
        PaperId = paperId;
    }

    public double getPaperScore() {
        return PaperScore;
    }

    public void setPaperScore(double paperScore) {
        PaperScore = paperScore;
    }

    public ArrayList<Question> getQuestionList() {
        return QuestionList;
    }

    public void setQuestionList(ArrayList<Question> questionList) {
        QuestionList = questionList;
    }

    @Override
    public String toString() {
        return "StudentMarkRecord{" +
                "OrderNum=" + OrderNum +
                ", PaperId='" + PaperId + '\'' +
                ", PaperScore=" + PaperScore +
                ", QuestionList=" + QuestionList +
                '}';
    }
}
