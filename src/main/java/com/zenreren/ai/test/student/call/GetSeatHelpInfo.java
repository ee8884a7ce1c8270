/*
 * Fetches a seat-help record by POST, parses it into SeatHelpInfo, and builds an Extra with every
 * room name, one entry per calendar day from the start date to the end date, and the start and end
 * hour and minute. The network layer calls onSucceed or onFailed. Both hop to the UI thread and
 * deliver to mCallback only if it is still set and not cancelled. A response whose wrapper is not
 * right is sent through onFailed with the server message, so callers see a single failure path.
 */
package com.zenreren.ai.test.student.call;

import com.zenreren.ai.test.base.bean.WsData;
import com.zenreren.ai.test.base.lib.DateUtil;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.BaseCall;
import com.zenreren.ai.test.base.net.http.HttpResponseCallback;
import com.zenreren.ai.test.base.net.http.OkHttpUtils;
import com.zenreren.ai.test.student.bean.SeatHelpInfo;
import com.zenreren.ai.test.student.widget.HelperDuration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 获取SeatHelpInfo
 */
public class GetSeatHelpInfo extends BaseCall<String[], SeatHelpInfo, String> implements HttpResponseCallback {
    /**
     * @param url
     * @param args
     * 0: seatHelpId; 1: examId; 2: token
     */
    @Override
    public void request(String url, String[] args) {
        String reqUrl = url + "api/AiStudent/GetSeatHelpInfo";

        // Field names pair with args by position, so args must be ordered seatHelpId, examId,
        // token.
        String[] body = {"SeatHelpID", "ExamID", "Token"};
        OkHttpUtils.getInstance().doPost(reqUrl, headerNames, headerValues, body, args, this);
    }

    @Override
    public void onSucceed(String resultJson) {
        WsData wsData = JsonUtil.parseJson(resultJson, WsData.class);
        if (wsData.isRight()) {
            SeatHelpInfo seatHelpInfo = JsonUtil.parseJson(wsData.getData("751"), SeatHelpInfo.class);
            // explain runs on the response thread before the hop, so the UI thread receives lists
            // that are already built.
            Extra extra = explain(seatHelpInfo);
            // The callback is checked when the runnable executes, so one cleared or cancelled
            // after the response arrived is not used.
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mCallback && !mCallback.isCancel())
                        mCallback.onSuccess(seatHelpInfo, extra);
                }
            });
        } else {
            onFailed(wsData.getMsg());
        }
    }

    @Override
    public void onFailed(final String msg) {
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mCallback && !mCallback.isCancel())
                    mCallback.onFailure(msg);
            }
        });
    }

    /**
     * Marks every room selected on seatHelpInfo itself, then builds the lists. Both time strings
     * must parse with the pattern yyyy-MM-dd HH:mm.
     */
    public Extra explain(SeatHelpInfo seatHelpInfo) {
        Extra extra = new Extra();

        // 求所有可选(即所有)机房名称
        ArrayList<String> allRoomList = new ArrayList<>();
        ArrayList<SeatHelpInfo.RoomSelect> roomSelectList = seatHelpInfo.getRooms();
        for (int i = 0, size = roomSelectList.size(); i < size; i++) {
            SeatHelpInfo.RoomSelect item = roomSelectList.get(i);

            // 所有机房都选中
            item.setSelect(true);

            if (item.isSelect()) {//实际上所有都是true
                allRoomList.add(item.getRoomName());
            }
        }
        allRoomList.trimToSize();
        extra.placeList = allRoomList;

        // 计算可选时间范围
        ArrayList<HelperDuration.ScreenData> screenDatas = new ArrayList<>();
        String startTimeStr = seatHelpInfo.getStartTime();
        String endTimeStr = seatHelpInfo.getEndTime();
        Date startTimeDate = Util.parseDate(startTimeStr, "yyyy-MM-dd HH:mm");
        GregorianCalendar startTimeCal = (GregorianCalendar) GregorianCalendar.getInstance();
        startTimeCal.setTime(startTimeDate);
        int startYear = startTimeCal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1–12 month used in the loop and
        // labels below.
        int startMonth = startTimeCal.get(Calendar.MONTH) + 1;
        int startDay = startTimeCal.get(Calendar.DATE);
        Date endTimeDate = Util.parseDate(endTimeStr, "yyyy-MM-dd HH:mm");
        GregorianCalendar endTimeCal = (GregorianCalendar) GregorianCalendar.getInstance();
        endTimeCal.setTime(endTimeDate);
        int endYear = endTimeCal.get(Calendar.YEAR);
        int endMonth = endTimeCal.get(Calendar.MONTH) + 1;
        int endDay = endTimeCal.get(Calendar.DATE);
        // 一共三种循环分别是：年、月、日，到结束日期后停止
        boolean is_end = false;
        // Walks forward day by day. The first month starts at startDay and later months start at
        // day 1. In the end month, reaching endDay sets is_end but still adds that day, and any
        // later day breaks. For a start of month 1 day 30 and an end of month 2 day 2 in the same
        // year, the entries are 1/30, 1/31, 2/1 and 2/2.
        for (int i = startYear; i <= endYear; i++) {
            int j = (i == startYear) ? startMonth : 1;
            for (; j <= 12; j++) {
                int m = ((i == startYear) && (j == startMonth)) ? startDay : 1;
                int maxDay = DateUtil.getFullDayOfMonth(i, j);
                for (; m <= maxDay; m++) {
                    if ((i == endYear) && (j == endMonth)) {
                        if (m > endDay) {
                            is_end = true;
                            break;
                        } else if (m == endDay) {
                            is_end = true;
                        }
                    }
                    // Three forms of the same day: a Chinese label, a slash form and a dash form.
                    // Months and days are not zero-padded, so a day is written like 2-5 rather
                    // than 02-05.
                    String cnTime = i + "年" + j + "月" + m + "日";
                    String ensTime = i + "/" + j + "/" + m;
                    String time = i + "-" + j + "-" + m;
                    screenDatas.add(new HelperDuration.ScreenData(cnTime, ensTime, time));
                }

                // Carries the stop out of the month loop; without it, days after the end date
                // would keep being added.
                if (is_end) break;
            }

            if (is_end) break;
        }
        screenDatas.trimToSize();
        extra.dateList = screenDatas;

        // 其他信息
        extra.startHour = startTimeCal.get(Calendar.HOUR_OF_DAY);
        extra.startMinute = startTimeCal.get(Calendar.MINUTE);
        extra.endHour = endTimeCal.get(Calendar.HOUR_OF_DAY);
        extra.endMinute = endTimeCal.get(Calendar.MINUTE);

        return extra;
    }

    /**
     * Result of explain, passed to the callback as its second argument next to the SeatHelpInfo.
     */
    public static class Extra {
        public ArrayList<String> placeList;
        public ArrayList<HelperDuration.ScreenData> dateList;
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }
}
