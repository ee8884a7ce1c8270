/*
 * Mirrors the answer point type in the student package field for field: an index, a double score,
 * reference and student answers, and three annotation strings behind plain getters and setters. It
 * is a separate Java type, so converting between the two packages means copying each field.
 */
package com.zenreren.ai.test.subject.bean.tea;

public class AnswerPointInfo
{
    private String AnswerPointIndex;
    /**
     * This is a primitive double, so a score that is never set reads 0.0 rather than null.
     */
    private double AnswerPointScore;
    private String AnswerPointRefAnswer;
    private String AnswerPointStuAnswer;
    private String SpellError;
    private String SyntaxError;
    private String KeyWords;

    public AnswerPointInfo() {
    }

    public String getAnswerPointIndex() {
        return AnswerPointIndex;
    }

    public void setAnswerPointIndex(String answerPointIndex) {
        AnswerPointIndex = answerPointIndex;
    }

    public double getAnswerPointScore() {
        return AnswerPointScore;
    }

    public void setAnswerPointScore(double answerPointScore) {
        AnswerPointScore = answerPointScore;
    }

    public String getAnswerPointRefAnswer() {
        return AnswerPointRefAnswer;
    }

    public void setAnswerPointRefAnswer(String answerPointRefAnswer) {
        AnswerPointRefAnswer = answerPointRefAnswer;
    }

    public String getAnswerPointStuAnswer() {
        return AnswerPointStuAnswer;
    }

    public void setAnswerPointStuAnswer(String answerPointStuAnswer) {
        AnswerPointStuAnswer = answerPointStuAnswer;
    }

    public String getSpellError() {
        return SpellError;
    }

    public void setSpellError(String spellError) {
        SpellError = spellError;
    }

    public String getSyntaxError() {
        return SyntaxError;
    }

    public void setSyntaxError(String syntaxError) {
        SyntaxError = syntaxError;
    }

    public String getKeyWords() {
        return KeyWords;
    }

    public void setKeyWords(String keyWords) {
        KeyWords = keyWords;
    }

    @Override
    public String toString() {
        // Strings are quoted and a null prints as null. The score uses double formatting, so a
        // score of 2 appears as 2.0.
        return "AnswerPointInfo{" +
                "AnswerPointIndex='" + AnswerPointIndex + '\'' +
                ", AnswerPointScore=" + AnswerPointScore +
                ", AnswerPointRefAnswer='" + AnswerPointRefAnswer + '\'' +
                ", AnswerPointStuAnswer='" + AnswerPointStuAnswer + '\'' +
                ", SpellError='" + SpellError + '\'' +
                ", SyntaxError='" + SyntaxError + '\'' +
                ", KeyWords='" + KeyWords + '\'' +
                '}';
    }
}
