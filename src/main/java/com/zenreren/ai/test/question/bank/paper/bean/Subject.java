/*
 * Holds a subject's code and name. Both can only be set, and toString is the only place that reads
 * them back.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

/**
 * 学科
 */
public class Subject {
    private String subjectCode;
    private String subjectName;

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    @Override
    public String toString() {
        return "Subject{" +
                "subjectCode='" + subjectCode + '\'' +
                ", subjectName='" + subjectName + '\'' +
                '}';
    }
}
