/*
 * Fetches the bookable exam sessions for one exam and day, and flattens them into a list of rows
 * for a list adapter. The request posts the date, exam ID and token, and the response arrives in
 * onSucceed. onSucceed parses the order info and builds the rows on the calling thread, then posts
 * both to the UI thread. The static listener is also told whether the order info is marked full.
 * transform groups room orders by open-time index, then emits one block per open time long enough
 * for the exam: a duration header, one row per room order, and a closing bottom row.
 */
package com.zenreren.ai.test.student.call;

import android.text.TextUtils;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.OrderInfo;
import com.zenreren.ai.test.student.bean.place.BottomPlace;
import com.zenreren.ai.test.student.bean.place.DurationPlace;
import com.zenreren.ai.test.student.bean.place.Place;
import com.zenreren.ai.test.student.ui.adapter.IPlace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GetAvailableOrderInfo extends BaseCall<String[], OrderInfo, String> implements HttpResponseCallback {
    /**
     * Exam length in minutes, compared with each open time's length in transform. At its default
     * of 0, a slot is only dropped if it ends before it begins.
     */
    private int mExamDuration;
    /**
     * Static, so one listener is shared by every instance and the last one set wins. It is called
     * on each successful response, even when the request callback is null or cancelled.
     */
    private static OnOrderSeatStateChangeListener sListener;

    public static void setOnOrderSeatStateChangeListener(OnOrderSeatStateChangeListener listener) {
        sListener = listener;
    }

    public void setExamDuration(int examDuration) {
        this.mExamDuration = examDuration;
    }

    @Override
    public void request(String address, String[] values) {
        // The values array must follow the order of the names array: current date, exam ID, token.
        String url = address + "api/AiStudent/GetAvailableOrderInfo";
        String names[] = {"CurDate", "ExamID", "Token"};
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            // The rows are built here, before the hop to the UI thread, so the UI runnable only
            // delivers finished results.
            OrderInfo orderInfo = JsonUtil.parseJson(wsData.getData("751"), OrderInfo.class);
            ArrayList<IPlace> data = transform(orderInfo);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        // The callback receives both the parsed order info and the flattened row
                        // list built from it.
                        mCallback.onSuccess(orderInfo, data);
                    }
                    if (sListener != null) {
                        sListener.onOrderSeatStateChange(orderInfo.getIsFull() == 1);
                    }
                }
            });
        } else {
            // A response the wrapper rejects goes down the same UI-thread failure path as a
            // transport failure, carrying the server's message.
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(String reason) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && !mCallback.isCancel()) {
                    mCallback.onFailure(reason);
                }
            }
        });
    }

    private ArrayList<IPlace> transform(OrderInfo info) {
        ArrayList<OrderInfo.OpenTime> openTimes = info.getLstOT();
        ArrayList<OrderInfo.StuRoomBaseInfo> roomBaseInfos = info.getLstRoom();
        // rooms grouped by open time index
        Map<String, ArrayList<OrderInfo.StuRoomBaseInfo>> map = new HashMap<>();
        for (int i = 0; roomBaseInfos != null && i < roomBaseInfos.size(); i++) {
            OrderInfo.StuRoomBaseInfo baseInfo = roomBaseInfos.get(i);
            String roomId = baseInfo.getRoomID();
            ArrayList<OrderInfo.StuOpenTimeOrder> orders = baseInfo.getLstOTO();
            for (int j = 0; j < orders.size(); j++) {
                OrderInfo.StuOpenTimeOrder order = orders.get(j);
                String roomPlanId = order.getRoomPlanId();
                int index = order.getOpenTimeIndex();
                // Orders without a room plan ID are dropped before grouping, so they never produce
                // a row.
                if (TextUtils.isEmpty(roomPlanId)) {
                    continue;
                }
                String key = String.valueOf(index);
                ArrayList<OrderInfo.StuRoomBaseInfo> infos = map.get(key);
                if (infos == null) {
                    infos = new ArrayList<>();
                    map.put(key, infos);
                }

                // Under each index key, a room is kept at most once, matched by room ID. The first
                // order for a room stores baseInfo.copy(), and later orders for that room and
                // index are appended to that entry's order list.
                OrderInfo.StuRoomBaseInfo tempBaseInfo = null;
                for (int k = 0; k < infos.size(); k++) {
                    OrderInfo.StuRoomBaseInfo tempBaseInfo2 = infos.get(k);
                    if (TextUtils.equals(tempBaseInfo2.getRoomID(), roomId)) {
                        tempBaseInfo = tempBaseInfo2;
                        break;
                    }
                }
                if (tempBaseInfo == null) {
                    tempBaseInfo = baseInfo.copy();
                    infos.add(tempBaseInfo);
                }
                ArrayList<OrderInfo.StuOpenTimeOrder> nowOrders = tempBaseInfo.getLstOTO();
                if (nowOrders == null) {
                    nowOrders = new ArrayList<>();
                }
                nowOrders.add(order);
            }
        }

        String curDateTime = info.getCurDateTime();
        if (TextUtils.isEmpty(curDateTime)) {
            // With no current date-time, nothing can be flagged as past or closing, so an empty
            // list is returned even if rooms were grouped.
            return new ArrayList<>(0);
        }
        Date curDate = Util.parseDate(curDateTime, "yyyy-MM-dd HH:mm:ss");
        String curDateStr = Util.formatDate(curDate, "yyyy-MM-dd");
        long curTime = curDate.getTime();

        ArrayList<IPlace> res = new ArrayList<>();
        for (int i = 0; openTimes != null && i < openTimes.size(); i++) {
            OrderInfo.OpenTime openTime = openTimes.get(i);
            // This lookup relies on getOriginIndex giving the same string form as the
            // String.valueOf keys built above. Open times with no grouped rooms are skipped, with
            // no header row.
            ArrayList<OrderInfo.StuRoomBaseInfo> baseInfos = map.get(openTime.getOriginIndex());
            if (baseInfos == null) {
                continue;
            }

            // Open times carry only HH:mm, so they are pinned to the server's current date before
            // parsing.
            String beginText = curDateStr + " " + openTime.getBeginTime();
            String endText = curDateStr + " " + openTime.getEndTime();
            Date begin = Util.parseDate(beginText, "yyyy-MM-dd HH:mm");
            Date end = Util.parseDate(endText, "yyyy-MM-dd HH:mm");

            String timeDuration = Util.formatDate(begin, "HH:mm") + " ~ " + Util.formatDate(end, "HH:mm");
            String timeDuration2 = Util.formatDate(begin, "HH:mm") + "-" + Util.formatDate(end, "HH:mm");
            // The slot length in minutes, for example 08:00 to 09:30 gives 5,400,000 ms, divided
            // by 1000 and then by 60, which is 90.
            int durationTime = (int) ((end.getTime() - begin.getTime()) / 1000 / 60);
            // With an exam duration of 120, that 90-minute slot is skipped entirely, including its
            // header, rooms and bottom row.
            if (durationTime < mExamDuration) {
                continue;
            }
            // The header is added before its rooms. Its room number is filled in after the loop,
            // through the same object reference already held in the list.
            DurationPlace place = new DurationPlace();
            place.setTimeString(timeDuration);
            place.setTimeString_(timeDuration2);
            place.setDuration(durationTime);
            res.add(place);

            long beginMillis = begin.getTime();
            // booking closes 15 minutes before the start
            long closeMillis = begin.getTime() - 15 * 60 * 1000;
            int totalRoom = 0;
            for (int j = 0; j < baseInfos.size(); j++) {
                OrderInfo.StuRoomBaseInfo baseInfo = baseInfos.get(j);
                String roomName = baseInfo.getExamRoomName();
                String roomAddress = baseInfo.getRoomAddress();
                roomName = TextUtils.isEmpty(roomName) ? "" : roomName.trim();
                roomAddress = TextUtils.isEmpty(roomAddress) ? "" : roomAddress.trim();

                ArrayList<OrderInfo.StuOpenTimeOrder> lstOTO = baseInfo.getLstOTO();
                for (int k = 0; k < lstOTO.size(); k++) {
                    OrderInfo.StuOpenTimeOrder order = lstOTO.get(k);
                    boolean hastest = false;
                    boolean noTime = false;
                    String openDate = order.getOpenDate();
                    if (TextUtils.equals(openDate, curDateStr)) {
                        // Both flags are only set for orders on the current date. For a 09:00
                        // start with the current time at 08:50, hastest is false and noTime is
                        // true, because the cutoff is 08:45.
                        hastest = curTime >= beginMillis;
                        noTime = curTime >= closeMillis;
                    }

                    String roomPlanId = order.getRoomPlanId();
                    int seat = order.getNormalSeats();
                    int rest = seat - order.getBookedSeats();
                    // Remaining seats are clamped at zero, so 30 normal seats with 32 booked shows
                    // 0.
                    rest = rest < 0 ? 0 : rest;

                    Place place2 = new Place();
                    place2.setRoomName(roomName);
                    place2.setRoomAddress(roomAddress);
                    place2.setTotalSeat(seat);
                    place2.setHasSeat(rest);
                    place2.setOld(hastest);
                    place2.setNoTime(noTime);
                    place2.setRoomPlanId(roomPlanId);
                    res.add(place2);

                    // This counts order rows, not distinct rooms, so a room with two orders at
                    // this index counts twice.
                    totalRoom++;
                }
            }
            place.setRoomNumber(totalRoom);

            // A bottom row ends each slot's block, giving the sequence header, rooms, bottom for
            // each open time in server order.
            res.add(new BottomPlace());
        }
        map.clear();
        res.trimToSize();
        return res;
    }

    /**
     * Implemented by UI code that reacts to whether the exam's seats are reported full.
     */
    public interface OnOrderSeatStateChangeListener {
        void onOrderSeatStateChange(boolean isFull);
    }
}
