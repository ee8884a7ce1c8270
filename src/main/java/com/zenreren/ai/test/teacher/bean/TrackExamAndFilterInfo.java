/*
 * Holds one reply for the exam-tracking screen: a single exam summary plus six lists of class,
 * student-status, paper, room, date and room-state entries. Every type here is a plain holder with
 * no logic; values go in through setters and come out through getters. Each list is kept by
 * reference, so whoever fills it and whoever reads it share the same ArrayList object. The nested
 * classes are static, so list entries can be built without an outer instance, and nothing is
 * validated or defaulted beyond Java's own null and zero.
 */
package com.zenreren.ai.test.teacher.bean;

import java.util.ArrayList;

/**
 * 新班务端 - 用于接收跟随考试考试列表和筛选信息的返回数据
 */


public class TrackExamAndFilterInfo {


    /**
     * 考试信息
     */
    private TrackExamInfo ExamInfo;
    /**
     * 班级下拉框
     */
    private ArrayList<ClassInfoTea> LstClass;
    /**
     * 学生状态下拉框
     */
    private ArrayList<StuStatusTea> LstStuStatus;
    /**
     * 试卷下拉框
     */
    private ArrayList<PaperInfo> LstPaperInfo;
    /**
     * 考场信息
     */
    private ArrayList<RoomBInfoCon> LstRBInfo;
    /**
     * 考试日期下拉框
     */
    private ArrayList<DateInfoCon> LstDate;
    /**
     * 考场状态下拉框
     */
    private ArrayList<RoomStateCon> LstState;


    /**
     * Returns the stored summary itself, or null when setExamInfo was never called, so callers
     * must check before reading its counts.
     */
    public TrackExamInfo getExamInfo() {
        return ExamInfo;
    }

    /**
     * Replaces the summary reference; null is accepted and later shows as ExamInfo=null in
     * toString.
     */
    public void setExamInfo(TrackExamInfo examInfo) {
        ExamInfo = examInfo;
    }

    /**
     * Returns the live list, not a copy: adding or removing entries through it changes what this
     * object holds and what toString prints.
     */
    public ArrayList<ClassInfoTea> getLstClass() {
        return LstClass;
    }

    /**
     * Keeps the caller's list as is, so later edits the caller makes to that list show up here
     * too.
     */
    public void setLstClass(ArrayList<ClassInfoTea> lstClass) {
        LstClass = lstClass;
    }

    /**
     * Same sharing rule as getLstClass; a null result means the list was never set, which is not
     * the same as an empty list.
     */
    public ArrayList<StuStatusTea> getLstStuStatus() {
        return LstStuStatus;
    }

    public void setLstStuStatus(ArrayList<StuStatusTea> lstStuStatus) {
        LstStuStatus = lstStuStatus;
    }

    /**
     * Paper choices come back in the order they were set, since ArrayList keeps insertion order.
     */
    public ArrayList<PaperInfo> getLstPaperInfo() {
        return LstPaperInfo;
    }

    public void setLstPaperInfo(ArrayList<PaperInfo> lstPaperInfo) {
        LstPaperInfo = lstPaperInfo;
    }

    /**
     * Room entries whose IsDelete is 1 are not dropped; this getter returns every entry
     * unfiltered.
     */
    public ArrayList<RoomBInfoCon> getLstRBInfo() {
        return LstRBInfo;
    }

    public void setLstRBInfo(ArrayList<RoomBInfoCon> lstRBInfo) {
        LstRBInfo = lstRBInfo;
    }

    /**
     * Date entries are plain key and display-text pairs; no ordering or parsing of dates is done
     * here.
     */
    public ArrayList<DateInfoCon> getLstDate() {
        return LstDate;
    }

    public void setLstDate(ArrayList<DateInfoCon> lstDate) {
        LstDate = lstDate;
    }

    /**
     * Returns room-state options in the order they were set, each pairing an int code with its
     * label.
     */
    public ArrayList<RoomStateCon> getLstState() {
        return LstState;
    }

    public void setLstState(ArrayList<RoomStateCon> lstState) {
        LstState = lstState;
    }

    @Override
    public String toString() {
        // Builds a debug string by concatenation; null fields print as the text null, and each
        // list prints through ArrayList.toString, which calls toString on every nested entry, so a
        // large reply gives a long string.
        return "TrackExamAndFilterInfo{" +
                "ExamInfo=" + ExamInfo +
                ", LstClass=" + LstClass +
                ", LstStuStatus=" + LstStuStatus +
                ", LstPaperInfo=" + LstPaperInfo +
                ", LstRBInfo=" + LstRBInfo +
                ", LstDate=" + LstDate +
                ", LstState=" + LstState +
                '}';
    }


