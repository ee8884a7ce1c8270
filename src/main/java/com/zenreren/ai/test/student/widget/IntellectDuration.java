/*
 * Shows a bottom-anchored, full-width dialog with one wheel for picking a duration, and reports
 * the picked position to a callback. notifyData fills the wheel's list and resets the selection.
 * show builds the dialog once and reuses it afterwards. Two indices split the state: onEndFling
 * updates a pending index while the user scrolls, and only the ensure button copies it into the
 * confirmed index and fires the callback, so cancelling discards the scroll.
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class IntellectDuration implements View.OnClickListener, TosGallery.OnEndFlingListener {

    private Context mContext;
    private AlertDialog mDialog;

    private WheelView mWheelView;

    private ArrayList<ScreenDataAdapter.ScreenData> mDataList;
    private ScreenDataAdapter mAdapter;

    private OnDurationSelectedCallback_ mCallback;

    /**
     * Pending position, rewritten by each fling and by each show.
     */
    private int mIndex;
    /**
     * Confirmed position, changed only by ensure or reset to 0 by notifyData.
     */
    private int mIndex_;

    public IntellectDuration(Context context) {
        this.mContext = context;
    }

    /**
     * 设置选择回调
     */
    public void setOnDurationSelectedCallback(OnDurationSelectedCallback_ callback) {
        this.mCallback = callback;
    }

    /**
     * 展示弹窗
     */
    public void show() {
        if (mDialog == null) {
            // The dialog is built only on the first show; later calls reuse it and its views.
            mDialog = new AlertDialog.Builder(mContext, 1).setCancelable(true).create();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_activity_appointment_intellect_dialog_duration_, null);
            int windowWidth = ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Returns before showing a dialog for an Activity that is finishing; a context that is
            // not an Activity always passes.
            if (isFinish(mContext)) {
                return;
            }
            // show runs the dialog's creation, which installs the AlertDialog's own layout, so the
            // custom view is set afterwards to replace it; initView must follow because it finds
            // the buttons and wheel in that window.
            mDialog.show();
            mDialog.setContentView(view, layoutParams);
            initView();
        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }
        // Each show puts the wheel back on the confirmed index and drops any pending one. For
        // example, with confirmed 2, a fling to 5 then cancel leaves mIndex at 5, and the next
        // show moves both the wheel and mIndex back to 2.
        mWheelView.setSelection(mIndex_);
        mIndex = mIndex_;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        Window window = mDialog.getWindow();
        window.findViewById(R.id.tv_cancel).setOnClickListener(this);
        window.findViewById(R.id.tv_ensure).setOnClickListener(this);
        mWheelView = (WheelView) window.findViewById(R.id.wv);
        // notifyData may already have created the adapter before the first show; building a new
        // one here would lose its data.
        if (mAdapter == null) {
            initData();
        }
        mWheelView.setAdapter(mAdapter);
        mWheelView.setOnEndFlingListener(this);
        mWheelView.setSoundEffectsEnabled(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
        mAdapter = new ScreenDataAdapter(mDataList, mContext);
    }

    /**
     * 判断Activity是否正在结束
     */
    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * 设置数据
     */
    public void notifyData(ArrayList<ScreenDataAdapter.ScreenData> dataList) {
        // Can run before show; the list is refilled in place and the existing adapter is notified
        // rather than replaced. A null dataList makes addAll throw.
        if (mAdapter == null) {
            initData();
        }
        mDataList.clear();
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        mAdapter.notifyDataSetChanged();
        // New data invalidates old positions, so both indices return to the first item.
        mIndex_ = 0;
        mIndex = 0;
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
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons close the dialog, but only ensure commits the pending index; clicks from
        // any other view are ignored.
        if (id == R.id.tv_cancel || id == R.id.tv_ensure) {
            dismiss();
            if (id == R.id.tv_ensure) {
                mIndex_ = mIndex;
                if (mCallback != null) {
                    mCallback.onDurationSelected(mIndex_);
                }
            }
        }
    }

    @Override
    public void onEndFling(TosGallery tosGallery) {
        // Records the wheel's resting position as pending only; nothing is reported until ensure.
        int position = tosGallery.getSelectedItemPosition();
        mIndex = position;
    }

    /**
     * 时长选择回调
     */
    public interface OnDurationSelectedCallback_ {

        /**
         * 选择时触发
         */
        void onDurationSelected(int index);
    }

}
