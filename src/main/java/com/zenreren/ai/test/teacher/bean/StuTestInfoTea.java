/*
 * Models one student's exam standing for a teacher: identity, attempt count, best score, pass and
 * review flags, and a list of TestResultTea records. Each record carries one paper's score, room
 * and seat details. The summary fields are not computed from the list; ExamedTimes, MaxScore and
 * IsPassExam hold whatever the caller stored even if the list says otherwise. Flags mix types:
 * IsPassExam and IsPass are booleans, while the others are ints that no code limits to 0 or 1.
 * toString prints the nested list through each record's own toString.
 */
package com.zenreren.ai.test.teacher.bean;

import java.util.ArrayList;

public class StuTestInfoTea {
    private int Index;
    private String StudentID;
    private String StudentName;
    private String ClassName;
    private int ExamedTimes;
    /**
     * Set directly rather than taken as the largest StuScore in LstTestResult, so it stays 0.0
     * until assigned, whatever the list holds.
     */
    private double MaxScore;
    /**
     * Its accessors are isPassExam and setPassExam, dropping the Is prefix, while the int flags
     * below keep it, as in getIsPossibleCheat and getIsAdjust.
     */
    private boolean IsPassExam;
    private int IsPossibleCheat;//是否可疑考试
    private double PassScore;//及格分数线
    /**
     * An int even though its getter is named isCanAdject, so callers compare the returned number
     * rather than test it as a boolean.
     */
    private int CanAdject;
    private int FinallyState;
    private int IsAdjust;//是否调整
    /**
     * The list reference is stored and returned as is. It stays null until setLstTestResult is
     * called, so code that iterates it must handle null.
     */
    private ArrayList<TestResultTea> LstTestResult;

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

    public int getExamedTimes() {
        return ExamedTimes;
    }

    public void setExamedTimes(int examedTimes) {
        ExamedTimes = examedTimes;
    }

    public double getMaxScore() {
        return MaxScore;
    }

    public void setMaxScore(double maxScore) {
        MaxScore = maxScore;
    }

    public boolean isPassExam() {
        return IsPassExam;
    }

    public void setPassExam(boolean passExam) {
        IsPassExam = passExam;
    }

    public int getIsPossibleCheat() {
        return IsPossibleCheat;
    }

    public void setIsPossibleCheat(int isPossibleCheat) {
        IsPossibleCheat = isPossibleCheat;
    }

    public double getPassScore() {
        return PassScore;
    }

    public void setPassScore(double passScore) {
        PassScore = passScore;
    }

    public int isCanAdject() {
        return CanAdject;
    }

    public void setCanAdject(int canAdject) {
        CanAdject = canAdject;
    }

    /**
     * Plain int with no allowed set of values defined here; whatever the caller stores is
     * returned.
     */
    public int getFinallyState() {
        return FinallyState;
    }

    public void setFinallyState(int finallyState) {
        FinallyState = finallyState;
    }

    public int getIsAdjust() {
        return IsAdjust;
    }

    public void setIsAdjust(int isAdjust) {
        IsAdjust = isAdjust;
    }

    public ArrayList<TestResultTea> getLstTestResult() {
        return LstTestResult;
    }

    public void setLstTestResult(ArrayList<TestResultTea> lstTestResult) {
        LstTestResult = lstTestResult;
    }

    @Override
    public String toString() {
        return "StuTestInfoTea{" +
                "Index=" + Index +
                ", StudentID='" + StudentID + '\'' +
                ", StudentName='" + StudentName + '\'' +
                ", ClassName='" + ClassName + '\'' +
                ", ExamedTimes=" + ExamedTimes +
                ", MaxScore=" + MaxScore +
                ", IsPassExam=" + IsPassExam +
                ", IsPossibleCheat=" + IsPossibleCheat +
                ", PassScore=" + PassScore +
                ", CanAdject=" + CanAdject +
                ", FinallyState=" + FinallyState +
                ", IsAdjust=" + IsAdjust +
                ", LstTestResult=" + LstTestResult +
                '}';
    }

    /**
     * One exam record. PaperScore and StuScore are separate stored values, and IsPass is its own
     * boolean, not found by comparing StuScore with any pass line; for a StuScore of 58.0 the flag
     * still reads whatever was set.
     */
    public static class TestResultTea {
        private int RecordId;
        private String PaperName;
        private double PaperScore;
        /**
         * Time and room details are plain strings, with the room's open date and open time kept
         * apart. Nothing here parses them or checks their format.
         */
        private String ExamTime;
        private double StuScore;
        private int IsMarking;//是否待阅卷
        private int IsCheat;//是否考试作弊
        private String RoomOpenDate;
        private String RoomOpenTime;
        private String RoomName;
        private String SeatName;
        private String SeatIP;//登录IP
        private boolean IsPass;

        public int getRecordId() {
            return RecordId;
        }

        public void setRecordId(int recordId) {
            RecordId = recordId;
        }

        public String getPaperName() {
            return PaperName;
        }

        public void setPaperName(String paperName) {
            PaperName = paperName;
        }

        public double getPaperScore() {
            return PaperScore;
        }

        public void setPaperScore(double paperScore) {
            PaperScore = paperScore;
        }

        public String getExamTime() {
            return ExamTime;
        }

        public void setExamTime(String examTime) {
            ExamTime = examTime;
        }

        public double getStuScore() {
            return StuScore;
        }

        public void setStuScore(double stuScore) {
            StuScore = stuScore;
        }

        public int getIsMarking() {
            return IsMarking;
        }

        public void setIsMarking(int isMarking) {
            IsMarking = isMarking;
        }

        public int getIsCheat() {
            return IsCheat;
        }

        public void setIsCheat(int isCheat) {
            IsCheat = isCheat;
        }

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

        public String getSeatIP() {
            return SeatIP;
        }

        public void setSeatIP(String seatIP) {
            SeatIP = seatIP;
        }

        /**
         * Reads IsPass under the accessor pair isPass and setPass, which drop the Is prefix as the
         * outer class does for IsPassExam.
         */
        public boolean isPass() {
            return IsPass;
        }

        public void setPass(boolean pass) {
            IsPass = pass;
        }

        @Override
        public String toString() {
            return "TestResultTea{" +
                    "RecordId=" + RecordId +
                    ", PaperName='" + PaperName + '\'' +
                    ", PaperScore=" + PaperScore +
                    ", ExamTime='" + ExamTime + '\'' +
                    ", StuScore=" + StuScore +
                    ", IsMarking=" + IsMarking +
                    ", IsCheat=" + IsCheat +
                    ", RoomOpenDate='" + RoomOpenDate + '\'' +
                    ", RoomOpenTime='" + RoomOpenTime + '\'' +
                    ", RoomName='" + RoomName + '\'' +
                    ", SeatName='" + SeatName + '\'' +
                    ", SeatIP='" + SeatIP + '\'' +
                    ", IsPass=" + IsPass +
                    '}';
        }
    }
}
