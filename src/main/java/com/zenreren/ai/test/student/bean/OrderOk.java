/*
 * Result of a successful booking: the room name, address and id, the open date, the begin and end
 * times, and a list of exams. It implements Android Parcelable so it can be passed between
 * components. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. The parcel carries only the six string fields, so an OrderOk rebuilt from a parcel has a
 * null LstOTest. The nested TestInfo is not Parcelable.
 */
package com.zenreren.ai.test.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * 预定成功
 */
public class OrderOk implements Parcelable {

    //考点名称
    private String ExamRoomName;
    //室内地址
    private String RoomAddress;
    //室内ID
    private String RoomID;
    //开放日期
    private String OpenDate;
    //开放开始时间
    private String OpenBeginTime;
    //开放结束时间
    private String OpenEndTime;
    private ArrayList<TestInfo> LstOTest;

    /**
     * The no-argument constructor leaves every field null, for building an object in code and
     * filling it with setters.
     */
    public OrderOk() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. If one side is reordered
     * without the other, values land in the wrong fields without any error: swapping the first two
     * writes, for example, would put the room address into ExamRoomName.
     */
    public OrderOk(Parcel in) {
        ExamRoomName  = in.readString();
        RoomAddress  = in.readString();
        RoomID  = in.readString();
        OpenDate  = in.readString();
        OpenBeginTime  = in.readString();
        OpenEndTime  = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is a contract with the Parcel constructor above: name, address, id,
        // date, begin time, end time.
        dest.writeString(ExamRoomName);
        dest.writeString(RoomAddress);
        dest.writeString(RoomID);
        dest.writeString(OpenDate);
        dest.writeString(OpenBeginTime);
        dest.writeString(OpenEndTime);
    }

    /**
     * Parcelable requires a public static CREATOR field. The framework calls createFromParcel to
     * rebuild an object and newArray to build typed arrays.
     */
    public static final Parcelable.Creator<OrderOk> CREATOR = new Parcelable.Creator<OrderOk>() {

        @Override
        public OrderOk createFromParcel(Parcel source) {
            return new OrderOk(source);
        }

        @Override
        public OrderOk[] newArray(int size) {
            // Returns an array of the requested size with every entry null; the framework fills
            // it.
            return new OrderOk[size];
        }
    };

    public String getExamRoomName() {
        return ExamRoomName;
    }

    public void setExamRoomName(String examRoomName) {
        ExamRoomName = examRoomName;
    }

    public String getRoomAddress() {
        return RoomAddress;
    }

    public void setRoomAddress(String roomAddress) {
        RoomAddress = roomAddress;
    }

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String roomID) {
        RoomID = roomID;
    }

    public String getOpenDate() {
        return OpenDate;
    }

    public void setOpenDate(String openDate) {
        OpenDate = openDate;
    }

    public String getOpenBeginTime() {
        return OpenBeginTime;
    }

    public void setOpenBeginTime(String openBeginTime) {
        OpenBeginTime = openBeginTime;
    }

    public String getOpenEndTime() {
        return OpenEndTime;
    }

    public void setOpenEndTime(String openEndTime) {
        OpenEndTime = openEndTime;
    }

    /**
     * Returns the stored list by reference. It is null on objects that came from a parcel, and on
     * objects where it was never set.
     */
    public ArrayList<TestInfo> getLstOTest() {
        return LstOTest;
    }

    public void setLstOTest(ArrayList<TestInfo> lstOTest) {
        LstOTest = lstOTest;
    }

    @Override
    public String toString() {
        return "OrderOk{" +
                "ExamRoomName='" + ExamRoomName + '\'' +
                ", RoomAddress='" + RoomAddress + '\'' +
                ", RoomID='" + RoomID + '\'' +
                ", OpenDate='" + OpenDate + '\'' +
                ", OpenBeginTime='" + OpenBeginTime + '\'' +
                ", OpenEndTime='" + OpenEndTime + '\'' +
                ", LstOTest=" + LstOTest +
                '}';
    }

    /**
     * A five-field exam record with no Parcel support. It also cannot stand in for the TestInfo
     * types in OrderInfo or OrderFulter.
     */
    public static class TestInfo{
        //考试ID
        private String ExamId;
        //考试名称
        private String ExamName;
        //考试类型
        private int ExamType;
        //科目名称
        private String SubjectName;
        //考试时长
        private int ExamDuration;

        public String getExamId() {
            return ExamId;
        }

        public void setExamId(String examId) {
            ExamId = examId;
        }

        public String getExamName() {
            return ExamName;
        }

        public void setExamName(String examName) {
            ExamName = examName;
        }

        public int getExamType() {
            return ExamType;
        }

        public void setExamType(int examType) {
            ExamType = examType;
        }

        public String getSubjectName() {
            return SubjectName;
        }

        public void setSubjectName(String subjectName) {
            SubjectName = subjectName;
        }

        public int getExamDuration() {
            return ExamDuration;
        }

        public void setExamDuration(int examDuration) {
            ExamDuration = examDuration;
        }

        @Override
        public String toString() {
            return "TestInfo{" +
                    "ExamId='" + ExamId + '\'' +
                    ", ExamName='" + ExamName + '\'' +
                    ", ExamType=" + ExamType +
                    ", SubjectName='" + SubjectName + '\'' +
                    ", ExamDuration=" + ExamDuration +
                    '}';
        }
    }



}
