/*
 * Shows a non-cancelable confirmation dialog with three summary rows built from an ExamState:
 * answering progress, time used and the cheating flag. Submit and cancel both report to
 * OnSubmitCallback. The dialog is created on the first show() and reused; later calls swap the
 * adapter's state and rebind the rows. When the state is marked over, the layout_common section is
 * hidden and layout_countdown is shown. A java.util.Timer then drives a countdown whose ticks are
 * posted to the UI thread; at zero the dialog waits one more second, dismisses itself and calls
 * onSubmit.
 */
package com.zenreren.ai.test.examination.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.examination.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提交确认弹框：显示作答进度、作答耗时、舞弊情况；
 * 考试已结束时倒计时后自动提交。
 */
public class SubmitDialog implements View.OnClickListener {

    private Activity mActivity;
    private AlertDialog mDialog;

    private RecyclerView mRv;
    private TextView mCountdownTv;
    /**
     * Holds the current countdown Timer; it is null when no countdown is running, and its identity
     * is what marks a tick as current.
     */
    private Timer mTimer;
    private DataAdapter mAdapter;
    
    private OnSubmitCallback mCallback;
    private static final int COUNTDOWN_SECONDS = 5;
    /**
     * Kept across show() calls, so a reopened countdown resumes from its last value unless that
     * value reached zero.
     */
    private int mCountdown = COUNTDOWN_SECONDS;    // 倒计时（秒）

    public SubmitDialog(Activity activity) {
        mActivity = activity;
    }

    public void setOnSubmitCallback(OnSubmitCallback callback) {
        mCallback = callback;
    }

