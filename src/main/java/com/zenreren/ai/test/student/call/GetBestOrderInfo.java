/*
 * Fetches the server's recommended exam session list for one exam and turns each entry into an
 * appointment row. request posts token and exam ID, and onSucceed parses the list on the calling
 * thread. It then hands only the row list to the callback on the UI thread, passing null for the
 * second argument. Failures and rejected responses both end in onFailed, which also reports on the
 * UI thread.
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

public class GetBestOrderInfo extends BaseCall<String[], ArrayList<IIntellect>, String> implements HttpResponseCallback {
    @Override
    public void request(String address, String[] values) {
        String url = address + "api/AiStudent/GetBestOrderInfo";
        // The values array must follow this order: token, then exam ID.
        String names[] = {"Token", "ExamId"};
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            // The TypeToken keeps the generic element type, so Gson builds IntellectOrder objects
            // rather than maps.
            ArrayList<IntellectOrder> orders = JsonUtil.parseJson(wsData.getData("751"), new TypeToken<ArrayList<IntellectOrder>>() {
            });
            ArrayList<IIntellect> data = transform(orders);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        // Only converted rows are delivered, and the raw order list is discarded.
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
        // A null or empty list from parsing returns early with no rows.
        if (orders == null || orders.isEmpty()) {
            return res;
        }

        for (int i = 0; i < orders.size(); i++) {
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
            // This is the same text as duration, but with every hyphen in the day replaced by a
            // dot, and two spaces before the time range.
            String duration2 = testDay.replaceAll("-", ".") + "  " + beginTime + "-" + endTime;
            String roomName = order.getRoomName();
            roomName = TextUtils.isEmpty(roomName) ? "" : roomName;
            String roomAddress = order.getRoomAddress();
            // A non-empty address is appended after two spaces inside full-width parentheses. An
            // empty one adds nothing, so only the room name is shown.
            roomAddress = TextUtils.isEmpty(roomAddress) ? "" : "  （" + roomAddress + "）";
            String place = roomName + roomAddress;
            int seatNum = order.getRoomSeatNum();
            int av = order.getAvailableSeat();
            // For 40 seats with 12 available, this builds "40机位  剩余12".
            String seat = seatNum + "机位" + "  " + "剩余" + av;

            IntellectAppointment appointment = new IntellectAppointment();
            // Rows here always use header ID 0 and are always open. GetMoreOrderInfo builds the
            // same rows with header ID 1 and a caller-set open flag.
            appointment.setHeaderId(0);
            appointment.setOpen(true);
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
