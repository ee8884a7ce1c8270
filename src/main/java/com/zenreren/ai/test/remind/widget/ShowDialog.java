/*
 * Shows a cancelable reminder dialog with a flag, a message and a time, building it on the first
 * show() and reusing it after that. setMsg stores the values until the views exist, and initView
 * copies them in once the dialog is built; later calls write straight into the views. Tapping the
 * message or the close view dismisses the dialog, and a message tap also passes the stored
 * position to the listener.
 */
package com.zenreren.ai.test.remind.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreren.ai.test.remind.R;

public class ShowDialog implements View.OnClickListener{

    /**
     * The flag background cycles through these three images by position modulo their count, so
     * position 4 picks index 1; a negative position would give a negative index, because Java's
     * modulo keeps the sign.
     */
    private final static int[] RES = new int[]{R.mipmap.ai_remind_ic_flag_d_1,
            R.mipmap.ai_remind_ic_flag_d_2,
            R.mipmap.ai_remind_ic_flag_d_3};

    private Context mContext;
    private AlertDialog mDialog;
    private OnMsgClickListener mListener;

    private TextView mFlagTv, mMsgTv, mTimeTv;

    public interface OnMsgClickListener {
        void onMsgClick(int position);
    }

    public ShowDialog(Context context) {
        this.mContext = context;
    }

    public void setOnMsgClickListener(OnMsgClickListener listener) {
        this.mListener = listener;
    }

    private int mPosition;
    private String mFlag, mMsg, mTime;

    /**
     * The position is stored in both branches because initView and onClick read it. Before the
     * first show() the texts are only cached; after that the views change directly, even while the
     * dialog is hidden.
     */
    public void setMsg(int position, String flag, String msg, String time) {
        mPosition = position;

        if (mDialog == null) {
            mFlag = flag;
            mMsg = msg;
            mTime = time;
        } else {
            mFlagTv.setBackgroundResource(RES[mPosition % RES.length]);
            mFlagTv.setText(flag);
            mMsgTv.setText(msg);
            mTimeTv.setText(time);
        }
    }

    public void show() {
        if (mDialog == null) {
            // Builder.show() creates and displays the dialog, so its window holds the inflated
            // layout before initView looks up views in it.
            mDialog = new AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setView(R.layout.ai_remind_dialog)
                    .show();
            initView();
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void initView() {
        Window window = mDialog.getWindow();
        mFlagTv = window.findViewById(R.id.tv_flag);
        mMsgTv = window.findViewById(R.id.tv_msg);
        mTimeTv = window.findViewById(R.id.tv_time);

        mFlagTv.setBackgroundResource(RES[mPosition % RES.length]);
        mFlagTv.setText(mFlag);
        mMsgTv.setText(mMsg);
        mTimeTv.setText(mTime);

        mMsgTv.setOnClickListener(this);
        window.findViewById(R.id.tv_close)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views dismiss first; only the message view then reports mPosition.
        dismiss();
        if (v.getId() == R.id.tv_msg) {
            mListener.onMsgClick(mPosition);
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
