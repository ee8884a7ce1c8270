/*
 * Mutable IPlace bean holding two time strings and two integer counts, filled by setters and
 * printed by toString. Its fixed type code 0 differs from Place (1) and BottomPlace (2), so code
 * holding a mixed IPlace list can tell the three apart.
 */
package com.zenreren.ai.test.student.bean.place;

import com.zenreren.ai.test.student.ui.adapter.IPlace;

public class DurationPlace implements IPlace{

    private String timeString;
    private String timeString_;
    /**
     * Both integer fields default to 0 when no setter has been called, and toString prints them as
     * they are.
     */
    private int duration;
    private int roomNumber;

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getTimeString_() {
        return timeString_;
    }

    public void setTimeString_(String timeString_) {
        this.timeString_ = timeString_;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(int roomNumber) {
        this.roomNumber = roomNumber;
    }

    @Override
    public String toString() {
        return "DurationPlace{" +
                "timeString='" + timeString + '\'' +
                ", timeString_='" + timeString_ + '\'' +
                ", duration=" + duration +
                ", roomNumber=" + roomNumber +
                '}';
    }

    @Override
    public int getDataType() {
        return 0;
    }
}
