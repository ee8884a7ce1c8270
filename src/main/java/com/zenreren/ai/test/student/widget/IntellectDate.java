/*
 * Shows a bottom-anchored dialog with year, month and day wheels, limited to the range from
 * mStartTime to mEndTime, and sends the confirmed day to a callback as a zero-padded yyyy-MM-dd
 * string. The first show() builds the dialog and runs initData, which works out in advance the
 * valid months for each year and the valid days for each year and month. setDuration must
 * therefore be called before that first show(), and later calls do not rebuild the lists. Flinging
 * the year wheel reloads the month and day lists, and flinging the month wheel reloads the day
 * list. A confirm commits the live indices into the underscored ones, and show() rolls back to
 * those.
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.zenreren.ai.test.base.lib.DateUtil;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.wheel.TosGallery;
import com.zenreren.ai.test.base.view.wheel.WheelView;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.student.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Listens for the cancel and confirm views and for the end of a fling on each of the three wheels.
 */
public class IntellectDate implements View.OnClickListener, TosGallery.OnEndFlingListener {
    private Context mContext;
    private AlertDialog mDialog;
    private OnDateSelectedCallback mCallback;

    private String mStartTime;
    private String mEndTime;

    /**
     * Day lists keyed by the year and month joined as text: 2024 and 2 give "20242", and 2024 and
     * 11 give "202411". Only months with at least one day are stored.
     */
    private ArrayMap<String, ArrayList<ScreenDataAdapter.ScreenData>> mDates;
    /**
     * Month lists keyed by year; a year is stored only when at least one of its months has days.
     */
    private SparseArray<ArrayList<ScreenDataAdapter.ScreenData>> mMonths;

    private WheelView mYearWv;
    private WheelView mMonthWv;
    private WheelView mDateWv;

    private ScreenDataAdapter mYearAdapter;
    private ScreenDataAdapter mMonthAdapter;
    private ScreenDataAdapter mDateAdapter;

    /**
     * Live positions, moved by flings and pulled back by checkMonth and checkDate when a month or
     * day list gets shorter.
     */
    private int mYearIndex;
    private int mMonthIndex;
    private int mDateIndex;

    //作为当前界面的初始值使用
    private int mYearIndex_;
    private int mMonthIndex_;
    private int mDateIndex_;

    public IntellectDate(Context context) {
        mContext = context;
    }

    /**
     * initData parses the start time as yyyy-MM-dd HH:mm:ss and the end time as yyyy-MM-dd, and
     * reads them only on the first show().
     */
    public void setDuration(String startTime, String endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setCancelable(true).create();
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_activity_appointment_intellect_dialog_date, null);
            int screenWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            // On a finishing activity the method returns before showing, so initView never runs
            // for that call.
            if (isFinish(mContext)) {
                return;
            }

            // show() runs the AlertDialog's onCreate, which installs the alert layout; the content
            // view set afterwards replaces it before initView looks up the wheels.
            mDialog.show();
            mDialog.setContentView(view, params);

