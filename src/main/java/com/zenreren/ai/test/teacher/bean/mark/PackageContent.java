/*
 * Models one marking package as a tree: the package holds question items, each item holds the
 * students who answered it, and each student holds scoring points with their point, machine and
 * teacher scores. All four types are plain holders whose lists are kept and returned by reference,
 * so changing a nested score through a getter changes the package it came from. Totals are stored,
 * not computed: the package and each item carry their own totalScore, and nothing here sums item
 * or point scores into them. Codes such as finishFlag and answerType are raw ints.
 */
package com.zenreren.ai.test.teacher.bean.mark;

import java.util.ArrayList;

/**
 * 老师端-阅卷的包
 */

public class PackageContent {


    /**
     * 包的名称
     */
    private String packageName;
    /**
     * 完成的标识 0-其他 1-全交卷标识 2-缺考标识 3-零分标识
     */
    private int finishFlag;
    /**
     * 试卷的类型：单选、综合、填空
     */
    private String QTypeCode;
    /**
     * 题型编号 和试卷一致 001 单选 009 填空
     */
    private String genreCode;
    /**
     * 题型名称 和试卷一致：单选题 填空题
     */
    private String genreName;
    /**
     * 总分
     */
    private double totalScore;
    /**
     * 是否提示小分小于0
     */
    private boolean showTip;
    /**
     * 题目列表填充
     */
    private ArrayList<ItemContent> itemContents;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Codes 0 to 3 mean other, all submitted, absent and zero score; an unset package reads 0,
     * which is other.
     */
    public int getFinishFlag() {
        return finishFlag;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    /**
     * QTypeCode and genreCode are strings, so a code like 001 keeps its leading zeros and must be
     * compared with equals.
     */
    public String getQTypeCode() {
        return QTypeCode;
    }

    public void setQTypeCode(String QTypeCode) {
        this.QTypeCode = QTypeCode;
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

    /**
     * Stored as given; it need not equal the sum of the items' totalScore values.
     */
    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * A flag set by whoever fills the package; this class does not look at any score to decide it.
     */
    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    /**
     * Returns the live item list; null means items were never set.
     */
    public ArrayList<ItemContent> getItemContents() {
        return itemContents;
    }

    public void setItemContents(ArrayList<ItemContent> itemContents) {
        this.itemContents = itemContents;
    }

    @Override
    public String toString() {
        // Prints the whole tree, because each item prints its students and each student its marks,
        // so the string grows with items times students.
        return "PackageContent{" +
                "packageName='" + packageName + '\'' +
                ", finishFlag=" + finishFlag +
                ", QTypeCode='" + QTypeCode + '\'' +
                ", genreCode='" + genreCode + '\'' +
                ", genreName='" + genreName + '\'' +
                ", totalScore=" + totalScore +
                ", showTip=" + showTip +
                ", itemContents=" + itemContents +
                '}';
    }

    /**
     * One question in the package, with its text, standard answer, total and the students who
     * answered it; its totalScore is separate from the package's.
     */
    public static class ItemContent {

        /**
         * 题目序号
         */
        private int index;
        /**
         * 题目内容
         */
        private String questionContent;
        /**
         * 标准答案
         */
        private String standardAnswer;
        /**
         * 总分
         */
        private double totalScore;
        /**
         * 学生列表填充
         */
        private ArrayList<ItemStudent> itemStudents;

        /**
         * Index is an int sequence number stored as given; nothing keeps it unique.
         */
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getQuestionContent() {
            return questionContent;
        }

        public void setQuestionContent(String questionContent) {
            this.questionContent = questionContent;
        }

        public String getStandardAnswer() {
            return standardAnswer;
        }

        public void setStandardAnswer(String standardAnswer) {
            this.standardAnswer = standardAnswer;
        }

        public double getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }

        /**
         * Same live-list rule as the package's items; each entry is one student's answer and marks
         * for this question.
         */
        public ArrayList<ItemStudent> getItemStudents() {
            return itemStudents;
        }

        public void setItemStudents(ArrayList<ItemStudent> itemStudents) {
            this.itemStudents = itemStudents;
        }

        @Override
        public String toString() {
            return "ItemContent{" +
                    "index=" + index +
                    ", questionContent='" + questionContent + '\'' +
                    ", standardAnswer='" + standardAnswer + '\'' +
                    ", totalScore=" + totalScore +
                    ", itemStudents=" + itemStudents +
                    '}';
        }
    }

    /**
     * One student's answer to one question. answerType uses -1 for circled and -6 for unanswered;
     * an unset entry reads 0, which is neither, and any other int is stored unchanged.
     */
    public static class ItemStudent {

        /**
         * 学生ID
         */
        private String studentId;
        /**
         * 学生答案类型 -1表示圈阅 -6表示未作答
         */
        private int answerType;
        /**
         * 学生的答案
         */
        private ArrayList<String> answers;
        /**
         * 本题涉及的评分分值
         */
        private ArrayList<ItemMark> scores;
        /**
         * 留言
         */
        private String comment;

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public int getAnswerType() {
            return answerType;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }

        /**
         * Answers are a list of strings, so one student can hold several answer strings for a
         * question; the list is null when none were set.
         */
        public ArrayList<String> getAnswers() {
            return answers;
        }

        public void setAnswers(ArrayList<String> answers) {
            this.answers = answers;
        }

        /**
         * Scores are kept per point as ItemMark entries; their count and order come from whoever
         * fills the list.
         */
        public ArrayList<ItemMark> getScores() {
            return scores;
        }

        public void setScores(ArrayList<ItemMark> scores) {
            this.scores = scores;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        @Override
        public String toString() {
            return "ItemStudent{" +
                    "studentId='" + studentId + '\'' +
                    ", answerType=" + answerType +
                    ", answers=" + answers +
                    ", scores=" + scores +
                    ", comment='" + comment + '\'' +
                    '}';
        }
    }

    /**
     * One scoring point within a question: pointScore is the value of the point, machineScore the
     * machine's mark and teacherScore the teacher's. None is clamped against another, so a
     * teacherScore of 5 with a pointScore of 3, or a negative score, is stored as given.
     */
    public static class ItemMark {
        /**
         * 本题涉及分值的索引
         */
        private String itemIndex;
        /**
         * 当前小题的分值
         */
        private double pointScore;
        /**
         * 该题的机器分值
         */
        private double machineScore;
        /**
         * 老师的分值
         */
        private double teacherScore;

        /**
         * itemIndex is text, as in ItemStudentScore.ItemScore, so keys match only by string
         * equality.
         */
        public String getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(String itemIndex) {
            this.itemIndex = itemIndex;
        }

        public double getPointScore() {
            return pointScore;
        }

        public void setPointScore(double pointScore) {
            this.pointScore = pointScore;
        }

        public double getMachineScore() {
            return machineScore;
        }

        public void setMachineScore(double machineScore) {
            this.machineScore = machineScore;
        }

        public double getTeacherScore() {
            return teacherScore;
        }

        public void setTeacherScore(double teacherScore) {
            this.teacherScore = teacherScore;
        }

        @Override
        public String toString() {
            // Prints the three scores as doubles, so a score of 3 shows as 3.0.
            return "ItemMark{" +
                    "itemIndex='" + itemIndex + '\'' +
                    ", pointScore=" + pointScore +
                    ", machineScore=" + machineScore +
                    ", teacherScore=" + teacherScore +
                    '}';
        }
    }

}
