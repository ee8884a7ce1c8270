/*
 * Shows a bottom, full-width filter dialog with three wheels for subject, test state and
 * appointment state, and returns the three selected positions to a callback when ensure is
 * pressed. setData must come before setCurrent and the first show, since both read the adapters it
 * builds. setCurrent maps ids to positions, and onEndFling records positions as the user scrolls.
 * The same three index fields feed both the wheels and the callback. The dialog and its wheels are
 * built once and reused.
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

public class ScreenAppointment implements View.OnClickListener, TosGallery.OnEndFlingListener {

    private IAppointmentCallback mCallback;

    private Context mContext;
    private AlertDialog mDialog;

    private WheelView mSubjectWv;
    private WheelView mTestStateWv;
    private WheelView mAppointmentStateWv;

    /**
     * Built by setData and attached to the wheels only in initView, which runs on the first show;
     * setData must therefore precede that show for its lists to appear.
     */
    private ScreenDataAdapter mSubjectAdapter, mTestStateAdapter, mAppointmentStateAdapter;

    /**
     * Positions shared by setCurrent, onEndFling and the ensure callback; they start at 0 and are
     * not reset on show or cancel.
     */
    private int mSubjectSelectedIndex;
    private int mTestStateSelectedIndex;
    private int mAppointmentStateSelectedIndex;

    public ScreenAppointment(Context context) {
        this.mContext = context;
    }

    /**
     * 设置回调
     */
    public void setCallback(IAppointmentCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<ScreenDataAdapter.ScreenData> subject, ArrayList<ScreenDataAdapter.ScreenData> testState, ArrayList<ScreenDataAdapter.ScreenData> appointmentState) {
        // Replaces all three adapters on each call; the selected indices keep their values.
        mSubjectAdapter = new ScreenDataAdapter(subject, mContext);
        mTestStateAdapter = new ScreenDataAdapter(testState, mContext);
        mAppointmentStateAdapter = new ScreenDataAdapter(appointmentState, mContext);
    }

    /**
     * 显示弹窗
     */
    public void show() {
        if (mDialog == null) {
            // Created on the first show only; later shows reuse the dialog and its wheels.
            mDialog = new AlertDialog.Builder(mContext, 1).setCancelable(true).create();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_main_dialog_screen_appointment, null);
            int windowWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Returns before showing anything for a finishing Activity.
            if (isFinish(mContext)) {
                return;
            }
            // show installs AlertDialog's own layout, so setContentView must follow to replace it,
            // and initView must come after both to find the views.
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
        mAppointmentStateWv = (WheelView) window.findViewById(R.id.wv_state_appointment);
        mSubjectWv.setAdapter(mSubjectAdapter);
        mTestStateWv.setAdapter(mTestStateAdapter);
        mAppointmentStateWv.setAdapter(mAppointmentStateAdapter);
        // Applies indices that setCurrent stored before the first show, when no wheel existed to
        // receive them.
        mSubjectWv.setSelection(mSubjectSelectedIndex);
        mTestStateWv.setSelection(mTestStateSelectedIndex);
        mAppointmentStateWv.setSelection(mAppointmentStateSelectedIndex);
        // One listener serves all three wheels; onEndFling tells them apart by reference.
        mSubjectWv.setOnEndFlingListener(this);
        mTestStateWv.setOnEndFlingListener(this);
        mAppointmentStateWv.setOnEndFlingListener(this);
        mSubjectWv.setSoundEffectsEnabled(true);
        mTestStateWv.setSoundEffectsEnabled(true);
        mAppointmentStateWv.setSoundEffectsEnabled(true);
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
        // Any click closes the dialog. Cancel leaves the indices unchanged, so a scroll followed
        // by cancel is still reported by a later ensure.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_ensure) {
            if (mCallback != null) {
                mCallback.onAppointmentSelected(mSubjectSelectedIndex, mTestStateSelectedIndex, mAppointmentStateSelectedIndex);
            }
        }
    }

    /**
     * 设置当前选择
     *
     * @param subjectId          科目id
     * @param testStateId        考试状态id
     * @param appointmentStateId 预约状态id
     */
    public void setCurrent(String subjectId, String testStateId, String appointmentStateId) {
        // Falls back to position 0 when no item id matches, including for an empty list.
        int subjectSelectedIndex = 0;
        // Linear search for the first item whose id equals subjectId; TextUtils.equals treats two
        // nulls as equal. With ids "a", "b", "c" and subjectId "c" the index is 2; with "x" it
        // stays 0.
        for (int i = 0; i < mSubjectAdapter.getCount(); i++) {
            String id = ((ScreenDataAdapter.ScreenData) mSubjectAdapter.getItem(i)).getId();
            if (TextUtils.equals(subjectId, id)) {
                subjectSelectedIndex = i;
                break;
            }
        }
        // The wheel is moved only when the index changes and the wheel exists; before the first
        // show the value is only stored, and initView applies it.
        if (mSubjectSelectedIndex != subjectSelectedIndex) {
            mSubjectSelectedIndex = subjectSelectedIndex;
            if (mSubjectWv != null) {
                mSubjectWv.setSelection(mSubjectSelectedIndex);
            }
        }
        // Same lookup and conditional update for the test-state wheel, defaulting to 0.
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
        // Same lookup for the appointment-state wheel, defaulting to 0 when nothing matches.
        int appointmentStateSelectedIndex = 0;
        for (int i = 0; i < mAppointmentStateAdapter.getCount(); i++) {
            String id = ((ScreenDataAdapter.ScreenData) mAppointmentStateAdapter.getItem(i)).getId();
            if (TextUtils.equals(appointmentStateId, id)) {
                appointmentStateSelectedIndex = i;
                break;
            }
        }
        if (mAppointmentStateSelectedIndex != appointmentStateSelectedIndex) {
            mAppointmentStateSelectedIndex = appointmentStateSelectedIndex;
            if (mAppointmentStateWv != null) {
                mAppointmentStateWv.setSelection(mAppointmentStateSelectedIndex);
            }
        }
    }

    @Override
    public void onEndFling(TosGallery tosGallery) {
        int selectedItemPosition = tosGallery.getSelectedItemPosition();
        // Matches the wheel by identity to choose which index to overwrite; a gallery that is none
        // of the three is ignored.
        if (tosGallery == mSubjectWv) {
            mSubjectSelectedIndex = selectedItemPosition;
        } else if (tosGallery == mTestStateWv) {
            mTestStateSelectedIndex = selectedItemPosition;
        } else if (tosGallery == mAppointmentStateWv) {
            mAppointmentStateSelectedIndex = selectedItemPosition;
        }
    }

    /**
     * 预约回调
     */
    public interface IAppointmentCallback {

        /**
         * 筛选回调
         */
        void onAppointmentSelected(int subjectIndex, int testStateIndex, int appointmentIndex);
    }

}
