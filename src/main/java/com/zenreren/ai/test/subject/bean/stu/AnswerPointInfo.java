/*
 * Holds one scored answer point as plain mutable state: an index, a double score, a reference
 * answer, the student's answer and three annotation strings. Each field has a matching getter and
 * setter with no validation and no derived values. Since nothing ties the fields together, callers
 * may set them in any order, and unset fields stay null or 0.0.
 */
package com.zenreren.ai.test.subject.bean.stu;

/**
 * 描述：答案点信息
 */
public class AnswerPointInfo
{
    private String AnswerPointIndex; //题目序号
    /**
     * This is a primitive double, so an unset score reads 0.0 and cannot be told apart from a real
     * zero.
     */
    private double AnswerPointScore; //分值
    private String AnswerPointRefAnswer; //参考答案
    private String AnswerPointStuAnswer; //学生答案
    private String SpellError; //拼写问题标注
    private String SyntaxError; //语法问题标注
    private String KeyWords; //得分关键词标注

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
        // Concatenates every field in declaration order. A null string prints as null inside the
        // quotes, and the score prints in Java's double form, so a score of 5 shows as 5.0.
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
