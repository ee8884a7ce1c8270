/*
 * Fetches the open time slots for an order date and builds both the raw slot list and display
 * entries for a screening list. onSucceed treats missing data as an empty list and converts the
 * slots on the calling thread. It then delivers both lists to the callback on the UI thread. When
 * the server returns no slots, transform inserts a whole-day slot with key "0" into the list, so
 * the caller always receives at least one slot.
 */
package com.zenreren.ai.test.student.call;

import com.google.gson.reflect.TypeToken;
import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.student.bean.TimeIndex;

import java.util.ArrayList;

public class GetOpenTimeIndex extends BaseCall<String[], ArrayList<TimeIndex>, String> implements HttpResponseCallback {
    @Override
    public void request(String address, String[] values) {
        String url = address + "api/AiStudent/GetOpenTimeIndex";
        // The values array must follow this order: order date, then token.
        String names[] = {"OrderDate", "Token"};
        OkHttpUtils.getInstance().doPost(url, headerNames, headerValues, names, values, this);
    }

    @Override
    public void onSucceed(String result) {
        WsData wsData = JsonUtil.parseJson(result, WsData.class);
        if (wsData.isRight()) {
            ArrayList<TimeIndex> parsed = JsonUtil.parseJson(wsData.getData("751"), new TypeToken<ArrayList<TimeIndex>>() {
            });
            // No data parses to null, which counts as no open times.
            ArrayList<TimeIndex> timeIndexes = parsed != null ? parsed : new ArrayList<TimeIndex>();
            ArrayList<ScreenDataAdapter.ScreenData> data = transform(timeIndexes);

            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null && !mCallback.isCancel()) {
                        // Both the slot list and the display entries are delivered, and the slot
                        // list includes any default slot that transform added.
                        mCallback.onSuccess(timeIndexes, data);
                    }
                }
            });

        } else {
            onFailed(wsData.getMsg());
        }
    }

    private ArrayList<ScreenDataAdapter.ScreenData> transform(ArrayList<TimeIndex> indexes) {
        ArrayList<ScreenDataAdapter.ScreenData> res = new ArrayList<>();
        // Each element of indexes pairs with the same position in res: one ScreenData is produced
        // per TimeIndex, in the same order.
        if (indexes.isEmpty()) {
            // no open times: fall back to the whole day
            TimeIndex index = new TimeIndex();
            index.setKey("0");
            index.setValue("00:00~23:59");
            // This changes the caller's list, which is the same list later passed to onSuccess.
            indexes.add(index);

            String[] value = "00:00~23:59".split("~");
            String time1 = value[0];
            String time2 = value[1];
            String key = "0";
            // The separator is widened for display, so "00:00~23:59" becomes "00:00  ~  23:59".
            String valueStr = time1 + "  " + "~" + "  " + time2;
            res.add(new ScreenDataAdapter.ScreenData(key, valueStr));
        } else {
            for (int i = 0; i < indexes.size(); i++) {
                TimeIndex index = indexes.get(i);
                String key = index.getKey();
                String value = index.getValue();
                // Each value must contain a "~". The part before it is the start and the part
                // after it is the end, for example "08:00~09:30" becomes "08:00  ~  09:30".
                String[] value2 = value.split("~");
                String time1 = value2[0];
                String time2 = value2[1];
                String valueStr = time1 + "  " + "~" + "  " + time2;
                res.add(new ScreenDataAdapter.ScreenData(key, valueStr));
            }
        }
        res.trimToSize();
        return res;
    }

    @Override
    public void onFailed(String reason) {
        // Failures are posted to the UI thread and dropped if the callback is null or cancelled.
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
