/*
 * Gathers what a student is shown about one exam: the exam's own settings, the creator's id and
 * name, and the student's standing in it. That standing covers attempts taken, pass and cheat
 * flags, best score, time left and an action code, plus an optional room booking held as a
 * StudentOrderInfo. All members are plain fields with getters and setters that store and return
 * values unchanged, so no field is derived from another. The two toString methods nest:
 * TestBaseInfo prints StuOrderIn through StudentOrderInfo.toString, or prints null when no booking
 * is set.
 */
package com.zenreren.ai.test.student.bean;

public class TestBaseInfo {

    /**
     * 考试ID
     */
    private String ExamId;
    /**
     * 考试名称
     */
    private String ExamName;
    /**
     * 考试类型
     */
    private int ExamType;
    /**
     * 所属科目的ID
     */
    private String SubjectID;
    /**
     * 所属科目的名称
     */
    private String SubjectName;
    /**
     * 考试时长
     */
    private int ExamDuration;
    /**
     * 及格分数
     */
    private double PassScore;
    /**
     * 最大的考试次数
     */
    private int MaxExamTimes;
    /**
     * 开始时间
     */
    private String ExamStartDate;
    /**
     * 结束时间
     */
    private String ExamEndDate;
    /**
     * 考试状态
     */
    private int ExamState;
    /**
     * 考生考试状态
     */
    private int StudentState;

    /**
     * 考试信息里面的教师信息
     */
    private String CreaterId;
    /**
     * CreaterName is not checked against CreaterId; the two are set independently.
     */
    private String CreaterName;

    /**
     * 学生信息里面的 考试信息
     */
    /**
     * 考试次数
     */
    private int ExamedTimes;
    /**
     * 是否作弊
     */
    private boolean IsCheat;
    /**
     * 是否通过
     */
    private boolean IsPass;
    /**
     * 最大分数
     */
    private double MaxScore;
    /**
     * 离考试结束的时间
     */
    private String EndTime;
    /**
     * 操作类型
     */
    private int OperateCode;
    /**
     * 外考场的上课按钮标志
     */
    private int OutsideRoomBtn;

    /**
     * 学生预约信息
     */
    private StudentOrderInfo StuOrderIn;

    /**
     * SeatHelpID is a plain string kept as given.
     */
    private String SeatHelpID;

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

    /**
     * ExamType, ExamState, StudentState and OperateCode are int codes defined outside this class;
     * each starts at 0 until set.
     */
    public int getExamType() {
        return ExamType;
    }

