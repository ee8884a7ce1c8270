/*
 * Holds the filter and configuration data for a teacher's screens: subjects, exam types, exam
 * statuses, time choices and a server address block. Like the student bean, it is a plain mutable
 * holder whose getters and setters store and return list references as they are, and whose
 * toString prints each nested element through its own toString. The static sScreen field is one
 * shared slot that this class never fills.
 */
package com.zenreren.ai.test.base.bean;

import java.util.ArrayList;

public class TeaScreen {

    /**
     * Public, static and unsynchronized; it is null until assigned elsewhere, and replacing it
     * affects every reader at once.
     */
    public static TeaScreen sScreen;

    /**
     * Field names start with capitals and differ from the student bean's (Subject, not
     * lstSubject), so code that copies between the two beans cannot rely on matching names.
     */
    private ArrayList<SubjectInfo> Subject;
    private ArrayList<TestType> ExamType;
    private ArrayList<TestStatus> ExamStatus;
    private ArrayList<TimeInfo> TimeType;
    private ServerAddressAPI ServerAddr;

    public ArrayList<SubjectInfo> getSubject() {
        return Subject;
    }

    public void setSubject(ArrayList<SubjectInfo> subject) {
        Subject = subject;
    }

    public ArrayList<TestType> getExamType() {
        return ExamType;
    }

    public void setExamType(ArrayList<TestType> examType) {
        ExamType = examType;
    }

    public ArrayList<TestStatus> getExamStatus() {
        return ExamStatus;
    }

    public void setExamStatus(ArrayList<TestStatus> examStatus) {
        ExamStatus = examStatus;
    }

    public ArrayList<TimeInfo> getTimeType() {
        return TimeType;
    }

    public void setTimeType(ArrayList<TimeInfo> timeType) {
        TimeType = timeType;
    }

    public ServerAddressAPI getServerAddr() {
        return ServerAddr;
    }

    public void setServerAddr(ServerAddressAPI serverAddr) {
        ServerAddr = serverAddr;
    }

    @Override
    public String toString() {
        // Null fields print as the text null; lists print in insertion order through
        // ArrayList.toString.
        return "TeaScreen{" +
                "Subject=" + Subject +
                ", ExamType=" + ExamType +
                ", ExamStatus=" + ExamStatus +
                ", TimeType=" + TimeType +
                ", ServerAddr=" + ServerAddr +
                '}';
    }

    public static class SubjectInfo {
        private String SubjectID;
        private String SubjectName;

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

        @Override
        public String toString() {
            return "SubjectInfo{" +
                    "SubjectID='" + SubjectID + '\'' +
                    ", SubjectName='" + SubjectName + '\'' +
                    '}';
        }
    }

    /**
     * ExamTypeCode is an int, so an unset code reads as 0.
     */
    public static class TestType {
        private int ExamTypeCode;
        private String ExamTypeName;

        public int getExamTypeCode() {
            return ExamTypeCode;
        }

        public void setExamTypeCode(int examTypeCode) {
            ExamTypeCode = examTypeCode;
        }

        public String getExamTypeName() {
            return ExamTypeName;
        }

        public void setExamTypeName(String examTypeName) {
            ExamTypeName = examTypeName;
        }

        @Override
        public String toString() {
            return "TestType{" +
                    "ExamTypeCode=" + ExamTypeCode +
                    ", ExamTypeName='" + ExamTypeName + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as TestType: an int code that defaults to 0 and a display name.
     */
    public static class TestStatus {
        private int ExamStatusCode;
        private String ExamStatusName;

        public int getExamStatusCode() {
            return ExamStatusCode;
        }

        public void setExamStatusCode(int examStatusCode) {
            ExamStatusCode = examStatusCode;
        }

        public String getExamStatusName() {
            return ExamStatusName;
        }

        public void setExamStatusName(String examStatusName) {
            ExamStatusName = examStatusName;
        }

        @Override
        public String toString() {
            // ExamStatusName is printed without surrounding quotes, unlike the other name fields
            // in this file, so an empty name shows as nothing after the equals sign.
            return "TestStatus{" +
                    "ExamStatusCode=" + ExamStatusCode +
                    ", ExamStatusName=" + ExamStatusName +
                    '}';
        }
    }

    /**
     * A generic key and value pair of Strings; nothing here checks either one for null or for
     * duplicate keys within the TimeType list.
     */
    public static class TimeInfo {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "TimeInfo{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * Carries only MQAddr and ApkVersion; it is a separate class from StuScreen.ServerAddressAPI,
     * which also has NetServerAddr, so the two cannot be assigned to each other.
     */
    public static class ServerAddressAPI {
        private String MQAddr;
        private String ApkVersion;

        public String getMQAddr() {
            return MQAddr;
        }

        public void setMQAddr(String MQAddr) {
            this.MQAddr = MQAddr;
        }

        public String getApkVersion() {
            return ApkVersion;
        }

        public void setApkVersion(String ApkVersion) {
            this.ApkVersion = ApkVersion;
        }

        @Override
        public String toString() {
            return "ServerAddressAPI{" +
                    "MQAddr='" + MQAddr + '\'' +
                    ", ApkVersion='" + ApkVersion + '\'' +
                    '}';
        }
    }
}
