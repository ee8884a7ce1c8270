/*
 * Describes one question type group inside a paper: its codes and names, counts and scores kept as
 * text, a Directions object, flattened direction text, and the ListQuesRes question resources that
 * belong to it. Paper holds a list of these, so a paper is read as Paper, then Kind, then
 * ListQuesRes, then QuesChild. Values are set and read through plain accessors with no checks, and
 * toString prints every field, nesting the Directions and ListQuesRes output.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

public class Kind {
    private String index;
    private String QTypeOtherName;
    private String QTypeCode;
    private String QTypeName;
    private String asModeCode;
    private String asModeName;
    private String genreCode;
    private String genreName;
    /**
     * childSum, itemScore, itemSum and score are Strings, so nothing here parses them or checks
     * that they are numbers; callers doing arithmetic must convert them and handle null or
     * malformed text.
     */
    private String childSum;
    private String itemScore;
    private String itemSum;
    private String score;
    /**
     * The field shares its name with its type; in expressions inside this class the simple name
     * resolves to the field, which is why the setter can assign Directions without this.
     */
    private Directions Directions;
    private String DirectionTxt;
    private String SmallDirectionTxt;
    /**
     * Unlike Directions.PassageList, which is a list, this PassageList is a single String, so the
     * two cannot be assigned to each other directly.
     */
    private String PassageList;
    /**
     * The getter returns this list object itself, so adding or removing entries through it changes
     * the Kind.
     */
    private ArrayList<ListQuesRes> ListQuesRes;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getQTypeOtherName() {
        return QTypeOtherName;
    }

    public void setQTypeOtherName(String QTypeOtherName) {
        this.QTypeOtherName = QTypeOtherName;
    }

    public String getQTypeCode() {
        return QTypeCode;
    }

    public void setQTypeCode(String QTypeCode) {
        this.QTypeCode = QTypeCode;
    }

    public String getQTypeName() {
        return QTypeName;
    }

    public void setQTypeName(String QTypeName) {
        this.QTypeName = QTypeName;
    }

    public String getAsModeCode() {
        return asModeCode;
    }

    public void setAsModeCode(String asModeCode) {
        this.asModeCode = asModeCode;
    }

    public String getAsModeName() {
        return asModeName;
    }

    public void setAsModeName(String asModeName) {
        this.asModeName = asModeName;
    }

    public String getGenreCode() {
        return genreCode;
    }

    public void setGenreCode(String genreCode) {
        this.genreCode = genreCode;
    }

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public String getChildSum() {
        return childSum;
    }

    public void setChildSum(String childSum) {
        this.childSum = childSum;
    }

    public String getItemScore() {
        return itemScore;
    }

    public void setItemScore(String itemScore) {
        this.itemScore = itemScore;
    }

    public String getItemSum() {
        return itemSum;
    }

    public void setItemSum(String itemSum) {
        this.itemSum = itemSum;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Directions getDirections() {
        return Directions;
    }

    public void setDirections(Directions directions) {
        Directions = directions;
    }

    public String getDirectionTxt() {
        return DirectionTxt;
    }

    public void setDirectionTxt(String directionTxt) {
        DirectionTxt = directionTxt;
    }

    public String getSmallDirectionTxt() {
        return SmallDirectionTxt;
    }

    public void setSmallDirectionTxt(String smallDirectionTxt) {
        SmallDirectionTxt = smallDirectionTxt;
    }

    public String getPassageList() {
        return PassageList;
    }

    public void setPassageList(String passageList) {
        PassageList = passageList;
    }

    public ArrayList<ListQuesRes> getListQuesRes() {
        return ListQuesRes;
    }

    public void setListQuesRes(ArrayList<ListQuesRes> listQuesRes) {
        ListQuesRes = listQuesRes;
    }

    @Override
    public String toString() {
        // Output can be long, because the Directions object and each ListQuesRes entry add their
        // own toString text, and null fields appear as null.
        return "Kind{" +
                "index='" + index + '\'' +
                ", QTypeOtherName='" + QTypeOtherName + '\'' +
                ", QTypeCode='" + QTypeCode + '\'' +
                ", QTypeName='" + QTypeName + '\'' +
                ", asModeCode='" + asModeCode + '\'' +
                ", asModeName='" + asModeName + '\'' +
                ", genreCode='" + genreCode + '\'' +
                ", genreName='" + genreName + '\'' +
                ", childSum='" + childSum + '\'' +
                ", itemScore='" + itemScore + '\'' +
                ", itemSum='" + itemSum + '\'' +
                ", score='" + score + '\'' +
                ", Directions=" + Directions +
                ", DirectionTxt='" + DirectionTxt + '\'' +
                ", SmallDirectionTxt='" + SmallDirectionTxt + '\'' +
                ", PassageList='" + PassageList + '\'' +
                ", ListQuesRes=" + ListQuesRes +
                '}';
    }
}