    /**
     * Summary of one exam. ExamState and TipsShowScore are codes stored as plain ints; a fresh
     * instance holds 0 for both, which for ExamState is none of the documented values 1 to 5, so a
     * 0 there means the state was never filled.
     */
    public static class TrackExamInfo {
        /**
         * 考试ID
         */
        private String ExamId;
        /**
         * 考试标题
         */
        private String ExamName;
        /**
         * 考试科目ID
         */
        private String SubjectID;
        /**
         * 考试科目名称
         */
        private String SubjectName;
        /**
         * 考试状态  1：未开始 2：答题中 3：答卷完成 4：批注完成 5:分析完成
         */
        private int ExamState;
        /**
         * 考试创建人
         */
        private String CreateName;
        /**
         * 已考人数
         */
        private int ExamedNum;
        /**
         * 合格人数
         */
        private int PassedNum;
        /**
         * 未考人数
         */
        private int UnTestedNum;
        /**
         * 页面参数 考场数
         */
        private int PlanRoomNum;
        /**
         * 考试开始时间
         */
        private String ExamStartTime;
        /**
         * 考试结束时间
         */
        private String ExamEndTime;
        /**
         * 所有考试学生总数
         */
        private int TotalNum;
        /**
         * 是否显示成绩给学生 0 不显示  1 显示
         */
        private int TipsShowScore;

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

        public String getSubjectID() {
            return SubjectID;
        }

        public void setSubjectID(String subjectID) {
            SubjectID = subjectID;
        }

        public String getSubjectName() {
            return SubjectName;
        }

        public void setSubjectName(String subjectName) {
            SubjectName = subjectName;
        }

        /**
         * Returns the raw code with no mapping to text; for example 3 means answer sheets are
         * finished, while anything outside 1 to 5, including the default 0, has no documented
         * meaning.
         */
        public int getExamState() {
            return ExamState;
        }

        public void setExamState(int examState) {
            ExamState = examState;
        }

        public String getCreateName() {
            return CreateName;
        }

        public void setCreateName(String createName) {
            CreateName = createName;
        }

        /**
         * The head counts are independent fields; nothing here checks that ExamedNum plus
         * UnTestedNum equals TotalNum or that PassedNum stays at or below ExamedNum, so 30
         * examined, 5 untested and a total of 40 are stored as given.
         */
        public int getExamedNum() {
            return ExamedNum;
        }

        public void setExamedNum(int examedNum) {
            ExamedNum = examedNum;
        }

        public int getPassedNum() {
            return PassedNum;
        }

        public void setPassedNum(int passedNum) {
            PassedNum = passedNum;
        }

        public int getUnTestedNum() {
            return UnTestedNum;
        }

        public void setUnTestedNum(int unTestedNum) {
            UnTestedNum = unTestedNum;
        }

        /**
         * PlanRoomNum is a separate stored count and is not derived from the size of the outer
         * LstRBInfo list.
         */
        public int getPlanRoomNum() {
            return PlanRoomNum;
        }

        public void setPlanRoomNum(int planRoomNum) {
            PlanRoomNum = planRoomNum;
        }

        /**
         * Start and end times are text; no format is enforced and nothing checks that the end
         * follows the start.
         */
        public String getExamStartTime() {
            return ExamStartTime;
        }

        public void setExamStartTime(String examStartTime) {
            ExamStartTime = examStartTime;
        }

        public String getExamEndTime() {
            return ExamEndTime;
        }

        public void setExamEndTime(String examEndTime) {
            ExamEndTime = examEndTime;
        }

        public int getTotalNum() {
            return TotalNum;
        }

        public void setTotalNum(int totalNum) {
            TotalNum = totalNum;
        }

        /**
         * Returns 1 to show scores to students and 0 to hide them; other ints are stored
         * unchanged, and an unset instance reads 0, which means hidden.
         */
        public int getTipsShowScore() {
            return TipsShowScore;
        }

        public void setTipsShowScore(int tipsShowScore) {
            TipsShowScore = tipsShowScore;
        }

        @Override
        public String toString() {
            // Quotes the String fields and leaves the int fields bare, so an unset ExamId prints
            // as ExamId='null'.
            return "TrackExamInfo{" +
                    "ExamId='" + ExamId + '\'' +
                    ", ExamName='" + ExamName + '\'' +
                    ", SubjectID='" + SubjectID + '\'' +
                    ", SubjectName='" + SubjectName + '\'' +
                    ", ExamState=" + ExamState +
                    ", CreateName='" + CreateName + '\'' +
                    ", ExamedNum=" + ExamedNum +
                    ", PassedNum=" + PassedNum +
                    ", UnTestedNum=" + UnTestedNum +
                    ", PlanRoomNum=" + PlanRoomNum +
                    ", ExamStartTime='" + ExamStartTime + '\'' +
                    ", ExamEndTime='" + ExamEndTime + '\'' +
                    ", TotalNum=" + TotalNum +
                    ", TipsShowScore=" + TipsShowScore +
                    '}';
        }
    }

    /**
     * Pairs a class id with its display name; both are strings and either stays null until set.
     */
    public static class ClassInfoTea {
        /**
         * 班级ID
         */
        private String ClassId;
        /**
         * 班级名称
         */
        private String ClassName;

