/*
 * Carries one student's answer submission for marking. It holds task, student, order, paper and
 * class identifiers, the student's name, and a list of per-question answers. Every identifier is a
 * string, including the order number, so no numeric sorting or range check happens here.
 */
package com.zenreren.ai.test.examination.bean.exam;

import java.util.ArrayList;

public class OrderMark {



    //学生任务ID
    private String TaskID;
    //学生ID
    private String StuID;
    //序号
    private String OrderNum;
    //试卷ID
    private String PaperID;
    //学生姓名
    private String StuName;
    //班级ID
    private String ClassID;
    //班级名称
    private String ClassName;
    //学生答案
    private ArrayList<StudentAnswer> StuAnswers;


    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getStuID() {
        return StuID;
    }

    public void setStuID(String stuID) {
        StuID = stuID;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }

    public String getPaperID() {
        return PaperID;
    }

    public void setPaperID(String paperID) {
        PaperID = paperID;
    }

    public String getStuName() {
        return StuName;
    }

    public void setStuName(String stuName) {
        StuName = stuName;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    /**
     * Returns the stored list itself, so answers added through it change this object; it is null
     * until setStuAnswers runs.
     */
    public ArrayList<StudentAnswer> getStuAnswers() {
        return StuAnswers;
    }

    public void setStuAnswers(ArrayList<StudentAnswer> stuAnswers) {
        StuAnswers = stuAnswers;
    }

    /**
     * Includes each answer through StudentAnswer.toString, so the output grows with the number of
     * answers.
     */
    @Override
    public String toString() {
        return "OrderMark{" +
                "TaskID='" + TaskID + '\'' +
                ", StuID='" + StuID + '\'' +
                ", OrderNum='" + OrderNum + '\'' +
                ", PaperID='" + PaperID + '\'' +
                ", StuName='" + StuName + '\'' +
                ", ClassID='" + ClassID + '\'' +
                ", ClassName='" + ClassName + '\'' +
                ", StuAnswers=" + StuAnswers +
                '}';
    }

    /**
     * One answer: question id, sub-question index as text, and the answer content as free text,
     * each null until set.
     */
    public static class StudentAnswer {
        //小题id
        private String QuesID;
        //小题序号
        private String SubQuesIndex;
        //作答内容
        private String AnswerContent;

        public String getQuesID() {
            return QuesID;
        }

        public void setQuesID(String quesID) {
            QuesID = quesID;
        }

        /**
         * The index is text, so comparing these strings puts "10" before "2".
         */
        public String getSubQuesIndex() {
            return SubQuesIndex;
        }

        public void setSubQuesIndex(String subQuesIndex) {
            SubQuesIndex = subQuesIndex;
        }

        public String getAnswerContent() {
            return AnswerContent;
        }

        public void setAnswerContent(String answerContent) {
            AnswerContent = answerContent;
        }

        @Override
        public String toString() {
            return "StudentAnswer{" +
                    "QuesID='" + QuesID + '\'' +
                    ", SubQuesIndex='" + SubQuesIndex + '\'' +
                    ", AnswerContent='" + AnswerContent + '\'' +
                    '}';
        }
    }
}
