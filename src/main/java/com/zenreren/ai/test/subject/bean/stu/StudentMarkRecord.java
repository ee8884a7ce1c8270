/*
 * Holds one marking record: an integer order number, a paper id, a double paper score and a list
 * of Question objects, each set and read independently. PaperScore is stored exactly as given,
 * because nothing here sums answer point scores into it. The question list is kept by reference.
 */
package com.zenreren.ai.test.subject.bean.stu;

import java.util.ArrayList;

public class StudentMarkRecord {

    /**
     * This is a primitive int, so an order number that is never set reads 0.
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
