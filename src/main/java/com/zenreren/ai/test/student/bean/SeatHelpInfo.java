/*
 * Holds one exam-help submission: the phone number, the start and end times, an int refresh flag,
 * the id returned for the submission, and the rooms the student can choose from with their
 * selection state. The outer class is a plain getter and setter holder and does not implement
 * Parcelable. Only the nested RoomSelect does, so single rooms or lists of them can be written to
 * a Parcel but the whole SeatHelpInfo cannot.
 */
package com.zenreren.ai.test.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 功能：助考信息
 **/
public class SeatHelpInfo {
    //当前助考信息提交的手机号
    private String Phone;
    //助考的开始时间
    private String StartTime;
    //助考的结束时间
    private String EndTime;
    //助考提交的时候，学生已经完成了一次座位预定，刷新可作为依据
    private int IsRefreshSeat;
    //如果提交+修改，返回SeatHelpID
    private String SeatHelpID;

    //可选与已选的考点
    private ArrayList<RoomSelect> Rooms;

    public String getSeatHelpID() {
        return SeatHelpID;
    }

    public void setSeatHelpID(String seatHelpID) {
        SeatHelpID = seatHelpID;
    }

    public int getIsRefreshSeat() {
        return IsRefreshSeat;
    }

    public void setIsRefreshSeat(int isRefreshSeat) {
        IsRefreshSeat = isRefreshSeat;
    }

    /**
     * Returns the stored room list by reference. It is null until setRooms is called.
     */
    public ArrayList<RoomSelect> getRooms() {
        return Rooms;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setRooms(ArrayList<RoomSelect> rooms) {
        Rooms = rooms;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * One room entry with a selected flag and two seat counts. Nothing checks that CanOrderSeat
     * stays within TotalSeat, or that either count is non-negative.
     */
    public static class RoomSelect implements Parcelable {
        private String RoomID;
        private boolean isSelect;
        private String RoomName;
        private String RoomAddress;
        private int TotalSeat;
        private int CanOrderSeat;

        /**
         * Reads in the order writeToParcel writes: string, byte, string, string, int, int.
         * Changing one side without the other shifts every later field. The constructor is
         * protected, so code outside this package and its subclasses builds instances through
         * CREATOR or the public no-argument constructor.
         */
        protected RoomSelect(Parcel in) {
            RoomID = in.readString();
            // The flag travels as a byte. Any nonzero byte reads back as true, so 1 gives true and
            // 0 gives false.
            isSelect = in.readByte() != 0;
            RoomName = in.readString();
            RoomAddress = in.readString();
            TotalSeat = in.readInt();
            CanOrderSeat = in.readInt();
        }

        /**
         * Leaves the strings null, the flag false and both counts 0 until the setters are called.
         */
        public RoomSelect() {
        }

        /**
         * The framework uses CREATOR to rebuild a RoomSelect from a parcel, including the entries
         * of a typed list read from a Parcel.
         */
        public static final Creator<RoomSelect> CREATOR = new Creator<RoomSelect>() {
            @Override
            public RoomSelect createFromParcel(Parcel in) {
                return new RoomSelect(in);
            }

            @Override
            public RoomSelect[] newArray(int size) {
                return new RoomSelect[size];
            }
        };

        public String getRoomID() {
            return RoomID;
        }

        public void setRoomID(String roomID) {
            RoomID = roomID;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getRoomName() {
            return RoomName;
        }

        public void setRoomName(String roomName) {
            RoomName = roomName;
        }

        public String getRoomAddress() {
            return RoomAddress;
        }

        public void setRoomAddress(String roomAddress) {
            RoomAddress = roomAddress;
        }

        public int getTotalSeat() {
            return TotalSeat;
        }

        public void setTotalSeat(int totalSeat) {
            TotalSeat = totalSeat;
        }

        public int getCanOrderSeat() {
            return CanOrderSeat;
        }

        public void setCanOrderSeat(int canOrderSeat) {
            CanOrderSeat = canOrderSeat;
        }

        @Override
        public String toString() {
            return "RoomSelect{" +
                    "RoomID='" + RoomID + '\'' +
                    ", isSelect=" + isSelect +
                    ", RoomName='" + RoomName + '\'' +
                    ", RoomAddress='" + RoomAddress + '\'' +
                    ", TotalSeat=" + TotalSeat +
                    ", CanOrderSeat=" + CanOrderSeat +
                    '}';
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds only strings, a byte and ints, and no file
            // descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(RoomID);
            // Writes the boolean as 1 or 0, matching the readByte() != 0 test in the Parcel
            // constructor.
            dest.writeByte((byte) (isSelect ? 1 : 0));
            dest.writeString(RoomName);
            dest.writeString(RoomAddress);
            dest.writeInt(TotalSeat);
            dest.writeInt(CanOrderSeat);
        }
    }
}
