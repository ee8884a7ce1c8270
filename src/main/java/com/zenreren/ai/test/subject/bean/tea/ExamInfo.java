/*
 * Stores exam summary values as independent mutable fields: paper id and name, a double total
 * score, an integer duration and two boolean flags. Nothing derives or cross-checks these values,
 * and a fresh instance holds nulls, 0.0, 0 and false.
 */
package com.zenreren.ai.test.subject.bean.tea;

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
     * Because the accessors are named isCheat/setCheat and isPass/setPass, bean-based tools see
     * the properties as cheat and pass, not as the capitalised field names.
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
