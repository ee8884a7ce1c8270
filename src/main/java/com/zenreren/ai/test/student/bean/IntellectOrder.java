/*
 * A plain holder for one suggested seat booking: the exam day, its start and end times, the
 * session id, the room's address and name, and the room's total and free seat counts. Every field
 * is read and written only through its own getter and setter, with no checks. Nulls, empty strings
 * and any int values, including negative ones, are kept as given. The day and times are strings,
 * so no date or time format is enforced here.
 */
package com.zenreren.ai.test.student.bean;

/*
 * 智能机位预定
 */
public class IntellectOrder {

    //考试日期
    private String TestDay;
    //考试开始时间
    private String TestBeginTime;
    //考试结束时间
    private String TestEndTime;
    //考点场次编号
    private String RoomPlanId;
    //室内地址
    private String RoomAddress;
    //室内名称
    private String RoomName;
    //室内总座位
    private int RoomSeatNum;
    //室内当前可用座位
    private int AvailableSeat ;

    public String getTestDay() {
        return TestDay;
    }

    public void setTestDay(String testDay) {
        TestDay = testDay;
    }

    public String getTestBeginTime() {
        return TestBeginTime;
    }

    public void setTestBeginTime(String testBeginTime) {
        TestBeginTime = testBeginTime;
    }

    public String getTestEndTime() {
        return TestEndTime;
    }

    public void setTestEndTime(String testEndTime) {
        TestEndTime = testEndTime;
    }

    public String getRoomPlanId() {
        return RoomPlanId;
    }

    public void setRoomPlanId(String roomPlanId) {
        RoomPlanId = roomPlanId;
    }

    public String getRoomAddress() {
        return RoomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        RoomAddress = roomAddress;
    }

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public int getRoomSeatNum() {
        return RoomSeatNum;
    }

    public void setRoomSeatNum(int roomSeatNum) {
        RoomSeatNum = roomSeatNum;
    }

    /**
     * Nothing ties AvailableSeat to RoomSeatNum, so a free count above the total seat count is
     * stored as it is.
     */
    public int getAvailableSeat() {
        return AvailableSeat;
    }

    public void setAvailableSeat(int availableSeat) {
        AvailableSeat = availableSeat;
    }

    @Override
    public String toString() {
        // Builds a debug string from every field; a null string field prints as the text null
        // rather than throwing.
        return "IntellectOrder{" +
                "TestDay='" + TestDay + '\'' +
                ", TestBeginTime='" + TestBeginTime + '\'' +
                ", TestEndTime='" + TestEndTime + '\'' +
                ", RoomPlanId='" + RoomPlanId + '\'' +
                ", RoomAddress='" + RoomAddress + '\'' +
                ", RoomName='" + RoomName + '\'' +
                ", RoomSeatNum=" + RoomSeatNum +
                ", AvailableSeat=" + AvailableSeat +
                '}';
    }
}
