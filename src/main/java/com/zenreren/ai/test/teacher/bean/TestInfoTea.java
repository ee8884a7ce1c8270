/*
 * Holds one exam's listing data for a teacher: IDs and names for the exam, subject and creator, an
 * attempt limit, and start and end dates as strings. It also holds state and type codes, a pass
 * line, and counts of examined, passed and untested students. All values are set and read through
 * plain accessors, with no checks and no derived fields. A second, CharSequence form of the exam
 * name sits beside the plain ExamName string and is set on its own.
 */
package com.zenreren.ai.test.teacher.bean;

public class TestInfoTea {
    private String ExamId;
    private String ExamName;
    private int ExamTypeCode;
    private String SubjectID;
    private String SubjectName;
    /**
     * No code compares attempts against this limit; it is stored as given and is 0 if never set.
     */
    private int MaxExamTimes;
    private String ExamStartDate;
    private String ExamEndDate;
    private int ExamState;
    private String CreaterId;
    private String CreaterName;
    private double PassScore;
    private int ExamedNum;
    private int PassedNum;
    /**
     * Set on its own, apart from ExamedNum and PassedNum, and nothing checks that PassedNum stays
     * within ExamedNum or that the counts add up.
     */
    private int UnTestedNum;
    /**
     * An int code stored as given; nothing here interprets it.
     */
    private int BtnControlCode;
    /**
     * The only field in lower camel case and the only one left out of toString, so printed output
     * never shows it. Typed as CharSequence, it can hold a String or any other CharSequence, and
     * setting ExamName does not update it.
     */
    private CharSequence examNameRich;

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

    public int getExamTypeCode() {
        return ExamTypeCode;
    }

    public void setExamTypeCode(int examTypeCode) {
        ExamTypeCode = examTypeCode;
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

    public double getPassScore() {
        return PassScore;
    }

    public void setPassScore(double passScore) {
        PassScore = passScore;
    }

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

    public int getBtnControlCode() {
        return BtnControlCode;
    }

    public void setBtnControlCode(int btnControlCode) {
        BtnControlCode = btnControlCode;
    }

    public CharSequence getExamNameRich() {
        return examNameRich;
    }

    public void setExamNameRich(CharSequence examNameRich) {
        this.examNameRich = examNameRich;
    }

    @Override
    public String toString() {
        return "TestInfoTea{" +
                "ExamId='" + ExamId + '\'' +
                ", ExamName='" + ExamName + '\'' +
                ", ExamTypeCode=" + ExamTypeCode +
                ", SubjectID='" + SubjectID + '\'' +
                ", SubjectName='" + SubjectName + '\'' +
                ", MaxExamTimes=" + MaxExamTimes +
                ", ExamStartDate='" + ExamStartDate + '\'' +
                ", ExamEndDate='" + ExamEndDate + '\'' +
                ", ExamState=" + ExamState +
                ", CreaterId='" + CreaterId + '\'' +
                ", CreaterName='" + CreaterName + '\'' +
                ", PassScore=" + PassScore +
                ", ExamedNum=" + ExamedNum +
                ", PassedNum=" + PassedNum +
                ", UnTestedNum=" + UnTestedNum +
                ", BtnControlCode=" + BtnControlCode +
                '}';
    }
}
