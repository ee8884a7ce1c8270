/*
 * Holds one student's result for one exam in a subject. The exam-level fields summarise attempts,
 * state codes, pass and cheat flags and scores, while LstScore carries one ScoreInfo per paper.
 * Every member is a plain field with a getter and setter that store and return values as given,
 * with no checks and no derived values. The two levels therefore agree only if callers fill both
 * from the same data. toString prints both levels, nesting each ScoreInfo's own text inside the
 * list.
 */
package com.zenreren.ai.test.student.bean;

import java.util.ArrayList;

public class StuAllScoreAPI {

    /**
     * Identifiers and names are kept as raw strings; nothing here checks that they are non-null or
     * that SubjectID matches SubjectName.
     */
    private String ExamId;
    private String ExamName;
    private String SubjectID;
    private String SubjectName;
    /**
     * MaxExamTimes and ExamTimes are independent ints that no code compares, so ExamTimes 4 with
     * MaxExamTimes 3 is stored as is.
     */
    private int MaxExamTimes;
    /**
     * ExamState and ScoreState are int codes whose meaning is set outside this class; both start
     * at 0 until set.
     */
    private int ExamState;
    private int ScoreState;
    private int ExamTimes;
    /**
     * IsPass is stored, not derived: setting StuScore or PassScore does not update it, so StuScore
     * 59 with PassScore 60 can still carry IsPass true if a caller sets it so.
     */
    private boolean IsPass;
    private boolean IsCheat;
    /**
     * PassScore, StuScore and TotalScore are doubles with no range check, so StuScore above
     * TotalScore is accepted.
     */
    private double PassScore;
    private double StuScore;
    private double TotalScore;
    /**
     * IsAdjust is an int rather than a boolean and is read through getIsAdjust; any value is
     * accepted.
     */
    private int IsAdjust;

    /**
     * This is null until setLstScore is called, and toString then prints LstScore=null rather than
     * failing.
     */
    private ArrayList<ScoreInfo> LstScore;

    /**
     * ShowScore starts at 1 while every other int field starts at 0, so an object that is never
     * given a ShowScore reports 1.
     */
    private int ShowScore=1;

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

    public int getMaxExamTimes() {
        return MaxExamTimes;
    }

    public void setMaxExamTimes(int maxExamTimes) {
        MaxExamTimes = maxExamTimes;
    }

    public int getExamState() {
        return ExamState;
    }

    public void setExamState(int examState) {
        ExamState = examState;
    }

    public int getScoreState() {
        return ScoreState;
    }

    public void setScoreState(int scoreState) {
        ScoreState = scoreState;
    }

    public int getExamTimes() {
        return ExamTimes;
    }

    public void setExamTimes(int examTimes) {
        ExamTimes = examTimes;
    }

    public boolean isPass() {
        return IsPass;
    }

    public void setPass(boolean pass) {
        IsPass = pass;
    }

    public boolean isCheat() {
        return IsCheat;
    }

    public void setCheat(boolean cheat) {
        IsCheat = cheat;
    }

    public double getPassScore() {
        return PassScore;
    }

    public void setPassScore(double passScore) {
        PassScore = passScore;
    }

    public double getStuScore() {
        return StuScore;
    }

    public void setStuScore(double stuScore) {
        StuScore = stuScore;
    }

    public double getTotalScore() {
        return TotalScore;
    }

    public void setTotalScore(double totalScore) {
        TotalScore = totalScore;
    }

    public int getIsAdjust() {
        return IsAdjust;
    }

