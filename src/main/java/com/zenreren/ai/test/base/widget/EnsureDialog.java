/*
 * Shows a confirm dialog with a title, a message, left and right buttons and an optional extra
 * view. Builder collects the settings, and nothing is created until the first show(). That call
 * builds the AlertDialog from ai_base_dialog_ensure and then finds and fills its views. A click on
 * either button reports to the optional OnEnsureListener and then dismisses. Later show() calls
 * reuse the same dialog.
 */
package com.zenreren.ai.test.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreren.ai.test.base.R;

public class EnsureDialog implements View.OnClickListener {
    private TextView mTv;
    private TextView mTitleTv;
    private TextView mLeftBtn;
    private TextView mRightBtn;

    private OnEnsureListener mListener;
    private Builder mBuilder;

    /**
     * Instances come only from Builder.build, which passes every setting through mBuilder.
     */
    private EnsureDialog(Builder builder) {
        mBuilder = builder;
    }

    private AlertDialog mDialog;

    public void show() {
        // initView runs after show() so the window already holds the inflated layout that
        // findViewById searches.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mBuilder.context)
                    .setCancelable(mBuilder.cancelable)
                    .setView(R.layout.ai_base_dialog_ensure)
                    .show();
            initView();
        } else {
            // Reusing the dialog keeps the filled views and avoids adding the child view a second
            // time.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private void initView() {
        if (mBuilder != null) {
            Window window = mDialog.getWindow();
            // Clearing both the decor and window backgrounds removes the default dialog frame, so
            // only the layout's own drawing shows.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mTitleTv = (TextView) window.findViewById(R.id.tv_title);
            mTv = (TextView) window.findViewById(R.id.tv);
            mLeftBtn = (TextView) window.findViewById(R.id.leftBtn);
            mRightBtn = (TextView) window.findViewById(R.id.rightBtn);
            // A null or empty setting keeps whatever text the layout already defines.
            if (!TextUtils.isEmpty(mBuilder.title)) {
                mTitleTv.setText(mBuilder.title);
            }
            if (!TextUtils.isEmpty(mBuilder.msg)) {
                mTv.setText(mBuilder.msg);
            }
            if (!TextUtils.isEmpty(mBuilder.left)) {
                mLeftBtn.setText(mBuilder.left);
            }
            if (!TextUtils.isEmpty(mBuilder.right)) {
                mRightBtn.setText(mBuilder.right);
            }
            mLeftBtn.setOnClickListener(this);
            mRightBtn.setOnClickListener(this);
            // Single mode leaves only the right button by hiding the left one and its divider
            // line.
            if (mBuilder.single) {
                mLeftBtn.setVisibility(View.GONE);
                window.findViewById(R.id.view_line)
                        .setVisibility(View.GONE);
            }
            if (mBuilder.child != null) {
                LinearLayout layoutContent = (LinearLayout) window.findViewById(R.id.layout_content);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The child goes in at index 2 of layout_content, so that layout must already hold
                // at least two children or addView throws.
                layoutContent.addView(mBuilder.child, 2, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the dialog closes.
        int id = v.getId();
        if (id == R.id.leftBtn) {// 左按钮
            if (mListener != null) {
                mListener.onLeft();
            }
        } else if (id == R.id.rightBtn) {// 右按钮
            if (mListener != null) {
                mListener.onRight();
            }
        }
        // Every click dismisses, even when no listener is set.
        dismiss();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Before the first show() only the Builder copy changes, and initView picks it up; after that
     * the visible text is updated too.
     */
    public void setMsg(CharSequence msg) {
        mBuilder.msg = msg;
        if (mTv != null) {
            mTv.setText(msg);
        }
    }

    public void setOnEnsureListener(OnEnsureListener listener) {
        mListener = listener;
    }

    public static class Builder {
        private Context context;
        /**
         * A cancelable dialog closes on back or an outside tap; single defaults to false, so both
         * buttons show.
         */
        private boolean cancelable = true;
        private CharSequence left;
        private CharSequence right;
        private CharSequence title;
        private CharSequence msg;
        private boolean single;
        private View child;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setLeft(CharSequence left) {
            this.left = left;
            return this;
        }

        public Builder setRight(CharSequence right) {
            this.right = right;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setChild(View child) {
            this.child = child;
            return this;
        }

        public EnsureDialog build() {
            EnsureDialog ensureDialog = new EnsureDialog(this);
            return ensureDialog;
        }

    }

    public interface OnEnsureListener {
        void onLeft();

        void onRight();
    }
}
