/*
 * Groups the data of the booking step: a list of OpenTime time slots, a list of rooms, the current
 * date and time as a string, and an int full flag. Each room (StuRoomBaseInfo) holds a list of
 * sessions (StuOpenTimeOrder), and each session holds a list of exams (TestInfo), so the data
 * nests from room to session to exam. The room's copy() gives a new room with the same basic
 * fields and its own empty session list. Sessions can then be added to the copy without touching
 * the source room. Every other member is an unchecked getter or setter, and each list is stored by
 * reference.
 */
package com.zenreren.ai.test.student.bean;

import java.util.ArrayList;

/*
 * 提交预定
 */
public class OrderInfo {

    //场次信息
    private ArrayList<OpenTime> LstOT;
    //考点场所信息
    private ArrayList<StuRoomBaseInfo> LstRoom;
    //当前时间
    private String CurDateTime;
    //是否有空座位
    private int IsFull;

    public ArrayList<OpenTime> getLstOT() {
        return LstOT;
    }

    public void setLstOT(ArrayList<OpenTime> lstOT) {
        LstOT = lstOT;
    }

    public ArrayList<StuRoomBaseInfo> getLstRoom() {
        return LstRoom;
    }

    public void setLstRoom(ArrayList<StuRoomBaseInfo> lstRoom) {
        LstRoom = lstRoom;
    }

    public String getCurDateTime() {
        return CurDateTime;
    }

    public void setCurDateTime(String curDateTime) {
        CurDateTime = curDateTime;
    }

    /**
     * IsFull is an int rather than a boolean. This class gives no meaning to its values; it only
     * stores and returns what the caller sets.
     */
    public int getIsFull() {
        return IsFull;
    }

    public void setIsFull(int isFull) {
        IsFull = isFull;
    }

    @Override
    public String toString() {
        // Printing LstRoom walks all the way down, through each room's sessions to each session's
        // exams, so the string can get long for large results.
        return "OrderInfo{" +
                "LstOT=" + LstOT +
                ", LstRoom=" + LstRoom +
                ", CurDateTime='" + CurDateTime + '\'' +
                ", IsFull=" + IsFull +
                '}';
    }

    /**
     * 可用考点场次信息
     */
    public static class StuRoomBaseInfo{
        //考点名称
        private String ExamRoomName;
        //室内地址
        private String RoomAddress;
        //考点ID
        private String RoomID;
        //考点所有座位总数
        private int NormalSeats;
        /**
         * Sessions open in this room. It is null until setLstOTO is called, except on rooms made
         * by copy(), where it starts as an empty list.
         */
        private ArrayList<StuOpenTimeOrder> LstOTO;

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

        public int getNormalSeats() {
            return NormalSeats;
        }

        public void setNormalSeats(int normalSeats) {
            NormalSeats = normalSeats;
        }

        public ArrayList<StuOpenTimeOrder> getLstOTO() {
            return LstOTO;
        }

        public void setLstOTO(ArrayList<StuOpenTimeOrder> lstOTO) {
            LstOTO = lstOTO;
        }

        /**
         * 克隆考点信息，不包含场次
         * @return StuRoomBaseInfo
         */
        public StuRoomBaseInfo copy(){
            // The four scalar fields are copied by value or by reference. Sharing the String
            // references is harmless because String is immutable. For example, copying a room that
            // has three sessions gives a room with the same RoomID and NormalSeats and a LstOTO of
            // size 0.
            StuRoomBaseInfo stuRoomBaseInfo = new StuRoomBaseInfo();
            stuRoomBaseInfo.ExamRoomName = this.ExamRoomName;
            stuRoomBaseInfo.RoomAddress = this.RoomAddress;
            stuRoomBaseInfo.RoomID = this.RoomID;
            stuRoomBaseInfo.NormalSeats = this.NormalSeats;
            // A fresh list rather than the source's list. Sessions added to the copy therefore
            // leave the original room's list unchanged, and the copy's list is never null.
            stuRoomBaseInfo.LstOTO = new ArrayList<StuOpenTimeOrder>();
            return stuRoomBaseInfo;
        }

        @Override
        public String toString() {
            return "StuRoomBaseInfo{" +
                    "ExamRoomName='" + ExamRoomName + '\'' +
                    ", RoomAddress='" + RoomAddress + '\'' +
                    ", RoomID='" + RoomID + '\'' +
                    ", NormalSeats=" + NormalSeats +
                    ", LstOTO=" + LstOTO +
                    '}';
        }
    }

