/*
 * Shows a bottom-anchored dialog with three wheels and reports the chosen positions to a callback.
 * The date wheel shows a list the caller supplies, the hour wheel shows 00 to 23 and the minute
 * wheel shows 00 to 59. The first show() creates the dialog, installs the layout and binds each
 * wheel to an empty list. notifyData refills those same lists, so it only has an effect after a
 * show() has built the wheels. Each wheel keeps a live index, which onEndFling moves, and a
 * committed index with a trailing underscore; confirming hands the live indices to the callback
 * and commits them only when it returns true, and each show() resets the wheels to the committed
 * indices.
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.view.wheel.TosGallery;
import com.zenreren.ai.test.base.view.wheel.WheelView;
import com.zenreren.ai.test.student.R;

import java.util.ArrayList;

/**
 * Serves as the click listener for the confirm view and as the end-of-fling listener for all three
 * wheels.
 */
public class HelperDuration implements View.OnClickListener, TosGallery.OnEndFlingListener {
    private Context mContext;
    private AlertDialog mDialog;
    private OnDurationSelectedCallback mCallback;
    private String mTitle;

    private WheelView mDateWv;
    private WheelView mHourWv;
    private WheelView mMinuteWv;

    private ArrayList<ScreenData> mDateList;
    private ArrayList<ScreenData> mHourList;
    private ArrayList<ScreenData> mMinuteList;

    private ScreenDataAdapter mDateAdapter;
    private ScreenDataAdapter mHourAdapter;
    private ScreenDataAdapter mMinuteAdapter;

    /**
     * Live positions, updated as each wheel settles after a fling and read by onClick when the
     * user confirms.
     */
    private int mDateIndex;
    private int mHourIndex;
    private int mMinuteIndex;

    /**
     * Committed positions, set by notifyData's defaults or by a confirm the callback accepted, and
     * restored by each show().
     */
    private int mDateIndex_;
    private int mHourIndex_;
    private int mMinuteIndex_;

    /**
     * One wheel row: name is the text the adapter draws, while showParam and param are only
     * exposed through the getters.
     */
    public static class ScreenData {

        private String name;
        private String showParam;
        private String param;

        /**
         * The two-argument form uses showParam as param too, which is how the hour and minute rows
         * are built.
         */
        private ScreenData(String name, String showParam) {
            this.name = name;
            this.showParam = showParam;
            this.param = showParam;
        }

        public ScreenData(String name, String showParam, String param) {

            this.name = name;
            this.showParam = showParam;
            this.param = param;
        }

        /**
         * 获取用户要显示的参数
         *
         * @return showParam
         */
        public String getShowParam() {
            return showParam;
        }

        /**
         * 获取用户实际请求接口的参数
         *
         * @return param
         */
        public String getParam() {
            return param;
        }

        /**
         * 获取对象的一个拷贝对象
         */
        public ScreenData clone(ScreenData data) {
            // Copies the argument, not this instance, so notifyData calls it as sd.clone(sd).
            return new ScreenData(data.name, data.showParam, data.param);
        }
    }

    /**
     * Holds its list by reference, so clearing or adding to that list and then calling
     * notifyDataSetChanged changes what the wheel shows.
     */
    public static class ScreenDataAdapter extends BaseAdapter {
        private static final int COLOR = Color.parseColor("#494949");
        private static final int COLOR_SELECTED = Color.parseColor("#0049c8");

        private ArrayList<ScreenData> dataList;
        /**
         * Row to highlight; it starts at 0 and HelperDuration writes it directly instead of going
         * through a setter.
         */
        private int selectIndex;
        private LayoutInflater inflater;

        public ScreenDataAdapter(ArrayList<ScreenData> data, Context context) {
            this.dataList = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; a recycled view already carries
            // its ViewHolder in the tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.ai_student_activity_appointment_helper_dialog_duration_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            ScreenData data = dataList.get(position);
            holder.tv.setText(data.name);
            // Sets the colour on both branches because a recycled row may still carry the
            // highlight from another position.
            if (selectIndex == position) {
                holder.tv.setTextColor(COLOR_SELECTED);
            } else {
                holder.tv.setTextColor(COLOR);
            }
            return view;
        }
    }

