/*
 * Pairs a paper address with this package's StudentMarkRecord and ExamInfo, not the
 * student-package types of the same names. References are stored and returned without copying, and
 * toString embeds each nested object's own toString, or null when it is unset.
 */
package com.zenreren.ai.test.subject.bean.tea;

public class PaperData {

    private String PaperAddress;
    private StudentMarkRecord StuMarkRecord;
    private ExamInfo TestInfo;

    public PaperData() {
    }

    public String getPaperAddress() {
        return PaperAddress;
    }

    public void setPaperAddress(String paperAddress) {
        PaperAddress = paperAddress;
    }

    public StudentMarkRecord getStuMarkRecord() {
        return StuMarkRecord;
    }

    public void setStuMarkRecord(StudentMarkRecord stuMarkRecord) {
        StuMarkRecord = stuMarkRecord;
    }

    public ExamInfo getTestInfo() {
        return TestInfo;
    }

    public void setTestInfo(ExamInfo testInfo) {
        TestInfo = testInfo;
    }

    @Override
    public String toString() {
        return "PaperData{" +
                "PaperAddress='" + PaperAddress + '\'' +
                ", StuMarkRecord=" + StuMarkRecord +
                ", TestInfo=" + TestInfo +
                '}';
    }
}
