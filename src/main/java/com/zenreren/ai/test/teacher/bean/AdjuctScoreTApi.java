/*
 * Holds one exam ID, one student ID and a pass flag. The values are set and read through plain
 * accessors with no checks, and ChangePass stays false until it is set. toString prints them in a
 * fixed key=value form, with the two IDs in single quotes.
 */
package com.zenreren.ai.test.teacher.bean;

public class AdjuctScoreTApi {
    //考试ID
    private String ExamID;

    //学生ID
    private String StudentID;

    //是否通过考试
    private boolean ChangePass;

    public String getExamID() {
        return ExamID;
    }

    public void setExamID(String examID) {
        ExamID = examID;
    }

    public String getStudentID() {
        return StudentID;
    }

    public void setStudentID(String studentID) {
        StudentID = studentID;
    }

    public boolean isChangePass() {
        return ChangePass;
    }

    public void setChangePass(boolean changePass) {
        ChangePass = changePass;
    }

    @Override
    public String toString() {
        return "AdjuctScoreTApi{" +
                "ExamID='" + ExamID + '\'' +
                ", StudentID='" + StudentID + '\'' +
                ", ChangePass=" + ChangePass +
                '}';
    }
}
