/*
 * Fetches further exam sessions for a given date and time window and turns them into appointment
 * rows. They are built in the same way as the recommended list, but grouped under a different
 * header ID. The open state of every row comes from a flag that must be set before the response
 * arrives. Results and failures are both delivered to the callback on the UI thread, with null
 * passed as the second success argument.
 */
package com.zenreren.ai.test.student.call;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.IntellectOrder;
import com.zenreren.ai.test.student.bean.intellect.IntellectAppointment;
import com.zenreren.ai.test.student.ui.adapter.IIntellect;

import java.util.ArrayList;

public class GetMoreOrderInfo extends BaseCall<String[], ArrayList<IIntellect>, String> implements HttpResponseCallback {
    /**
     * Read in transform when the response is parsed, not when the request is sent, and false until
     * setOpen is called.
     */
    private boolean isOpen;

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public void request(String address, String[] values) {
        String url = address + "api/AiStudent/GetMoreOrderInfo";
        // The values array must follow this order: token, exam ID, search date, start time, end
        // time.
        String names[] = {"Token", "ExamId", "SearchDate", "StartTime", "EndTime"};
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            // The TypeToken keeps the generic element type so Gson yields a list of
            // IntellectOrder.
            ArrayList<IntellectOrder> orders = JsonUtil.parseJson(wsData.getData("751"), new TypeToken<ArrayList<IntellectOrder>>() {
            });
            ArrayList<IIntellect> data = transform(orders);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        mCallback.onSuccess(data, null);
                    }
                }
            });
        } else {
            onFailed(wsData.getMsg());
        }
    }

    private ArrayList<IIntellect> transform(ArrayList<IntellectOrder> orders) {
        ArrayList<IIntellect> res = new ArrayList<>();
        // The null check sits in the loop condition, so a missing list simply gives an empty
        // result.
        for (int i = 0; orders != null && i < orders.size(); i++) {
            IntellectOrder order = orders.get(i);
            String orderId = order.getRoomPlanId();
            // Entries without a room plan ID are skipped, since that ID is what the row carries
            // for booking.
            if (TextUtils.isEmpty(orderId)) {
                continue;
            }

            String testDay = order.getTestDay();
            String beginTime = order.getTestBeginTime();
            String endTime = order.getTestEndTime();
            String duration = testDay + "  " + beginTime + "-" + endTime;
            // Hyphens in the day become dots for this second display form. The time range is
            // unchanged.
            String duration2 = testDay.replaceAll("-", ".") + "  " + beginTime + "-" + endTime;

            String roomName = order.getRoomName();
            roomName = TextUtils.isEmpty(roomName) ? "" : roomName;
            String roomAddress = order.getRoomAddress();
            // A present address is appended after two spaces in full-width parentheses. An absent
            // one leaves only the room name.
            roomAddress = TextUtils.isEmpty(roomAddress) ? "" : "  （" + roomAddress + "）";
            String place = roomName + roomAddress;

            int seatNum = order.getRoomSeatNum();
            int avaliabeSeat = order.getAvailableSeat();
            // For 40 seats with 12 available, this builds "40机位  剩余12".
            String seat = seatNum + "机位" + "  " + "剩余" + avaliabeSeat;

            IntellectAppointment appointment = new IntellectAppointment();
            // Header ID 1 marks these rows as a group separate from the recommended rows, which
            // use 0.
            appointment.setHeaderId(1);
            appointment.setOpen(isOpen);
            appointment.setDuration(duration);
            appointment.setDuration_(duration2);
            appointment.setPlace(place);
            appointment.setSeat(seat);
            appointment.setRoomPlanId(orderId);
            res.add(appointment);
        }
        res.trimToSize();
        return res;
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
}