        public String getClassId() {
            return ClassId;
        }

        public void setClassId(String classId) {
            ClassId = classId;
        }

        public String getClassName() {
            return ClassName;
        }

        public void setClassName(String className) {
            ClassName = className;
        }

        @Override
        public String toString() {
            return "ClassInfoTea{" +
                    "ClassId='" + ClassId + '\'' +
                    ", ClassName='" + ClassName + '\'' +
                    '}';
        }
    }

    /**
     * One student-status choice; its code is a String, unlike RoomStateCon whose code is an int,
     * so comparing codes must use equals rather than ==.
     */
    public static class StuStatusTea {
        /**
         * 值
         */
        private String StuStatusCode;
        /**
         * 显示内容
         */
        private String StuStatusName;

        public String getStuStatusCode() {
            return StuStatusCode;
        }

        public void setStuStatusCode(String stuStatusCode) {
            StuStatusCode = stuStatusCode;
        }

        public String getStuStatusName() {
            return StuStatusName;
        }

        public void setStuStatusName(String stuStatusName) {
            StuStatusName = stuStatusName;
        }

        @Override
        public String toString() {
            return "StuStatusTea{" +
                    "StuStatusCode='" + StuStatusCode + '\'' +
                    ", StuStatusName='" + StuStatusName + '\'' +
                    '}';
        }
    }

    /**
     * One paper choice with its id and name as strings, both null until set.
     */
    public static class PaperInfo {
        /**
         * 试卷ID
         */
        private String PaperID;
        /**
         * 试卷名称
         */
        private String PaperName;

        public String getPaperID() {
            return PaperID;
        }

        public void setPaperID(String paperID) {
            PaperID = paperID;
        }

        public String getPaperName() {
            return PaperName;
        }

        public void setPaperName(String paperName) {
            PaperName = paperName;
        }

        @Override
        public String toString() {
            return "PaperInfo{" +
                    "PaperID='" + PaperID + '\'' +
                    ", PaperName='" + PaperName + '\'' +
                    '}';
        }
    }

    /**
     * One exam room. RoomName may hold a basic-information entry as well as real room names, and
     * IsDelete marks removal with 1 instead of dropping the entry, so one list can carry both kept
     * and deleted rooms.
     */
    public static class RoomBInfoCon {
        /**
         * 考场ID
         */
        private String RoomID;
        /**
         * 考场名称：基本信息、A01、A02等
         */
        private String RoomName;
        /**
         * 考场地址
         */
        private String RoomAddress;
        /**
         * 考场是否删除 0 未删除 1：删除
         */
        private int IsDelete;

        public String getRoomID() {
            return RoomID;
        }

        public void setRoomID(String roomID) {
            RoomID = roomID;
        }

        public String getRoomName() {
            return RoomName;
        }

        public void setRoomName(String roomName) {
            RoomName = roomName;
        }

        public String getRoomAddress() {
            return RoomAddress;
        }

        public void setRoomAddress(String roomAddress) {
            RoomAddress = roomAddress;
        }

        public int getIsDelete() {
            return IsDelete;
        }

        /**
         * Any int is accepted; only 0 and 1 have a documented meaning.
         */
        public void setIsDelete(int isDelete) {
            IsDelete = isDelete;
        }

        @Override
        public String toString() {
            return "RoomBInfoCon{" +
                    "RoomID='" + RoomID + '\'' +
                    ", RoomName='" + RoomName + '\'' +
                    ", RoomAddress='" + RoomAddress + '\'' +
                    ", IsDelete=" + IsDelete +
                    '}';
        }
    }

    /**
     * One date choice: Key is the value behind the choice and Value the text shown; both are
     * strings with no date parsing.
     */
    public static class DateInfoCon {

        /**
         * 日期值
         */
        private String Key;
        /**
         * 日期显示内容
         */
        private String Value;

        public String getKey() {
            return Key;
        }

        public void setKey(String key) {
            Key = key;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }

        @Override
        public String toString() {
            return "DateInfoCon{" +
                    "Key='" + Key + '\'' +
                    ", Value='" + Value + '\'' +
                    '}';
        }
    }

    /**
     * One room-state choice whose code is an int, so an unset entry reads 0 rather than null.
     */
    public static class RoomStateCon {
        /**
         * 值
         */
        private int RoomStateCode;
        /**
         * 显示内容
         */
        private String RoomStateName;

        public int getRoomStateCode() {
            return RoomStateCode;
        }

        public void setRoomStateCode(int roomStateCode) {
            RoomStateCode = roomStateCode;
        }

        public String getRoomStateName() {
            return RoomStateName;
        }

        public void setRoomStateName(String roomStateName) {
            RoomStateName = roomStateName;
        }

        @Override
        public String toString() {
            return "RoomStateCon{" +
                    "RoomStateCode=" + RoomStateCode +
                    ", RoomStateName='" + RoomStateName + '\'' +
                    '}';
        }
    }

}
