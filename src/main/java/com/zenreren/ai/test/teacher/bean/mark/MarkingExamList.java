/*
 * One row of a teacher's marking task list: task and subject ids, the task name and deadline,
 * package counts and a link for machine grading. It is a plain holder; examNameRich is an extra
 * display value kept apart from the other fields and filled only through its own setter.
 */
package com.zenreren.ai.test.teacher.bean.mark;

/**
 * 老师端-阅卷的主要列表信息
 */

public class MarkingExamList {

    /**
     * 阅卷的TaskID
     */
    private String TaskID;
    /**
     * 科目ID
     */
    private String SubjectID;
    /**
     * 阅卷的名称
     */
    private String TaskName;
    /**
     * 截止时间
     */
    private String EndDate;
    /**
     * 是否启用了拆分包
     */
    private int DivisionBy;
    /**
     * 总包数
     */
    private int Count;
    /**
     * 可批阅的包数
     */
    private int OptionalCount;
    /**
     * 待分配给自己的包
     */
    private int WaitCount;
    /**
     * 机器批阅的跳转链接
     */
    private String AIGradingUrl;

    private CharSequence examNameRich;

    public String getTaskID() {
        return TaskID;
    }

    public void setTaskID(String taskID) {
        TaskID = taskID;
    }

    public String getSubjectID() {
        return SubjectID;
    }

    public void setSubjectID(String subjectID) {
        SubjectID = subjectID;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    /**
     * DivisionBy is an int flag for package splitting; any int is stored and only the field
     * comment gives it a meaning.
     */
    public int getDivisionBy() {
        return DivisionBy;
    }

    public void setDivisionBy(int divisionBy) {
        DivisionBy = divisionBy;
    }

    /**
     * Count, OptionalCount and WaitCount are separate numbers; nothing keeps the other two at or
     * below Count, so 10, 4 and 3 are stored as given, and so would 2, 4 and 3.
     */
    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getOptionalCount() {
        return OptionalCount;
    }

    public void setOptionalCount(int optionalCount) {
        OptionalCount = optionalCount;
    }

    public int getWaitCount() {
        return WaitCount;
    }

    public void setWaitCount(int waitCount) {
        WaitCount = waitCount;
    }

    /**
     * The link is kept as text and not checked.
     */
    public String getAIGradingUrl() {
        return AIGradingUrl;
    }

    public void setAIGradingUrl(String AIGradingUrl) {
        this.AIGradingUrl = AIGradingUrl;
    }

    /**
     * Holds any CharSequence, so styled text can be kept, not only a String; it is not derived
     * from TaskName here.
     */
    public CharSequence getExamNameRich() {
        return examNameRich;
    }

    public void setExamNameRich(CharSequence examNameRich) {
        this.examNameRich = examNameRich;
    }

    @Override
    public String toString() {
        // examNameRich is left out of this string, so two rows differing only there print the
        // same.
        return "MarkingExamList{" +
                "TaskID='" + TaskID + '\'' +
                ", SubjectID='" + SubjectID + '\'' +
                ", TaskName='" + TaskName + '\'' +
                ", EndDate='" + EndDate + '\'' +
                ", DivisionBy=" + DivisionBy +
                ", Count=" + Count +
                ", OptionalCount=" + OptionalCount +
                ", WaitCount=" + WaitCount +
                ", AIGradingUrl='" + AIGradingUrl + '\'' +
                '}';
    }
}