    public void show(ExamState examState) {

        if (mDialog == null) {

            mDialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_TRADITIONAL).setCancelable(false).create();
            View view = LayoutInflater.from(mActivity).inflate(R.layout.ai_exam_dialog_submit, null);

            int width = (int) (300 * Constant.DP);
            if(Util.isPad(mActivity.getApplicationContext())) {  // 平板
                width = (int) (350 * Constant.DP);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Returns without showing while the activity is finishing.
            if(isFinish(mActivity)) {
                return;
            }

            mDialog.show();
            // The custom content is set after show(), so AlertDialog's own content does not
            // replace it.
            mDialog.setContentView(view, params);

            initView(examState);

        } else {

            if(isFinish(mActivity)) {
                return;
            }

            // 刷新数据
            mAdapter.examState = examState;
            // Rebinds all three rows from the new state.
            mAdapter.notifyDataSetChanged();

            // For an over state, this restarts the timer; startTimer cancels the previous one.
            showCountdown(examState);

            // show() is only called when the dialog is not already visible.
            if(!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private void initView(ExamState examState) {

        Window window = mDialog.getWindow();

        TextView tv_name = window.findViewById(R.id.tv_name);
        tv_name.setText(Constant.sUserName);

        mRv = window.findViewById(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DataAdapter(examState);
        mRv.setAdapter(mAdapter);

        window.findViewById(R.id.tv_cancel).setOnClickListener(this);
        window.findViewById(R.id.tv_submit).setOnClickListener(this);

        showCountdown(examState);
    }

    /**
     * Does nothing when the exam is not over, so the common section stays visible and no timer
     * starts.
     */
    private void showCountdown(ExamState examState) {

        if(examState.isOver) {

            Window window = mDialog.getWindow();

            window.findViewById(R.id.layout_common).setVisibility(View.GONE);
            window.findViewById(R.id.layout_countdown).setVisibility(View.VISIBLE);

            mCountdownTv = window.findViewById(R.id.tv_countdown);
            // The count is reset to COUNTDOWN_SECONDS only after a countdown has reached zero; an
            // interrupted count of 3 resumes at 3.
            if(mCountdown <= 0) {
                mCountdown = COUNTDOWN_SECONDS;
            }
            mCountdownTv.setText(mCountdown + "秒后结束考试...");

            startTimer();
        }
    }

    /**
     * The first tick comes after 1000 ms and then one every 1000 ms, so starting from 5 the text
     * reads 4 after one second and 0 after five seconds.
     */
    private void startTimer() {

        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // A final copy of this run's Timer, which the UI-thread tick compares with mTimer.
        final Timer timer = mTimer;

        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // This runs on the Timer thread; mCountdown is changed only on the UI thread, and
                // ticks from a cancelled timer are ignored there.
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(timer != mTimer) {
                            return;
                        }
                        mCountdown--;
                        mCountdownTv.setText(mCountdown + "秒后结束考试...");

                        // At zero the timer is cancelled and cleared, and the Runnable given to
                        // Global.postDelay with 1000 then dismisses the dialog and calls onSubmit.
                        if(mCountdown == 0) {

                            mTimer.cancel();
                            mTimer = null;
                            Global.postDelay(new Runnable() {
                                @Override
                                public void run() {

                                    mDialog.dismiss();

                                    if(mCallback != null) {
                                        mCallback.onSubmit();
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    private boolean isFinish(Context obj) {
        return obj instanceof Activity && ((Activity) obj).isFinishing();
    }

    public void dismiss() {
        // Closes the dialog only if it exists and is showing.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The dialog closes before either callback runs; any clicked id other than tv_submit
        // counts as cancel.
        mDialog.dismiss();
        if(id == R.id.tv_submit) {      // 提交

            if(mCallback != null) {
                mCallback.onSubmit();
            }

        } else {    // 取消

            if(mCallback != null) {
                mCallback.onCancel();
            }
        }
    }

    /**
     * Binds the three fixed rows. ICO and TYPE are indexed by position, while COLORS is indexed by
     * the value's place within a row's text.
     */
    static class DataAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * show() replaces this state directly before calling notifyDataSetChanged.
         */
        private ExamState examState;

        public DataAdapter(ExamState examState) {
            this.examState = examState;
        }

        @Override
        public int getItemCount() {
            return TYPE.length;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_exam_dialog_submit_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.iv_type.setImageResource(ICO[position]);
            holder.tv_type.setText(TYPE[position]);

            // For example, a total of 20 with 7 answered gives 7 * 100.0 / 20 = 35.0, which is
            // formatted by Util.format1point with "%" appended; the three values take COLORS in
            // order.
            if(position == 0) { // 作答进度

                int totalNumber = examState.totalNumber;
                int answeredNumber = examState.answeredNumber;

                SpannableString[] txt = format(new String[] {String.valueOf(totalNumber), String.valueOf(answeredNumber),
                        Util.format1point(answeredNumber * 100.0/totalNumber) + "%"});

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("共 ").append(txt[0]).append(" 小题，已完成 ").append(txt[1])
                        .append(" 道，作答进度为 ").append(txt[2]).append("。");

                holder.tv_statement.setText(builder);

            }

            if(position == 1) { // 作答耗时

                int totalTime = examState.totalTime;
                int usedTime = examState.usedTime;
                int leftTime = totalTime - usedTime;
                // The remaining time is clamped at zero; a total of 60 with 75 used shows 0
                // instead of -15.
                if(leftTime < 0) {
                    leftTime = 0;
                }

                SpannableString[] txt = format(new String[] {String.valueOf(totalTime), String.valueOf(usedTime),
                        String.valueOf(leftTime)});

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("共 ").append(txt[0]).append(" 分钟，已用 ").append(txt[1])
                        .append(" 分钟，还剩 ").append(txt[2]).append(" 分钟。");

                holder.tv_statement.setText(builder);
            }

            if(position == 2) {
                // Only the flagged branch sets its own text color; the other branch leaves the
                // color as it is.
                if(examState.isBad) {

                    holder.tv_statement.setText("考试过程中存在舞弊嫌疑，别担心，教师会公正判定！");
                    holder.tv_statement.setTextColor(Color.parseColor("#ff3300"));

                } else {

                    holder.tv_statement.setText("考试认真守纪，没有舞弊行为，请继续发扬。");
                }
            }
        }

        private static final int[] ICO = {

                R.mipmap.ai_exam_submit_progress,
                R.mipmap.ai_exam_submit_time,
                R.mipmap.ai_exam_submit_bad
        };

        private static final String[] TYPE = {

                "作答进度:",
                "作答耗时:",
                "舞弊情况:"
        };

        private static final int[] COLORS = {

                Color.parseColor("#0099ff"),
                Color.parseColor("#009900"),
                Color.parseColor("#333333")
        };

        /**
         * Colors the whole of each string with COLORS at the same index, so the value array must
         * have at most COLORS.length entries.
         */
        private SpannableString[] format(String[] value) {

            int len = value.length;
            SpannableString[] txt = new SpannableString[len];
            for (int i = 0; i < len; i++) {
                txt[i] = new SpannableString(value[i]);
                txt[i].setSpan(new ForegroundColorSpan(COLORS[i]), 0, txt[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return txt;
        }
    }

    /**
     * Caches the icon, label and description views of one summary row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_type;
        TextView tv_type, tv_statement;

        ViewHolder(View v) {
            super(v);

            iv_type = v.findViewById(R.id.iv_type);
            tv_type = v.findViewById(R.id.tv_type);
            tv_statement = v.findViewById(R.id.tv_statement);
        }
    }

    /**
     * onSubmit fires from the submit button or when the countdown ends; onCancel fires from the
     * other button.
     */
    public interface OnSubmitCallback {

        // 提交交卷
        void onSubmit();
        void onCancel();
    }

    /**
     * Plain holder filled through its setters; the outer class reads its private fields directly
     * in the adapter and in showCountdown.
     */
    public static class ExamState {

        private int totalNumber;        // 总数
        private int answeredNumber;     // 已答数
        private int totalTime;          // 总时间（分钟）
        private int usedTime;           // 已用时间（分钟）
        private boolean isBad;          // 是否舞弊
        private boolean isOver;         // 考试已结束，倒计时自动交卷

        public void setTotalNumber(int totalNumber) {
            this.totalNumber = totalNumber;
        }

        public void setAnsweredNumber(int answeredNumber) {
            this.answeredNumber = answeredNumber;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setUsedTime(int usedTime) {
            this.usedTime = usedTime;
        }

        public void setBad(boolean bad) {
            isBad = bad;
        }

        public void setOver(boolean over) {
            isOver = over;
        }

        @Override
        public String toString() {
            return "ExamState{" +
                    "totalNumber=" + totalNumber +
                    ", answeredNumber=" + answeredNumber +
                    ", totalTime=" + totalTime +
                    ", usedTime=" + usedTime +
                    ", isBad=" + isBad +
                    ", isOver=" + isOver +
                    '}';
        }
    }
}
