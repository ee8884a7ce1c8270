/*
 * Represents one question resource inside a Kind: identifiers, body text, an optional QuesArticle,
 * a point flag kept as text, and the QuesChild sub-questions. Accessors store and return
 * references as given, and toString prints all six fields, nesting the article and sub-question
 * output.
 */
package com.zenreren.ai.test.question.bank.paper.bean;

import java.util.ArrayList;

public class ListQuesRes {
    private String ResCode;
    private String ResGuid;
    private String Quesbody;
    private QuesArticle QuesArticle;
    /**
     * IsPoint is held as a String rather than a boolean, so no true or false value is enforced
     * here.
     */
    private String IsPoint;

    public String getResCode() {
        return ResCode;
    }

    public void setResCode(String resCode) {
        ResCode = resCode;
    }

    public String getResGuid() {
        return ResGuid;
    }

    public void setResGuid(String resGuid) {
        ResGuid = resGuid;
    }

    public String getQuesbody() {
        return Quesbody;
    }

    public void setQuesbody(String quesbody) {
        Quesbody = quesbody;
    }

    public QuesArticle getQuesArticle() {
        return QuesArticle;
    }

    public void setQuesArticle(QuesArticle quesArticle) {
        QuesArticle = quesArticle;
    }

    public String getIsPoint() {
        return IsPoint;
    }

    public void setIsPoint(String isPoint) {
        IsPoint = isPoint;
    }

    /**
     * Declared after the other accessors but printed last by toString; the getter returns the
     * stored list itself, so callers share it with this object.
     */
    private ArrayList<QuesChild> QuesChild;

    public ArrayList<QuesChild> getQuesChild() {
        return QuesChild;
    }

    public void setQuesChild(ArrayList<QuesChild> quesChild) {
        QuesChild = quesChild;
    }

    @Override
    public String toString() {
        return "ListQuesRes{" +
                "ResCode='" + ResCode + '\'' +
                ", ResGuid='" + ResGuid + '\'' +
                ", Quesbody='" + Quesbody + '\'' +
                ", QuesArticle=" + QuesArticle +
                ", IsPoint='" + IsPoint + '\'' +
                ", QuesChild=" + QuesChild +
                '}';
    }
}
