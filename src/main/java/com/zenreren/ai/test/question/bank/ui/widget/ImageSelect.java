/*
 * Offers a bottom-anchored, full-width dialog with camera, gallery and cancel buttons and reports
 * the choice through OnImageSelectClickListener. The dialog is built on the first show call and
 * reused afterwards; its content view is set and its buttons are wired only on that first call,
 * after the dialog is shown. Every button click dismisses the dialog, but only camera and gallery
 * notify the listener, and only when one has been set.
 */
package com.zenreren.ai.test.question.bank.ui.widget;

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
import com.zenreren.ai.test.question.bank.R;

public class ImageSelect implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Null until the first show(); after that it is kept and shown again rather than rebuilt.
     */
    private AlertDialog mDialog;

    private OnImageSelectClickListener mListener;

    public ImageSelect(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (mDialog == null) {
            // Cancelable, so the back key can close the dialog without any listener call.
            mDialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_TRADITIONAL)
                    .setCancelable(true)
                    .create();

            Window window = mDialog.getWindow();

            // Window attributes pin the dialog to the bottom of the screen and stretch it to full
            // width.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.ai_question_dialog_image_select, null);

            // The content view takes the full screen width and wraps its height.
            int width = ScreenSizeUtil.getScreenWidth(mActivity.getApplicationContext());
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Showing is skipped while the activity is finishing.
            if (isFinish(mActivity)) {
                return;
            }
            // show() comes before setContentView and initView, so the buttons are looked up in the
            // window after the content is attached.
            mDialog.show();
            mDialog.setContentView(view, params);

            initView();
        } else {
            if (isFinish(mActivity)) {
                return;
            }
            mDialog.show();
        }
    }

    private void initView() {
        Window window = mDialog.getWindow();
        View cameraBtn = window.findViewById(R.id.cameraBtn);
        cameraBtn.setOnClickListener(this);
        View selectBtn = window.findViewById(R.id.selectBtn);
        selectBtn.setOnClickListener(this);
        View cancelBtn = window.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
    }

    /**
     * Returns false for any non-Activity context, so only a finishing Activity prevents showing.
     */
    private boolean isFinish(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id, such as cancelBtn, skips the listener and only reaches dismiss.
        int id = v.getId();
        if (id == R.id.cameraBtn) {
            if (mListener != null) {
                mListener.onCameraSelect();
            }
        } else if (id == R.id.selectBtn) {
            if (mListener != null) {
                mListener.onGallerySelect();
            }
        }
        dismiss();
    }

    public void setOnImageSelectClickListener(OnImageSelectClickListener listener) {
        mListener = listener;
    }

    public interface OnImageSelectClickListener {
        void onCameraSelect();

        void onGallerySelect();
    }
}
