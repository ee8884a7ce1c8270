/*
 * Carries summary figures for one exam as independent mutable fields with plain accessors: paper
 * id and name, a double total score, an integer duration and two flags. No field is derived from
 * another, and nothing here checks the total score against any question scores.
 */
package com.zenreren.ai.test.subject.bean.stu;

public class ExamInfo {

    private String PaperId;
    private String PaperName;
    private double TotalScore;
    private int    ExamDuration;
    private boolean IsCheat;
    private boolean IsPass;

    public ExamInfo() {
    }

    public String getPaperId() {
        return PaperId;
    }

    public void setPaperId(String paperId) {
        PaperId = paperId;
    }

    public String getPaperName() {
        return PaperName;
    }

    public void setPaperName(String paperName) {
        PaperName = paperName;
    }

    public double getTotalScore() {
        return TotalScore;
    }

    public void setTotalScore(double totalScore) {
        TotalScore = totalScore;
    }

    public int getExamDuration() {
        return ExamDuration;
    }

    public void setExamDuration(int examDuration) {
        ExamDuration = examDuration;
    }

    /**
     * The boolean accessors are named isCheat/setCheat and isPass/setPass, so JavaBeans
     * introspection sees properties named cheat and pass rather than IsCheat and IsPass. Flags
     * that are never set read false.
     */
    public boolean isCheat() {
        return IsCheat;
    }

    public void setCheat(boolean cheat) {
        IsCheat = cheat;
    }

    public boolean isPass() {
        return IsPass;
    }

    public void setPass(boolean pass) {
        IsPass = pass;
    }

    @Override
    public String toString() {
        return "ExamInfo{" +
                "PaperId='" + PaperId + '\'' +
                ", PaperName='" + PaperName + '\'' +
                ", TotalScore=" + TotalScore +
                ", ExamDuration=" + ExamDuration +
                ", IsCheat=" + IsCheat +
                ", IsPass=" + IsPass +
                '}';
    }
}