    /**
     * 学生场次预定数据
     */
    public static class StuOpenTimeOrder{
        //场次ID
        private String RoomPlanId;
        //开放日期
        private String OpenDate;
        //场次时间段
        private int TimeIndex;

        //OT编号
        private int OpenTimeIndex;
        //普通座位数
        private int NormalSeats;
        //是否被预定普通座位组
        private int BookedSeats;
        //可用考试
        private ArrayList<TestInfo> LstOTest;

        public String getRoomPlanId() {
            return RoomPlanId;
        }

        public void setRoomPlanId(String roomPlanId) {
            RoomPlanId = roomPlanId;
        }

        public String getOpenDate() {
            return OpenDate;
        }

        public void setOpenDate(String openDate) {
            OpenDate = openDate;
        }

        /**
         * TimeIndex and OpenTimeIndex are both kept as int here. OpenTime keeps its OpenTimeIndex
         * as a String, so matching a session to an OpenTime needs a conversion between the two
         * types.
         */
        public int getTimeIndex() {
            return TimeIndex;
        }

        public void setTimeIndex(int timeIndex) {
            TimeIndex = timeIndex;
        }

        public int getOpenTimeIndex() {
            return OpenTimeIndex;
        }

        public void setOpenTimeIndex(int openTimeIndex) {
            OpenTimeIndex = openTimeIndex;
        }

        public int getNormalSeats() {
            return NormalSeats;
        }

        public void setNormalSeats(int normalSeats) {
            NormalSeats = normalSeats;
        }

        public int getBookedSeats() {
            return BookedSeats;
        }

        public void setBookedSeats(int bookedSeats) {
            BookedSeats = bookedSeats;
        }

        /**
         * Exams for this session, returned by reference and null until set.
         */
        public ArrayList<TestInfo> getLstOTest() {
            return LstOTest;
        }

        public void setLstOTest(ArrayList<TestInfo> lstOTest) {
            LstOTest = lstOTest;
        }

        @Override
        public String toString() {
            return "StuOpenTimeOrder{" +
                    "RoomPlanId='" + RoomPlanId + '\'' +
                    ", OpenDate='" + OpenDate + '\'' +
                    ", TimeIndex=" + TimeIndex +
                    ", OpenTimeIndex=" + OpenTimeIndex +
                    ", NormalSeats=" + NormalSeats +
                    ", BookedSeats=" + BookedSeats +
                    ", LstOTest=" + LstOTest +
                    '}';
        }
    }

    /**
     * Exam entry with only five fields. It is a separate type from the TestInfo classes in
     * OrderFulter and OrderOk, so it cannot be assigned to either of them.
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

        @Override
        public String toString() {
            return "TestInfo{" +
                    "ExamId='" + ExamId + '\'' +
                    ", ExamName='" + ExamName + '\'' +
                    ", ExamType=" + ExamType +
                    ", SubjectName='" + SubjectName + '\'' +
                    ", ExamDuration=" + ExamDuration +
                    '}';
        }
    }

    /**
     * One time slot in LstOT. Its index, begin and end times and origin index are all strings, and
     * its order flag is a boolean.
     */
    public static class OpenTime{
        private String OpenTimeIndex;
        private boolean IsOrder;
        private String BeginTime;
        private String EndTime;
        private String OriginIndex;

        public String getOpenTimeIndex() {
            return OpenTimeIndex;
        }

        public void setOpenTimeIndex(String openTimeIndex) {
            OpenTimeIndex = openTimeIndex;
        }

        /**
         * The field is named IsOrder, but its accessors are isOrder and setOrder. Tools that
         * derive property names from JavaBeans accessors would therefore see a property called
         * order.
         */
        public boolean isOrder() {
            return IsOrder;
        }

        public void setOrder(boolean order) {
            IsOrder = order;
        }

        public String getBeginTime() {
            return BeginTime;
        }

        public void setBeginTime(String beginTime) {
            BeginTime = beginTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public String getOriginIndex() {
            return OriginIndex;
        }

        public void setOriginIndex(String originIndex) {
            OriginIndex = originIndex;
        }

        @Override
        public String toString() {
            return "OpenTime{" +
                    "OpenTimeIndex='" + OpenTimeIndex + '\'' +
                    ", IsOrder=" + IsOrder +
                    ", BeginTime='" + BeginTime + '\'' +
                    ", EndTime='" + EndTime + '\'' +
                    ", OriginIndex='" + OriginIndex + '\'' +
                    '}';
        }
    }

}