    public void setIsAdjust(int isAdjust) {
        IsAdjust = isAdjust;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object.
     */
    public ArrayList<ScoreInfo> getLstScore() {
        return LstScore;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setLstScore(ArrayList<ScoreInfo> lstScore) {
        LstScore = lstScore;
    }

    public int getShowScore() {
        return ShowScore;
    }

    public void setShowScore(int showScore) {
        ShowScore = showScore;
    }

    /**
     * Holds a CharSequence, so styled text can sit beside the plain ExamName. Nothing keeps the
     * two in step, and toString leaves this field out.
     */
    private CharSequence examNameRich;

    public CharSequence getExamNameRich() {
        return examNameRich;
    }

    public void setExamNameRich(CharSequence examNameRich) {
        this.examNameRich = examNameRich;
    }

    /**
     * Concatenates every field except examNameRich. LstScore goes through ArrayList's own
     * toString, which wraps the entries' ScoreInfo text in square brackets, e.g.
     * LstScore=[ScoreInfo{...}, ScoreInfo{...}].
     */
    @Override
    public String toString() {
        return "StuAllScoreAPI{" +
                "ExamId='" + ExamId + '\'' +
                ", ExamName='" + ExamName + '\'' +
                ", SubjectID='" + SubjectID + '\'' +
                ", SubjectName='" + SubjectName + '\'' +
                ", MaxExamTimes=" + MaxExamTimes +
                ", ExamState=" + ExamState +
                ", ScoreState=" + ScoreState +
                ", ExamTimes=" + ExamTimes +
                ", IsPass=" + IsPass +
                ", IsCheat=" + IsCheat +
                ", PassScore=" + PassScore +
                ", StuScore=" + StuScore +
                ", TotalScore=" + TotalScore +
                ", IsAdjust=" + IsAdjust +
                ", LstScore=" + LstScore +
                ", ShowScore=" + ShowScore +
                '}';
    }

    /**
     * Describes one paper within the exam, with its own full mark, score, sitting time and room.
     * The outer TotalScore and StuScore are set separately, not summed from these entries.
     */
    public static class ScoreInfo{
        /**
         * PaperId is a plain string with no format or null check.
         */
        private String PaperId;

        public String getPaperId() {
            return PaperId;
        }

        public void setPaperId(String paperId) {
            PaperId = paperId;
        }

        public String getPaperName() {
            return PaperName;
        }

        public void setPaperName(String paperName) {
            PaperName = paperName;
        }

        /**
         * Returns this paper's full mark, not the outer StuAllScoreAPI.TotalScore of the same
         * name; as a static nested class, ScoreInfo holds no link to an outer instance.
         */
        public double getTotalScore() {
            return TotalScore;
        }

        public void setTotalScore(double totalScore) {
            TotalScore = totalScore;
        }

        public double getScore() {
            return Score;
        }

        public void setScore(double score) {
            Score = score;
        }

        /**
         * The date and times are kept as strings with no parsing, so their format, and whether the
         * start comes before the end, depend on whoever sets them.
         */
        public String getExamDate() {
            return ExamDate;
        }

        public void setExamDate(String examDate) {
            ExamDate = examDate;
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

        /**
         * IsMarking is an int flag, not a boolean like IsCheat and IsPass, so values other than 0
         * and 1 are stored unchanged.
         */
        public int getIsMarking() {
            return IsMarking;
        }

        public void setIsMarking(int isMarking) {
            IsMarking = isMarking;
        }

        public boolean isCheat() {
            return IsCheat;
        }

        public void setCheat(boolean cheat) {
            IsCheat = cheat;
        }

        public boolean isPass() {
            return IsPass;
        }

        public void setPass(boolean pass) {
            IsPass = pass;
        }

        /**
         * 试卷名称
         */
        private String PaperName;
        /**
         * 试卷满分
         */
        private double TotalScore;
        /**
         * 用户成绩
         */
        private double Score;

        /**
         * 考试日期
         */
        private String ExamDate;
        /**
         * 开始时间
         */
        private String ExamStartTime;
        /**
         * 结束时间
         */
        private String ExamEndTime;
        /**
         * 考场名称
         */
        private String ExamRoomName;
        /**
         * 考场地址
         */
        private String RoomAddress;
        /**
         * 是否批阅完毕
         */
        private int IsMarking;
        /**
         * 是否作弊
         */
        private boolean IsCheat;
        /**
         * 是否及格
         */
        private boolean IsPass;

        /**
         * Lists all twelve fields in declaration order and quotes the string ones, so an unset
         * string prints as PaperId='null'.
         */
        @Override
        public String toString() {
            return "ScoreInfo{" +
                    "PaperId='" + PaperId + '\'' +
                    ", PaperName='" + PaperName + '\'' +
                    ", TotalScore=" + TotalScore +
                    ", Score=" + Score +
                    ", ExamDate='" + ExamDate + '\'' +
                    ", ExamStartTime='" + ExamStartTime + '\'' +
                    ", ExamEndTime='" + ExamEndTime + '\'' +
                    ", ExamRoomName='" + ExamRoomName + '\'' +
                    ", RoomAddress='" + RoomAddress + '\'' +
                    ", IsMarking=" + IsMarking +
                    ", IsCheat=" + IsCheat +
                    ", IsPass=" + IsPass +
                    '}';
        }
    }
}
