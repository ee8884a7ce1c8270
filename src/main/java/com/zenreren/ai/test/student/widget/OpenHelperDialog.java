/*
 * Shows a centred, non-cancelable prompt with an open button and two declining controls, and
 * reports the choice to a listener. show builds the dialog once and reuses it, and every click
 * closes it before the listener is called.
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.student.R;

public class OpenHelperDialog implements View.OnClickListener {

    private Context mContext;
    private AlertDialog mDialog;

    private OnOpenHelperClickListener mListener;

    public OpenHelperDialog(Context context) {
        this.mContext = context;
    }

    /**
     * 展示弹窗
     */
    public void show() {
        if (mDialog == null) {
            // Not cancelable, so back presses and outside taps do not close it; only the three
            // click targets do.
            mDialog = new AlertDialog.Builder(mContext, 1).setCancelable(false).create();
            View view = LayoutInflater.from(mContext).inflate(R.layout.ai_student_activity_appointment_dialog_helper, null);
            // Width is 273 scaled by Constant.DP and truncated to int; height wraps the content.
            int width = (int) (Constant.DP * 273f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isFinish(mContext)) {
                return;
            }
            // show comes first because it installs AlertDialog's own layout; setContentView then
            // replaces it, and initView can only find the buttons after that.
            mDialog.show();
            mDialog.setContentView(view, layoutParams);
            initView();
        } else {
            // Skips showing when the Activity context is finishing.
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        Window window = mDialog.getWindow();
        window.findViewById(R.id.tv_open).setOnClickListener(this);
        window.findViewById(R.id.tv_no).setOnClickListener(this);
        window.findViewById(R.id.iv_close).setOnClickListener(this);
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
        // Closes the dialog on every click, before either listener method runs.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_open) {
            if (mListener != null) {
                mListener.onOpenHelperClick();
            }
        } else {
            if (mListener != null) {
                mListener.onUnCare();
            }
        }
    }

    public void setOnOpenHelperClickListener(OnOpenHelperClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 打开帮助弹窗点击回调
     */
    public interface OnOpenHelperClickListener {

        /**
         * 打开帮助
         */
        void onOpenHelperClick();

        /**
         * 不关心
         */
        void onUnCare();
    }

}
