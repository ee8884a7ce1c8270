/*
 * Carries the marks given to one student: a row index, the student id, a list of per-point scores
 * and a free comment. ItemScore holds the same itemIndex and teacherScore pair as
 * PackageContent.ItemMark, without the point and machine scores.
 */
package com.zenreren.ai.test.teacher.bean.mark;

import java.util.ArrayList;

/**
 * 老师端-阅卷中学生的评分
 */

public class ItemStudentScore {

    /**
     * 序号
     */
    private int index;
    /**
     * 学生ID
     */
    private String studentId;
    /**
     * 本题涉及的评分分值
     */
    private ArrayList<ItemScore> itemScores;
    /**
     * 留言
     */
    private String comment;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * Returns the live list; a null result means no scores were set, unlike an empty list.
     */
    public ArrayList<ItemScore> getItemScores() {
        return itemScores;
    }

    public void setItemScores(ArrayList<ItemScore> itemScores) {
        this.itemScores = itemScores;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "ItemStudentScore{" +
                "index=" + index +
                ", studentId='" + studentId + '\'' +
                ", itemScores=" + itemScores +
                ", comment='" + comment + '\'' +
                '}';
    }


    /**
     * The index is a String, so "2" and "02" are different keys; the score is a double with no
     * range check.
     */
    public static class ItemScore {
        /**
         * 本题涉及分值的索引
         */
        private String itemIndex;
        /**
         * 老师评的分值
         */
        private double teacherScore;

        public String getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(String itemIndex) {
            this.itemIndex = itemIndex;
        }

        public double getTeacherScore() {
            return teacherScore;
        }

        public void setTeacherScore(double teacherScore) {
            this.teacherScore = teacherScore;
        }

        @Override
        public String toString() {
            // itemIndex prints without quotes here, unlike studentId in the outer toString.
            return "ItemScore{" +
                    "itemIndex=" + itemIndex +
                    ", teacherScore=" + teacherScore +
                    '}';
        }
    }

}
