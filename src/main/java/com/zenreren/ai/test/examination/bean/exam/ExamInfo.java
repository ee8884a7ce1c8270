/*
 * Describes one exam: ids, name, subject, duration, begin-end time text and two attempt counts. It
 * only stores and prints values, and holds the duration both as text and as a long.
 */
package com.zenreren.ai.test.examination.bean.exam;

public class ExamInfo {

    //标记ID
    private String MarkID;
    //考试编号
    private String ExamID;
    //考试名字
    private String ExamName;
    //考试学科
    private String ExamSubject;
    //考试时长
    private String ExamLong;
    //考试时长
    private long lngExamLong;
    //考试时间
    private String ExamTimeBeginEnd;
    /**
     * Both attempt counts start at 0, and this class never compares them.
     */
    private int CanTestTimes;
    private int stuTestTimes;


    public String getMarkID() {
        return MarkID;
    }

    public void setMarkID(String markID) {
        MarkID = markID;
    }

    public String getExamID() {
        return ExamID;
    }

    public void setExamID(String examID) {
        ExamID = examID;
    }

    public String getExamName() {
        return ExamName;
    }

    public void setExamName(String examName) {
        ExamName = examName;
    }

    public String getExamSubject() {
        return ExamSubject;
    }

    public void setExamSubject(String examSubject) {
        ExamSubject = examSubject;
    }

    /**
     * ExamLong and lngExamLong have separate setters, so setting one leaves the other unchanged;
     * code that reads both must set both.
     */
    public String getExamLong() {
        return ExamLong;
    }

    public void setExamLong(String examLong) {
        ExamLong = examLong;
    }

    public long getLngExamLong() {
        return lngExamLong;
    }

    public void setLngExamLong(long lngExamLong) {
        this.lngExamLong = lngExamLong;
    }

    /**
     * Begin and end are held in one string, and no splitting or parsing is done here.
     */
    public String getExamTimeBeginEnd() {
        return ExamTimeBeginEnd;
    }

    public void setExamTimeBeginEnd(String examTimeBeginEnd) {
        ExamTimeBeginEnd = examTimeBeginEnd;
    }

    public int getCanTestTimes() {
        return CanTestTimes;
    }

    public void setCanTestTimes(int canTestTimes) {
        CanTestTimes = canTestTimes;
    }

    public int getStuTestTimes() {
        return stuTestTimes;
    }

    public void setStuTestTimes(int stuTestTimes) {
        this.stuTestTimes = stuTestTimes;
    }

    /**
     * Prints every field, including both duration forms, so a mismatch between them shows in the
     * output.
     */
    @Override
    public String toString() {
        return "ExamInfo{" +
                "MarkID='" + MarkID + '\'' +
                ", ExamID='" + ExamID + '\'' +
                ", ExamName='" + ExamName + '\'' +
                ", ExamSubject='" + ExamSubject + '\'' +
                ", ExamLong='" + ExamLong + '\'' +
                ", lngExamLong=" + lngExamLong +
                ", ExamTimeBeginEnd='" + ExamTimeBeginEnd + '\'' +
                ", CanTestTimes=" + CanTestTimes +
                ", stuTestTimes=" + stuTestTimes +
                '}';
    }
}
