/*
 * Models one major question of a paper: its name, layout type, directions, article, overall audio,
 * listening transcript, score totals, titles and list of sub-questions. Two flags control how
 * CommonHtmlCreator renders it. isCssUnderline turns blanks in the article or stem into numbered
 * spans, and showQuestionStem lets the stem of a single sub-question appear. The big index,
 * section index and section size are set only by the constructor, and every other field is filled
 * in by setters.
 */
package com.zenreren.ai.test.question.bank.bean;

import java.util.ArrayList;

public class WholeQuestion {

    private String questionId;              // 题目标识
    private int index;                      // 相同布局的大题内题目标识
    private String questionName;            // 大题题目名称
    /**
     * Compared against LayoutType codes; CommonHtmlCreator appends the learner's answer text into
     * each blank only when this equals LAYOUT_TYPE_MATCH.
     */
    private int layoutType;                 // 布局题型
    private String direction;               // 大题的题目指令
    private String smallDirection;          // 大题内指令题目
    /**
     * Emitted as raw HTML when isCssUnderline is false. Otherwise each "____" is replaced with a
     * span, but only when the number of blanks equals the number of sub-questions.
     */
    private String article;                 // 大题的题目文章内容
    private String audio;                   // 大题内的题目总音频
    /**
     * Appended under a transcript heading only when the config mode is 1 and this text is not
     * blank.
     */
    private String listenerArticle;         // 听力大题内的题目文章内容
    private double totalScore;              // 总分
    /**
     * CommonHtmlCreator calls size() on this list when the stem flag is on or underline markup
     * applies to the article, so it has to be set before rendering in those cases.
     */
    private ArrayList<Question> questions;  // 大题内部的小问题集合
    private boolean isCssUnderline;         // 是否是css下划线
    /**
     * When true and there is exactly one sub-question, that question's stem is rendered after the
     * article, and with any other count no stem is shown.
     */
    private boolean showQuestionStem;       // 是否需要展示问题根部干
    private String partTitle;               // Part标题
    private String sectionTitle;            // 章节标题
    private double bigTotalScore;           // 单任务卷，大题总分

    // ---- 自定义属性  ------

    private int bigIndex;                   // 大题标识
    private int sectionIndex;               // 章节标识
    private int sectionSize;                // 章节数

    public WholeQuestion(int bigIndex, int sectionIndex, int sectionSize) {
        this.bigIndex = bigIndex;
        this.sectionIndex = sectionIndex;
        this.sectionSize = sectionSize;
    }

    public int getBigIndex() {
        return this.bigIndex;
    }

    public int getSectionIndex() {
        return this.sectionIndex;
    }

    public int getSectionSize() {
        return this.sectionSize;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) { this.layoutType = layoutType; }

    public boolean isCssUnderline() {
        return isCssUnderline;
    }

    public void setCssUnderline(boolean cssUnderline) {
        isCssUnderline = cssUnderline;
    }

    public boolean isShowQuestionStem() {
        return showQuestionStem;
    }

    public void setShowQuestionStem(boolean showQuestionStem) {
        this.showQuestionStem = showQuestionStem;
    }

    public String getPartTitle() {
        return partTitle;
    }

    public void setPartTitle(String partTitle) {
        this.partTitle = partTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public double getBigTotalScore() {
        return bigTotalScore;
    }

    public void setBigTotalScore(double bigTotalScore) {
        this.bigTotalScore = bigTotalScore;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSmallDirection() {
        return smallDirection;
    }

    public void setSmallDirection(String smallDirection) {
        this.smallDirection = smallDirection;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getListenerArticle() {
        return listenerArticle;
    }

    public void setListenerArticle(String listenerArticle) {
        this.listenerArticle = listenerArticle;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Question> questions) {
        this.questions = questions;
    }
}
