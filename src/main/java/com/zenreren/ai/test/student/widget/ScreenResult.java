/*
 * Shows a bottom, full-width filter dialog with three wheels for subject, test state and duration
 * state, and passes their three positions to a callback on ensure. setData builds the adapters
 * that show and setCurrent both read, so it must run first. setCurrent turns ids into positions,
 * and onEndFling overwrites a position when a wheel stops. The callback reports whatever the three
 * fields hold at that moment. The dialog is created on the first show and reused afterwards.
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.view.wheel.TosGallery;
import com.zenreren.ai.test.base.view.wheel.WheelView;
import com.zenreren.ai.test.base.widget.ScreenDataAdapter;
import com.zenreren.ai.test.student.R;

import java.util.ArrayList;

public class ScreenResult implements View.OnClickListener, TosGallery.OnEndFlingListener {

    private IResultCallback mCallback;

    private Context mContext;
    private AlertDialog mDialog;

    private WheelView mSubjectWv;
    private WheelView mTestStateWv;
    private WheelView mDurationStateWv;

    /**
     * Created by setData and attached to the wheels only in initView during the first show.
     */
    private ScreenDataAdapter mSubjectAdapter, mTestStateAdapter, mDurationStateAdapter;

    /**
     * Start at 0; neither show nor cancel resets them.
     */
    private int mSubjectSelectedIndex;
    private int mTestStateSelectedIndex;
    private int mDurationStateSelectedIndex;

    public ScreenResult(Context context) {
        this.mContext = context;
    }

    /**
     * 设置回调
     */
    public void setCallback(IResultCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<ScreenDataAdapter.ScreenData> subject, ArrayList<ScreenDataAdapter.ScreenData> testState, ArrayList<ScreenDataAdapter.ScreenData> durationState) {
        // Each call swaps in new adapters but keeps the selected indices as they are.
        mSubjectAdapter = new ScreenDataAdapter(subject, mContext);
        mTestStateAdapter = new ScreenDataAdapter(testState, mContext);
        mDurationStateAdapter = new ScreenDataAdapter(durationState, mContext);
    }

    /**
     * 显示弹窗
     */
    public void show() {
        if (mDialog == null) {
            // Built once; later shows skip straight to showing the existing dialog.
            mDialog = new AlertDialog.Builder(mContext, 1).setCancelable(true).create();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_main_dialog_screen_result, null);
            int windowWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Returns without showing if the Activity context is finishing.
            if (isFinish(mContext)) {
                return;
            }
            // show installs AlertDialog's own layout, so setContentView must come after it to
            // replace that layout, and initView after both to find the views.
            mDialog.show();
            mDialog.setContentView(view, layoutParams);
            initView();
        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        Window window = mDialog.getWindow();
        window.findViewById(R.id.tv_cancel).setOnClickListener(this);
        window.findViewById(R.id.tv_ensure).setOnClickListener(this);
        mSubjectWv = (WheelView) window.findViewById(R.id.wv_subject);
        mTestStateWv = (WheelView) window.findViewById(R.id.wv_state_test);
        mDurationStateWv = (WheelView) window.findViewById(R.id.wv_state_duration);
        mSubjectWv.setAdapter(mSubjectAdapter);
        mTestStateWv.setAdapter(mTestStateAdapter);
        mDurationStateWv.setAdapter(mDurationStateAdapter);
        // One listener serves all three wheels; onEndFling tells them apart by reference.
        mSubjectWv.setOnEndFlingListener(this);
        mTestStateWv.setOnEndFlingListener(this);
        mDurationStateWv.setOnEndFlingListener(this);
        mSubjectWv.setSoundEffectsEnabled(true);
        mTestStateWv.setSoundEffectsEnabled(true);
        mDurationStateWv.setSoundEffectsEnabled(true);
    }

    /**
     * 判断Activity是否正在结束
     */
    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * 销毁弹窗
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog; only ensure reports, and cancel keeps any positions
        // changed by scrolling.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_ensure) {
            if (mCallback != null) {
                mCallback.onResultSelected(mSubjectSelectedIndex, mTestStateSelectedIndex, mDurationStateSelectedIndex);
            }
        }
    }

    /**
     * 设置当前选择
     *
     * @param subjectId       科目id
     * @param testStateId     考试状态id
     * @param durationStateId 时长状态id
     */
    public void setCurrent(String subjectId, String testStateId, String durationStateId) {
        // Falls back to position 0 when no id matches or the list is empty.
        int subjectSelectedIndex = 0;
        // Linear search for the first item with an equal id, where two nulls count as equal. With
        // ids "a", "b", "c" and subjectId "b" the index becomes 1.
        for (int i = 0; i < mSubjectAdapter.getCount(); i++) {
            String id = ((ScreenDataAdapter.ScreenData) mSubjectAdapter.getItem(i)).getId();
            if (TextUtils.equals(subjectId, id)) {
                subjectSelectedIndex = i;
                break;
            }
        }
        // The wheel is moved only when the index changed and the wheel already exists; otherwise
        // the value is just stored.
        if (mSubjectSelectedIndex != subjectSelectedIndex) {
            mSubjectSelectedIndex = subjectSelectedIndex;
            if (mSubjectWv != null) {
                mSubjectWv.setSelection(mSubjectSelectedIndex);
            }
        }
        // Same lookup and conditional update for the test-state wheel.
        int testStateSelectedIndex = 0;
        for (int i = 0; i < mTestStateAdapter.getCount(); i++) {
            String id = ((ScreenDataAdapter.ScreenData) mTestStateAdapter.getItem(i)).getId();
            if (TextUtils.equals(testStateId, id)) {
                testStateSelectedIndex = i;
                break;
            }
        }
        if (mTestStateSelectedIndex != testStateSelectedIndex) {
            mTestStateSelectedIndex = testStateSelectedIndex;
            if (mTestStateWv != null) {
                mTestStateWv.setSelection(mTestStateSelectedIndex);
            }
        }
        // Same lookup for the duration-state wheel, defaulting to 0.
        int durationStateSelectedIndex = 0;
        for (int i = 0; i < mDurationStateAdapter.getCount(); i++) {
            String id = ((ScreenDataAdapter.ScreenData) mDurationStateAdapter.getItem(i)).getId();
            if (TextUtils.equals(durationStateId, id)) {
                durationStateSelectedIndex = i;
                break;
            }
        }
        if (mDurationStateSelectedIndex != durationStateSelectedIndex) {
            mDurationStateSelectedIndex = durationStateSelectedIndex;
            if (mDurationStateWv != null) {
                mDurationStateWv.setSelection(mDurationStateSelectedIndex);
            }
        }
    }

    @Override
    public void onEndFling(TosGallery tosGallery) {
        int selectedItemPosition = tosGallery.getSelectedItemPosition();
        // Identity comparison picks which of the three indices the stopped wheel updates; any
        // other gallery is ignored.
        if (tosGallery == mSubjectWv) {
            mSubjectSelectedIndex = selectedItemPosition;
        } else if (tosGallery == mTestStateWv) {
            mTestStateSelectedIndex = selectedItemPosition;
        } else if (tosGallery == mDurationStateWv) {
            mDurationStateSelectedIndex = selectedItemPosition;
        }
    }

    /**
     * 结果筛选回调
     */
    public interface IResultCallback {

        /**
         * 筛选回调
         */
        void onResultSelected(int subjectIndex, int testStateIndex, int durationIndex);
    }
}
