/*
 * Holds one row of an exam room's track record: who the student is, the score and pass result on
 * the current paper, whether marking is done, and where and when the student sat, down to the
 * seat. It is a plain holder with no logic; every field is set and read directly and none is
 * checked against another.
 */
package com.zenreren.ai.test.teacher.bean;

/**
 * 新班务端
 * 跟随考试中，列表中的某场考试的考场列表轨迹纪录中考生成绩的信息
 */

public class TrackExamInfoFromRoom {

    /**
     * 序号
     */
    private int Index;
    /**
     * 学生ID
     */
    private String StudentID;
    /**
     * 学生姓名
     */
    private String StudentName;
    /**
     * 班级名
     */
    private String ClassName;
    /**
     * 当前考试卷得分
     */
    private double CurrentScore;
    /**
     * true 考试通过 false 考试未通过
     */
    private boolean IsPass;
    /**
     * 考试记录ID
     */
    private int RecordId;
    /**
     * 是否批注：0：未批注 1：已批注 2：进行中
     */
    private int IsMarking;
    /**
     * 考生ID
     */
    private int ExamineeId;

    /**
     * 限制考试的日期
     */
    private String RoomOpenDate;
    /**
     * 限制考试的时间
     */
    private String RoomOpenTime;
    /**
     * 所处考场名称
     */
    private String RoomName;
    /**
     * 机位名称
     */
    private String SeatName;
    /**
     * 机位IP地址
     */
    private String SeatIP;


    /**
     * Index is a display sequence number stored as given; nothing here keeps it unique or in
     * order.
     */
    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getStudentID() {
        return StudentID;
    }

    public void setStudentID(String studentID) {
        StudentID = studentID;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    /**
     * The score is a double, so fractional marks such as 7.5 survive; it is not compared to any
     * pass mark here, since IsPass is set separately.
     */
    public double getCurrentScore() {
        return CurrentScore;
    }

    public void setCurrentScore(double currentScore) {
        CurrentScore = currentScore;
    }

    /**
     * Follows the JavaBeans boolean form, so property-based tools see a property named pass rather
     * than IsPass; an unset row reads false, meaning not passed.
     */
    public boolean isPass() {
        return IsPass;
    }

    public void setPass(boolean pass) {
        IsPass = pass;
    }

    /**
     * RecordId and ExamineeId are ints while StudentID is a String, so an unset record id reads 0
     * rather than null.
     */
    public int getRecordId() {
        return RecordId;
    }

    public void setRecordId(int recordId) {
        RecordId = recordId;
    }

    public int getIsMarking() {
        return IsMarking;
    }

    /**
     * Codes 0, 1 and 2 stand for not marked, marked and in progress; the default 0 matches not
     * marked.
     */
    public void setIsMarking(int isMarking) {
        IsMarking = isMarking;
    }

    public int getExamineeId() {
        return ExamineeId;
    }

    public void setExamineeId(int examineeId) {
        ExamineeId = examineeId;
    }

    /**
     * Date and time are kept as two separate strings with no parsing, so combining them is left to
     * the reader.
     */
    public String getRoomOpenDate() {
        return RoomOpenDate;
    }

    public void setRoomOpenDate(String roomOpenDate) {
        RoomOpenDate = roomOpenDate;
    }

    public String getRoomOpenTime() {
        return RoomOpenTime;
    }

    public void setRoomOpenTime(String roomOpenTime) {
        RoomOpenTime = roomOpenTime;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public String getSeatName() {
        return SeatName;
    }

    public void setSeatName(String seatName) {
        SeatName = seatName;
    }

    /**
     * The seat address is stored as text and not validated here.
     */
    public String getSeatIP() {
        return SeatIP;
    }

    public void setSeatIP(String seatIP) {
        SeatIP = seatIP;
    }

    @Override
    public String toString() {
        // Prints every field; Strings appear quoted, so null shows as 'null', while numbers and
        // the boolean appear unquoted.
        return "TrackExamInfoFromRoom{" +
                "Index=" + Index +
                ", StudentID='" + StudentID + '\'' +
                ", StudentName='" + StudentName + '\'' +
                ", ClassName='" + ClassName + '\'' +
                ", CurrentScore=" + CurrentScore +
                ", IsPass=" + IsPass +
                ", RecordId=" + RecordId +
                ", IsMarking=" + IsMarking +
                ", ExamineeId=" + ExamineeId +
                ", RoomOpenDate='" + RoomOpenDate + '\'' +
                ", RoomOpenTime='" + RoomOpenTime + '\'' +
                ", RoomName='" + RoomName + '\'' +
                ", SeatName='" + SeatName + '\'' +
                ", SeatIP='" + SeatIP + '\'' +
                '}';
    }
}
