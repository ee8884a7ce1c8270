/*
 * Describes one room plan as a row: open date, start and end times as unparsed strings, a state
 * code with a separate display string, and counts of examined and passed students. All are read
 * and written through plain accessors.
 */
package com.zenreren.ai.test.teacher.bean;

public class RoomPlanTea {
    private String OpenDate;
    private String StartTime;
    private String EndTime;
    private int RoomState;//考场状态
    /**
     * Not derived from RoomState, so both must be set; changing the code leaves this text as it
     * was, and it prints as null until assigned.
     */
    private String RoomStateStr;
    private int ExamedNum;
    /**
     * Nothing keeps PassedNum at or below ExamedNum; both default to 0 until set and are printed
     * as stored.
     */
    private int PassedNum;
    private String RoomPlanID;

    public String getOpenDate() {
        return OpenDate;
    }

    public void setOpenDate(String openDate) {
        OpenDate = openDate;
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

    public int getRoomState() {
        return RoomState;
    }

    public void setRoomState(int roomState) {
        RoomState = roomState;
    }

    public String getRoomStateStr() {
        return RoomStateStr;
    }

    public void setRoomStateStr(String roomStateStr) {
        RoomStateStr = roomStateStr;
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

    public String getRoomPlanID() {
        return RoomPlanID;
    }

    public void setRoomPlanID(String roomPlanID) {
        RoomPlanID = roomPlanID;
    }

    @Override
    public String toString() {
        return "RoomPlanTea{" +
                "OpenDate='" + OpenDate + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", RoomState=" + RoomState +
                ", RoomStateStr='" + RoomStateStr + '\'' +
                ", ExamedNum=" + ExamedNum +
                ", PassedNum=" + PassedNum +
                ", RoomPlanID='" + RoomPlanID + '\'' +
                '}';
    }

}
