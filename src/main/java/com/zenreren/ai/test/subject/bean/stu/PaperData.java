/*
 * Bundles one paper address with a StudentMarkRecord and an ExamInfo from this same package,
 * storing and returning the given references without copying them. Its toString nests the two
 * objects' own toString output and prints null for either one that was never set.
 */
package com.zenreren.ai.test.subject.bean.stu;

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
