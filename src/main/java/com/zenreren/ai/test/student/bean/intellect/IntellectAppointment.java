/*
 * Plain holder for one appointment row exposed through the IIntellect interface. Setters fill the
 * fields and getters read them back, with no checks or derived values. getDataType always returns
 * 1, and getHeaderId returns whatever was set, or 0 if nothing was.
 */
package com.zenreren.ai.test.student.bean.intellect;

import com.zenreren.ai.test.student.ui.adapter.IIntellect;

public class IntellectAppointment implements IIntellect {

    private int headerId;
    /**
     * Defaults to false until setOpen is called; isOpen and setOpen read and write it directly.
     */
    private boolean isOpen;
    private String duration;
    private String duration_;
    private String place;
    private String seat;
    private String RoomPlanId;

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    @Override
    public int getHeaderId() {
        return headerId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration_() {
        return duration_;
    }

    public void setDuration_(String duration_) {
        this.duration_ = duration_;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getRoomPlanId() {
        return RoomPlanId;
    }

    public void setRoomPlanId(String roomPlanId) {
        RoomPlanId = roomPlanId;
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
