/*
 * Describes one question in this package: an id, a sub-question index, its AnswerPointInfo
 * entries, and image and record answer lists. Every list is held by reference, so mutating a
 * returned list mutates this object.
 */
package com.zenreren.ai.test.subject.bean.tea;

import java.util.ArrayList;

public class Question {

    private String QuesID;
    private String SubQuesIndex;
    private ArrayList<AnswerPointInfo> AnswerPointList;
    private ArrayList<String> ImageAnswerList;
    private ArrayList<String> RecordAnswerList;
    private ArrayList<String> RecordAnswerLisList;


    public Question() {
    }

    public String getQuesID() {
        return QuesID;
    }

    public void setQuesID(String quesID) {
        QuesID = quesID;
    }

    public String getSubQuesIndex() {
        return SubQuesIndex;
    }

    public void setSubQuesIndex(String subQuesIndex) {
        SubQuesIndex = subQuesIndex;
    }

    public ArrayList<AnswerPointInfo> getAnswerPointList() {
        return AnswerPointList;
    }

    public void setAnswerPointList(ArrayList<AnswerPointInfo> answerPointList) {
        AnswerPointList = answerPointList;
    }

    public ArrayList<String> getImageAnswerList() {
        return ImageAnswerList;
    }

    public void setImageAnswerList(ArrayList<String> imageAnswerList) {
        ImageAnswerList = imageAnswerList;
    }

    public ArrayList<String> getRecordAnswerList() {
        // Returns RecordAnswerLisList only when RecordAnswerList is null. If RecordAnswerList is
        // null and the other field holds two entries, those two entries come back. A non-null
        // empty RecordAnswerList wins over the other field.
        return RecordAnswerList != null ? RecordAnswerList : RecordAnswerLisList;
    }

    public void setRecordAnswerList(ArrayList<String> recordAnswerList) {
        RecordAnswerList = recordAnswerList;
    }

    public ArrayList<String> getRecordAnswerLisList() {
        return RecordAnswerLisList;
    }

    public void setRecordAnswerLisList(ArrayList<String> recordAnswerLisList) {
        RecordAnswerLisList = recordAnswerLisList;
    }

    @Override
    public String toString() {
        // Reads the RecordAnswerList field instead of the getter and omits RecordAnswerLisList, so
        // record answers stored only in the second field are not shown here.
        return "Question{" +
                "QuesID='" + QuesID + '\'' +
                ", SubQuesIndex='" + SubQuesIndex + '\'' +
                ", AnswerPointList=" + AnswerPointList +
                ", ImageAnswerList=" + ImageAnswerList +
                ", RecordAnswerList=" + RecordAnswerList +
                '}';
    }
}
