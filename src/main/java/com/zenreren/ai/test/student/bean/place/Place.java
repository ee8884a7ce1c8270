/*
 * Mutable IPlace bean describing a room: name, address, two seat counts, two flags and a room plan
 * id, all set and read through plain accessors. getDataType returns 1, which sets it apart from
 * DurationPlace (0) and BottomPlace (2) in a shared IPlace list.
 */
package com.zenreren.ai.test.student.bean.place;

import com.zenreren.ai.test.student.ui.adapter.IPlace;

public class Place implements IPlace{

    private String roomName;
    private String roomAddress;
    /**
     * No relation between totalSeat and hasSeat is enforced here; any int values, including
     * negatives or a hasSeat larger than totalSeat, are stored unchanged.
     */
    private int totalSeat;
    private int hasSeat;
    /**
     * Both boolean flags default to false; setOld and setNoTime assign them directly.
     */
    private boolean isOld;
    private boolean isNoTime;
    private String RoomPlanId;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomAddress() {
        return roomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        this.roomAddress = roomAddress;
    }

    public int getTotalSeat() {
        return totalSeat;
    }

    public void setTotalSeat(int totalSeat) {
        this.totalSeat = totalSeat;
    }

    public int getHasSeat() {
        return hasSeat;
    }

    public void setHasSeat(int hasSeat) {
        this.hasSeat = hasSeat;
    }

    public boolean isOld() {
        return isOld;
    }

    public void setOld(boolean old) {
        isOld = old;
    }

    public boolean isNoTime() {
        return isNoTime;
    }

    public void setNoTime(boolean noTime) {
        isNoTime = noTime;
    }

    public String getRoomPlanId() {
        return RoomPlanId;
    }

    public void setRoomPlanId(String roomPlanId) {
        RoomPlanId = roomPlanId;
    }

    @Override
    public String toString() {
        return "Place{" +
                "roomName='" + roomName + '\'' +
                ", roomAddress='" + roomAddress + '\'' +
                ", totalSeat=" + totalSeat +
                ", hasSeat=" + hasSeat +
                ", isOld=" + isOld +
                ", isNoTime=" + isNoTime +
                ", RoomPlanId='" + RoomPlanId + '\'' +
                '}';
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