    public void setExamType(int examType) {
        ExamType = examType;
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
     * ExamDuration is a bare int, and the unit is not fixed by this class.
     */
    public int getExamDuration() {
        return ExamDuration;
    }

    public void setExamDuration(int examDuration) {
        ExamDuration = examDuration;
    }

    public double getPassScore() {
        return PassScore;
    }

    public void setPassScore(double passScore) {
        PassScore = passScore;
    }

    public int getMaxExamTimes() {
        return MaxExamTimes;
    }

    public void setMaxExamTimes(int maxExamTimes) {
        MaxExamTimes = maxExamTimes;
    }

    /**
     * The start and end dates are strings with no parsing, so an end earlier than the start is not
     * detected.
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

    public int getExamState() {
        return ExamState;
    }

    public void setExamState(int examState) {
        ExamState = examState;
    }

    public int getStudentState() {
        return StudentState;
    }

    public void setStudentState(int studentState) {
        StudentState = studentState;
    }

    public String getCreaterId() {
        return CreaterId;
    }

    public void setCreaterId(String createrId) {
        CreaterId = createrId;
    }

    public String getCreaterName() {
        return CreaterName;
    }

    public void setCreaterName(String createrName) {
        CreaterName = createrName;
    }

    /**
     * No code here compares ExamedTimes with MaxExamTimes, so ExamedTimes 4 with MaxExamTimes 3 is
     * stored without complaint.
     */
    public int getExamedTimes() {
        return ExamedTimes;
    }

    public void setExamedTimes(int examedTimes) {
        ExamedTimes = examedTimes;
    }

    public boolean isCheat() {
        return IsCheat;
    }

    public void setCheat(boolean cheat) {
        IsCheat = cheat;
    }

    /**
     * IsPass is stored, not computed from MaxScore and PassScore, so MaxScore 70 with PassScore 60
     * can still carry IsPass false if it is set so.
     */
    public boolean isPass() {
        return IsPass;
    }

    public void setPass(boolean pass) {
        IsPass = pass;
    }

    public double getMaxScore() {
        return MaxScore;
    }

    public void setMaxScore(double maxScore) {
        MaxScore = maxScore;
    }

    /**
     * EndTime is a string separate from ExamEndDate; the two are set independently and never
     * reconciled here.
     */
    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public int getOperateCode() {
        return OperateCode;
    }

    public void setOperateCode(int operateCode) {
        OperateCode = operateCode;
    }

    /**
     * OutsideRoomBtn is an int flag rather than a boolean, so any value is kept.
     */
    public int getOutsideRoomBtn() {
        return OutsideRoomBtn;
    }

    public void setOutsideRoomBtn(int outsideRoomBtn) {
        OutsideRoomBtn = outsideRoomBtn;
    }

    /**
     * Returns null until setStuOrderIn is called, so calling a getter on the result before then
     * throws NullPointerException.
     */
    public StudentOrderInfo getStuOrderIn() {
        return StuOrderIn;
    }

    /**
     * Stores the given reference, so later changes made to that StudentOrderInfo through another
     * reference show up here.
     */
    public void setStuOrderIn(StudentOrderInfo stuOrderIn) {
        StuOrderIn = stuOrderIn;
    }

    public String getSeatHelpID() {
        return SeatHelpID;
    }

    public void setSeatHelpID(String seatHelpID) {
        SeatHelpID = seatHelpID;
    }

    /**
     * 是否显示成绩
     */
    private int ShowScore=1;

    /**
     * ShowScore starts at 1 while the other int fields start at 0, so a value that is never set
     * reads as 1.
     */
    public int getShowScore() {
        return ShowScore;
    }

    public void setShowScore(int showScore) {
        ShowScore = showScore;
    }

    /**
     * Holds a styled counterpart of ExamName as a CharSequence. Nothing keeps it in step with
     * ExamName, and toString omits it.
     */
    private CharSequence examNameRich;

    public CharSequence getExamNameRich() {
        return examNameRich;
    }

    public void setExamNameRich(CharSequence examNameRich) {
        this.examNameRich = examNameRich;
    }
    /**
     * 学生考试 的 预约信息
     */
    public static class StudentOrderInfo{
        /**
         * OrderId is an int and starts at 0 until set, unlike the string fields beside it, which
         * start null.
         */
        private int     OrderId;
        private String  RoomPlanId;
        private String  ExamRoomName;
        private String  RoomAddress;
        /**
         * The booking date and times are strings kept as given, with no parsing and no
         * start-before-end check.
         */
        private String  OrderDate;
        private String  ExamStartTime;
        private String  ExamEndTime;

        public int getOrderId() {
            return OrderId;
        }

        public void setOrderId(int orderId) {
            OrderId = orderId;
        }

        public String getRoomPlanId() {
            return RoomPlanId;
        }

        public void setRoomPlanId(String roomPlanId) {
            RoomPlanId = roomPlanId;
        }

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

        public String getOrderDate() {
            return OrderDate;
        }

        public void setOrderDate(String orderDate) {
            OrderDate = orderDate;
        }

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

        /**
         * Prints all seven booking fields and quotes the strings, so a missing value shows as
         * 'null'.
         */
        @Override
        public String toString() {
            return "StudentOrderInfo{" +
                    "OrderId=" + OrderId +
                    ", RoomPlanId='" + RoomPlanId + '\'' +
                    ", ExamRoomName='" + ExamRoomName + '\'' +
                    ", RoomAddress='" + RoomAddress + '\'' +
                    ", OrderDate='" + OrderDate + '\'' +
                    ", ExamStartTime='" + ExamStartTime + '\'' +
                    ", ExamEndTime='" + ExamEndTime + '\'' +
                    '}';
        }
    }

    /**
     * Prints every field except examNameRich. OutsideRoomBtn is printed before OperateCode, the
     * reverse of their declaration order, so the text order does not match the class layout.
     */
    @Override
    public String toString() {
        return "TestBaseInfo{" +
                "ExamId='" + ExamId + '\'' +
                ", ExamName='" + ExamName + '\'' +
                ", ExamType=" + ExamType +
                ", SubjectID='" + SubjectID + '\'' +
                ", SubjectName='" + SubjectName + '\'' +
                ", ExamDuration=" + ExamDuration +
                ", PassScore=" + PassScore +
                ", MaxExamTimes=" + MaxExamTimes +
                ", ExamStartDate='" + ExamStartDate + '\'' +
                ", ExamEndDate='" + ExamEndDate + '\'' +
                ", ExamState=" + ExamState +
                ", StudentState=" + StudentState +
                ", CreaterId='" + CreaterId + '\'' +
                ", CreaterName='" + CreaterName + '\'' +
                ", ExamedTimes=" + ExamedTimes +
                ", IsCheat=" + IsCheat +
                ", IsPass=" + IsPass +
                ", MaxScore=" + MaxScore +
                ", EndTime='" + EndTime + '\'' +
                ", OutsideRoomBtn=" + OutsideRoomBtn +
                ", OperateCode=" + OperateCode +
                ", StuOrderIn=" + StuOrderIn +
                ", SeatHelpID='" + SeatHelpID + '\'' +
                ", ShowScore=" + ShowScore +
                '}';
    }
}
