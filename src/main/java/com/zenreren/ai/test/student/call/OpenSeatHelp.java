/*
 * Submits a seat-help request by posting a SeatHelp object serialised as a JSON body. The
 * SeatHelpID issued by the server is passed to mCallback on the UI thread. Wrapper errors go
 * through onFailed with the server message. Unlike calls that send named form fields, this one
 * sends a single prepared string, so the String[] overload expects that string as its only
 * element. Delivery checks only that mCallback is set, not whether it was cancelled.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;

import java.util.ArrayList;

public class OpenSeatHelp extends BaseCall<String[], String, String> implements HttpResponseCallback {

    public void request(String url, SeatHelp seatHelp){
        // Serialisation happens on the caller's thread before the request is sent.
        String body = JsonUtil.toJson(seatHelp);
        request(url, new String[]{body});
    }

    @Override
    public void request(String url, String[] args) {
        String reqUrl = url + "api/AiStudent/OpenSeatHelp";
        // Only args[0] is read; any further elements are ignored.
        String body = args[0];
        // Names and values are null because the payload travels as the raw body string instead.
        OkHttpUtils.getInstance().doPost(reqUrl, headerNames, headerValues, null, null, body,this);
    }

    @Override
    public void onSucceed(String resultJson) {
        WsData wsData = JsonUtil.parseJson(resultJson, WsData.class);
        if(wsData.isRight()){
            // Only SeatHelpID is read from the parsed data.
            Result result = JsonUtil.parseJson(wsData.getData("751"), Result.class);
            // Final copy, so the runnable can capture it.
            final String SeatHelpID = result.getSeatHelpID();

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(null != mCallback)
                        mCallback.onSuccess(SeatHelpID, null);
                }
            });
        }else{
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null != mCallback)
                    mCallback.onFailure(msg);
            }
        });
    }

    /**
     * Request payload for OpenSeatHelp, turned into JSON by JsonUtil.toJson. Rooms carries a
     * selection flag for each room.
     */
    public static class SeatHelp {
        private ArrayList<RoomSelect> Rooms;
        private String StartTime;
        private String EndTime;
        private String Phone;
        private String ExamID;
        private String Token;

        public ArrayList<RoomSelect> getRooms() {
            return Rooms;
        }

        public void setRooms(ArrayList<RoomSelect> rooms) {
            Rooms = rooms;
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

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getExamID() {
            return ExamID;
        }

        public void setExamID(String examID) {
            ExamID = examID;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String token) {
            Token = token;
        }

        @Override
        public String toString() {
            return "SeatHelp{" +
                    "Rooms=" + Rooms +
                    ", StartTime='" + StartTime + '\'' +
                    ", EndTime='" + EndTime + '\'' +
                    ", Phone='" + Phone + '\'' +
                    ", ExamID='" + ExamID + '\'' +
                    ", Token='" + Token + '\'' +
                    '}';
        }
    }

    /**
     * One room entry in the payload: a room id and whether it is selected.
     */
    public static class RoomSelect{
        private String RoomID;
        private boolean IsSelect;//是否选中

        public String getRoomID() {
            return RoomID;
        }

        public void setRoomID(String roomID) {
            RoomID = roomID;
        }

        public boolean isSelect() {
            return IsSelect;
        }

        public void setSelect(boolean select) {
            IsSelect = select;
        }

        @Override
        public String toString() {
            return "RoomSelect{" +
                    "RoomID='" + RoomID + '\'' +
                    ", IsSelect=" + IsSelect +
                    '}';
        }
    }

    /**
     * Private holder for the response data; only the id is used.
     */
    private static class Result{
        private String SeatHelpID;

        public String getSeatHelpID() {
            return SeatHelpID;
        }

        public void setSeatHelpID(String seatHelpID) {
            SeatHelpID = seatHelpID;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "SeatHelpID='" + SeatHelpID + '\'' +
                    '}';
        }
    }
}
