/*
 * Holds the filter and configuration data shown to a student: lists of subjects, test states,
 * order states and date ranges, plus server addresses and a telephone number. It is a plain
 * mutable bean in which every field is read and written through a getter and setter pair with no
 * checks or copying, and toString nests the toString of each list element. The static sScreen
 * field gives one shared instance that any code can read or replace, and nothing in this class
 * assigns it. Four nested static classes describe the list elements and the address block.
 */
package com.zenreren.ai.test.base.bean;

import java.util.ArrayList;

public class StuScreen {

    /**
     * Shared, mutable and unsynchronized; it stays null until some caller assigns it, so readers
     * must check for null.
     */
    public static StuScreen sScreen;

    /**
     * All fields start as null; getters hand back the same list object that was stored, so a
     * caller who adds to it changes this bean's state.
     */
    private ArrayList<SubjectVM> lstSubject;
    private ArrayList<ExamState> lstTestState;
    private ArrayList<ExamState> lstOrderState;
    private ArrayList<ScoreSearchDate> lstDate;
    private ServerAddressAPI ServerAddr;
    private String TelephoneNumber;

    public ArrayList<SubjectVM> getLstSubject() {
        return lstSubject;
    }

    public void setLstSubject(ArrayList<SubjectVM> lstSubject) {
        this.lstSubject = lstSubject;
    }

    public ArrayList<ExamState> getLstTestState() {
        return lstTestState;
    }

    public void setLstTestState(ArrayList<ExamState> lstTestState) {
        this.lstTestState = lstTestState;
    }

    public ArrayList<ExamState> getLstOrderState() {
        return lstOrderState;
    }

    public void setLstOrderState(ArrayList<ExamState> lstOrderState) {
        this.lstOrderState = lstOrderState;
    }

    public ArrayList<ScoreSearchDate> getLstDate() {
        return lstDate;
    }

    public void setLstDate(ArrayList<ScoreSearchDate> lstDate) {
        this.lstDate = lstDate;
    }

    public ServerAddressAPI getServerAddr() {
        return ServerAddr;
    }

    public void setServerAddr(ServerAddressAPI serverAddr) {
        ServerAddr = serverAddr;
    }

    public String getTelephoneNumber() {
        return TelephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        TelephoneNumber = telephoneNumber;
    }

    @Override
    public String toString() {
        // Concatenation turns null fields into the text null instead of throwing, and each list
        // prints through ArrayList.toString, which calls the element classes' toString below.
        return "StuScreen{" +
                "lstSubject=" + lstSubject +
                ", lstTestState=" + lstTestState +
                ", lstOrderState=" + lstOrderState +
                ", lstDate=" + lstDate +
                ", ServerAddr=" + ServerAddr +
                ", TelephoneNumber='" + TelephoneNumber + '\'' +
                '}';
    }

    /**
     * Pairs a subject ID with its display name, both kept as Strings.
     */
    public static class SubjectVM {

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
            return "SubjectVM{" +
                    "SubjectID='" + SubjectID + '\'' +
                    ", SubjectName='" + SubjectName + '\'' +
                    '}';
        }
    }

    public static class ExamState {

        /**
         * An int field, so an ExamState whose code was never set reports 0 rather than null.
         */
        private int StateCode;
        private String StateName;

        public int getStateCode() {
            return StateCode;
        }

        public void setStateCode(int stateCode) {
            StateCode = stateCode;
        }

        public String getStateName() {
            return StateName;
        }

        public void setStateName(String stateName) {
            StateName = stateName;
        }

        @Override
        public String toString() {
            return "ExamState{" +
                    "StateCode=" + StateCode +
                    ", StateName='" + StateName + '\'' +
                    '}';
        }
    }

    /**
     * StartTime and EndTime are kept as raw Strings; nothing here parses or orders them, so their
     * format is whatever the setter was given.
     */
    public static class ScoreSearchDate {

        private String DateName;
        private String StartTime;
        private String EndTime;

        public String getDateName() {
            return DateName;
        }

        public void setDateName(String dateName) {
            DateName = dateName;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        @Override
        public String toString() {
            return "ScoreSearchDate{" +
                    "DateName='" + DateName + '\'' +
                    ", StartTime='" + StartTime + '\'' +
                    ", EndTime='" + EndTime + '\'' +
                    '}';
        }
    }

    /**
     * Distinct from TeaScreen.ServerAddressAPI despite the same name; this one also carries
     * NetServerAddr.
     */
    public static class ServerAddressAPI {

        private String MQAddr;
        private String ApkVersion;
        private String NetServerAddr;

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

        public String getNetServerAddr() {
            return NetServerAddr;
        }

        public void setNetServerAddr(String NetServerAddr) {
            this.NetServerAddr = NetServerAddr;
        }

        @Override
        public String toString() {
            return "ServerAddressAPI{" +
                    "MQAddr='" + MQAddr + '\'' +
                    ", ApkVersion='" + ApkVersion + '\'' +
                    ", NetServerAddr='" + NetServerAddr + '\'' +
                    '}';
        }
    }


}
