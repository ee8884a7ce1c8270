/*
 * Builds and shows one non-cancelable, full-width alert dialog holding an inflated layout on a
 * white rounded background, with a flag text and a message text, and reports taps and closes to a
 * listener. setMsg stores the texts before the dialog exists and writes them straight into the
 * views afterwards. show() builds the dialog lazily on its first successful call and later only
 * re-shows it. Tapping the message calls onMsgClick and then dismisses, tapping close only
 * dismisses, and every dismissal calls onMsgClose. The listener must therefore be set before the
 * user can tap or dismiss.
 */
package com.zenreren.cpk12.umengpush.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.remind.R;

/**
 * 显示消息提示框
 */
public class ShowDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Called without a null check from onClick and from the dismiss listener, so it must be set
     * before the dialog can be tapped or dismissed.
     */
    private OnMsgClickListener mListener;
    /**
     * mFlag and mMsg buffer the texts only until the dialog is built; initView copies them into
     * the views once.
     */
    private String mFlag;
    private String mMsg;

    public interface OnMsgClickListener {
        void onMsgClick();

        void onMsgClose();
    }

    public void setOnMsgClickListener(OnMsgClickListener listener) {
        this.mListener = listener;
    }

    public ShowDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Once mDialog is non-null, mFlagTv and mMsgTv are already set, because show() keeps mDialog
     * only on the path that also runs initView.
     */
    public void setMsg(String flag, String msg) {
        if (mDialog == null) {
            this.mFlag = flag;
            this.mMsg = msg;
        } else {
            mFlagTv.setText(flag);
            mMsgTv.setText(msg);
        }
    }

    /**
     * Null means not built yet; it is also reset to null when the host Activity was finishing
     * during the first build.
     */
    private AlertDialog mDialog;
    private TextView mFlagTv;
    private TextView mMsgTv;

    public void show() {
        if (mDialog == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_TRADITIONAL).setCancelable(false).create();
            mDialog = alertDialog;
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            View contentView = LayoutInflater.from(mContext).inflate(R.layout.ai_remind_dialog, null);
            // The content is 90% of the screen width, e.g. 1080 px gives (int)(1080 * 0.9) = 972
            // px, and its height wraps the content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (ScreenSizeUtil.getScreenWidth(mContext.getApplicationContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            float roundRadius = Constant.DP * 3;
            // RoundRectShape takes x and y radii for each of the four corners, so eight equal
            // values round every corner by 3 dp.
            float[] outerRadius = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};
            RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(Color.WHITE);
            shapeDrawable.getPaint().setAntiAlias(true);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            contentView.setBackground(shapeDrawable);

            // A finishing Activity cannot host a dialog, so show is skipped; the built dialog
            // is dropped and a later show() will build it again.
            if (isFinish(mContext)) {
                mDialog = null;
                return;
            }
            // setContentView runs after show so the inflated layout replaces the alert's own
            // content, and initView runs after that so findViewById can find tv_flag and tv_msg.
            mDialog.show();
            mDialog.setContentView(contentView, layoutParams);
            initView();
        } else if (!mDialog.isShowing()) {
            if (isFinish(mContext))
                return;
            mDialog.show();
        }
    }

    private void initView() {
        Window window = mDialog.getWindow();
        mFlagTv = window.findViewById(R.id.tv_flag);
        mMsgTv = window.findViewById(R.id.tv_msg);
        //设置消息标记
        mFlagTv.setBackgroundResource(R.mipmap.ai_remind_ic_flag_d_1);
        //设置标题
        mFlagTv.setText(mFlag);
        //设置消息内容
        mMsgTv.setText(mMsg);
        window.findViewById(R.id.tv_time).setVisibility(View.INVISIBLE);
        mMsgTv.setOnClickListener(this);
        window.findViewById(R.id.tv_close).setOnClickListener(this);

        // Fires on every dismissal, including those caused by onClick, so onMsgClose follows each
        // close.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mListener.onMsgClose();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any registered click dismisses the dialog; only tv_msg also calls onMsgClick, and it
        // runs before dismiss, so onMsgClick comes before onMsgClose.
        int id = v.getId();
        if (id == R.id.tv_msg) {
            mListener.onMsgClick();
        }
        dismiss();
    }

    /**
     * A context that is not an Activity, such as the application context, is never treated as
     * finishing.
     */
    private boolean isFinish(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * Does nothing when the dialog is not built or not showing, so it can be called before show()
     * or more than once.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