    private static class ViewHolder {
        TextView tv;

        public ViewHolder(View view) {
            this.tv = (TextView) view.findViewById(R.id.tv);
        }
    }

    public HelperDuration(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    public void show() {
        if (mDialog == null) {
            // The window is pinned to the bottom and given full width, and the content is then
            // sized to the screen width.
            mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setCancelable(true).create();
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);

            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_activity_appointment_helper_dialog_duration, null);
            int screenWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            // On a finishing activity the method returns before showing, so the dialog object is
            // kept but no layout or wheels are built.
            if (isFinish(mContext)) {
                return;
            }

            // show() runs the AlertDialog's onCreate, which installs the alert's own layout;
            // setting the content view afterwards replaces that layout, and initView then finds
            // its views in the window.
            mDialog.show();
            mDialog.setContentView(view, params);

            initView();

        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }

        // Restores the committed positions to the wheels, the live indices and the highlight,
        // which discards any spin that was not confirmed.
        mDateWv.setSelection(mDateIndex_);
        mHourWv.setSelection(mHourIndex_);
        mMinuteWv.setSelection(mMinuteIndex_);

        mDateIndex = mDateIndex_;
        mHourIndex = mHourIndex_;
        mMinuteIndex = mMinuteIndex_;

        mDateAdapter.selectIndex = mDateIndex;
        mHourAdapter.selectIndex = mHourIndex;
        mMinuteAdapter.selectIndex = mMinuteIndex;

