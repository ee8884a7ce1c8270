/*
 * Holds one room's open period as chosen by filter conditions, together with the exams offered in
 * that period. The room name, address, id, open date and begin and end times are strings, and the
 * exams are a list of the nested TestInfo records. The outer class and TestInfo are getter and
 * setter holders with no validation. The exam list is kept by reference, so a caller that changes
 * the list it passed in also changes what this object holds. toString prints the whole list, and
 * each entry prints through TestInfo's own toString.
 */
package com.zenreren.ai.test.student.bean;

import java.util.ArrayList;

/*
 * 筛选条件预定
 */
public class OrderFulter {

    //考点名称
    private String ExamRoomName;
    //室内地址
    private String RoomAddress;
    //室内ID
    private String RoomID;
    //开放日期
    private String OpenDate;
    //开放开始时间
    private String OpenBeginTime;
    //开放结束时间
    private String OpenEndTime;
    /**
     * Exams available in this open period. It is not initialised, so it stays null until
     * setLstOTest is called, and callers must check for null before iterating.
     */
    private ArrayList<TestInfo> LstOTest;

    public String getExamRoomName() {
        return ExamRoomName;
    }

    public void setExamRoomName(String examRoomName) {
        ExamRoomName = examRoomName;
    }

    public String getRoomAddress() {
        return RoomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        RoomAddress = roomAddress;
    }

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String roomID) {
        RoomID = roomID;
    }

    public String getOpenDate() {
        return OpenDate;
    }

    public void setOpenDate(String openDate) {
        OpenDate = openDate;
    }

    public String getOpenBeginTime() {
        return OpenBeginTime;
    }

    public void setOpenBeginTime(String openBeginTime) {
        OpenBeginTime = openBeginTime;
    }

    public String getOpenEndTime() {
        return OpenEndTime;
    }

    public void setOpenEndTime(String openEndTime) {
        OpenEndTime = openEndTime;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this object.
     */
    public ArrayList<TestInfo> getLstOTest() {
        return LstOTest;
    }

    public void setLstOTest(ArrayList<TestInfo> lstOTest) {
        LstOTest = lstOTest;
    }

    @Override
    public String toString() {
        // Appending LstOTest calls ArrayList.toString, which gives null when the list is unset, []
        // when it is empty, and otherwise each TestInfo's text between brackets.
        return "OrderFulter{" +
                "ExamRoomName='" + ExamRoomName + '\'' +
                ", RoomAddress='" + RoomAddress + '\'' +
                ", RoomID='" + RoomID + '\'' +
                ", OpenDate='" + OpenDate + '\'' +
                ", OpenBeginTime='" + OpenBeginTime + '\'' +
                ", OpenEndTime='" + OpenEndTime + '\'' +
                ", LstOTest=" + LstOTest +
                '}';
    }

    /**
     * One exam entry with eight fields. The TestInfo classes nested in OrderInfo and OrderOk are
     * separate types with five fields each and no creator name or exam start and end times. Code
     * that imports a TestInfo must name the right outer class. Because this class is static, it
     * can be built without an OrderFulter instance.
     */
    public static class TestInfo{
        //考试ID
        private String ExamId;
        //考试名称
        private String ExamName;
        //考试类型
        private int ExamType;
        //科目名称
        private String SubjectName;
        //考试时长
        private int ExamDuration;
        //出卷人
        private String CreaterName;
        //考试开始时间
        private String ExamStartDate;
        //考试结束时间
        private String ExamEndDate;

        public String getExamId() {
            return ExamId;
        }

        public void setExamId(String examId) {
            ExamId = examId;
        }

        public String getExamName() {
            return ExamName;
        }

        public void setExamName(String examName) {
            ExamName = examName;
        }

        public int getExamType() {
            return ExamType;
        }

        public void setExamType(int examType) {
            ExamType = examType;
        }

        public String getSubjectName() {
            return SubjectName;
        }

        public void setSubjectName(String subjectName) {
            SubjectName = subjectName;
        }

        public int getExamDuration() {
            return ExamDuration;
        }

        public void setExamDuration(int examDuration) {
            ExamDuration = examDuration;
        }

        public String getCreaterName() {
            return CreaterName;
        }

        public void setCreaterName(String createrName) {
            CreaterName = createrName;
        }

        /**
         * The exam start and end times are plain strings, so nothing here checks that the start
         * comes before the end.
         */
        public String getExamStartDate() {
            return ExamStartDate;
        }

        public void setExamStartDate(String examStartDate) {
            ExamStartDate = examStartDate;
        }

        public String getExamEndDate() {
            return ExamEndDate;
        }

        public void setExamEndDate(String examEndDate) {
            ExamEndDate = examEndDate;
        }

        @Override
        public String toString() {
            return "TestInfo{" +
                    "ExamId='" + ExamId + '\'' +
                    ", ExamName='" + ExamName + '\'' +
                    ", ExamType=" + ExamType +
                    ", SubjectName='" + SubjectName + '\'' +
                    ", ExamDuration=" + ExamDuration +
                    ", CreaterName='" + CreaterName + '\'' +
                    ", ExamStartDate='" + ExamStartDate + '\'' +
                    ", ExamEndDate='" + ExamEndDate + '\'' +
                    '}';
        }
    }

}