            initView();

        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }

        // Restores the committed positions, then rebuilds the month and day lists for the restored
        // year and month, because an unconfirmed fling may have left the adapters holding another
        // year's lists.
        mYearWv.setSelection(mYearIndex_);
        mMonthWv.setSelection(mMonthIndex_);
        mDateWv.setSelection(mDateIndex_);

        mYearIndex = mYearIndex_;
        mMonthIndex = mMonthIndex_;
        mDateIndex = mDateIndex_;

        ScreenDataAdapter.ScreenData year = ((ScreenDataAdapter.ScreenData) mYearAdapter.getItem(mYearIndex));
        int currentYear = Integer.parseInt(year.getId());

        // checkMonth may pull mMonthIndex back, so the month is read only after it has run.
        checkMonth(currentYear);
        ScreenDataAdapter.ScreenData month = ((ScreenDataAdapter.ScreenData) mMonthAdapter.getItem(mMonthIndex));
        int currentMonth = Integer.parseInt(month.getId());
        checkDate(currentYear, currentMonth);

    }

    public void setOnDateSelectedCallback(OnDateSelectedCallback callback) {
        this.mCallback = callback;
    }

    private void initView() {
        Window window = mDialog.getWindow();

        View tvCancel = window.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        View tvEnsure = window.findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener(this);

        mYearWv = (WheelView) window.findViewById(R.id.wv_year);
        mMonthWv = (WheelView) window.findViewById(R.id.wv_month);
        mDateWv = (WheelView) window.findViewById(R.id.wv_day);

        // initData must run before the adapters are attached, because it is what creates them.
        initData();
        mYearWv.setAdapter(mYearAdapter);
        mMonthWv.setAdapter(mMonthAdapter);
        mDateWv.setAdapter(mDateAdapter);

        mYearWv.setOnEndFlingListener(this);
        mMonthWv.setOnEndFlingListener(this);
        mDateWv.setOnEndFlingListener(this);

        mYearWv.setSoundEffectsEnabled(true);
        mMonthWv.setSoundEffectsEnabled(true);
        mDateWv.setSoundEffectsEnabled(true);

    }

    /**
     * Walks from the start date to the end date. The start year begins at the start month and the
     * start month begins at the start day; the walk stops after the end year's end month, whose
     * days are cut at the end day. For start 2023-11-20 and end 2024-02-10, the years are 2023 and
     * 2024. 2023 holds months 11 and 12, with November starting at day 20, and 2024 holds months 1
     * and 2, with February running from 1 to 10.
     */
    private void initData() {

        Date startDate = Util.parseDate(mStartTime, "yyyy-MM-dd HH:mm:ss");
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTime(startDate);
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH) + 1;
        int startDate_ = cal.get(Calendar.DATE);

        Date endDate = Util.parseDate(mEndTime, "yyyy-MM-dd");
        cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTime(endDate);
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH) + 1;
        int endDate_ = cal.get(Calendar.DATE);

        mMonths = new SparseArray<>();
        mDates = new ArrayMap<>();

        ArrayList<ScreenDataAdapter.ScreenData> years = new ArrayList<ScreenDataAdapter.ScreenData>();

        //生成年列表
        for (int year = startYear; year <= endYear; year++) {
            ScreenDataAdapter.ScreenData data;
            data = new ScreenDataAdapter.ScreenData(String.valueOf(year), String.valueOf(year));
            years.add(data);

            int startM = 1;//开始时间月份初始化为1
            if (year == startYear) {//开始时间年份和起始年份一致时，开始时间月份由起始时间月份代替
                startM = startMonth;
            }

            ArrayList<ScreenDataAdapter.ScreenData> months = new ArrayList<>();
            for (int month = startM; month <= 12; month++) {

                //生成月列表
                int startD = 1;
                if (year == startYear && month == startMonth) {//当月月份和起始月份一样时，开始时间天数由起始时间天数代替
                    startD = startDate_;
                }

                int endD = DateUtil.getFullDayOfMonth(year, month);

                boolean endDateReach = false;//标记结束日期是否到达
                ArrayList<ScreenDataAdapter.ScreenData> dates = new ArrayList<>();
                for (int date = startD; date <= endD; date++) {
                    //生成日列表

                    if (year == endYear && month == endMonth && date > endDate_) {//当年份月份和结束时间一致时，该月份的最后一天由结束时间最后一天代替
                        endDateReach = true;
                        break;
                    }

                    //天
                    data = new ScreenDataAdapter.ScreenData(String.valueOf(date), String.valueOf(date));
                    dates.add(data);
                }

                // A month whose day loop produced nothing is left out of both the month list and
                // mDates.
                if (!dates.isEmpty()) {
                    //月
                    data = new ScreenDataAdapter.ScreenData(String.valueOf(month), String.valueOf(month));
                    months.add(data);
                    dates.trimToSize();
                    mDates.put("" + year + month, dates);
                }

                // Stops the month loop at the end month even when its day loop reached endD, so no
                // later month of the end year is added.
                if (endDateReach || (year == endYear && month == endMonth)) {
                    //结束时间到达，跳出循环
                    break;
                }
            }

            if (!months.isEmpty()) {
                months.trimToSize();
                mMonths.put(year, months);
            }

        }

        years.trimToSize();

        mYearAdapter = new ScreenDataAdapter(years, mContext);
        // Position 0 on each wheel is the start year, its first month and that month's first day,
        // so these adapters agree with the zeroed indices below.
        mMonthAdapter = new ScreenDataAdapter(mMonths.get(startYear), mContext);
        mDateAdapter = new ScreenDataAdapter(mDates.get("" + startYear + startMonth), mContext);

        mYearIndex = 0;
        mMonthIndex = 0;
        mDateIndex = 0;

        mYearIndex_ = 0;
        mMonthIndex_ = 0;
        mDateIndex_ = 0;

    }

    /**
     * Only an Activity that is finishing counts as finished; any other Context gives false.
     */
    private boolean isFinish(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public interface OnDateSelectedCallback {
        void onDateSelected(String date);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; cancel leaves the committed indices as they were, so
        // the next show() rolls the wheels back.
        dismiss();

        if (v.getId() == R.id.tv_ensure) {
            mYearIndex_ = mYearIndex;
            mMonthIndex_ = mMonthIndex;
            mDateIndex_ = mDateIndex;

            ScreenDataAdapter.ScreenData year = ((ScreenDataAdapter.ScreenData) mYearAdapter.getItem(mYearIndex));
            ScreenDataAdapter.ScreenData month = ((ScreenDataAdapter.ScreenData) mMonthAdapter.getItem(mMonthIndex));
            ScreenDataAdapter.ScreenData date = ((ScreenDataAdapter.ScreenData) mDateAdapter.getItem(mDateIndex));

            String y = year.getId();
            String m = month.getId();
            // Pads month and day to two digits, so year 2024, month 2 and day 5 give "2024-02-05".
            if (m.length() == 1) {
                m = "0" + m;
            }
            String d = date.getId();
            if (d.length() == 1) {
                d = "0" + d;
            }

            if (mCallback != null) {
                mCallback.onDateSelected(y + "-" + m + "-" + d);
            }
        }
    }

    @Override
    public void onEndFling(TosGallery gallery) {
        int index = gallery.getSelectedItemPosition();
        int currentYear, currentMonth;
        ScreenDataAdapter.ScreenData year, month;
        boolean isChanged;

        if (gallery == mYearWv) {

            // The month index is kept as a position, not as a month number. Going from 2023
            // (months 11, 12) at position 0 to 2024 (months 1, 2) therefore selects January, after
            // checkMonth has pulled the index in if the new list is shorter.
            isChanged = mYearIndex == index ? false : true;
            mYearIndex = index;

            if (isChanged) {
                year = ((ScreenDataAdapter.ScreenData) mYearAdapter.getItem(index));
                currentYear = Integer.parseInt(year.getId());

                //更新月、日列表
                checkMonth(currentYear);

                // Reads the month from the list checkMonth just loaded, so the day list is rebuilt
                // for the month now shown.
                month = ((ScreenDataAdapter.ScreenData) mMonthAdapter.getItem(mMonthIndex));
                currentMonth = Integer.parseInt(month.getId());
                checkDate(currentYear, currentMonth);
            }

        } else if (gallery == mMonthWv) {

            // A month change keeps the day position and lets checkDate shorten it if needed.
            isChanged = mMonthIndex == index ? false : true;

            mMonthIndex = index;

            if (isChanged) {
                year = ((ScreenDataAdapter.ScreenData) mYearAdapter.getItem(mYearIndex));
                month = ((ScreenDataAdapter.ScreenData) mMonthAdapter.getItem(mMonthIndex));
                currentYear = Integer.parseInt(year.getId());
                currentMonth = Integer.parseInt(month.getId());

                //更新日列表
                checkDate(currentYear, currentMonth);
            }

        } else if (gallery == mDateWv) {

            // A day change alters no other list, so only the live index moves.
            mDateIndex = index;
        }
    }

    /**
     * 根据年份更新月列表
     */
    private void checkMonth(int year) {
        // The year must have an entry in mMonths. An index past the last position moves to the
        // last month, so index 1 against a one-month list becomes 0.
        ArrayList<ScreenDataAdapter.ScreenData> months = mMonths.get(year);
        mMonthAdapter.refresh(months);
        mMonthAdapter.notifyDataSetChanged();

        if (mMonthIndex > months.size() - 1) {
            //对月份进行游标纠正
            mMonthIndex = months.size() - 1;
        }
        mMonthWv.setSelection(mMonthIndex);
    }

    /**
     * 根据月份更新日列表
     */
    private void checkDate(int year, int month) {
        // The key is built as in initData, so only year and month pairs that initData stored
        // return a list. The index is pulled back as in checkMonth, so day position 25 in a
        // ten-day list becomes 9.
        ArrayList<ScreenDataAdapter.ScreenData> dates = mDates.get("" + year + month);
        mDateAdapter.refresh(dates);
        mDateAdapter.notifyDataSetChanged();

        if (mDateIndex > dates.size() - 1) {
            //对日期进行游标纠正
            mDateIndex = dates.size() - 1;
        }
        mDateWv.setSelection(mDateIndex);
    }
}
