/*
 * Shows a fixed-width dialog that asks the user to confirm an appointment's place and time, and
 * tells a listener when the confirm button is pressed. show() creates and fills the dialog only on
 * the first call and re-shows the same instance afterwards. setMsg() writes into the text views
 * found then, so it needs a prior successful show().
 */
package com.zenreren.ai.test.student.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.student.R;

public class AppointmentEnsureDialog implements View.OnClickListener {
    private Context mContext;

    private AlertDialog mDialog;
    private OnAppointmentEnsureListener mListener;

    public AppointmentEnsureDialog(Context context) {
        mContext = context;
    }

    public void setOnAppointmentEnsureListener(OnAppointmentEnsureListener listener) {
        mListener = listener;
    }

    private TextView mPlaceTv;
    private TextView mDurationTv;

    public void show() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setCancelable(true).create();
            View mView = LayoutInflater.from(mContext).inflate(R.layout.ai_student_main_dialog_appointment_ensure, null);
            // Width is 273 dp turned into pixels with the shared density factor; height wraps the
            // content.
            int w = (int) (Constant.DP * 273f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
            // Content is set after show(), so initView() can find the views through the dialog's
            // window.
            mDialog.setContentView(mView, params);
            initView();
        } else {
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
        }
    }

    private void initView() {
        Window window = mDialog.getWindow();
        mPlaceTv = window.findViewById(R.id.tv_place);
        mDurationTv = window.findViewById(R.id.tv_duration);
        window.findViewById(R.id.tv_btn).setOnClickListener(this);
        window.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Only an Activity can count as finishing; any other context lets the dialog show.
     */
    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Prefixes the place and time with fixed labels. Needs the views set up by the first show().
     */
    public void setMsg(String place, String time) {
        mPlaceTv.setText("考室：" + place);
        mDurationTv.setText("时间：" + time);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the confirm button and the close icon dismiss the dialog; only the confirm button
        // calls onEnsure(), which carries no data.
        dismiss();
        if (v.getId() == R.id.tv_btn) {
            if (mListener != null) {
                mListener.onEnsure();
            }
        }
    }

    public interface OnAppointmentEnsureListener {
        void onEnsure();
    }
}
