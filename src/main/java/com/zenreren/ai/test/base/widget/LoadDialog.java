/*
 * Shows a modal loading dialog with a spinning image and an optional message, configured through
 * Builder. The first show() creates a transparent, half-dimmed AlertDialog and inflates
 * ai_base_dialog_load as its content. Each show() restarts an endless rotation on the image.
 * Nothing appears while the context is a finishing Activity. When cancelable, a touch outside the
 * inner dialogLayout dismisses the dialog.
 */
package com.zenreren.ai.test.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreren.ai.test.base.R;

public class LoadDialog implements DialogInterface.OnDismissListener, View.OnTouchListener {
    private ImageView mIv;
    private TextView mTv;

    private View mDialogLayout;
    private Animation mAnimation;
    private Builder mBuilder;
    private AlertDialog mDialog;
    private Rect mRect;

    private LoadDialog(Builder builder) {
        mBuilder = builder;
        mRect = new Rect();
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mBuilder.context)
                    .setCancelable(mBuilder.cancelable)
                    .create();

            Window window = mDialog.getWindow();
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // A dimAmount of 0.5 darkens the screen behind the dialog by half.
            windowParams.dimAmount = 0.5f;
            window.setAttributes(windowParams);

            mAnimation = getAnimation();
            View view = LayoutInflater.from(mBuilder.context)
                    .inflate(R.layout.ai_base_dialog_load, null);
            initView(view);
            // Here the dialog is created but left unshown, so a later show() takes the else branch
            // and shows the existing instance.
            if (isFinish(mBuilder.context)) {
                return;
            }
            mDialog.show();
            // The content view is set after show() so it replaces whatever content the AlertDialog
            // installed while showing.
            mDialog.setContentView(view);
        } else {
            if (isFinish(mBuilder.context)) {
                return;
            }
            mDialog.show();
        }
        // This runs on both paths that reach it, but not when a finishing Activity caused an early
        // return.
        mIv.startAnimation(mAnimation);
    }

    private void initView(View view) {
        mDialogLayout = view.findViewById(R.id.dialogLayout);
        mIv = (ImageView) view.findViewById(R.id.iv);
        mTv = (TextView) view.findViewById(R.id.tv);
        if (!TextUtils.isEmpty(mBuilder.msg)) {
            mTv.setText(mBuilder.msg);
        }
        // Touch-outside dismissal is wired only for a cancelable dialog.
        if (mBuilder.cancelable) {
            view.setOnTouchListener(this);
        }
    }

    private Animation getAnimation() {
        // Rotating from 1800 to 0 degrees around the centre gives five turns per 3000 ms cycle,
        // one turn per 600 ms. Because 1800 is a multiple of 360, the restart shows no jump, and
        // the linear interpolator keeps the speed even.
        RotateAnimation animation = new RotateAnimation(360 * 5, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    private boolean isFinish(Context context) {
        // Any non-Activity context always counts as not finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    public void setMsg(CharSequence msg) {
        mBuilder.msg = msg;
        if (mTv != null) {
            mTv.setText(msg);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the rotation that show() started on the image.
        mIv.clearAnimation();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw event coordinates are screen-based, so the layout bounds are taken on screen too.
        // For example, a layout at (100,400) sized 600x300 spans x 100–700 and y 400–700; a touch
        // at (50,500) falls outside and dismisses.
        int[] location = new int[2];
        mDialogLayout.getLocationOnScreen(location);
        mRect.set(location[0], location[1], location[0] + mDialogLayout.getWidth(), location[1] + mDialogLayout.getHeight());
        if (!mRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            dismiss();
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    public static class Builder {
        private Context context;
        private CharSequence msg;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadDialog build() {
            LoadDialog loadDialog = new LoadDialog(this);
            return loadDialog;
        }
    }
}
