/*
 * Shows a fixed-width dialog for cancelling an appointment and reports a confirmed cancellation
 * back with the row position and order id it was given. show() builds the dialog once, inflates
 * the layout into it and wires the two clickable views; later calls only re-show the same dialog.
 * setMsg() fills the place and time text and stores the position and order id that onClick() hands
 * to the listener. It writes into views found by the first successful show(), so it must be called
 * after that.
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

public class AppointmentCancelDialog implements View.OnClickListener {
    private Context mContext;

    private AlertDialog mDialog;
    private OnAppointmentCancelListener mListener;
    private int mCancelPosition;
    private String mOrderId;

    public AppointmentCancelDialog(Context context) {
        mContext = context;
    }

    public void setOnAppointmentCancelListener(OnAppointmentCancelListener listener) {
        mListener = listener;
    }

    private TextView mPlaceTv;
    private TextView mDurationTv;

    public void show() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setCancelable(true).create();
            View mView = LayoutInflater.from(mContext).inflate(R.layout.ai_student_main_dialog_appointment_cancel, null);
            // Width is 273 dp turned into pixels with the shared density factor; height follows
            // the content.
            int w = (int) (Constant.DP * 273f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only an Activity can count as finishing; any other context lets the dialog show.
            if (isFinish(mContext)) {
                return;
            }
            mDialog.show();
            // Content is set after show(), so the layout goes into the window the dialog has just
            // created, and initView() can look the views up through that window.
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

    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Needs the text views from the first show(). The stored position and order id are what
     * onClick() passes on.
     */
    public void setMsg(int position, String orderId, String place,String time){
        mCancelPosition = position;
        mOrderId = orderId;
        mPlaceTv.setText("考室："+place);
        mDurationTv.setText("时间："+time);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click, on the confirm button or the close icon, closes the dialog; only the confirm
        // button notifies the listener.
        dismiss();
        if (v.getId() == R.id.tv_btn) {
            if (mListener != null) {
                mListener.onCancel(mCancelPosition,mOrderId);
            }
        }
    }

    public interface OnAppointmentCancelListener {
        void onCancel(int position,String orderId);
    }
}
