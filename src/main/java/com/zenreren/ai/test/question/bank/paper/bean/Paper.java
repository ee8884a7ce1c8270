/*
 * Top of the question bank paper model: a Paper carries totals, a customization flag, a Subject, a
 * name, a Sound and the ordered list of Kind groups that lead on to ListQuesRes and QuesChild.
 * Fields are filled through setters and read through getters with no validation. toString prints
 * the whole tree, so its length grows with the number of kinds and questions.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

/**
 * <paper>
 * <kindSum>1</kindSum>
 * <itemSum>1</itemSum>
 * <QuesNumSum>1</QuesNumSum>
 * <scoreSum>25.0</scoreSum>
 * <IsCustomized>false</IsCustomized>
 * <Subject>
 * ......
 * </Subject>
 * <PaperName></PaperName>
 * <Sound></Sound>//试卷听力
 * <Kind></Kind>//父题型
 * </paper>
 */
public class Paper {
    private String paperCode;
    /**
     * The totals are Strings, as in the sample scoreSum of 25.0 above, and are not computed from
     * the Kind list here, so they can disagree with it unless the caller keeps them in step.
     */
    private String kindSum;
    private String itemSum;
    private String QuesNumSum;
    private String scoreSum;
    /**
     * Starts as the text false, so a Paper whose setIsCustomized is never called still reports
     * false rather than null.
     */
    private String IsCustomized = "false";
    private Subject Subject;
    private String PaperName;
    /**
     * The type is written with its full package name and refers to the Sound class in this same
     * package.
     */
    private com.zenreren.ai.test.question.bank.paper.bean.Sound Sound;
    private ArrayList<Kind> Kind;

    public String getPaperCode() {
        return paperCode;
    }

    public void setPaperCode(String paperCode) {
        this.paperCode = paperCode;
    }

    public String getKindSum() {
        return kindSum;
    }

    public void setKindSum(String kindSum) {
        this.kindSum = kindSum;
    }

    public String getItemSum() {
        return itemSum;
    }

    public void setItemSum(String itemSum) {
        this.itemSum = itemSum;
    }

    public String getQuesNumSum() {
        return QuesNumSum;
    }

    public void setQuesNumSum(String quesNumSum) {
        QuesNumSum = quesNumSum;
    }

    public String getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(String scoreSum) {
        this.scoreSum = scoreSum;
    }

    public String getIsCustomized() {
        return IsCustomized;
    }

    public void setIsCustomized(String isCustomized) {
        IsCustomized = isCustomized;
    }

    public Subject getSubject() {
        return Subject;
    }

    public void setSubject(Subject subject) {
        Subject = subject;
    }

    public String getPaperName() {
        return PaperName;
    }

    public void setPaperName(String paperName) {
        PaperName = paperName;
    }

    public com.zenreren.ai.test.question.bank.paper.bean.Sound getSound() {
        return Sound;
    }

    public void setSound(com.zenreren.ai.test.question.bank.paper.bean.Sound sound) {
        Sound = sound;
    }

    public ArrayList<Kind> getKind() {
        return Kind;
    }

    public void setKind(ArrayList<Kind> kind) {
        Kind = kind;
    }

    @Override
    public String toString() {
        return "Paper{" +
                "paperCode='" + paperCode + '\'' +
                ", kindSum='" + kindSum + '\'' +
                ", itemSum='" + itemSum + '\'' +
                ", QuesNumSum='" + QuesNumSum + '\'' +
                ", scoreSum='" + scoreSum + '\'' +
                ", IsCustomized='" + IsCustomized + '\'' +
                ", Subject=" + Subject +
                ", PaperName='" + PaperName + '\'' +
                ", Sound=" + Sound +
                ", Kind=" + Kind +
                '}';
    }
}