        // Redraws each wheel so the highlight colour moves to the restored rows.
        mDateAdapter.notifyDataSetChanged();
        mHourAdapter.notifyDataSetChanged();
        mMinuteAdapter.notifyDataSetChanged();

    }


    private void initView() {
        Window window = mDialog.getWindow();

        View tvEnsure = window.findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener(this);

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);

        mDateWv = (WheelView) window.findViewById(R.id.wv_date);
        mHourWv = (WheelView) window.findViewById(R.id.wv_hour);
        mMinuteWv = (WheelView) window.findViewById(R.id.wv_minute);
        tvTitle.setText(mTitle);

        initData();
        mDateWv.setAdapter(mDateAdapter);
        mHourWv.setAdapter(mHourAdapter);
        mMinuteWv.setAdapter(mMinuteAdapter);

        // One listener serves all three wheels, and onEndFling tells them apart by identity.
        mDateWv.setOnEndFlingListener(this);
        mHourWv.setOnEndFlingListener(this);
        mMinuteWv.setOnEndFlingListener(this);

        mDateWv.setSoundEffectsEnabled(true);
        mHourWv.setSoundEffectsEnabled(true);
        mMinuteWv.setSoundEffectsEnabled(true);

        // The hour and minute wheels wrap around, while the date wheel stops at its ends.
        mHourWv.setScrollCycle(true);
        mMinuteWv.setScrollCycle(true);


    }


    /**
     * Creates the three lists empty and binds one adapter to each; notifyData later refills these
     * same list objects rather than replacing them, which is why the adapters see the new rows.
     */
    private void initData() {
        mDateList = new ArrayList<>();
        mDateList.trimToSize();
        mHourList = new ArrayList<>();
        mHourList.trimToSize();
        mMinuteList = new ArrayList<>();
        mMinuteList.trimToSize();

        mDateAdapter = new ScreenDataAdapter(mDateList, mContext);
        mHourAdapter = new ScreenDataAdapter(mHourList, mContext);
        mMinuteAdapter = new ScreenDataAdapter(mMinuteList, mContext);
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

    /**
     * 更新日期列表、小时列表、分钟列表
     */
    public void notifyData(ArrayList<ScreenData> dateList, int[] defaultIndex) {
        // defaultIndex needs at least three entries, giving the starting positions of the date,
        // hour and minute wheels in that order; each value becomes both the live and the committed
        // index.
        StringBuilder sb;
        String param;
        String name;

        // Before the first show built the wheels (it is skipped on a finishing activity) there is
        // nothing to fill.
        if (mDateWv == null) {
            return;
        }
        mDateList.clear();

        for (int i = 0; i < dateList.size(); i++) {


            ScreenData sd = dateList.get(i);
            // Stores a copy of each entry, so later changes to the caller's ScreenData objects do
            // not reach the wheel.
            sd = sd.clone(sd);
            mDateList.add(sd);

        }

        mDateList.trimToSize();
        mDateAdapter.selectIndex = defaultIndex[0];
        mDateIndex = mDateIndex_ = defaultIndex[0];
        mDateAdapter.notifyDataSetChanged();

        mHourList.clear();
        for (int i = 0; i < 24; i++) {

            // Pads to two digits: i = 5 gives param "05" and name "05时", and i = 12 gives "12" and
            // "12时".
            if (i >= 10) {
                sb = new StringBuilder("");
            } else {
                sb = new StringBuilder("0");
            }
            param = sb.append(i) + "";
            name = param + "时";

            ScreenData sd = new ScreenData(name, param);
            mHourList.add(sd);
        }

        mHourList.trimToSize();
        mHourIndex = mHourIndex_ = defaultIndex[1];
        mHourAdapter.selectIndex = defaultIndex[1];
        mHourAdapter.notifyDataSetChanged();

        mMinuteList.clear();

        // Minutes use the same padding for 0 to 59, so 7 becomes "07" with the name "07分".
        for (int i = 0; i < 60; i++) {

            if (i >= 10) {
                sb = new StringBuilder("");
            } else {
                sb = new StringBuilder("0");
            }
            param = sb.append(i) + "";
            name = param + "分";

            ScreenData sd = new ScreenData(name, param);
            mMinuteList.add(sd);
        }
        mMinuteList.trimToSize();
        mMinuteAdapter.selectIndex = defaultIndex[2];
        mMinuteIndex = mMinuteIndex_ = defaultIndex[2];
        mMinuteAdapter.notifyDataSetChanged();

        // Moves the wheels to the new defaults only after all three lists have been filled.
        mDateWv.setSelection(mDateIndex_);
        mHourWv.setSelection(mHourIndex_);
        mMinuteWv.setSelection(mMinuteIndex_);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the confirm view has this listener attached.
        if (v.getId() == R.id.tv_ensure) {
            boolean bl;

            // With no callback, confirming does nothing; a false return keeps the dialog open and
            // leaves the committed indices unchanged, so the next show() rolls the wheels back.
            if (mCallback != null) {
                bl = mCallback.onDurationSelected(mDateIndex, mHourIndex, mMinuteIndex);
                if (bl) {
                    mDateIndex_ = mDateIndex;
                    mHourIndex_ = mHourIndex;
                    mMinuteIndex_ = mMinuteIndex;

                    dismiss();
                }
            }
        }
    }

    @Override
    public void onEndFling(TosGallery gallery) {
        // Records the position the wheel settled on; the adapter is redrawn only when that
        // position moved, which shifts the highlight.
        int index = gallery.getSelectedItemPosition();

        if (gallery == mDateWv) {
            //当本次选中和上次选中索引不同时，更新适配器，然后刷新控件
            if (mDateIndex != index) {
                mDateAdapter.selectIndex = index;
                mDateAdapter.notifyDataSetChanged();
            }
            mDateIndex = index;

        } else if (gallery == mHourWv) {
            //当本次选中和上次选中索引不同时，更新适配器，然后刷新控件
            if (mHourIndex != index) {
                mHourAdapter.selectIndex = index;
                mHourAdapter.notifyDataSetChanged();
            }
            mHourIndex = index;

        } else if (gallery == mMinuteWv) {
            //当本次选中和上次选中索引不同时，更新适配器，然后刷新控件
            if (mMinuteIndex != index) {
                mMinuteAdapter.selectIndex = index;
                mMinuteAdapter.notifyDataSetChanged();
            }
            mMinuteIndex = index;
        }
    }


    public interface OnDurationSelectedCallback {

        /**
         * 点击确定时回调，返回true时保存选择并关闭对话框
         */
        boolean onDurationSelected(int dateIndex, int hourIndex, int minuteIndex);

    }

    public void setOnDurationSelectedCallback(OnDurationSelectedCallback callback) {
        mCallback = callback;
    }
}
