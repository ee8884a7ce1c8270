/*
 * Groups a question id and sub-question index with its AnswerPointInfo list and string lists of
 * image and record answers. Lists are kept and returned by reference, so edits to a returned list
 * change this object.
 */
package com.zenreren.ai.test.subject.bean.stu;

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
        // Falls back only when RecordAnswerList is null. With RecordAnswerList null and
        // RecordAnswerLisList holding one entry, the one-entry list is returned. An empty but
        // non-null RecordAnswerList is returned as is.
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
        // Prints the RecordAnswerList field directly instead of calling the getter, and leaves out
        // RecordAnswerLisList. A value held only in the second field therefore does not appear in
        // this output.
        return "Question{" +
                "QuesID='" + QuesID + '\'' +
                ", SubQuesIndex='" + SubQuesIndex + '\'' +
                ", AnswerPointList=" + AnswerPointList +
                ", ImageAnswerList=" + ImageAnswerList +
                ", RecordAnswerList=" + RecordAnswerList +
                '}';
    }
}
