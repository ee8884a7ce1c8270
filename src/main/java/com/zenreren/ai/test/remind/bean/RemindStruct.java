/*
 * Holds one reminder message as plain strings, with one field per SOAP property name that the
 * reminder list call reads. The list call fills it through the setters, and the adapter reads
 * content, date and group name for display. An instance on which no setter was called has every
 * field null and serves as the adapter's placeholder row in its empty or failed state.
 */
package com.zenreren.ai.test.remind.bean;

public class RemindStruct {

    /**
     * Fields keep whatever SoapDataUtil.getProperty returned, null included; the adapter turns a
     * null group name into an empty flag and passes content and date straight to TextViews.
     */
    private String MsgGroup;
    private String MsgGroupName;
    private String MsgGroupShortName;
    private String MsgID;
    private String MsgContent;
    private String MsgUrl;
    private String MsgUrlAndroid;
    private String MsgUrlIos;
    private String RemindDate;

    public String getMsgGroup() {
        return MsgGroup;
    }

    public void setMsgGroup(String msgGroup) {
        MsgGroup = msgGroup;
    }

    public String getMsgGroupName() {
        return MsgGroupName;
    }

    public void setMsgGroupName(String msgGroupName) {
        MsgGroupName = msgGroupName;
    }

    public String getMsgGroupShortName() {
        return MsgGroupShortName;
    }

    public void setMsgGroupShortName(String msgGroupShortName) {
        MsgGroupShortName = msgGroupShortName;
    }

    public String getMsgID() {
        return MsgID;
    }

    public void setMsgID(String msgID) {
        MsgID = msgID;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public String getMsgUrl() {
        return MsgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        MsgUrl = msgUrl;
    }

    public String getMsgUrlAndroid() {
        return MsgUrlAndroid;
    }

    public void setMsgUrlAndroid(String msgUrlAndroid) {
        MsgUrlAndroid = msgUrlAndroid;
    }

    public String getMsgUrlIos() {
        return MsgUrlIos;
    }

    public void setMsgUrlIos(String msgUrlIos) {
        MsgUrlIos = msgUrlIos;
    }

    public String getRemindDate() {
        return RemindDate;
    }

    public void setRemindDate(String remindDate) {
        RemindDate = remindDate;
    }

    @Override
    public String toString() {
        // Every value except MsgGroup is wrapped in single quotes, and a null field prints as the
        // text null.
        return "RemindStruct{" +
                "MsgGroup=" + MsgGroup +
                ", MsgGroupName='" + MsgGroupName + '\'' +
                ", MsgGroupShortName='" + MsgGroupShortName + '\'' +
                ", MsgID='" + MsgID + '\'' +
                ", MsgContent='" + MsgContent + '\'' +
                ", MsgUrl='" + MsgUrl + '\'' +
                ", MsgUrlAndroid='" + MsgUrlAndroid + '\'' +
                ", MsgUrlIos='" + MsgUrlIos + '\'' +
                ", RemindDate='" + RemindDate + '\'' +
                '}';
    }
}
